/*
 * Unity-callable entry point that starts an asynchronous license check replying to the named game
 * object.
 */
package com.obrerex.smartpass;

import com.unity3d.player.UnityPlayer;

public class SmartPassLicencing {
	public static void CheckLicence(String gameObjectName){
		CheckLicenceTask reql = new CheckLicenceTask(UnityPlayer.currentActivity, gameObjectName);
		reql.execute();		
	}
}
