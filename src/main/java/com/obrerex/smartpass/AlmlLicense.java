/*
 * Checks the app's license through the ALML client. requestLicense binds to the market service and
 * asks it to authorize this package with a cache time and a seed, then returns at once. The result
 * arrives later in mALCallback, which stores the result code, the apass status and a user message,
 * and sets the responded flag. Callers poll isResponsed, read the getters, and then call unbind.
 * The returned license is RSA-decrypted with the embedded public key and must equal the returned
 * seed followed by mSeed. Each step appends a line to a log buffer that getLog exposes.
 */
package com.obrerex.smartpass;

import android.content.Context;
import android.widget.Toast;

import com.kddi.market.alml.lib.ALMLClient;
import com.kddi.market.alml.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AlmlLicense {

	/**
	 * 60*60*24*3 = 259,200 seconds, or three days, passed as the cache argument of
	 * authorizeLicense.
	 */
	private static final int CACHE_SEC = 60 * 60 * 24 * 3;

	private static final String PUBLIC_KEY_STR =
			"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFH6u/RekOuxDxnNGcTwFPIHPPoHLum6QgHXFZwv4me6QjnKOcfK5LqjUkO9W0jeRN0H4+1suD4TCcC8cDpBUiSEClNUPE36DrYcwT1WFfjyR+CCc7iQ1Pm7xFzxxwC+FiQrVLtpFb3hpQCW+DBxGOMHSTaqLxiOCgwiVnFoUHlQIDAQAB";

	/**
	 * Sent as the seed to authorizeLicense and also appended to the returned seed in checkLicense,
	 * so changing it affects both sides of the comparison.
	 */
	String mSeed = "com.obrerex.smartpassseed";
	/** Context. */
	private Context mContext;
	/** ALML client. */
	private ALMLClient mAlmlClient;
	/**
	 * Log lines are each prefixed with a newline, so getLog output starts with an empty line.
	 */
	private StringBuffer mLog;
	/**
	 * Only the callback sets this to true, and nothing resets it, so one instance reports a single
	 * request.
	 */
	private boolean mIsResponsed;
	/**
	 * 0 means success from ALML; the callback overwrites it with -99 when the local checks fail.
	 */
	private int mResultCode;
	private int mApassStatus;
	private String mUserMessage;

	public AlmlLicense(Context context) {
		mContext = context;
		mLog = new StringBuffer();
		mIsResponsed = false;
		mAlmlClient = new ALMLClient();
	}

	public boolean isResponsed() {
		return mIsResponsed;
	}
	public int getResultCode() {
		return mResultCode;
	}
	public int getApassStatus() {
		return mApassStatus;
	}
	public String getUserMessage() {
		return mUserMessage;
	}
	public String getLog() {
		return mLog.toString();
	}

	private void addLog(String msg) {
		mLog.append("\n" + msg);
	}

	/**
	 * License authorization callback.
	 */
	private ALMLClient.IALMLClientCallback mALCallback = new ALMLClient.IALMLClientCallback() {

		@Override
		public void onAuthorizeLicenseResult(int result, String license,
			String seed, Map<String, Object> extras) {
			String msg = "";

			mResultCode = result;
			mIsResponsed = true;

			// On an ALML error mApassStatus is not touched, so it keeps its earlier value, which
			// is 0 if it was never set.
			if (mResultCode != 0) {
				mUserMessage = getErrorMsg(mResultCode);
			} else {
				// ALML成功
				addLog("ALML_SUCCESS(" + mResultCode + ")");
				// ライセンスチェック
				if (checkLicense(license, seed) != true) {
					// A failed signature check turns an ALML success into -99 and returns before
					// apassStatus is read.
					addLog("license check:NG \n[decode error]");
					mResultCode = -99;
					mUserMessage = getErrorMsg(mResultCode);
					return;
				}
				// Unboxing throws NullPointerException if extras has no "apassStatus" entry.
				mApassStatus = (Integer) extras.get("apassStatus");
				// Only -1 and unknown values change mResultCode, to -99. Statuses 0 and 2 leave it
				// at 0 but set an exit message, so callers must check the apass status as well as
				// the result code.
				switch (mApassStatus) {
				case -1:
					addLog("apassStatus: [ALML_APASS_STATUS_ERROR("
							+ mApassStatus + ")]");
					mResultCode = -99;
					mUserMessage = getErrorMsg(mResultCode);
					break;
				case 0:
					addLog("apassStatus: [ALML_APASS_STATUS_NOT_APASS_APPLI("
							+ mApassStatus + ")]");
					msg = "アプリケーションを終了します。(AL-0)";
					mUserMessage = msg;
					break;
				case 1:
					addLog("apassStatus: [ALML_APASS_STATUS_JOINED("
							+ mApassStatus + ")]");
					msg = "認証成功。auスマートパス会員です。";
					mUserMessage = msg;
					break;
				case 2:
					addLog("apassStatus: [ALML_APASS_STATUS_NOT_JOINED("
							+ mApassStatus + ")]");
					msg = "アプリケーションを終了します。(AL-0)";
					mUserMessage = msg;
					break;
				default:
					addLog("apassStatus: [unknown result(" + mApassStatus
							+ ")]");
					mResultCode = -99;
					mUserMessage = getErrorMsg(mResultCode);
					return;
				}

			}

		}
	};

	/**
	 * Returns true only when ALMLClient.bind returns 0. Any other code logs its label and sets
	 * mUserMessage; -1 gets a specific message and the rest get a generic system error.
	 */
	private boolean bind() {
		String msg = "";
		int result;

		result = mAlmlClient.bind(mContext);
		// ハンドリング
		if (result == 0) {
			msg = "bind SUCCESS";
			addLog(msg);
			return true;
		}
		else {
			switch (result) {
			case -1:
				msg = "au Marketアプリがインストールされていないか、無効になっています。アプリケーションを終了します。(ALB-1)";
				addLog("ALML_MARKET_APP_NOTHING(-1)");
				mUserMessage = msg;
				break;
			case -2:
				msg = "システムエラー(ALB-1)";
				addLog("ALML_PERMISSION_ERROR(-2)");
				mUserMessage = msg;
				break;
			case -99:
				msg = "システムエラー(ALB-1)";
				addLog("ALML_APPLICATION_ERROR(-99)");
				mUserMessage = msg;
				break;
			default:
				msg = "システムエラー(ALB-1)";
				addLog("unknown result(" + result + ")");
				mUserMessage = msg;
			}
		}
		return false;
	}

	public void unbind() {
		mAlmlClient.unbind();
	}

	/**
	 * Binds just for this call and unbinds right after clearing; a failed bind only shows a toast.
	 */
	public void clearCache() {
		if (bind()) {
			mAlmlClient.clearCache(mContext);
			unbind();
			Toast.makeText(mContext, "キャッシュをクリアしました", Toast.LENGTH_SHORT)
					.show();
		}
		else {
			Toast.makeText(mContext, "bind失敗", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A true result means the request was sent, not that it succeeded. The client is left bound so
	 * the callback can arrive, and the caller must unbind once it has the response.
	 */
	public boolean requestLicense() {
		if (!bind()) {
			return false;
		}

		mAlmlClient.authorizeLicense(mContext.getPackageName(), mALCallback,
				CACHE_SEC, mSeed);

		return true;

	}

	/**
	 * Verifies the license by decrypting it with the public key, which recovers only data
	 * encrypted with the matching private key. A null license, a key that cannot be decoded, or
	 * any cipher exception is logged and gives false.
	 */
	private boolean checkLicense(String license, String seed) {

		if (license == null) {
			addLog("license check:NG \n[license null]");
			return false;
		}

		// デコード
		PublicKey key = decodePublicKey();
		if (key == null) {
			addLog("license check:NG \n[publickey decode error]");
			return false;
		}

		// 署名の復号化
		byte[] signature = Base64.decode(license, 2);

		Cipher cipher;
		try {
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		}
		catch (NoSuchAlgorithmException e) {
			addLog("license check:NG \n [cipher error (NoSuchAlgorithmException)]");
			return false;
		}
		catch (NoSuchPaddingException e) {
			addLog("license check:NG \n [cipher error (NoSuchPaddingException)]");
			return false;
		}
		try {
			cipher.init(Cipher.DECRYPT_MODE, key);
		}
		catch (InvalidKeyException e) {
			addLog("license check:NG \n [cipher error (InvalidKeyException)]");
			return false;
		}
		byte[] decodeData;
		try {
			decodeData = cipher.doFinal(signature);
		}
		catch (IllegalBlockSizeException e) {
			addLog("license check:NG \n [cipher error (IllegalBlockSizeException)]");
			return false;
		}
		catch (BadPaddingException e) {
			addLog("license check:NG \n [cipher error (BadPaddingException)]");
			return false;
		}

		// Decoded with the platform default charset.
		String sdata = new String(decodeData);
		addLog("  decoded license:[" + sdata + "]");
		addLog("  createTime:[" + seed + "]");
		// For example, a returned seed "123" requires the plaintext
		// "123com.obrerex.smartpassseed".
		if (!sdata.equals(seed + mSeed)) {
			addLog("license check:NG \n[not equal(" + sdata + ")]");
			return false;
		}

		addLog("license check:OK");
		return true;
	}

	/**
	 * Decoded again on each call; returns null if either exception occurs, and checkLicense treats
	 * null as failure.
	 */
	private PublicKey decodePublicKey() {
		String publickey = PUBLIC_KEY_STR;
		PublicKey key = null;

		byte[] keyBytes = Base64.decode(publickey, 2);

		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			key = (PublicKey) keyFactory
					.generatePublic(new X509EncodedKeySpec(keyBytes));
		}
		catch (NoSuchAlgorithmException e) {
		}
		catch (InvalidKeySpecException e) {
		}

		return key;
	}

	/*
	 * エラーメッセージを返す
	 */
	private String getErrorMsg(int errorcode) {
		// Logs the ALML label for the code and returns the user message. For -2, -3, -4, -6, -9
		// and -40 the code is appended after "AL", so -4 gives "(AL-4)". Unknown codes get the
		// generic retry message with the raw code in parentheses.
		String msg;
		switch (errorcode) {

		case -99:
			addLog("ALML_APPLICATION_ERROR(" + errorcode + ")");
			msg = "auスマートパス会員認証に失敗しました。\nしばらくお待ちいただき再度お試しください。(AL-99)";
			break;

		case -98:
			addLog("ALML_MARKET_APP_DISCONNECT(" + errorcode + ")");
			msg = "auスマートパス会員認証に失敗しました。\nしばらくお待ちいただき再度お試しください。(AL-98)";
			break;

		case -5:
			addLog("ALML_UPDATING(" + errorcode + ")");
			msg = "au Marketアプリが更新中のためauスマートパス会員認証に失敗しました。\nしばらくお待ちいただき再度お試しください。(AL-5)";
			break;

		case -1:
			addLog("ALML_CONNECT_ERROR(" + errorcode + ")");
			msg = "ネットワークに接続できないため、auスマートパス会員認証に失敗しました。\n通信可能な状態で再度お試しください。(AL-1)";
			break;

		case -4:
			addLog("ALML_AUTH_ERROR(" + errorcode + ")");
			msg = "アプリケーションを終了します。(AL" + errorcode + ")";
			break;

		case -3:
			addLog("ALML_SERVER_MAINTENANCE(" + errorcode + ")");
			msg = "アプリケーションを終了します。(AL" + errorcode + ")";
			break;

		case -8:
			addLog("ALML_INPUT_ERROR(" + errorcode + ")");
			msg = "アプリケーションが最新のバージョンかご確認ください。(AL-8)";
			break;

		case -6:
			addLog("ALML_NEED_VERSION_UP(" + errorcode + ")");
			msg = "アプリケーションを終了します。(AL" + errorcode + ")";
			break;

		case -7:
			addLog("ALML_ILLEGAL_ACCESS(" + errorcode + ")");
			msg = "auスマートパス会員認証に失敗しました。\nしばらくお待ちいただき再度お試しください。(AL-7)";
			break;

		case -2:
			addLog("ALML_SERVER_ERROR(" + errorcode + ")");
			msg = "アプリケーションを終了します。(AL" + errorcode + ")";
			break;

		case -40:
			addLog("ALML_AUONE_TOKEN_NOT_SETUP(" + errorcode + ")");
			msg = "アプリケーションを終了します。(AL" + errorcode + ")";
			break;

		case -93:
			addLog("ALML_DISABLED_AUIDSETTING(" + errorcode + ")");
			msg = "au IDの認証に失敗しました。\nau ID設定アプリが有効かご確認ください。(AL-93)";
			break;

		case -9:
			addLog("ALML_CAPTCHA_ERROR(" + errorcode + ")");
			msg = "アプリケーションを終了します。(AL" + errorcode + ")";
			break;
		default:
			addLog("unknown result(" + errorcode + ")");
			msg = "auスマートパス会員認証に失敗しました。\nしばらくお待ちいただき再度お試しください。(" + errorcode
					+ ")";

		}

		return msg;
	}

}
