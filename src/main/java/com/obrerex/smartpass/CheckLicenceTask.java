/*
 * Runs the license request off the UI thread and polls the responded flag once a second for up to
 * TIMEOUT_SEC checks, then unbinds. On the UI thread it sends Unity either OnLicenceRetrieved with
 * "resultCode,apassStatus" or OnLicenceTimeout, followed by OnLog with the log.
 */
package com.obrerex.smartpass;

import android.content.Context;
import android.os.AsyncTask;

import com.unity3d.player.UnityPlayer;

public class CheckLicenceTask extends AsyncTask<Object, Void, Object> {

	private final String mGameObjectName;
	private AlmlLicense mAlmlLicense;
	private boolean mIsResponsed;

	private final int TIMEOUT_SEC = 10;

	public CheckLicenceTask(Context context, String gameObjectName) {
		mGameObjectName = gameObjectName;
		mIsResponsed = false;
		mAlmlLicense = new AlmlLicense(context);
	}

	@Override
	protected Object doInBackground(Object... params) {
		mIsResponsed = false;
		if (mAlmlLicense.requestLicense()) {
			// The flag is checked before sleeping, so a quick response skips the wait; the longest
			// wait is about ten seconds. If binding fails there is no polling, and the failure is
			// reported as a timeout.
			for (int i = 0; i < TIMEOUT_SEC; i++) {
				mIsResponsed = mAlmlLicense.isResponsed();
				if (mIsResponsed){
					break;
				}
				try {
					Thread.sleep(1000);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		mAlmlLicense.unbind();

		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		if (mIsResponsed) {
			int resultCode = mAlmlLicense.getResultCode();
			int apassStatus = mAlmlLicense.getApassStatus();
			// For example, result 0 with status 1 sends "0,1".
			UnityPlayer.UnitySendMessage(mGameObjectName,
					"OnLicenceRetrieved", resultCode + "," + apassStatus);
		}
		else {
			UnityPlayer.UnitySendMessage(mGameObjectName,
					"OnLicenceTimeout", "");
		}
		// ログ表示
		UnityPlayer.UnitySendMessage(mGameObjectName, "OnLog",
				mAlmlLicense.getLog());
	}

}
