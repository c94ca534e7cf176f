// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare), which is not served: a share to the
// chosen platform through the Platform stand-in (recorded, then the callback completes).
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

	private final Platform.ShareParams mParams = new Platform.ShareParams();
	private String mPlatform = null;
	private boolean mSilent = false;
	private boolean mDisableSSO = false;
	private PlatformActionListener mCallback = null;

	/** Authorizes through the web page instead of the platform's app. */
	public void disableSSOWhenAuthorize() {
		mDisableSSO = true;
	}

	/**
	 * true shares without the edit page. The stand-in has no edit page, so a share always goes
	 * straight to the platform.
	 */
	public void setSilent(boolean silent) {
		mSilent = silent;
	}

	/** The platform (its NAME) to share to; without one the library lets the user pick. */
	public void setPlatform(String platform) {
		mPlatform = platform;
	}

	public void setText(String text) {
		mParams.setText(text);
	}

	public void setTitle(String title) {
		mParams.setTitle(title);
	}

	public void setTitleUrl(String titleUrl) {
		mParams.setTitleUrl(titleUrl);
	}

	public void setImageUrl(String imageUrl) {
		mParams.setImageUrl(imageUrl);
	}

	public void setImagePath(String imagePath) {
		mParams.setImagePath(imagePath);
	}

	public void setUrl(String url) {
		mParams.setUrl(url);
	}

	public void setSite(String site) {
		mParams.setSite(site);
	}

	public void setSiteUrl(String siteUrl) {
		mParams.setSiteUrl(siteUrl);
	}

	public void setCallback(PlatformActionListener callback) {
		mCallback = callback;
	}

	/**
	 * Shares to the chosen platform; the callback gets the outcome on the main thread. Without a
	 * chosen platform there is no picker here, so the share is cancelled.
	 */
	public void show(Context context) {
		Platform platform = mPlatform == null ? null : ShareSDK.getPlatform(context, mPlatform);
		if (platform == null) {
			final PlatformActionListener callback = mCallback;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onCancel(null, Platform.ACTION_SHARE);
					}
				}
			});
			return;
		}
		platform.SSOSetting(mDisableSSO);
		platform.setPlatformActionListener(mCallback);
		platform.share(mParams);
	}
}
