/*
 * Drives SmartPassLicencing.CheckLicence end to end and reads back what the stub UnityPlayer
 * logged under the tag "Unity". setUp must run first so that UnityPlayer.currentActivity is set
 * for the code under test. checkLicence clears the log, starts the check, and then alternates
 * between sleeping and idling the main looper until two messages arrive. It splits each message
 * into three fields. The test covers a refused licence first, then removes the market package and
 * covers the timeout answer.
 */
package com.obrerex.smartpass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmartPassLicencingTest {

	@Before
	public void setUp() {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Runs the main looper until the game object has had both of the task's messages, and returns
	 * each as {gameObject, method, message}.
	 */
	static List<String[]> checkLicence(String gameObjectName) throws InterruptedException {
		// Clearing the log first means that a second call in the same test counts only its own two
		// messages.
		ShadowLog.clear();
		SmartPassLicencing.CheckLicence(gameObjectName);
		// The loop runs at most 120 rounds of 100 ms, about twelve seconds. Each round idles the
		// main looper so that work posted to it runs on this thread.
		for (int i = 0; i < 120 && ShadowLog.getLogsForTag("Unity").size() < 2; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<String[]> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			// The limit of 3 keeps any further tabs inside the message field: "Title\tOnLog\ta\tb"
			// gives {"Title", "OnLog", "a\tb"}.
			messages.add(item.msg.split("\t", 3));
		}
		return messages;
	}

	@Test
	public void checkLicenceAnswersTheGameObject() throws InterruptedException {
		AlmlLicenseTest.installMarketApp(UnityPlayer.currentActivity);
		List<String[]> messages = checkLicence("Title");
		assertEquals(2, messages.size());
		// The first message carries the stub's -4 result code. The log follows as the second
		// message.
		assertArrayEquals(new String[] {"Title", "OnLicenceRetrieved", "-4,0"}, messages.get(0));
		assertEquals("Title", messages.get(1)[0]);
		assertEquals("OnLog", messages.get(1)[1]);
		assertTrue(messages.get(1)[2].contains("bind SUCCESS"));
		assertTrue(messages.get(1)[2].contains("ALML_AUTH_ERROR(-4)"));

		// With the package gone, the bind fails, and the game object gets OnLicenceTimeout with an
		// empty message instead of a result.
		shadowOf(UnityPlayer.currentActivity.getPackageManager()).removePackage("com.kddi.market");
		messages = checkLicence("Title");
		assertEquals(2, messages.size());
		assertArrayEquals(new String[] {"Title", "OnLicenceTimeout", ""}, messages.get(0));
		assertEquals("OnLog", messages.get(1)[1]);
		assertTrue(messages.get(1)[2].contains("ALML_MARKET_APP_NOTHING(-1)"));
	}
}
