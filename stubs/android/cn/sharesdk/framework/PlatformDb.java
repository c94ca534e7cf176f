// Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework), which is not served: the signed-in
// account a platform keeps.
package cn.sharesdk.framework;

public class PlatformDb {

	private final String mPlatformName;
	private String mUserId = null;
	private String mToken = null;
	private String mUserName = null;
	private String mUserIcon = null;

	PlatformDb(String platformName) {
		mPlatformName = platformName;
	}

	synchronized void fill(String userId, String token, String userName, String userIcon) {
		mUserId = userId;
		mToken = token;
		mUserName = userName;
		mUserIcon = userIcon;
	}

	synchronized void clear() {
		fill(null, null, null, null);
	}

	synchronized boolean hasAccount() {
		return (mUserId != null && mUserId.length() > 0) || (mToken != null && mToken.length() > 0);
	}

	/** The platform's name (the spelling is the library's). */
	public String getPlatformNname() {
		return mPlatformName;
	}

	public synchronized String getUserId() {
		return mUserId;
	}

	public synchronized String getToken() {
		return mToken;
	}

	public synchronized String getUserName() {
		return mUserName;
	}

	public synchronized String getUserIcon() {
		return mUserIcon;
	}
}
