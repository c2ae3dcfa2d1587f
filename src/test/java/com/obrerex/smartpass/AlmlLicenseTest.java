/*
 * Tests AlmlLicense under Robolectric against the stub licence client. With the market package
 * installed, requestLicense binds and the stub's own thread answers -4. Without the package, the
 * bind fails and nothing is requested. installMarketApp is shared with the other test files to put
 * the package on the shadow package manager. Each test ends by calling clearCache and checking the
 * toast it shows.
 */
package com.obrerex.smartpass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlmlLicenseTest {

	/**
	 * This is the Robolectric application, and its shadow package manager is rebuilt for each
	 * test, so a package installed in one test does not carry into the other.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void withMarketAppTheRequestIsSentAndRefused() throws InterruptedException {
		installMarketApp(context);
		AlmlLicense license = new AlmlLicense(context);

		assertTrue(license.requestLicense());
		// The callback sets the flag before it fills in the message, so wait for both.
		for (int i = 0; i < 100 && !(license.isResponsed() && license.getUserMessage() != null); i++) {
			// The loop waits at most 100 times for 50 ms each, which gives the stub's thread about
			// five seconds before the asserts below fail.
			Thread.sleep(50);
		}
		assertTrue(license.isResponsed());
		// The stub client answers every authorization with -4, so this value does not depend on
		// timing or on the cache.
		assertEquals(-4, license.getResultCode());
		assertEquals("アプリケーションを終了します。(AL-4)", license.getUserMessage());
		assertTrue(license.getLog().contains("bind SUCCESS"));
		assertTrue(license.getLog().contains("ALML_AUTH_ERROR(-4)"));

		license.clearCache();
		// After a successful bind, clearCache is expected to show this toast.
		assertEquals("キャッシュをクリアしました", ShadowToast.getTextOfLatestToast());
	}

	/** Puts the au Market app on the device, as the market's users have it. */
	static void installMarketApp(Context context) {
		PackageInfo market = new PackageInfo();
		market.packageName = "com.kddi.market";
		market.applicationInfo = new ApplicationInfo();
		market.applicationInfo.packageName = market.packageName;
		// A new ApplicationInfo has enabled set to true, so the stub's bind finds the package
		// enabled and returns 0.
		shadowOf(context.getPackageManager()).installPackage(market);
	}

	@Test
	public void withoutMarketAppNothingIsBound() {
		AlmlLicense license = new AlmlLicense(context);

		// No package is installed here, so the stub's bind gets NameNotFoundException and returns
		// -1, and requestLicense reports false without authorizing.
		assertFalse(license.requestLicense());
		assertEquals("au Marketアプリがインストールされていないか、無効になっています。アプリケーションを終了します。(ALB-1)",
				license.getUserMessage());
		assertTrue(license.getLog().contains("ALML_MARKET_APP_NOTHING(-1)"));

		license.clearCache();
		// After a failed bind, clearCache shows a different toast from the one seen after a
		// successful bind.
		assertEquals("bind失敗", ShadowToast.getTextOfLatestToast());
	}
}
