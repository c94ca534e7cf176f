package com.renvavo.zhima;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.ChannelUtil;
import com.renvavo.zhima.common.CommonUtils;
import com.renvavo.zhima.common.MyActivityManager;
import com.renvavo.zhima.common.TokenParser;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;

import org.xutils.x;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;
import java.util.UUID;

/**
 * The Application class: request queue, session, preferences, properties, saved objects, app
 * info, debug host flag and the last location.
 */
public class AppContext extends Application {

	/** Network types returned by getNetworkType(). */
	public static final int NETTYPE_NONE = 0;
	public static final int NETTYPE_WIFI = 1;
	public static final int NETTYPE_MOBILE = 2;

	/** Default timeout of a queued request, in milliseconds. */
	public static final int DEFAULT_TIMEOUT_MS = 10000;

	private static final String PREF_PUBLIC = "public_preference";
	private static final String PREF_PRIVATE = "private_preference";
	private static final String PREF_LOCATION = "location_preference";
	private static final String PREF_SEARCH_HISTORY = "search_history_preference";
	private static final String PREF_DEVICE = "device_preference";
	private static final String KEY_REAL_HOST = "REAL_HOST_FLAG";
	private static final String KEY_DEVICE_CODE = "DEVICE_CODE";
	private static final String KEY_LOCATE_CITY = "USER_LOCATE_CITY";
	private static final String KEY_LAT = "USER_LAT";
	private static final String KEY_LNG = "USER_LNG";
	private static final String PROPERTIES_FILE = "app.properties";

	/** Every live activity, one per class (see MainActivity). */
	public static MyActivityManager mGlobalActivityManager = new MyActivityManager();

	private static AppContext instance;

	private RequestQueue mRequestQueue;
	private Properties mProperties;

	public static AppContext getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		x.Ext.init(this);
		x.Ext.setDebug(isDebugMode());
		initImageLoader(this);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				mGlobalActivityManager.add(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				String key = MyActivityManager.getActivityKey(activity);
				if (mGlobalActivityManager.get(key) == activity) {
					mGlobalActivityManager.remove(key);
				}
			}
		});
	}

	/**
	 * Universal-image-loader with a memory cache and a disk cache in the app's cache directory.
	 */
	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "imageloader/cache");
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(4 * 1024 * 1024))
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(options)
				.build();
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(config);
		}
	}

	/** True when the running system is at least the given API level. */
	public static boolean isMethodsCompat(int versionCode) {
		return Build.VERSION.SDK_INT >= versionCode;
	}

	/**
	 * Leaves the app: pending requests are cancelled, every activity is finished and the
	 * process ends.
	 */
	public static void exit() {
		AppContext app = getInstance();
		if (app != null && app.mRequestQueue != null) {
			app.mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
		}
		ActivitysManagement.getManagement().finishAllActivity();
		mGlobalActivityManager.finishAll();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** Same as exit(); used after the debug tools changed the host or wiped storage. */
	public void shutdown() {
		exit();
	}

	// ------------------------------------------------------------------ requests

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// Built over HttpURLConnection: Volley.newRequestQueue also names the old Apache client,
			// which this platform no longer has.
			mRequestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
					new BasicNetwork(new HurlStack()));
			mRequestQueue.start();
		}
		return mRequestQueue;
	}

	/** Queues a request, results go to its listener with the given what. Not cached. */
	public void addRequestQueue(int what, StringRequest request, Object tag) {
		addRequestQueue(what, request, false, DEFAULT_TIMEOUT_MS, false, tag);
	}

	public void addRequestQueue(int what, StringRequest request, boolean shouldCache) {
		addRequestQueue(what, request, shouldCache, DEFAULT_TIMEOUT_MS, false, null);
	}

	public void addRequestQueue(int what, StringRequest request, boolean shouldCache, Object tag) {
		addRequestQueue(what, request, shouldCache, DEFAULT_TIMEOUT_MS, false, tag);
	}

	/**
	 * @param what        handed back to the listener with the result
	 * @param shouldCache whether volley may serve the reply from its HTTP cache
	 * @param timeoutMs   socket timeout
	 * @param retry       whether a timed-out request is sent once more
	 * @param tag         requests are cancelled by this tag (cancelRequestQueue); may be null
	 */
	public void addRequestQueue(int what, StringRequest request, boolean shouldCache,
			int timeoutMs, boolean retry, Object tag) {
		if (request == null) {
			return;
		}
		request.setWhat(what);
		request.setShouldCache(shouldCache);
		request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, retry ? 1 : 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		if (tag != null) {
			request.setTag(tag);
		}
		getRequestQueue().add(request);
	}

	/** Cancels every queued request added with this tag; their listeners are not called. */
	public void cancelRequestQueue(Object tag) {
		if (mRequestQueue != null && tag != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	// ------------------------------------------------------------------ network

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/** NETTYPE_NONE, NETTYPE_WIFI or NETTYPE_MOBILE. */
	public int getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnected()) {
			return NETTYPE_NONE;
		}
		return ni.getType() == ConnectivityManager.TYPE_WIFI ? NETTYPE_WIFI : NETTYPE_MOBILE;
	}

	// ------------------------------------------------------------------ session

	public boolean isLogin() {
		return TokenUtils.isLogined();
	}

	/** Whether a user is logged in; if not, the login screen is opened over the activity. */
	public boolean isLogin(Activity activity) {
		return isLogin(activity, null);
	}

	/**
	 * Whether a user is logged in; if not, the login screen is opened for a result with the
	 * request code (null: no result).
	 */
	public boolean isLogin(Activity activity, Integer requestCode) {
		if (isLogin()) {
			return true;
		}
		if (activity != null) {
			UIHelper.startLoginActivity(activity, requestCode);
		}
		return false;
	}

	/** Stores the user as the logged-in user. */
	public boolean login(User user) {
		return user != null && TokenUtils.saveUser(user);
	}

	/**
	 * Logs the user out; the device keeps its own account (its user id). A device that has none,
	 * as after a start that did not register it, gets it from login/register.do as the first
	 * start does: the screens that key their counters by the user id need it.
	 */
	public void logout() {
		TokenUtils.logoutUser();
		if (TextUtils.isEmpty(TokenUtils.getUser().getUserId())) {
			addRequestQueue(0, TokenUtils.register(new RequestListener<String>() {
				@Override
				protected void onSuccess(int what, String response) {
					TokenParser.parseAutoRegResult(AppContext.this, response);
				}

				@Override
				protected void onError(int what, int code, String message) {
				}
			}), null);
		}
	}

	/** The stored user (an empty user when none is stored). */
	public User getUser_2() {
		return TokenUtils.getUser();
	}

	/** Drops the cached pictures of the current user's avatar, so a new one is loaded. */
	public void removeUserFaceCache() {
		String avatar = TokenUtils.getUser().getAvatar();
		if (TextUtils.isEmpty(avatar) || !ImageLoader.getInstance().isInited()) {
			return;
		}
		MemoryCacheUtils.removeFromCache(avatar, ImageLoader.getInstance().getMemoryCache());
		DiskCacheUtils.removeFromCache(avatar, ImageLoader.getInstance().getDiskCache());
	}

	// ------------------------------------------------------------------ preferences

	public SharedPreferences getPublicPreference() {
		return getSharedPreferences(PREF_PUBLIC, Context.MODE_PRIVATE);
	}

	public SharedPreferences getPrivatePreference() {
		return getSharedPreferences(PREF_PRIVATE, Context.MODE_PRIVATE);
	}

	public SharedPreferences getLocationPreference() {
		return getSharedPreferences(PREF_LOCATION, Context.MODE_PRIVATE);
	}

	public SharedPreferences getSearchHistoryPreference() {
		return getSharedPreferences(PREF_SEARCH_HISTORY, Context.MODE_PRIVATE);
	}

	// ------------------------------------------------------------------ properties

	private synchronized Properties properties() {
		if (mProperties == null) {
			mProperties = new Properties();
			File f = new File(getFilesDir(), PROPERTIES_FILE);
			if (f.exists()) {
				FileInputStream in = null;
				try {
					in = new FileInputStream(f);
					mProperties.load(in);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					closeQuietly(in);
				}
			}
		}
		return mProperties;
	}

	private synchronized void storeProperties() {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(getFilesDir(), PROPERTIES_FILE));
			properties().store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	public synchronized String getProperty(String key) {
		return properties().getProperty(key);
	}

	public synchronized void setProperty(String key, String value) {
		if (value == null) {
			removeProperty(key);
			return;
		}
		properties().setProperty(key, value);
		storeProperties();
	}

	public synchronized void removeProperty(String... keys) {
		for (String key : keys) {
			properties().remove(key);
		}
		storeProperties();
	}

	// ------------------------------------------------------------------ saved objects

	public boolean saveObject(String key, Serializable object) {
		return CommonUtils.saveObject(this, key, object);
	}

	public Serializable readObject(String key) {
		return CommonUtils.readObject(this, key);
	}

	public void removeObject(String key) {
		deleteFile(key);
	}

	// ------------------------------------------------------------------ app info

	public PackageInfo getPackageInfo() {
		return CommonUtils.getPackageInfo(this);
	}

	public String getAppVersionName() {
		PackageInfo info = getPackageInfo();
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public int getAppVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	/** A stable id of this installation: ANDROID_ID, or a generated id kept in preferences. */
	public String getDeviceCode() {
		SharedPreferences sp = getSharedPreferences(PREF_DEVICE, Context.MODE_PRIVATE);
		String code = sp.getString(KEY_DEVICE_CODE, "");
		if (TextUtils.isEmpty(code)) {
			code = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(code)) {
				code = UUID.randomUUID().toString().replace("-", "");
			}
			sp.edit().putString(KEY_DEVICE_CODE, code).commit();
		}
		return code;
	}

	public String getAppChannelName() {
		return ChannelUtil.getChannel(this);
	}

	public boolean isDebugMode() {
		return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	// ------------------------------------------------------------------ debug host flag

	/**
	 * The debug tools' host choice: true for "RealHost". It only chooses which stored data
	 * (user, database) a debug build uses; every build talks to the server of server.properties.
	 */
	public boolean realHostFlag() {
		return getPublicPreference().getBoolean(KEY_REAL_HOST, false);
	}

	public void setDebugHostFlag() {
		getPublicPreference().edit().putBoolean(KEY_REAL_HOST, true).commit();
	}

	public void resetDebugHostFlag() {
		getPublicPreference().edit().remove(KEY_REAL_HOST).commit();
	}

	/** A release build, or a debug build switched to the real host's data. */
	public boolean isReal() {
		return !isDebugMode() || realHostFlag();
	}

	// ------------------------------------------------------------------ location

	public String getLastCity() {
		return getLocationPreference().getString(KEY_LOCATE_CITY, "");
	}

	public Float getLastLatitude() {
		return getLocationPreference().getFloat(KEY_LAT, 0f);
	}

	public Float getLastLongitude() {
		return getLocationPreference().getFloat(KEY_LNG, 0f);
	}

	public void saveCity(String city) {
		getLocationPreference().edit().putString(KEY_LOCATE_CITY, city).commit();
	}

	public void saveLatitude(Float lat) {
		getLocationPreference().edit().putFloat(KEY_LAT, lat == null ? 0f : lat).commit();
	}

	public void saveLongitude(Float lng) {
		getLocationPreference().edit().putFloat(KEY_LNG, lng == null ? 0f : lng).commit();
	}
}
