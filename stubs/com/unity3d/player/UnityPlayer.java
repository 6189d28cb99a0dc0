package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's player, the host engine: it only logs each message with its GameObject and
 * method.
 */
public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + ": " + message);
	}
}
