/*
 * Builds and submits a new event from a form of title, intro, notes, start and end dates, quota,
 * price and phone, sent with the location id from the intent and the session user's ids. onCreate
 * reads locId, then initViews finds the fields and bindListeners wires clicks and focus changes.
 * Tapping or focusing a date field calls showDialog with 1 or 2, and onCreateDialog turns that id
 * into a date picker whose listener writes the chosen date back as yyyy-MM-dd text. The loading
 * dialog is shown in submitActivity and cancelled by responseListener, which closes the screen
 * when the server's result is 0 and otherwise toasts the server's message.
 */
package com.renvavo.zhima.ui.activity;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;

import com.renvavo.zhima.ApiConfig;
import com.renvavo.zhima.Navigator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.b.SessionManager;
import com.renvavo.zhima.b.StringUtils;
import com.renvavo.zhima.e.b.ResponseListener;
import com.renvavo.zhima.e.b.HttpRequest;
import com.renvavo.zhima.ui.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 发布活动
 */
public class PublishActActivity extends BaseActivity implements OnClickListener, OnFocusChangeListener {

	private EditText titleView;
	private EditText introView;
	private EditText notesView;
	/**
	 * Both date fields hold yyyy-MM-dd text: the picker listeners write it and onCreateDialog
	 * parses it back to seed the picker.
	 */
	EditText startTimeView;
	EditText endTimeView;
	private EditText phoneView;
	private EditText priceView;
	private EditText quotaView;

	/**
	 * Shown when a submission starts and cancelled on every path of responseListener, including
	 * invalid JSON and parse errors.
	 */
	LoadingDialog loadingDialog;

	/**
	 * Read from the intent extra "locId" in onCreate and sent with every submission.
	 */
	private String locId;

	/**
	 * Must run after setContentView; initTitleBar provides titleText, leftView and rightButton,
	 * and the right button becomes the publish action.
	 */
	private void initViews() {
		super.initTitleBar();
		titleText.setText("发起活动");
		leftView.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("发布");
		titleView = (EditText) findViewById(R.id.activityTitle);
		introView = (EditText) findViewById(R.id.activityIntro);
		notesView = (EditText) findViewById(R.id.activityNotes);
		phoneView = (EditText) findViewById(R.id.activityPhone);
		startTimeView = (EditText) findViewById(R.id.startTimeView);
		endTimeView = (EditText) findViewById(R.id.endTimeView);
		phoneView = (EditText) findViewById(R.id.activityPhone);
		priceView = (EditText) findViewById(R.id.activityPrice);
		quotaView = (EditText) findViewById(R.id.activityQuota);

		// Created here, before any listener is bound, so submitActivity can always show it.
		loadingDialog = new LoadingDialog(this, R.style.loading_dialog);

	}

	/**
	 * Each date field gets both listeners: the first tap on an unfocused EditText only gives it
	 * focus, which onFocusChange handles, and later taps while focused arrive as clicks.
	 */
	private void bindListeners() {
		submitButton.setOnClickListener(this);
		startTimeView.setOnClickListener(this);
		startTimeView.setOnFocusChangeListener(this);
		endTimeView.setOnClickListener(this);
		endTimeView.setOnFocusChangeListener(this);
	}

	/**
	 * Every field is sent as its raw text, so the dates go in the yyyy-MM-dd form the pickers
	 * write; uid and rid come from the session user, and the request is queued with code 1001.
	 */
	private void submitActivity() {
		loadingDialog.show();
		User user = SessionManager.getUser();
		String url = ApiConfig.BASE_URL + "pyapi/article/add.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("locId", this.locId);
		params.put("notes", notesView.getText().toString());
		params.put("title", titleView.getText().toString());
		params.put("intro", this.introView.getText().toString());
		params.put("uid", user.getUserId());
		params.put("rid", user.getRid());
		params.put("startTime", startTimeView.getText().toString());
		params.put("endTime", endTimeView.getText().toString());
		params.put("quota", quotaView.getText().toString());
		params.put("price", priceView.getText().toString());
		params.put("phone", phoneView.getText().toString());
		HttpRequest request = new HttpRequest(1, url, responseListener);
		request.putParams(params);
		appContext.addRequestQueue(1001, request, this);
	}

	/**
	 * A reply with no "result" key only cancels the dialog and leaves the form open for another
	 * try.
	 */
	ResponseListener<String> responseListener = new ResponseListener<String>() {

		@Override
		public void onResponse(String response) {
			if (StringUtils.isJSONInvalid(response)) {
				loadingDialog.cancel();
				return;
			}
			try {
				JSONObject jso = new JSONObject(response);
				if(jso.has("result")){
					int result = jso.getInt("result");
					// msg is read before result is tested, so a reply with "result" but no "msg"
					// throws into the catch block, which cancels the dialog without finishing or
					// toasting.
					String msg = jso.getString("msg");
					if(result == 0){
						finish();
					}else{
						Navigator.showToastShort(PublishActActivity.this, msg);
					}
				}
				
				loadingDialog.cancel();
			} catch (JSONException e) {
				e.printStackTrace();
				loadingDialog.cancel();
			}

		}

	};

	/**
	 * Fields are checked in a fixed order and only the first empty one is reported; for example,
	 * with a title but no intro only the intro toast appears. submitActivity runs only when all
	 * eight are non-empty.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.rightButton:
				if (StringUtils.isEmpty(titleView.getText().toString())) {
					Navigator.showToastShort(PublishActActivity.this, "标题不能为空哟");
				} else if (StringUtils.isEmpty(introView.getText().toString())) {
					Navigator.showToastShort(PublishActActivity.this, "活动简介不能为空哟");
				} else if (StringUtils.isEmpty(notesView.getText().toString())) {
					Navigator.showToastShort(PublishActActivity.this, "小贴士不能为空哟");
				} else if (StringUtils.isEmpty(startTimeView.getText().toString())) {
					Navigator.showToastShort(PublishActActivity.this, "开始时间不能为空哟");
				} else if (StringUtils.isEmpty(endTimeView.getText().toString())) {
					Navigator.showToastShort(PublishActActivity.this, "结束时间不能为空哟");
				} else if (StringUtils.isEmpty(quotaView.getText().toString())) {
					Navigator.showToastShort(PublishActActivity.this, "活动名额不能为空哟");
				} else if (StringUtils.isEmpty(priceView.getText().toString())) {
					Navigator.showToastShort(PublishActActivity.this, "活动费用不能为空哟");
				} else if (StringUtils.isEmpty(phoneView.getText().toString())) {
					Navigator.showToastShort(PublishActActivity.this, "联系电话不能为空哟");
				} else {
					submitActivity();
				}
				break;
			// Ids 1 and 2 choose the start and end pickers in onCreateDialog; managed dialogs are
			// built once per id and then reused, so the field's text seeds the picker only the
			// first time it opens.
			case R.id.startTimeView:
				showDialog(1);
				break;
			case R.id.endTimeView:
				showDialog(2);
				break;
			default:
				break;
		}
	}

	/**
	 * setContentView has to come before initViews so findViewById finds the fields, and initViews
	 * before bindListeners so the listeners attach to non-null views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_event);

		locId = getIntent().getExtras().getString("locId");

		initViews();
		bindListeners();
	}

	/**
	 * DatePicker months are 0-based, so one is added before formatting, and month and day are
	 * padded to two digits; year Y, month index 0 and day 5 give "Y-01-05".
	 */
	OnDateSetListener startDateListener = new OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			monthOfYear = monthOfYear + 1;
			String monthDate;
			String dayDate;
			if (monthOfYear < 10) {
				monthDate = "" + 0 + monthOfYear;
			} else {
				monthDate = "" + monthOfYear;
			}
			if (dayOfMonth < 10) {
				dayDate = "" + 0 + dayOfMonth;
			} else {
				dayDate = "" + dayOfMonth;
			}
			startTimeView.setText("" + year + "-" + monthDate + "-" + dayDate);
		}
	};

	/**
	 * Uses the same format as the start listener so the regex in onCreateDialog accepts the text
	 * on the next build.
	 */
	OnDateSetListener endDateListener = new OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			monthOfYear = monthOfYear + 1;
			String monthDate;
			String dayDate;
			if (monthOfYear < 10) {
				monthDate = "" + 0 + monthOfYear;
			} else {
				monthDate = "" + monthOfYear;
			}
			if (dayOfMonth < 10) {
				dayDate = "" + 0 + dayOfMonth;
			} else {
				dayDate = "" + dayOfMonth;
			}
			endTimeView.setText("" + year + "-" + monthDate + "-" + dayDate);
		}
	};

	/**
	 * Text matching yyyy-MM-dd is split at fixed offsets 0–4, 5–7 and 8–10; for "Y-03-09" the
	 * month part "03" becomes index 2 after subtracting 1. Any other text seeds today's date, and
	 * an id other than 1 or 2 returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Calendar c = Calendar.getInstance();
		switch (id) {
			case 1:
				int year = 0;
				int month = 0;
				int day = 0;
				if ((startTimeView.getText().toString() != null)
						&& (startTimeView.getText().toString().matches("^\\d{4}-\\d{2}-\\d{2}$"))) {
					year = Integer.valueOf(startTimeView.getText().toString().substring(0, 4));
					month = Integer.valueOf(startTimeView.getText().toString().substring(5, 7)) - 1;
					day = Integer.valueOf(startTimeView.getText().toString().substring(8, 10));
				} else {
					year = c.get(Calendar.YEAR);
					month = c.get(Calendar.MONTH);
					day = c.get(Calendar.DAY_OF_MONTH);
				}
				dialog = new DatePickerDialog(this, startDateListener, year, month, day);
				break;
			case 2:
				int eyear = 0;
				int emonth = 0;
				int eday = 0;
				if ((endTimeView.getText().toString() != null)
						&& (endTimeView.getText().toString().matches("^\\d{4}-\\d{2}-\\d{2}$"))) {
					eyear = Integer.valueOf(endTimeView.getText().toString().substring(0, 4));
					emonth = Integer.valueOf(endTimeView.getText().toString().substring(5, 7)) - 1;
					eday = Integer.valueOf(endTimeView.getText().toString().substring(8, 10));
				} else {
					eyear = c.get(Calendar.YEAR);
					emonth = c.get(Calendar.MONTH);
					eday = c.get(Calendar.DAY_OF_MONTH);
				}
				dialog = new DatePickerDialog(this, endDateListener, eyear, emonth, eday);
				// getDatePicker exists only from API 11, hence the version check; the minimum is
				// the current time, so the end picker cannot go before today, while the start
				// picker has no minimum.
				if (Build.VERSION.SDK_INT >= 11)
					((DatePickerDialog) dialog).getDatePicker().setMinDate(c.getTimeInMillis());
				break;
		}

		return dialog;
	}

	/**
	 * Opens a picker only when a date field gains focus, not when it loses it.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
			case R.id.startTimeView:
				if (hasFocus) {
					showDialog(1);
				}
				break;
			case R.id.endTimeView:
				if (hasFocus) {
					showDialog(2);
				}
				break;
			default:
				break;
		}
	}

}
