// Stand-in for ShareSDK's Platform (cn.sharesdk.framework), which is not served: one share/sign-in
// platform. No platform service is reached: a share completes and is recorded in ShareSDK; sign-in
// answers with the account set by ShareSDK.setAccount for this platform, else it is cancelled.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_GETTING_FRIEND_LIST = 2;
	public static final int ACTION_SENDING_DIRECT_MESSAGE = 5;
	public static final int ACTION_FOLLOWING_USER = 6;
	public static final int ACTION_TIMELINE = 7;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	public static final int SHARE_WEBPAGE = 4;

	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	private final PlatformDb mDb;
	private PlatformActionListener mListener = null;
	private boolean mSSODisabled = false;

	protected Platform(Context context) {
		mDb = new PlatformDb(getName());
	}

	/** The platform's name, the NAME constant of its class. */
	public abstract String getName();

	public PlatformDb getDb() {
		return mDb;
	}

	/** True while an account is signed in on this platform. */
	public boolean isValid() {
		return mDb.hasAccount();
	}

	/** Signs out: the kept account is forgotten. */
	public void removeAccount(boolean removeCookie) {
		mDb.clear();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/**
	 * true disables single sign-on through the platform's app (web authorization instead). Both
	 * ways end the same here, as no platform app or page is opened.
	 */
	public void SSOSetting(boolean disabled) {
		mSSODisabled = disabled;
	}

	/**
	 * Signs in and reads the user's info. With an account set for this platform the db is filled
	 * and the listener completes with ACTION_USER_INFOR and the account's info; otherwise it is
	 * cancelled.
	 */
	public void showUser(String account) {
		final ShareSDK.Account acc = ShareSDK.accountOf(getName());
		if (acc != null) {
			mDb.fill(acc.userId, acc.token, acc.userName, acc.userIcon);
		}
		final PlatformActionListener listener = mListener;
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (acc != null) {
					listener.onComplete(Platform.this, ACTION_USER_INFOR,
							new HashMap<String, Object>(acc.userInfo));
				} else {
					listener.onCancel(Platform.this, ACTION_USER_INFOR);
				}
			}
		});
	}

	/**
	 * Shares params. The share is recorded (ShareSDK.getShares) and the listener completes with
	 * ACTION_SHARE; a platform whose dev info sets "Enable" to "false" reports an error instead.
	 */
	public void share(ShareParams params) {
		final PlatformActionListener listener = mListener;
		final boolean enabled = ShareSDK.isEnabled(getName());
		if (enabled) {
			ShareSDK.recordShare(getName(), params == null ? new HashMap<String, Object>() : params.toMap());
		}
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (enabled) {
					listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				} else {
					listener.onError(Platform.this, ACTION_SHARE,
							new IllegalStateException(getName() + " is not enabled"));
				}
			}
		});
	}

	/** What to share; each setter keeps its value under the field's name. */
	public static class ShareParams {

		private final HashMap<String, Object> mParams = new HashMap<String, Object>();

		public void setShareType(int shareType) {
			mParams.put("shareType", shareType);
		}

		public void setTitle(String title) {
			mParams.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			mParams.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			mParams.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			mParams.put("imageUrl", imageUrl);
		}

		public void setImagePath(String imagePath) {
			mParams.put("imagePath", imagePath);
		}

		public void setUrl(String url) {
			mParams.put("url", url);
		}

		public void setSite(String site) {
			mParams.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			mParams.put("siteUrl", siteUrl);
		}

		public void setAddress(String address) {
			mParams.put("address", address);
		}

		public HashMap<String, Object> toMap() {
			return new HashMap<String, Object>(mParams);
		}
	}
}
