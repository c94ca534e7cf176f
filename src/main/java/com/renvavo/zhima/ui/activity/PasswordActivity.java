/*
 * Lets a logged-in user change their password. The three fields are checked locally, then the old
 * and new passwords are each MD5-hashed and sent through TokenUtils.updatePwd as request 1001. The
 * response handler saves the updated user and closes the screen on status 1; any other status, or
 * a network error, only shows a toast.
 */
package com.renvavo.zhima.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.SecurityUtil;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;

/**
 * 修改密码：
 */
public class PasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText password0;
	private EditText password1;
	private EditText password2;
	private Button submitBT;
	
	/**
	 * Read from TokenUtils.getUser() when the form is submitted, and kept so the response handler
	 * can save it with the new hash.
	 */
	private User user;
	private String loginname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		initView();
		initListener();
	}

	private void initView() {
		initActionBar();
		leftParent.setVisibility(View.VISIBLE);
		leftParent.setClickable(true);
		leftIV.setVisibility(View.VISIBLE);
		actionbarTitle.setText("修改密码");

		password0 = (EditText) findViewById(R.id.password0);
		password1 = (EditText) findViewById(R.id.password1);
		password2 = (EditText) findViewById(R.id.password2);
		submitBT = (Button) findViewById(R.id.pass_submit);
	}

	private void initListener() {
		submitBT.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pass_submit:
			// The checks run in order, so only the first failing rule shows an error: an empty new
			// password, then the two entries not matching, then fewer than 6 characters. For
			// example, entering abc twice passes the match check and fails on length.
			if (TextUtils.isEmpty(password1.getText().toString())) {
				password1.setError("新密码不能为空");
			} else if (!password1.getText().toString()
					.equals(password2.getText().toString())) {
				password2.setError("两次密码输入不一致");
			} else if (password2.getText().toString().length() < 6) {
				password2.setError("密码长度不能小于六位哦！");
			} else {
				user=TokenUtils.getUser();
				loginname=user.getLoginName();
				// The old password is only hashed and sent, never compared locally; a status other
				// than 1 from the server is shown as a wrong password.
				String oldPassword=SecurityUtil.getMD5(password0.getText().toString());
				String newPassword=SecurityUtil.getMD5(password1.getText().toString());			
				// The new hash is set on the in-memory user here, but it is only saved through
				// TokenUtils.saveUser once the server answers with status 1.
				user.setPassword(newPassword);
					StringRequest request = TokenUtils.updatePwd(loginname,
							oldPassword, newPassword, new RequestListener<String>() {
								@Override
								protected void onSuccess(int what, String response) {									
									JSONObject object = (JSONObject) JSON.parse(response);
									int status = object.getInteger("status");
									if (status == 1) {
										TokenUtils.saveUser(user);
										UIHelper.showToastShort(app,"密码修改成功");
										finish();
									} else {
										UIHelper.showToastShort(app, "输入密码错误，请重新输入");
									}
								}

								@Override
								protected void onError(int what, int code,
										String message) {
									UIHelper.showToastShort(app, "修改失败");
								}
							});
					app.addRequestQueue(1001, request, this);
				break;
			}
		default:
			break;
		}
	}
}
