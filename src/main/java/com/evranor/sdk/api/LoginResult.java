package com.evranor.sdk.api;

/**
 * @说明 登录回调说明
 */
public class LoginResult {
	/**初始化状态*/
	public static final int NONE=0;
	/**登录成功*/
	public static final int SUCCESS=1;
	/**登录失败*/
	public static final int FAILED=2;
	/**登录取消*/
	public static final int CANCELLED=3;
	/**一键注册成功*/
	public static final int REGISTER_SUCCESS=4;
	/**注册失败*/
	public static final int REGISTER_FAILED=5;
	
}
