/*
 * Stand-in for the au Market licence library's client, which no registry serves. It binds only when
 * the au Market app is installed and enabled on the device, and it always refuses the licence: every
 * authorization answers ALML_AUTH_ERROR (-4) with no licence, from its own thread as the bound
 * service would.
 */
package com.kddi.market.alml.lib;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class ALMLClient {

	private static final String MARKET_PACKAGE = "com.kddi.market";
	private static final int ALML_AUTH_ERROR = -4;

	public interface IALMLClientCallback {
		void onAuthorizeLicenseResult(int result, String license, String seed,
				Map<String, Object> extras);
	}

	/** Returns 0 when the au Market app is installed and enabled, else -1. */
	public int bind(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(MARKET_PACKAGE, 0).enabled ? 0 : -1;
		}
		catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	public void unbind() {
	}

	/** Nothing is cached here, since no authorization is ever granted. */
	public void clearCache(Context context) {
	}

	public void authorizeLicense(String packageName, final IALMLClientCallback callback,
			int cacheSec, String seed) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				callback.onAuthorizeLicenseResult(ALML_AUTH_ERROR, null, null,
						new HashMap<String, Object>());
			}
		}, "ALMLClient").start();
	}
}
