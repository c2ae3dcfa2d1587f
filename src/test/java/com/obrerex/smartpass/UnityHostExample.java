/*
 * Runs the licence check as a host game would and prints what the game object would receive, with
 * no asserts. System properties choose the game object name, with "SmartPass" as the default, and
 * whether the market package is installed. The cache is cleared first and that toast is printed.
 */
package com.obrerex.smartpass;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the Unity host's part, as the game would: run it with
 * mvn -q test -Dtest=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false -Dgame.object=Title
 * (-Dmarket.installed=false leaves the au Market app off the device).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void run() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		// Any value other than "false", including an unset property, installs the market package.
		if (!"false".equals(System.getProperty("market.installed"))) {
			AlmlLicenseTest.installMarketApp(activity);
		}

		new AlmlLicense(activity).clearCache();
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

		// checkLicence waits for both of the task's messages, so this prints the licence answer
		// followed by the log.
		for (String[] message : SmartPassLicencingTest.checkLicence(
				System.getProperty("game.object", "SmartPass"))) {
			System.out.println("UnitySendMessage(\"" + message[0] + "\", \"" + message[1] + "\", \""
					+ message[2] + "\")");
		}
	}
}
