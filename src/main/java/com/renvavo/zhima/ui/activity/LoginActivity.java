/*
 * Signs a user in either with a login name and hashed password or through a ShareSDK platform
 * (Sina Weibo, WeChat, QZone). Both paths end in one request listener, tagged LOGIN or
 * SOCIAL_LOGIN. There a parsed user is handed to app.login and registered for push, and the
 * activity finishes after any needed profile or phone-binding screens are started. For third-party
 * login, authorize starts the platform flow, and handleMessage receives OplatformUtil's MSG_
 * codes. MSG_LOGIN carries the platform user info, which is exchanged for an app login. A bottom
 * pop-up opens either the reset-password screen or a web recovery page.
 */
package com.renvavo.zhima.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.SecurityUtil;
import com.renvavo.zhima.common.TokenParser;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.oplatform.OplatformFactory;
import com.renvavo.zhima.oplatform.OplatformUtil;
import com.renvavo.zhima.oplatform.PlatformUserInfo;
import com.renvavo.zhima.receiver.PushUtil;
import com.renvavo.zhima.ui.widget.BottomPopWindow;
import com.renvavo.zhima.ui.widget.LoadingDialog;

public class LoginActivity extends BaseActivity implements View.OnClickListener, Handler.Callback{
	private static final int LOGIN = 1001;
	private static final int SOCIAL_LOGIN = 1002;
	/**
	 * Request code for the registration screen; a RESULT_OK reply under it opens the profile
	 * screen and closes login.
	 */
	private static final int REGISTER = 101;

	private LoadingDialog loadDialog;

	private View sinaLoginBT;
	private View weiXinLoginBT;
	private View QQLoginBT;
	private TextView fogetPassTV;
	private EditText loginnameET, passwordET;
	private Button loginBT;
	private Button registerBT;
	/**
	 * Kept from the last login click so the listener can save the name and put the hashed password
	 * on the parsed user.
	 */
	private String loginname, password;
	/**
	 * Public preferences, where USER_LOGINNAME is kept to prefill the name field.
	 */
	private SharedPreferences mSharedPre;
	private BottomPopWindow bottomPW;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// 初始化ShareSDK
		OplatformUtil.initShareSDK(this);
		loadDialog = new LoadingDialog(this, R.style.loading_dialog);
		mSharedPre = app.getPublicPreference();
		initView();
		initListener();
	}

	private void initListener() {
		sinaLoginBT.setOnClickListener(this);
		QQLoginBT.setOnClickListener(this);
		weiXinLoginBT.setOnClickListener(this);
		fogetPassTV.setOnClickListener(this);
		rightParent.setOnClickListener(this);
		loginBT.setOnClickListener(this);
		registerBT.setOnClickListener(this);
	}

	private void initView() {
		initActionBar();
		actionbarTitle.setText("登录");
		leftIV.setVisibility(View.VISIBLE);
		leftParent.setClickable(true);

		loginBT = (Button) findViewById(R.id.login_btn);
		registerBT = (Button) findViewById(R.id.register_btn);
		sinaLoginBT = findViewById(R.id.btn_login_sina);
		QQLoginBT = findViewById(R.id.btn_login_qq);
		weiXinLoginBT = findViewById(R.id.btn_login_weixin);
		fogetPassTV = (TextView) findViewById(R.id.btn_foget_pass);
		loginnameET = (EditText) findViewById(R.id.login_name);
		loginnameET.setText(mSharedPre.getString("USER_LOGINNAME", ""));
		passwordET = (EditText) findViewById(R.id.password);

		// 底部弹出窗口

		View parent = findViewById(R.id.bottomview);

		// Positions 0 and 1 of the pop-up menu open the reset-password screen and the web recovery
		// page; any other position is ignored.
		bottomPW = new BottomPopWindow(LoginActivity.this, parent,
				new BottomPopWindow.OnChooseListener() {

					@Override
					public void onChoose(int position, View buttonView,
							Communication communication) {
						switch (position) {
						case 0:
							UIHelper.startResetPwdActivity(LoginActivity.this);
							break;
						case 1:
							UIHelper.startWebActivity(LoginActivity.this, "邮箱找回", Constants.OPEN_URL + "web/foget_pass.do");
							break;
						default:
							break;
						}
					}
				}, R.layout.popu_bottommenu, false);
	}

	@Override
	public void onBackPressed() {
		// Back leaves the activity only when closeWindow returns true; otherwise the key press
		// stops at the pop-up.
		boolean back = bottomPW.closeWindow();
		if (back) {
			super.onBackPressed();
		} 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			if (!app.isNetworkConnected()){
				UIHelper.showToastShort(this,getString(R.string.network_not_connected));
				return;
			}
			// Both fields must be non-empty, and the dialog is shown only after these checks pass,
			// so the early returns need no cleanup.
			if (TextUtils.isEmpty(loginnameET.getText())
					|| TextUtils.isEmpty(passwordET.getText())) {
				UIHelper.showToastShort(this, "账号或密码未填写");
				return;
			}
			loadDialog.show();
			loginname = loginnameET.getText().toString();
			// The typed password is replaced by its MD5 value before the request is built, and
			// that same value is later stored on the user.
			password = SecurityUtil.getMD5(passwordET.getText().toString());
			StringRequest request = TokenUtils.login(loginname, password,
					listener);
			app.addRequestQueue(LOGIN, request, this);
			break;
		case R.id.register_btn:
			UIHelper.startRegActivityForResult(LoginActivity.this,REGISTER);
			break;
		case R.id.btn_foget_pass:
			bottomPW.toggleWindow();
			break;
		case R.id.btn_login_sina:
			if (!app.isNetworkConnected()){
				UIHelper.showToastShort(this,getString(R.string.network_not_connected));
				return;
			}
			// 新浪微博
			authorize(ShareSDK.getPlatform(this, SinaWeibo.NAME));
			break;
		case R.id.btn_login_weixin:
			if (!app.isNetworkConnected()){
				UIHelper.showToastShort(this,getString(R.string.network_not_connected));
				return;
			}
			// 微信
			authorize(ShareSDK.getPlatform(this, Wechat.NAME));
			break;
		case R.id.btn_login_qq:
			if (!app.isNetworkConnected()){
				UIHelper.showToastShort(this,getString(R.string.network_not_connected));
				return;
			}
			// 腾讯
			authorize(ShareSDK.getPlatform(this, QZone.NAME));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REGISTER:
				UIHelper.startProfileActivity(this);
				finish();
				break;

			default:
				break;
			}
		}
	}

	private RequestListener<String> listener = new RequestListener<String>() {

		@Override
		protected void onSuccess(int what, String response) {
			// The dialog closes on every response, whether or not a user is parsed.
			loadDialog.cancel();
			User user ;
			switch (what) {
			case LOGIN:
				user = TokenParser.parseLoginResult(app, response);
				// A null parse result is treated as wrong credentials, and the screen stays open
				// for another try.
				if (user == null) {
					UIHelper.showToastShort(LoginActivity.this, "用户名或密码不正确");
				} else {
					mSharedPre.edit()
							.putString("USER_LOGINNAME", loginname).commit();
					user.setPassword(password);
					// The push alias and the success toast depend on app.login returning true, but
					// finish runs either way.
					if (app.login(user)) {
						PushUtil.setUserAlias(app);
						UIHelper.showToastShort(LoginActivity.this, "登录成功！");
					}
					if(TextUtils.isEmpty(user.getPhoneNum())){
						UIHelper.startPhoneBindActivity(LoginActivity.this);
					}
					finish();
				}
				break;
			case SOCIAL_LOGIN:
				user = TokenParser.parseLoginBySocailResult(app, response);
				if (user == null) {
					UIHelper.showToastShort(LoginActivity.this, "授权登陆失败");
				} else {
					// Social logins remove the saved login name, so the name field starts empty on
					// the next visit.
					mSharedPre.edit().remove("USER_LOGINNAME").commit();
					if (app.login(user)) {
						PushUtil.setUserAlias(app);
						// A missing baby birthday opens the profile screen, and a missing phone
						// number opens phone binding; both can start one after the other.
						if (TextUtils.isEmpty(user.getBabyBirthday())) {
							UIHelper.startProfileActivity(LoginActivity.this);
						}
						if(TextUtils.isEmpty(user.getPhoneNum())){
							UIHelper.startPhoneBindActivity(LoginActivity.this);
						}
					}
					finish();
				}	
				break;
			}
		}

		@Override
		protected void onError(int what, int code, String message) {
			// Both request tags share this error path, which shows one toast and closes the
			// dialog.
			UIHelper.showToastShort(LoginActivity.this, "登陆失败");
			loadDialog.cancel();
		}
	};

	@Override
	protected void onDestroy() {
		OplatformUtil.stopShareSDK(this);
		if (loadDialog != null & loadDialog.isShowing()) {
			loadDialog.cancel();
		}
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case OplatformUtil.MSG_AUTH_CANCEL: {// 取消授权
			UIHelper.showToastShort(this, "取消授权");
			loadDialog.cancel();
		}
			break;
		case OplatformUtil.MSG_AUTH_ERROR: {// 授权失败
			UIHelper.showToastShort(this, "授权失败");
			loadDialog.cancel();
		}
			break;
		case OplatformUtil.MSG_AUTH_COMPLETE: {// 授权成功
			UIHelper.showToastShort(this, "授权成功，正在跳转登录操作…");
		}
			break;
		case OplatformUtil.MSG_USERID_FOUND: {// 用户已登陆
			UIHelper.showToastShort(this, "用户已登陆");
		}
			break;
		case OplatformUtil.MSG_LOGIN: {// 统一授权登陆
			// For MSG_LOGIN, msg.obj must be a PlatformUserInfo; its id, platform, token, nickname
			// and avatar become the parameters of the united login request.
			PlatformUserInfo userinfo = (PlatformUserInfo) msg.obj;
			StringRequest request = TokenUtils.loginUnitedly(
					userinfo.getUserid(), userinfo.getPlat(),
					userinfo.getAccessToken(), userinfo.getNickname(),
					userinfo.getAvatar(), listener);
			app.addRequestQueue(SOCIAL_LOGIN, request, this);
		}
			break;
		default:
			break;
		}
		// Returns false for every message, including the ones handled above.
		return false;
	}

	/**
	 * 授权
	 */
	private void authorize(Platform plat) {
		if (OplatformUtil.alwaysFinishAct(this)) {// 不保留活动
			return;
		}
		if (plat == null) {
			return;
		}

		// Any stored ShareSDK account is cleared before the platform's own session is checked.
		OplatformUtil.clearShareSDKAccount(app);
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();// 第三方帐号的Id
			if (!TextUtils.isEmpty(userId)) {
				// A valid platform session with a known user id posts a message to this callback
				// and skips both the dialog and the authorization below.
				UIHandler.sendEmptyMessage(4,
						this);
				return;
			}
		}
		// The dialog opened here is closed by handleMessage on cancel or error, or by the request
		// listener after MSG_LOGIN.
		loadDialog.show();
		plat.setPlatformActionListener(OplatformFactory.getLoginListener(this));
		plat.SSOSetting(false);// 是否直接网页授权
		// Passing null asks the platform for the authorized account's own profile.
		plat.showUser(null);
	}
	
}
