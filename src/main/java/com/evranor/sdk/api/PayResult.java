package com.evranor.sdk.api;

/**
 * @说明 支付回调说明
 */
public class PayResult {

	/***初始化状态*/
	public static final int NONE=0;
	/**支付成功*/
	public static final int SUCCESS=1;
	/**支付失败*/
	public static final int FAILED=2;
	/**支付取消*/
	public static final int CANCELLED=3;
	
}
