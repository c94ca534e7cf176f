/*
 * Handles email registration. The shared registration layout is relabelled for email, password and
 * confirmation, and the email is checked for availability when its field loses focus. A valid form
 * either registers a new account and then updates it, or directly updates the current account. All
 * three network calls share one listener and are told apart by request codes: 1001 register, 1002
 * update, 1003 availability check. A successful update logs the user in, saves the email and moves
 * on to the next step or the main screen.
 */
package com.renvavo.zhima.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.SecurityUtil;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.common.TokenParser;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.activity.RegisterActivity;
import com.renvavo.zhima.ui.widget.LoadingDialog;

public class RegEmailFragment extends BaseFragment implements View.OnClickListener{
	private RegisterActivity activity;
	private Button nextBT;
	private Button completeBT;
	private Button sendBT;
	private EditText loginnameET;
	private EditText passwordET;
	private EditText codeET;	
	private TextView agreementTV;
	private String loginname;
	private String password;
	private LoadingDialog loadDialog;
	/**
	 * Starts true, so the form stays invalid until an availability check returns status 1.
	 */
	private boolean registered = true;
	/**
	 * Set only by the next button; it decides where a successful update leads.
	 */
	private boolean wantoNext;
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (RegisterActivity) getActivity();
		contextView = inflater.inflate(R.layout.activity_reg, container,false);
		loadDialog = new LoadingDialog(activity, R.style.loading_dialog);
		initView();
		initListener();
		return contextView;
	}

	private void initView() {
		nextBT = (Button) contextView.findViewById(R.id.reg_next);
		completeBT = (Button) contextView.findViewById(R.id.reg_complete);
		loginnameET = (EditText) contextView.findViewById(R.id.reg_loginname);
		passwordET = (EditText) contextView.findViewById(R.id.reg_password);
		codeET = (EditText)contextView.findViewById(R.id.code);
		sendBT = (Button)contextView.findViewById(R.id.send);
		agreementTV = (TextView)contextView.findViewById(R.id.agreement);

		// The layout is reused: the code field becomes the password and the password field becomes
		// its confirmation. Input type 129 is TYPE_CLASS_TEXT (1) plus
		// TYPE_TEXT_VARIATION_PASSWORD (128), which masks the input.
		sendBT.setVisibility(View.GONE);
		loginnameET.setHint("邮箱");
		codeET.setHint("密码");
		codeET.setInputType(129);
		passwordET.setHint("确认密码");
	}

	private void initListener() {
		nextBT.setOnClickListener(this);
		completeBT.setOnClickListener(this);
		sendBT.setOnClickListener(this);
		loginnameET.setOnFocusChangeListener(focusChangeListener);
		
		agreementTV.setOnClickListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Cancelling before super.onDestroy keeps the dialog from outliving its activity's window.
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.cancel();
		}
		super.onDestroy();
	}

	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v,
				boolean hasFocus) {
			switch (v.getId()) {
			// Only the email field uses this listener; it checks availability as the user leaves
			// the field.
			case R.id.reg_loginname:
				if (!hasFocus) {
					String loginname = loginnameET.getText().toString();
					checkLoginName(loginname);
				}
				break;
			
			}
		}
	};

	/**
	 * Checks run in order and stop at the first failure: email format, email longer than 50, empty
	 * password, the two fields differing, password shorter than six, then availability. For
	 * example, a well-formed email with matching six-character passwords still fails while
	 * registered is true.
	 */
	private boolean isValid() {
		boolean valid = false;
		if (TextUtils.isEmpty(loginnameET.getText())
				|| !StringUtils.isEmail(loginnameET.getText())) {
			loginnameET.setError("请输入邮箱地址哦");
			UIHelper.showToastShort(activity, "请输入正确的邮箱地址哦！");
		} else if (loginnameET.getText().toString().length() > 50) {
			loginnameET.setError("邮箱长度不要超过50位哦！");
			UIHelper.showToastShort(activity, "邮箱长度不要超过50位哦！");
		} else if (TextUtils.isEmpty(codeET.getText())){
			codeET.setError("请输入密码哦！");
		} else if (!passwordET.getText().toString().equals(codeET.getText().toString())){
			passwordET.setError("两次输入不一样哦！");
		} else if (codeET.getText().toString().length() < 6){
			passwordET.setError("密码长度不能小于六位哦！");
		}else if (registered) {
			loginnameET.setError("邮箱地址无效！");// 已注册
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Registration sends no form data; the email and password go out afterwards through update,
	 * once the 1001 response succeeds.
	 */
	private void reg() {
		StringRequest request = TokenUtils.register(listener);
		app.addRequestQueue(1001, request, this);
	}

	private void update() {
		loginname = loginnameET.getText().toString();
		// The confirmation field is hashed; isValid has already required it to equal the password
		// field. The hash is stored so the logged-in user carries it.
		password = SecurityUtil.getMD5(passwordET.getText().toString());
		StringRequest request = TokenUtils.update(loginname, password, listener);
		app.addRequestQueue(1002, request, this);
	}

	private void checkLoginName(String loginname) {
		// Skipped when offline or when the email is empty, which leaves registered unchanged.
		if (!TextUtils.isEmpty(loginname) && app.isNetworkConnected()) {
			StringRequest request = TokenUtils.chechLoginName(loginname,listener);
			app.addRequestQueue(1003, request,this);
		}
	}

	RequestListener<String> listener = new RequestListener<String>() {
		@Override
		protected void onSuccess(int what, String response) {
			switch (what) {
			case 1001:
				boolean issuccess = TokenParser.parseManualRegResult(app,
						response, true);
				// On success the refreshed token user is read and the update request follows,
				// chaining 1001 into 1002.
				if (issuccess) {
					user = TokenUtils.getUser();
					update();
					break;
				}
				// falls through to the update handling when registration did not succeed
			case 1002:
				UIHelper.printDebugLog("RegUpdate: " + response);
				JSONObject resultObj = (JSONObject) JSON.parse(response);
				// Only status 1 logs in; any other status just closes the dialog without a
				// message.
				if (resultObj.getInteger("status") == 1) {
					user = resultObj.getObject("user", User.class);
					user.setPassword(password);
					if (app.login(user)) {
						SharedPreferences sp = app.getPublicPreference();
						sp.edit().putString("USER_LOGINNAME", loginname).commit();
						
						if (wantoNext) {
							activity.finshToNext();
						} else {
							UIHelper.showToastShort(app, "注册成功");
							UIHelper.startMainActivity(activity);
						}
					}
				}
				loadDialog.cancel();
				break;

			case 1003:
				// Status 0 marks the email as taken and 1 marks it free; any other status leaves
				// the flag as it was.
				int status = ((JSONObject) JSON.parse(response)).getInteger("status");
				if (status == 0) {
					registered = true;
					loginnameET.setError("该邮箱已注册过！");
				} else if (status == 1) {
					registered = false;
				}
				break;
			}
		};
		@Override
		protected void onError(int what, int code, String message) {
			// Any failed request, including the background availability check, shows the
			// registration-failure toast and closes the dialog.
			UIHelper.showToastShort(app, "注册失败");
			loadDialog.cancel();
		};
	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_complete:
			if (!app.isNetworkConnected()) {
				UIHelper.showToastShort(activity,getString(R.string.network_not_connected));
			} else if (isValid()) {
				loadDialog.show();
				// A logged-out token user has no account yet, so it registers first; otherwise the
				// existing account is updated with the email and password.
				if (TokenUtils.getUser().isLogout()) {
					reg();
				} else {
					update();
				}
			}
			break;
		case R.id.reg_next:
			if (!app.isNetworkConnected()) {
				UIHelper.showToastShort(activity,getString(R.string.network_not_connected));
			} else if (isValid()) {
				loadDialog.show();
				// Same flow as the complete button, but with this flag set, success finishes to
				// the activity's next step instead of the main screen.
				wantoNext = true;
				if (TokenUtils.getUser().isLogout()) {
					reg();
				} else {
					update();
				}
			}
			break;
		case R.id.agreement:
			UIHelper.startWebActivity(activity, "用户协议", "http://www.appsite.example/agreement.html");
			break;
		}
		
	}
}
