/*
 * Bridges a Unity game to PublishGameApi: each static method forwards its call, and callback
 * results go back to Unity through UnityPlayer.UnitySendMessage to the named GameObject and method
 * as one plain string. Login and pay results arrive as "id|code" and exit choices as "1" or "0".
 * The lifecycle and permission methods pass straight through with nothing sent back.
 */
package com.evranor.sdk.api;

import android.app.Activity;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class GamePayUnity {
	

	/**
	 * 初始化SDK 
	 * 
	 * @param appCode       应用代码
	 * @param loginNo       通道代码
	 * @param gameObject    U3D 的GameObject 名称
	 * @param runtimeScript U3D 的GameObject名称中的的方法名称
	 */
	public static void initSDK(Activity main, String appCode, String loginNo,final String gameObject,final String runtimeScript){
		// The Unity handler must split the message on the pipe, with codes as listed in
		// ILoginCallback; a successful login of user abc arrives as abc|1.
		PublishGameApi.initSDK(main, appCode, loginNo, new PublishGameApi.ILoginCallback(){

			@Override
			public void onResult(int code, String userId, Object obj) {
				 UnityPlayer.UnitySendMessage(gameObject, runtimeScript, userId+"|"+code);

			}
			
		});
	}
	
	/**
	 * 
	 * @param context 当前Context
	 * @param payInfo  支付信息
	 * @param gameObject    U3D 的GameObject 名称
	 * @param runtimeScript U3D 的GameObject名称中的的方法名称
	 */
	public static void pay(Context context,String payInfo,final String gameObject,final String runtimeScript){
		// Same layout for payment: order number, then code, so a cancelled order 42 arrives as
		// 42|3.
		PublishGameApi.pay(context, payInfo, new PublishGameApi.IPayCallback(){

			@Override
			public void onResult(int code, String orderNo, Object obj) {
				UnityPlayer.UnitySendMessage(gameObject, runtimeScript, orderNo+"|"+code);
				
			}
			
		});
	}
	
	/**
	 * 退出游戏弹框点击事件
	 * @param context
	 * @param gameObject
	 * @param runtimeScript
	 */
	public static void exit(Context context,final String gameObject,final String runtimeScript){
		// Confirm sends 1 and cancel sends 0; neither branch ends the process, and closing the app
		// is the separate exitApp call.
		PublishGameApi.exit(context, new PublishGameApi.IExitCallback(){
			@Override
			public void onConfirmExit() {
				UnityPlayer.UnitySendMessage(gameObject, runtimeScript, "1");//确定退出 1
			}

			@Override
			public void onCancelExit() {
				UnityPlayer.UnitySendMessage(gameObject, runtimeScript, "0");//取消
			}
			
		});
	}
	
	public static void exitApp(){
		PublishGameApi.exitApp();
	}
	
	public static void onResume(){
		PublishGameApi.onResume();
	}
	public static void onPause(){
		PublishGameApi.onPause();
	}
	public static void onStop(){
		PublishGameApi.onStop();
	}
	public static void onDestory(){
		PublishGameApi.onDestory();
	}
	
	/**
	 * Must be called from the activity's permission callback so that PublishGameApi can re-run
	 * initSDK after each grant.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		PublishGameApi.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
}
