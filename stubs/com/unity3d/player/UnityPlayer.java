/*
 * Stand-in for the Unity engine's UnityPlayer, which no registry serves: it holds the activity the
 * game runs in and records each message sent to a game object in android.util.Log under the tag
 * "Unity", as "gameObject<TAB>methodName<TAB>message".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("Unity", gameObject + "\t" + methodName + "\t" + message);
	}
}
