// Stand-in for Unity's com.unity3d.player.UnityPlayer, which the engine supplies in a game.
// It only logs each message, so that a run prints it and a test reads it back.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	public static final String TAG = "Unity";

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(TAG, gameObject + "." + method + "(" + message + ")");
	}
}
