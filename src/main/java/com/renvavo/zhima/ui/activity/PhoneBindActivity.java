/*
 * Binds a phone number to the account, or changes it when the Flag extra is 1. It reuses the
 * registration layout and hides its completion, password and agreement sections. Sending an SMS
 * code starts a 60-second countdown and queues request 1005; submitting the phone number, the code
 * and an optional referrer queues request 1006. Both replies go to one shared listener that
 * branches on the request id. The loading dialog is shown only for 1006 and is cancelled on both
 * its success and error paths.
 */
package com.renvavo.zhima.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.widget.LoadingDialog;

public class PhoneBindActivity extends BaseActivity implements View.OnClickListener {

	private Button sendBT;
	private EditText codeET;
	private EditText phoneNumET;
	private Button nextBT;

	private MyCountDownTimer timer;
	private TextView statementTV;
	private EditText refererET;

	private Activity activity;
	private LoadingDialog loadDialog;

	private int flag;// 1: 修改已绑定的手机号

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		flag = getIntent().getIntExtra("Flag", 0);
		loadDialog = new LoadingDialog(activity, R.style.loading_dialog);
		setContentView(R.layout.activity_reg);
		initActionBar();
		initView();
		initListener();
		initData();
	}

	private void initView() {
		if (flag == 1) {
			actionbarTitle.setText("修改绑定手机号");
		} else {
			actionbarTitle.setText("绑定手机号");
		}
		leftIV.setVisibility(View.VISIBLE);

		nextBT = (Button) findViewById(R.id.reg_next);
		nextBT.setText("完成绑定");
		phoneNumET = (EditText) findViewById(R.id.reg_loginname);
		codeET = (EditText) findViewById(R.id.code);
		sendBT = (Button) findViewById(R.id.send);
		statementTV = (TextView) findViewById(R.id.statement);
		refererET = (EditText) findViewById(R.id.reg_referrer);

	}

	private void initListener() {
		nextBT.setOnClickListener(this);
		sendBT.setOnClickListener(this);
	}

	private void initData() {
		View completeLayout = findViewById(R.id.reg_complete);
		completeLayout.setVisibility(View.GONE);

		View passwordLayuot = findViewById(R.id.reg_password);
		passwordLayuot.setVisibility(View.GONE);

		View agreementLayou = findViewById(R.id.agreement);
		agreementLayou.setVisibility(View.GONE);
		
		statementTV.setText(R.string.phone_hint);

		statementTV.setTextColor(getResources().getColor(R.color.hint_orange));
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			// Only emptiness is checked before sending the SMS; the mobile-number format is
			// checked later, in isValid, at bind time.
			if (TextUtils.isEmpty(phoneNumET.getText())) {
				phoneNumET.setError("请输入手机号码！");
			} else if (!app.isNetworkConnected()) {
				UIHelper.showToastShort(app,
						app.getString(R.string.network_not_connected));
			} else {
				asyncSendSms();
			}
			break;
		case R.id.reg_next:
			if (!app.isNetworkConnected()) {
				UIHelper.showToastShort(this,
						getString(R.string.network_not_connected));
			} else {
				if (isValid()) {
					bindPhoneNum();
				}
			}
			break;
		}
	}

	/**
	 * Returns true only when the phone number is non-empty, passes StringUtils.isMobile, and a
	 * code has been entered. Otherwise it shows one error and returns false. In debug mode, a
	 * missing code also toasts testModeCode, which stays null until a debug-mode send succeeds.
	 */
	private boolean isValid() {
		boolean flag = false;
		if (!TextUtils.isEmpty(phoneNumET.getText())
				&& StringUtils.isMobile(phoneNumET.getText())) {
			if (TextUtils.isEmpty(phoneNumET.getText())) {
				UIHelper.showToastShort(this, "请先进行手机验证！");
			} else if (TextUtils.isEmpty(codeET.getText().toString())) {
				codeET.setError("请输入验证码哦");
				if (app.isDebugMode()) {
					UIHelper.showToastLong(this, "验证码：" + testModeCode);
				}
			} else {
				flag = true;
			}
		} else {
			UIHelper.showToastShort(this, "请输入正确的手机号码哦！");
		}
		return flag;
	}

	/**
	 * Counts down from 60 s in 1 s ticks and writes the seconds left onto the send button. For
	 * example, 42500 ms left shows 42, because of integer division. Both onFinish and stop restore
	 * the button label and make it clickable again, undoing what asyncSendSms did.
	 */
	class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer() {
			super(60000, 1000);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendBT.setText("剩余" + millisUntilFinished / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			sendBT.setText("获取验证码");
			sendBT.setClickable(true);
		}

		public void stop() {
			this.cancel();
			sendBT.setText("获取验证码");
			sendBT.setClickable(true);
		}
	}

	/**
	 * Set only from a successful 1005 reply in debug mode, so isValid can show it when the code
	 * field is left empty.
	 */
	private String testModeCode;
	RequestListener<String> listener = new RequestListener<String>() {

		@Override
		protected void onSuccess(int what, String response) {
			JSONObject resultJson = (JSONObject) JSON.parse(response);
			// The id passed to addRequestQueue decides which branch runs, because this one
			// listener serves both the SMS request and the bind request.
			switch (what) {
			case 1005:
				if (resultJson != null) {
					int status = resultJson.getInteger("status");
					// Status 0 stops the countdown so a new code can be requested at once; the
					// server's reason text is toasted for every status.
					if (status == 0) {
						timer.stop();
					}
					if (status == 1 && app.isDebugMode()) {
						testModeCode = resultJson.getString("smscode");
						UIHelper.showToastLong(activity, "验证码："
								+ testModeCode);
					}
					UIHelper.showToastLong(activity,
							resultJson.getString("reason"));
				}
				break;

			case 1006:
				if (resultJson != null) {
					int status = resultJson.getInteger("status");
					// On status 1, the number is stored locally through TokenUtils before the
					// activity closes; any other status marks the code field as wrong.
					if (status == 1) {
						TokenUtils.savePhoneNum(phoneNumET.getText().toString());
						finish();
					} else
						codeET.setError("验证码不正确");
					UIHelper.showToastLong(activity,
							resultJson.getString("reason"));
				}
				loadDialog.cancel();
				break;
			}
		}

		// On a 1005 error the countdown is reset so the user can retry; on a 1006 error only the
		// dialog needs closing, since no timer is involved.
		protected void onError(int what, int code, String message) {
			if (what == 1006) {
				UIHelper.showToastLong(activity,
						getString(R.string.network_not_connected));
				loadDialog.cancel();
			} else if (what == 1005) {
				timer.stop();
				UIHelper.showToastLong(activity,
						getString(R.string.network_not_connected));
			}
		};
	};

	private void asyncSendSms() {
		// The timer is created once and restarted on each send. The send button stays unclickable
		// until onFinish or stop runs.
		if (timer == null) {
			timer = new MyCountDownTimer();
		}
		timer.start();
		sendBT.setClickable(false);
		StringRequest request = TokenUtils.sendSms(app, phoneNumET.getText()
				.toString(), "phone", listener);
		app.addRequestQueue(1005, request, this);
	}

	private void bindPhoneNum() {
		// The dialog stays up until the 1006 reply or error cancels it.
		loadDialog.show();
		String phoneNum = phoneNumET.getText().toString();
		String vcode = codeET.getText().toString();
		String recomUser = refererET.getText().toString();
		StringRequest request = TokenUtils.bindPhoneNum(phoneNum, vcode,
				recomUser, listener);
		app.addRequestQueue(1006, request, this);
	}

}
