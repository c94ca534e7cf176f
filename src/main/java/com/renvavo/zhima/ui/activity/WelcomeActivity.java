/*
 * Splash screen that makes startup wait for a network connection and a server version check, then
 * signs in and moves on. onResume shows a settings prompt when offline; otherwise it sends the
 * version request once. A forced update hands control to UpdateManager, while any other result, or
 * an error, runs afterVersionCheck. That method starts location and analytics, then either
 * registers a new account or logs in with the stored social or password credentials, and fetches
 * the city config. next schedules the guide screen when the saved version name differs from the
 * running one, and the main screen otherwise, one second later, and finishes this activity.
 */
package com.renvavo.zhima.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.AppException;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.UpdateManager;
import com.renvavo.zhima.analytics.AnalyticsUtil;
import com.renvavo.zhima.bean.Update;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.TokenParser;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.location.LocationManager;
import com.renvavo.zhima.location.MapLocationListener;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.receiver.PushUtil;
import com.renvavo.zhima.service.InitService;

import java.util.List;

/**
 * 启动画面
 */
public class WelcomeActivity extends BaseActivity {

	/**
	 * Credentials copied from the stored user in afterVersionCheck; the 1001 handler reads
	 * loginname and password to decide between app.login and app.logout.
	 */
	private String socialUid;
	private String socialPlatform;
	private String loginname;
	private String password;
	private String userId;

	private Handler handler = new Handler();
	private CacheHelper<List<String>> cacheHelper = new CacheHelper<>();
	private LocationManager locationManager;

	/**
	 * The navigation task last posted by next, kept so onBackPressed can remove it before it
	 * fires.
	 */
	private Runnable mRunnable;

	/**
	 * Set on the first connected onResume, so the version check is sent once per instance even
	 * though onResume runs again after the settings screen or any pause.
	 */
	private boolean versionCheckStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
	}

	private void afterVersionCheck() {

		locationManager = new LocationManager(this, new LocationListener());
		locationManager.startLbs();

		AnalyticsUtil.initUmengAnalaytics(this);

		if(app.isDebugMode()){
			DisplayMetrics metrics = ActivitysManagement.getManagement().displayMetrics(this);
			Log.i("X", "PX: "+metrics.widthPixels+"*"+metrics.heightPixels);
			Log.i("X", "DPI: "+metrics.xdpi+"*"+metrics.ydpi);
		}
		/* 通用逻辑不要放到登录结果回调里 */

		User user = TokenUtils.getUser();
		socialUid = user.getSocialUid();
		socialPlatform = user.getSocialPlatform();
		loginname = user.getLoginName();
		password = user.getPassword();
		userId = user.getUserId();
		String accessToken = user.getSocialAccessToken();

		// No stored userId means this device has no account yet, so the register request (1000) is
		// sent and navigation waits for its result. The login branches below call next at once,
		// without waiting for the login response.
		if (TextUtils.isEmpty(userId)) {
			app.addRequestQueue(1000,
					TokenUtils.register(listener), false, 4000, false, this);
		} else {
			// Social login is chosen only when both the social uid and the platform are stored;
			// otherwise the stored login name, password and userId are sent.
			if (!TextUtils.isEmpty(socialUid) && !TextUtils.isEmpty(socialPlatform)) {
				// 第三方登录
				app.addRequestQueue(1002,
						TokenUtils.loginUnitedly(socialUid, socialPlatform, accessToken, listener),
						false, 4000, false, this);
			} else {
				app.addRequestQueue(1001,
						TokenUtils.login(loginname, password, userId, listener),
						false, 4000, false, this);
			}
			next(1, "");
		}

		// The city config is requested on every path, whether the app registers or logs in.
		ayncLoadConfig();
	}

	private void ayncLoadConfig() {
		String url = Constants.API_ROOT+"city/list.do";
		StringRequest stringRequest = new StringRequest(0, url, listener);
		app.addRequestQueue(1003, stringRequest, false, 5500, false, this);
	}

	RequestListener<String> listener = new RequestListener<String>() {
		@Override
		protected void onSuccess(int what, String response) {
			User user;
			switch (what) {
			case 1000:
				// Besides parsing the result into the app, this case takes the voucher from the
				// raw response and stores it in the private preferences under USER_VOUCHER before
				// calling next(0).
				TokenParser.parseAutoRegResult(app, response);

				JSONObject responseObject = (JSONObject) JSON.parse(response);
				String voucherStr = responseObject.getString("voucher");

				SharedPreferences privatepre = app.getPrivatePreference();

				privatepre.edit().putString("USER_VOUCHER", voucherStr).commit();

				next(0, "");
				break;

			case 1001:
				user = TokenParser.parseLoginResult(app, response);
				// A null user leaves the login state untouched. When both a login name and a
				// password are stored, the parsed user is given the locally held password before
				// app.login stores it; if either is empty, the app logs out.
				if (null != user) {
					if (!TextUtils.isEmpty(loginname)
							&& !TextUtils.isEmpty(password)) {
						user.setPassword(password);
						app.login(user);
					}
					else {
						app.logout();
					}
				}
				break;
			case 1002:
				user = TokenParser.parseLoginBySocailResult(app, response);
				if (null != user) {
					app.login(user);
				}
				break;
			case 1003:
				JSONObject resultObj = null;
				try {
					resultObj = (JSONObject) JSON.parse(response);
				} catch (Exception e) {
					AppException.json(e);
				}
				// A parse failure is reported through AppException.json and leaves resultObj null,
				// so nothing is saved. On status 1 the showValid flag goes to the public
				// preferences, and the city JSON array, if present, is cached as a list of strings
				// under CityList.
				if (resultObj != null) {
					int sta = resultObj.getInteger("status");
					if (sta == 1) {
						String isShowVaild = resultObj.getString("showValid");
						SharedPreferences pre = app.getPublicPreference();
						pre.edit().putString("APP_SHOWVALID", isShowVaild).commit();
						String artStr = resultObj.getString("city");
						if (!TextUtils.isEmpty(artStr)) {
							List<String> citys = JSON.parseArray(artStr, String.class);
							cacheHelper.saveObject("CityList", citys);
						}
					}
				}
				break;
			}
		}

		@Override
		protected void onError(int what, int code, String message) {

			// Only a failed registration still moves on, with next(-1); the login branches already
			// called next when the request was sent.
			if (what == 1000) {
				next(-1, what + ",message");
			}

			// A network error on any of these requests shows the long toast.
			if (code == ERROR_NETWORK) {
				UIHelper.showToastLong(app, "网络不给力啊");
			}
		}
	};

	/**
	 * The target depends only on the version name saved under LASTVERSIONNAME compared with the
	 * running one. Example: the default "" against a non-empty running name starts the guide, and
	 * equal names start the main screen. Either way the target opens after 1000 ms and this
	 * activity finishes.
	 */
	private void next(int i, String msg) {

		SharedPreferences preference = app.getPublicPreference();
		int lastversioncode = preference.getInt("LASTVERSION", 0);
		String lastversionname = preference.getString("LASTVERSIONNAME", "");
		int localversioncode = app.getAppVersionCode();
		String localversionname = app.getAppVersionName();

		if (!lastversionname.equals(localversionname)) {

			mRunnable = new Runnable() {
				public void run() {
					UIHelper.startGuideActivity(WelcomeActivity.this);

					finish();
				}
			};
			handler.postDelayed(mRunnable, 1000L);
		} else {

			mRunnable = new Runnable() {
				public void run() {
					UIHelper.startMainActivity(WelcomeActivity.this);
					finish();
				}
			};
			handler.postDelayed(mRunnable, 1000L);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Requests tagged with this activity are cancelled and the queued navigation is removed,
		// so leaving with back does not later open the guide or main screen.
		app.cancelRequestQueue(this);

		if (mRunnable != null) {
			handler.removeCallbacks(mRunnable);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		PushUtil.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location updates if afterVersionCheck started them.
		if (locationManager != null) {
			locationManager.stopLbs();
			locationManager = null;
		}
	}

	/**
	 * Shown from onResume when there is no network. Settings opens the system settings screen, and
	 * onResume checks the connection again on return; Cancel shuts the app down. The dialog is
	 * non-cancelable, so back or an outside tap cannot dismiss it without a choice.
	 */
	private void showNetworkSettingTipDialog() {
		ContextThemeWrapper themedContext;
		// Uses the Holo light dialog theme from API 11 upward and the older light theme below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		}else{
			themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
		builder.setTitle("提示");
		builder.setMessage("无网络连接，请设置");
		builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				Intent intent = new Intent("android.settings.SETTINGS");
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				app.shutdown();
			}
		});
		final Dialog dialog = builder.create();
		dialog.show();
		// 点击外部不消失
		dialog.setCancelable(false);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from system settings with a connection starts the
		// version check if it has not been started yet.
		if (!app.isNetworkConnected()) {
			showNetworkSettingTipDialog();
		}else {
			PushUtil.onResume(this);
			if (!versionCheckStarted) {
				versionCheckStarted = true;
				checkVerison();
			}
		}
	}

	/**
	 * Sends the running version name and the type android as query parameters, with what 0 and a
	 * 7000 ms timeout, to mVersionUpdateListener.
	 */
	private void checkVerison() {
		String ver = app.getAppVersionName();
		String type = "android";
		String url = Constants.API_ROOT + "check_version.do?verStr="+ver+"&type="+type;
		StringRequest request = new StringRequest(0, url, mVersionUpdateListener);
		app.addRequestQueue(0, request, false, 7000, false, this);
	}

	private void forceVersionUpdate() {
		UpdateManager updatemanager = new UpdateManager(this);
		updatemanager.checkUpdate(app, false);
	}
	/**
	 * Stops location after the first success or failure, so only one fix is taken; the null check
	 * covers callbacks that arrive after onDestroy.
	 */
	class LocationListener extends MapLocationListener {
		@Override
		public void onSuccess(String city) {
			if(locationManager!=null)
				locationManager.stopLbs();
		}
		@Override
		public void onFail() {
			if(locationManager!=null)
				locationManager.stopLbs();
		}
	}

	RequestListener<String> mVersionUpdateListener = new RequestListener<String>() {
		protected void onSuccess(int what, String response) {
			// The parsed update is saved under SYSTEM_UPDATE before branching; it is null when
			// parsing fails or the server does not report ok. Only a forced update skips
			// afterVersionCheck.
			Update u = parse(response);
			app.saveObject("SYSTEM_UPDATE", u);
			if (u != null && u.forceUpdate()) {
				forceVersionUpdate();
			} else {
				afterVersionCheck();
			}
		}

		protected void onError(int what, int code, String message) {
			// A failed check starts InitService, and startup then continues as if no update were
			// needed.
			Intent it = new Intent(WelcomeActivity.this, InitService.class);
			startService(it);

			afterVersionCheck();
		}

		// Returns the entity only for a non-null result that the server marked ok, and null
		// otherwise.
		private Update parse(String str) {
			com.renvavo.zhima.common.ParseUtils.ServerDataEntity<Update> sde = ParseUtils
					.parseUpdate(str);
			if (sde != null && sde.isOk())
				return sde.getEntity();
			return null;
		}
	};
}
