/*
 * Drives the phone-number registration and password-reset screen. The send button first asks the
 * server whether the number is registered (request 1004). Only if that answer fits the mode does
 * it request an SMS code (1005) and start a 60-second countdown that keeps the button disabled.
 * The complete and next buttons validate input, then either reset the password (1003) or register
 * (1001); a successful registration chains straight into an update (1002) that submits the phone,
 * the MD5-hashed password, the code and the referrer. One shared listener dispatches every
 * response by its request id, so ids used here must stay distinct.
 */
package com.renvavo.zhima.ui.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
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

public class RegPhoneFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Holds the current user after registration; in case 1002 it is replaced by the user object
     * parsed from the server response.
     */
    private User user;
    private RegisterActivity activity;

    private EditText loginnameET;
    private EditText passwordET;
    private EditText codeET;
    private EditText refererET;
    private Button nextBT, completeBT;
    private Button sendBT;
    private TextView agreementTV;

    private LoadingDialog loadDialog;

    private boolean registered;


    /**
     * SMS code echoed back in a 1005 response, captured only in debug mode so that isValid can
     * show it again.
     */
    private String testModeCode;

    private JSONObject resultJson;

    /**
     * Read from the ResetPwd argument in onCreate. It switches the visible widgets, the SMS code
     * type, the registration-check outcome and the complete button's action between register and
     * reset.
     */
    private boolean resetPwd;
    /**
     * Set by update or resetpwd just before sending, so the success handlers store the same login
     * name that was submitted; password holds the MD5 hash, not the typed text.
     */
    private String loginname;
    private String password;

    /**
     * Set only by the next button; when true, a successful update hands off to the activity's next
     * step instead of opening the main screen.
     */
    private boolean wantoNext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be hosted by RegisterActivity and to have arguments set,
        // otherwise the cast or getArguments call fails.
        activity = (RegisterActivity) getActivity();
        resetPwd = getArguments().getBoolean("ResetPwd");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contextView = inflater.inflate(R.layout.activity_reg, container, false);

        loadDialog = new LoadingDialog(activity, R.style.loading_dialog);

        // Views must be looked up before listeners are attached and before initData changes their
        // text and visibility.
        initView();
        initListener();
        initData();

        return contextView;
    }

    private void initView() {
        nextBT = (Button) contextView.findViewById(R.id.reg_next);
        completeBT = (Button) contextView.findViewById(R.id.reg_complete);

        loginnameET = (EditText) contextView.findViewById(R.id.reg_loginname);
        passwordET = (EditText) contextView.findViewById(R.id.reg_password);
        codeET = (EditText) contextView.findViewById(R.id.code);
        sendBT = (Button) contextView.findViewById(R.id.send);
        agreementTV = (TextView) contextView.findViewById(R.id.agreement);
        refererET = (EditText) contextView.findViewById(R.id.reg_referrer);
    }

    private void initListener() {
        nextBT.setOnClickListener(this);
        completeBT.setOnClickListener(this);
        sendBT.setOnClickListener(this);
        agreementTV.setOnClickListener(this);
    }

    private void initData() {

        // In reset mode the next button and referrer field are hidden, leaving the complete button
        // as the only way to submit.
        if (resetPwd) {
            passwordET.setHint("输入新密码");
            completeBT.setText("确认修改");
            nextBT.setVisibility(View.GONE);
            nextBT.setClickable(false);
            refererET.setVisibility(View.GONE);
        }
    }



    @Override
    public void onDestroyView() {
        // Stops the countdown so onTick no longer updates a button whose view has been destroyed.
        timer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        if (loadDialog != null && loadDialog.isShowing()) loadDialog.cancel();

        super.onDestroy();
    }


    /**
     * Registration sends no form input; the 1001 handler then calls update to submit the fields.
     */
    private void reg() {
        StringRequest request = TokenUtils.register(listener);
        app.addRequestQueue(1001, request, this);
    }

    private void update() {
        loginname = loginnameET.getText().toString();
        // Only the hash is kept in the field, so case 1002 stores the hash on the user.
        password = SecurityUtil.getMD5(passwordET.getText().toString());
        String vcode = codeET.getText().toString();
        String recomUser = refererET.getText().toString();

        StringRequest request = TokenUtils.update(loginname, password, vcode, recomUser, listener);
        app.addRequestQueue(1002, request, this);
    }

    private void resetpwd() {

        loginname = loginnameET.getText().toString();
        password = SecurityUtil.getMD5(passwordET.getText().toString());
        String vcode = codeET.getText().toString();

        StringRequest request = TokenUtils.resetpw(loginname, vcode, password, listener);
        app.addRequestQueue(1003, request, this);
    }

    /**
     * Checks the fields in order and reports only the first problem found: an empty or non-mobile
     * phone number, an empty code, an empty password, or a password shorter than six characters.
     * Example: a valid phone, a code and a five-character password fail at the length check, with
     * the error set on the password field.
     */
    private boolean isValid() {
        boolean blValid = false;

        if (TextUtils.isEmpty(loginnameET.getText())
                || !StringUtils.isMobile(loginnameET.getText())) {
            UIHelper.showToastShort(activity, "请输入正确的手机号码哦！");
        } else if (TextUtils.isEmpty(codeET.getText().toString())) {
            UIHelper.showToastShort(activity, "请先进行手机验证！");
        } else if (TextUtils.isEmpty(passwordET.getText().toString())) {
            passwordET.setError("请输入密码哦");
        } else if (passwordET.getText().toString().length() < 6) {
            passwordET.setError("密码长度不能小于六位哦！");
        } else if (TextUtils.isEmpty(codeET.getText().toString())) {
            codeET.setError("请输入验证码哦");
            if (app.isDebugMode()) {
                UIHelper.showToastLong(activity, "验证码：" + testModeCode);
            }
        } else {
            blValid = true;
        }

        return blValid;
    }


    /**
     * The countdown starts and the button is disabled before the request is queued, so repeated
     * taps cannot send a second SMS; onError restores the button if the request fails.
     */
    private void asyncSendSms() {
        timer.start();
        sendBT.setClickable(false); // disable the click event of the send button

        StringRequest request = TokenUtils.sendSms(app,
                loginnameET.getText().toString(),
                resetPwd?"rcode":"vcode",
                listener);
        app.addRequestQueue(1005, request, this);
    }

    /**
     * Shared by every request in this fragment; what is the id that was passed to addRequestQueue.
     */
    RequestListener<String> listener = new RequestListener<String>() {
        @Override
        protected void onSuccess(int what, String response) {
            switch (what) {

                case 1001:
                    // On success, update runs at once with the form data, and the loading dialog
                    // stays open until its 1002 response arrives.
                    boolean issuccess = TokenParser.parseManualRegResult(app, response, true);
                    if (issuccess) {
                        user = TokenUtils.getUser();
                        update();
                        break;
                    }
                    // a failed registration is handled like an update result

                case 1002:
                    UIHelper.printDebugLog("RegUpdate: " + response);

                    JSONObject resultObj = (JSONObject) JSON.parse(response);
                    int status = resultObj.getInteger("status");
                    String reason = resultObj.getString("reason");

                    // Status 1 means the update was accepted; any other status marks the code
                    // field as wrong.
                    if (status == 1) {
                        user = resultObj.getObject("user", User.class);
                        // The server's user object gets the locally hashed password before login.
                        user.setPassword(password);
                        boolean flag = app.login(user);
                        if (flag) {
                            // The login name is saved and the screen navigates only when app.login
                            // returns true.
                            app.getPublicPreference().edit().putString("USER_LOGINNAME", loginname).commit();
                            if (wantoNext) {
                                activity.finshToNext();
                            } else {
                                UIHelper.startMainActivity(activity);
                            }

                        }
                    } else {
                        codeET.setError("验证码不正确");
                    }
                    // The server's reason is shown whatever the status, and the dialog is closed
                    // in both branches.
                    UIHelper.showToastShort(app, reason);
                    loadDialog.cancel();

                    break;

                case 1003:

                    int rpstatus = ((JSONObject) JSON.parse(response)).getInteger("status");
                    String rpreason = ((JSONObject) JSON.parse(response)).getString("reason");

                    // Status 1 means the password was changed, so the login name is remembered and
                    // the activity closes.
                    if (rpstatus == 1) {
                        app.getPublicPreference().edit().putString("USER_LOGINNAME", loginname).commit();
                        UIHelper.showToastShort(app, rpreason);
                        activity.finish();
                    } else {
                        UIHelper.showToastShort(app, rpreason);
                    }
                    loadDialog.cancel();

                    break;
                case 1004:
                    int tstatus = ((JSONObject) JSON.parse(response)).getInteger("status");
                    // The number is accepted only when status is nonzero in register mode or zero
                    // in reset mode. The other two combinations set an error on the phone field
                    // and send no SMS. Example: in reset mode, status 0 falls through to the else
                    // branch and asyncSendSms runs.
                    if (tstatus == 0 && !resetPwd) {
                        loginnameET.setError("该手机号已注册过！");
                    } else if (tstatus != 0 && resetPwd) {
                        loginnameET.setError("该手机号未注册过！");
                    } else {
                        asyncSendSms();
                    }

                    break;
                case 1005:
                    resultJson = (JSONObject) JSON.parse(response);
                    // A null parse result ends handling and leaves the countdown running.
                    if(resultJson == null)
                        break;
                    if (resultJson.getInteger("status") == 1) {
                        if (app.isDebugMode()) {
                            testModeCode = resultJson.getString("smscode");
                            UIHelper.showToastLong(activity, "验证码：" + testModeCode);
                        }
                    } else {
                        UIHelper.showToastLong(activity, resultJson.getString("reason"));
                    }
                    break;
            }
        }

        @Override
        protected void onError(int what, int statusCode, String message) {
            // For the two code requests, the countdown is cancelled and onFinish is called
            // directly because cancel alone does not run it. This restores the button text and
            // makes the button clickable for a retry.
            if (what == 1004 || what == 1005) {
                timer.cancel();
                timer.onFinish();
                UIHelper.showToastShort(app, "获取验证码失败");
            } else if (what != 1003)
                UIHelper.showToastShort(app, "注册失败");
            else
                UIHelper.showToastShort(app, "修改失败");
            // Runs for every request id, including those that never showed the dialog.
            loadDialog.cancel();
        }
    };


    /**
     * Only checks emptiness and connectivity before asking the server about the number; the mobile
     * format is checked later, in isValid.
     */
    private void checkLoginName(String loginname) {
        if (TextUtils.isEmpty(loginname)) {
            loginnameET.setError("请输入手机号码！");
        } else if (!app.isNetworkConnected()) {
            UIHelper.showToastShort(app,
                    app.getString(R.string.network_not_connected));
        } else {
            StringRequest request = TokenUtils.chechLoginName(loginname, listener);
            app.addRequestQueue(1004, request, this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_complete:
                if (!app.isNetworkConnected()) {
                    UIHelper.showToastShort(activity,
                            getString(R.string.network_not_connected));
                } else if (isValid()) {
                    loadDialog.show();

                    if (resetPwd) {
                        resetpwd();
                    } else if (TokenUtils.getUser().isLogout()) {
                        reg();
                    } else {
                        update();
                    }
                }

                break;
            case R.id.send:
                checkLoginName(loginnameET.getText().toString());
                break;

            case R.id.reg_next:
                if (!app.isNetworkConnected()) {
                    UIHelper.showToastShort(activity,
                            getString(R.string.network_not_connected));
                } else if (isValid()) {
                    loadDialog.show();
                    // Set before the request is queued so that the 1002 handler sees it.
                    wantoNext = true;
                    if (TokenUtils.getUser().isLogout()) {
                        reg();
                    } else {
                        update();
                    }
                }
                break;
            case R.id.agreement:
                UIHelper.startWebActivity(activity, "用户协议", "http://www.app-site.example/agreement.html");
                break;
        }
    }


    /**
     * Runs 60 seconds and ticks once per second; the button shows whole seconds left, so a
     * millisUntilFinished of 45300 displays 45.
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {
        public void onTick(long millisUntilFinished) {
            sendBT.setText("剩余" + millisUntilFinished / 1000 + "秒");
        }

        public void onFinish() {
            sendBT.setText("获取验证码");
            sendBT.setClickable(true);
        }
    };

}
