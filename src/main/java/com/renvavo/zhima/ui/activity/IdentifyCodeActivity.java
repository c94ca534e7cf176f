/*
 * Takes a code typed by the user and posts it, together with the current user's id, to the server;
 * on status 1 it may open the voucher screen and then closes. The "count" extra read in onCreate
 * governs both buttons: the voucher screen can open only when count is 1, and skipping with count
 * 1 also opens the main screen. Skipping goes through the same voucher check as a successful
 * submit.
 */
package com.renvavo.zhima.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.AppException;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;

public class IdentifyCodeActivity extends Activity implements View.OnClickListener {
	private static final int API_VALIDATE_CODE = 1001;

	private AppContext app = AppContext.getInstance();
	private EditText codeET;
	private Button ignoreBTN;
	private Button submitBTN;

	/**
	 * Copied from the intent's "count" extra; only the value 1 enables the voucher and main-screen
	 * steps.
	 */
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_identify_code);
		count = getIntent().getExtras().getInt("count");
		initView();
		initListener();
	}

	public void initView() {
		codeET = (EditText) findViewById(R.id.code_et);
		ignoreBTN = (Button) findViewById(R.id.ignore_btn);
		submitBTN = (Button) findViewById(R.id.submit_btn);
	}

	public void initListener() {
		ignoreBTN.setOnClickListener(this);
		submitBTN.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Posts the entered code and the user id as request parameters; the response reaches listener
	 * under API_VALIDATE_CODE.
	 */
	public void ayncLoadNews() {
		String url = Constants.API_ROOT + "grab/code.do";
		StringRequest request = new StringRequest(1, url,
				listener);
		request.putParams("code", codeET.getText().toString());
		request.putParams("uid", TokenUtils.getUser().getUserId());
		app.addRequestQueue(API_VALIDATE_CODE, request, listener);
	}

	private RequestListener<String> listener = new RequestListener<String>() {

		@Override
		protected void onSuccess(int what, String response) {
			switch (what) {
			case API_VALIDATE_CODE:
				try {
					JSONObject resultObj = (JSONObject) JSON.parse(response);
					// Status 1 moves on to the voucher check; any other status shows the server's
					// reason and returns early, so the activity stays open for another try.
					if (resultObj.getInteger("status") == 1) {
						startVoucherActivity();
					} else {
						UIHelper.showToastShort(app,
								resultObj.getString("reason"));
						return;
					}
				} catch (Exception e) {
					AppException.json(e);
				}
				break;

			default:
				break;
			}
			// Reached after an accepted code or an exception, but not after a rejected code.
			finish();
		}

		@Override
		protected void onError(int what, int code, String message) {
			// Only network errors produce a toast; other failures leave the screen open without a
			// message.
			if (code == ERROR_NETWORK) {
				UIHelper.showToastLong(app, "网络不给力啊");
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ignore_btn:
			startVoucherActivity();
			if (count == 1) {
				UIHelper.startMainActivity(this);
			}
			finish();
			break;
		case R.id.submit_btn:
			// Submitting needs a non-empty user id, because it is sent as the uid parameter.
			if(StringUtils.isEmpty(TokenUtils.getUser().getUserId())){
				UIHelper.showToastLong(this, "网络不给力...请稍后再试");
				return;
			}
			ayncLoadNews();
			break;
		}
	}

	/**
	 * Opens the voucher screen only when a stored USER_VOUCHER string exists, count is 1 and a
	 * user id is present; otherwise it does nothing.
	 */
	public void startVoucherActivity() {
		String voucherStr = app.getPrivatePreference().getString(
				"USER_VOUCHER", "");
		if (!TextUtils.isEmpty(voucherStr) && count == 1
				&& !StringUtils.isEmpty(TokenUtils.getUser().getUserId())) {
			UIHelper.startVoucherActivity(this);
		}
	}
}
