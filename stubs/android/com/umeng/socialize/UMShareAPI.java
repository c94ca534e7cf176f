// Stand-in for Umeng social's UMShareAPI (com.umeng.socialize), which is not served: sign-in with a
// platform answers cancel unless an account is set for that platform here.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the platform client: no other app is opened. A sign-in completes with the account set by
 * {@link #setAccount(SHARE_MEDIA, Map)} for that platform (its user info, e.g. unionid, nickname,
 * headimgurl for WEIXIN), and is cancelled when none is set. Results arrive on the main thread,
 * after the call returns, as they would from the platform app.
 */
public class UMShareAPI {

	private static final int ACTION_AUTH = 0;
	private static final int ACTION_GET_PROFILE = 2;

	/** Accounts per platform; only tests (or the run command) set them. None by default. */
	private static final Map<SHARE_MEDIA, Map<String, String>> sAccounts = new HashMap<SHARE_MEDIA, Map<String, String>>();

	private static UMShareAPI sInstance = null;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/** Names the account that sign-in with platform answers with; null removes it. */
	public static void setAccount(SHARE_MEDIA platform, Map<String, String> userInfo) {
		synchronized (sAccounts) {
			if (userInfo == null) {
				sAccounts.remove(platform);
			} else {
				sAccounts.put(platform, new HashMap<String, String>(userInfo));
			}
		}
	}

	private static Map<String, String> accountOf(SHARE_MEDIA platform) {
		synchronized (sAccounts) {
			Map<String, String> account = sAccounts.get(platform);
			return account == null ? null : new HashMap<String, String>(account);
		}
	}

	public static synchronized UMShareAPI get(Context context) {
		if (sInstance == null) {
			sInstance = new UMShareAPI();
		}
		return sInstance;
	}

	/** The stand-in answers in place of the platform client, so the client counts as installed. */
	public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
		return platform != null;
	}

	/** Signs in: completes with the platform's account, or is cancelled when none is set. */
	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, ACTION_AUTH, listener);
	}

	/** Reads the signed-in user's info: the platform's account, or cancelled when none is set. */
	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, ACTION_GET_PROFILE, listener);
	}

	/**
	 * The platform app would return here; the stand-in opens no other app and answers directly,
	 * so there is no pending result to route.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
		if (listener == null) {
			return;
		}
		final Map<String, String> account = accountOf(platform);
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (account != null) {
					listener.onComplete(platform, action, account);
				} else {
					listener.onCancel(platform, action);
				}
			}
		});
	}
}
