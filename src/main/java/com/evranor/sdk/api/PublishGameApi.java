/*
 * Forwards game calls to a class held in GameLibAssist.sKlassMain, invoking its static methods by
 * name through reflection. initSDK stores its arguments in static fields and requests three
 * runtime permissions one at a time. Once all are granted, it either invokes the loaded initSDK
 * directly or starts GameLibAssist.loadingThread and waits for the handler to receive message 0x1.
 * onRequestPermissionsResult re-runs initSDK from the stored fields after each grant, so the chain
 * advances one permission per round trip. Failed reflective calls in initSDK and pay lead to
 * GameLibAssist.recoverySdkLib, while failures in exit and exitApp end the process.
 */
package com.evranor.sdk.api;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.evranor.sdk.update.GameLibAssist;
import com.evranor.sdk.update.SdkUtility;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * @说明 对外游戏功能接口
 */
public class PublishGameApi {

	/**
	 * Saved by initSDK so that the handler and onRequestPermissionsResult can repeat
	 * initialization later without the caller's arguments.
	 */
	private static String appCode, loginNo;
    private static ILoginCallback loginCallback;
    private static Activity activity;
    /**
     * Set true once the handler has received the load message, after which initSDK invokes the
     * loaded class directly instead of starting loading again; this class never resets it.
     */
    public static boolean isLoadingComplete = false;

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * first initializes this class; it is also passed to loadingThread and recoverySdkLib.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only a 0x1 message carrying an Activity counts, and it uses the stored fields, so
            // initSDK must have run first to fill them.
            if (msg.what == 0x1) {
                if (msg.obj instanceof Activity) {
                    isLoadingComplete = true;
                    invokeInitSdk((Activity) msg.obj, appCode, loginNo, loginCallback);
                }
            }
        }
    };

 	/**
 	 * Passes the Class object as the invoke target, which reflection ignores when the looked-up
 	 * initSDK is static.
 	 */
 	private static void invokeInitSdk(Activity activity, String appCode, String loginNo, ILoginCallback callback)
 	 { 
 		  
         // With no activity or no loaded class, initialization is only logged and the callback is
         // never called.
         if(activity!=null&&GameLibAssist.sKlassMain!= null) {
             try {
                 final Class[] mParamTypes = {Activity.class,String.class,String.class,ILoginCallback.class};
                 Method method = GameLibAssist.sKlassMain.getDeclaredMethod("initSDK", mParamTypes);
                 Object[] objects = {activity, appCode, loginNo,callback};
                method.invoke(GameLibAssist.sKlassMain, objects);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                // Every failure kind, including an exception thrown inside the loaded initSDK,
                // ends in the same recoverySdkLib call with the handler and activity.
                GameLibAssist.recoverySdkLib(handler,activity);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                GameLibAssist.recoverySdkLib(handler,activity);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                GameLibAssist.recoverySdkLib(handler,activity);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                GameLibAssist.recoverySdkLib(handler,activity);
            } catch (Exception e) {
                e.printStackTrace();
                GameLibAssist.recoverySdkLib(handler,activity);
            }
        }else{
        	SdkUtility.logVerbose("GameSDK","Apk Load Failed >>> Init Internal",true);
        }
 	 } 
	
	/**
	 * 初始化SDK
	 * 
	 * @param main
	 *            当前Activity
	 * @param appCode       应用代码
  	 * @param loginNo       通道代码
	 * @param callback
	 *            初始化回调
	 */
	public static void initSDK(Activity main, String appCode, String loginNo, ILoginCallback callback) {
		
		try {
			
			// Runs before the permission checks, so it repeats on every initSDK call, including
			// each re-entry from onRequestPermissionsResult.
			GameLibAssist.setDefaultLib(main);  //替换默认lib文件，请勿删除
			
			PublishGameApi.appCode = appCode;
		    PublishGameApi.loginNo = loginNo;
		    PublishGameApi.activity = main;
		    PublishGameApi.loginCallback = callback;

		    // Checks stop at the first missing permission, which is requested with id 1, 2 or 3;
		    // with phone state granted but read storage missing, only id 2 is requested and
		    // initialization waits for its result.
		    if (!checkPermission(main, Manifest.permission.READ_PHONE_STATE, 1)) {
		        SdkUtility.logWarn("DOME","app need open read phone state permission.");
		    } else if (!checkPermission(main, Manifest.permission.READ_EXTERNAL_STORAGE, 2)) {
		    	SdkUtility.logWarn("DOME","app need open read external storage  permission.");
		    } else if (!checkPermission(main, Manifest.permission.WRITE_EXTERNAL_STORAGE, 3)) {
		    	SdkUtility.logWarn("DOME","app need open write external storage  permission.");
		    }else {
		        if (isLoadingComplete)
		            invokeInitSdk(main, appCode, loginNo, callback);
		        else
		            GameLibAssist.loadingThread(handler,main);
		    }
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
				
	}
	
    /**
     * Below Android M, permissions are granted at install, so this returns true there; otherwise a
     * missing permission is requested asynchronously and false is returned at once.
     */
    private static boolean checkPermission(Activity activity, String permission, int permId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{permission}, permId);
                return false;
            }
        }
        return true;
    } 
    
	/*******
	 * 
	 * @param context 当前Context
	 * @param payInfo  支付信息
	 * @param payCallback 支付回调
	 */
	public static void pay(Context context, String payInfo, IPayCallback payCallback) {
		// Unlike invokeInitSdk, nothing checks sKlassMain for null here, so a call before loading
		// throws NullPointerException, which the last catch turns into recovery.
		try {
			final Class[] mParamTypes = {Context.class,String.class,IPayCallback.class};
			Object[] objects = {context, payInfo, payCallback};
			Method method = GameLibAssist.sKlassMain.getDeclaredMethod("pay", mParamTypes);
			method.setAccessible(true);
			method.invoke(GameLibAssist.sKlassMain, objects);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			GameLibAssist.recoverySdkLib(handler,context);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			GameLibAssist.recoverySdkLib(handler,context);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			GameLibAssist.recoverySdkLib(handler,context);
		} catch (Exception e) {
			e.printStackTrace();
			GameLibAssist.recoverySdkLib(handler,context);
		}
		
	}

	
	/**
	 * Any reflective failure, including a missing loaded class, ends the process with exit code 0,
	 * and neither callback method is called.
	 */
	public static void exit(Context context, IExitCallback exitCallback) {
		try {
			final Class[] mParamTypes = {Context.class, IExitCallback.class};
			final Object[] objects = {context, exitCallback};
			Method method = GameLibAssist.sKlassMain.getDeclaredMethod("exit", mParamTypes);
			method.setAccessible(true);
			method.invoke(GameLibAssist.sKlassMain, objects);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			exitProcess();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			exitProcess();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			exitProcess();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			exitProcess();
		} catch (Exception e) {
			e.printStackTrace();
			exitProcess();
		}
	}
	
	/**
	 * Same fallback as exit: if the loaded exitApp cannot be called, System.exit ends the process.
	 */
	public static void exitApp(){
		
		try {
			Method method = GameLibAssist.sKlassMain.getDeclaredMethod("exitApp");
			method.setAccessible(true);
			method.invoke(GameLibAssist.sKlassMain);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			exitProcess();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			exitProcess();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			exitProcess();
		} catch (Exception e) {
			e.printStackTrace();
			exitProcess();
		}
	}
	
	private static void exitProcess() {
		System.exit(0);
	}
	
	/**
	 * The lifecycle forwarders do nothing when no class is loaded and only print failures, so
	 * calling them before initialization has no effect.
	 */
	public static void onResume(){
		try { 
			if(GameLibAssist.sKlassMain!= null) {
				Method method = GameLibAssist.sKlassMain.getDeclaredMethod("onResume");
				method.setAccessible(true);
				method.invoke(GameLibAssist.sKlassMain);
			} 
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void onPause(){
		try {
			if(GameLibAssist.sKlassMain!= null) {
				Method method = GameLibAssist.sKlassMain.getDeclaredMethod("onPause");
				method.invoke(GameLibAssist.sKlassMain);
			} 

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void onStop(){
		try {
			if(GameLibAssist.sKlassMain!= null) {
				Method method = GameLibAssist.sKlassMain.getDeclaredMethod("onStop");
				method.invoke(GameLibAssist.sKlassMain);
			} 
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}  catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The lookup uses the name onDestory exactly as spelled, so the loaded class must declare that
	 * name.
	 */
	public static void onDestory(){
		try {
			if(GameLibAssist.sKlassMain!= null) {
				Method method = GameLibAssist.sKlassMain.getDeclaredMethod("onDestory");
				method.invoke(GameLibAssist.sKlassMain);
			} 
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}  catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	 
	
    /**
     * Codes 1 to 3 come from checkPermission, and only the first result is read because each
     * request asks for one permission. A denial shows a dialog whose button ends the process; a
     * grant calls initSDK again, which requests the next permission or starts loading. Other codes
     * and empty results are ignored.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length != 0) {
            switch (requestCode) {
                case 1:
                case 2:
                case 3:
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        new AlertDialog.Builder(activity).setTitle("应用提示").setMessage("您已经拒绝了权限申请，将不能使用该应用！请打开该应用的权限!").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                System.exit(0);
                            }
                        }).show();
                    } else {
                        initSDK(activity, appCode, loginNo, loginCallback);
                    }
                    break;
            }
        }
    }
	

		/**
		 * Results from the loaded initSDK flow through this callback, and GamePayUnity forwards
		 * them to Unity.
		 */
		public interface ILoginCallback {
			/**
			 * @param code  1 - 登录成功, 2 - 登录失败, 3 - 登录取消, 4 - 注册成功
			 * @param loginNo 登录流水号
			 * @param obj 返回数据
			 */
			public void onResult(int code, String loginNo, Object obj);
	}
	
	public interface IPayCallback {
		/**
		 * @param code  1 - 支付成功, 2 支付失败, 3 - 支付取消
		 * @param logNo 支付流水号
		 * @param obj 返回数据
		 */
		public void onResult(int code, String logNo, Object obj);
	}
	
	/**
	 * exit reports the player's choice through one of these two methods.
	 */
	public interface IExitCallback {
		
		public void onConfirmExit(); //确定退出游戏
		
		public void onCancelExit();// 取消退出游戏

	}

}
