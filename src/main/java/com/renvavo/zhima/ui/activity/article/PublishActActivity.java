/*
 * Collects the details of a new activity (title, intro, tips, phone, start and end dates, price,
 * quota) and posts them, with the location id from the intent, to the article add endpoint.
 * Tapping the right action bar item checks that all eight text fields are non-empty. It then calls
 * publishAct, which sends a POST under request code 1001. The shared listener closes the loading
 * dialog and finishes the screen when the reply's status is 1. The date fields open pickers
 * through showDialog and onCreateDialog, whose listeners write the chosen date back as text, and
 * the photo view starts image choosing and cropping, whose results arrive in onActivityResult.
 */
package com.renvavo.zhima.ui.activity.article;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.AppException;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.ImageUtils;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.widget.LoadingDialog;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**发起活动界面
 */
public class PublishActActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener{

	private EditText titleET,contentET,tipsET,phoneET,startET,endET,priceET,quotaET;
	private String locId;
	public static final int SHOW_START_DATEPICKER = 1;
	public static final int SHOW_END_DATEPICKER = 2;
	private LoadingDialog loadingDialog;
	private ImageView photoIV;
	private Uri imageUri;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release);
		// The launching intent must carry extras with a "locId" string; without extras getExtras()
		// returns null and this line throws. The id is kept only to be sent as the locId parameter
		// on publish.
		locId = getIntent().getExtras().getString("locId");
		initView();
		initListener();
	}
	
	private void initView(){
		initActionBar();
		actionbarTitle.setText("发起活动");
		leftIV.setVisibility(View.VISIBLE);
		rightTV.setVisibility(View.VISIBLE);
		rightTV.setText("发布");
		titleET = (EditText) findViewById(R.id.publish_titile);
		contentET = (EditText) findViewById(R.id.publish_content);
		tipsET = (EditText) findViewById(R.id.publish_tips);
		phoneET = (EditText) findViewById(R.id.publish_phone);
		startET = (EditText) findViewById(R.id.publish_start);
		endET = (EditText) findViewById(R.id.publish_end);
		phoneET = (EditText) findViewById(R.id.publish_phone);
		priceET = (EditText) findViewById(R.id.publish_money);
		quotaET = (EditText) findViewById(R.id.publish_number);
		// Shown by publishAct and cancelled by both onSuccess and onError, so it stays up while a
		// request is in flight.
		loadingDialog = new LoadingDialog(this, R.style.loading_dialog);
		photoIV = (ImageView) findViewById(R.id.publish_act_photo_iv);
	}
	
	private void initListener(){
		// Clicks on this view arrive in onClick with the id R.id.right_parent, which is the
		// publish action.
		rightParent.setOnClickListener(this);
		startET.setOnClickListener(this);
		// A first tap on an EditText usually only gives it focus without a click, so the focus
		// listener opens the picker then, and onClick covers later taps while the field keeps
		// focus.
		startET.setOnFocusChangeListener(this);
		endET.setOnClickListener(this);
		endET.setOnFocusChangeListener(this);
		photoIV.setOnClickListener(this);
	}
	
	private void publishAct(){
		loadingDialog.show();
		User user = TokenUtils.getUser();
		String url = Constants.API_ROOT +  "pyapi/article/add.do";
		//创建请求参数
		Map<String, String> params = new HashMap<String, String>();
		// Every value is the raw field text; the dates go out in whatever form the pickers or the
		// user left them, such as year-month-day without zero padding.
		params.put("locId", locId);
		params.put("notes", tipsET.getText().toString());
		params.put("title", titleET.getText().toString());
		params.put("intro", contentET.getText().toString());
		params.put("uid", user.getUserId());
		params.put("rid", user.getRid());
		params.put("startTime", startET.getText().toString());
		params.put("endTime", endET.getText().toString());
		params.put("quota", quotaET.getText().toString());
		params.put("price", priceET.getText().toString());
		params.put("phone", phoneET.getText().toString());
		//创建请求（POST）
		StringRequest request = new StringRequest(1, url , listener);
		//向请求中添加参数
		request.putParams(params);
		//将请求加入请求队列
		app.addRequestQueue(1001, request, this);
	}
	
    /**
     * 获取Json数据的监听器
     */
    RequestListener<String> listener = new RequestListener<String>() {
        @Override
        protected void onSuccess(int what, String response) {
            // what is the code passed to addRequestQueue, so 1001 matches publishAct's request and
            // any other code is ignored.
            switch (what) {
                case 1001:
                	loadingDialog.cancel();
                    JSONObject data = new JSONObject();
                    try {
                        data = (JSONObject)JSON.parse(response);
                    } catch (Exception e) {
                        AppException.json(e);
                    }
                    if(data != null){
                    	// The server's reason is shown whatever the status; only status 1 closes
                    	// the screen, otherwise the form stays open for another try.
                    	int status = data.getInteger("status");
                    	String reason = data.getString("reason");
                    	UIHelper.showToastShort(PublishActActivity.this, reason);
                    	if(status == 1){
                    		 finish();
                    	}
                    }
                    break;
            }
        }
        @Override
        protected void onError(int what, int errorCode, String message) {
        	// Any failure closes the loading dialog, but only error code -3 (network unavailable)
        	// shows a message; other errors end without feedback.
        	loadingDialog.cancel();
            // -3：网络不可用
            if(errorCode == -3){
                UIHelper.showToastLong(app, "网络不给力啊");
            }
        }
    };
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_parent:
			// Checks run in field order and stop at the first empty field, so one tap gives at
			// most one toast; publishAct runs only when all eight fields hold text, and the photo
			// is not checked.
			if(StringUtils.isEmpty(titleET.getText().toString())){
				UIHelper.showToastShort(this, "标题不能为空哟");
			}else if(StringUtils.isEmpty(contentET.getText().toString())){
				UIHelper.showToastShort(this, "活动简介不能为空哟");
			}else if(StringUtils.isEmpty(tipsET.getText().toString())){
				UIHelper.showToastShort(this, "小贴士不能为空哟");
			}else if(StringUtils.isEmpty(startET.getText().toString())){
				UIHelper.showToastShort(this, "开始时间不能为空哟");
			}else if(StringUtils.isEmpty(endET.getText().toString())){
				UIHelper.showToastShort(this, "结束时间不能为空哟");
			}else if(StringUtils.isEmpty(quotaET.getText().toString())){
				UIHelper.showToastShort(this, "活动名额不能为空哟");
			}else if(StringUtils.isEmpty(priceET.getText().toString())){
				UIHelper.showToastShort(this, "活动费用不能为空哟");
			}else if(StringUtils.isEmpty(phoneET.getText().toString())){
				UIHelper.showToastShort(this, "联系电话不能为空哟");
			}else{
				//发布活动接口：
				publishAct();
				
			}
			break;
			
		case R.id.publish_act_photo_iv:
			ImageUtils.chosePhoto(this);
			break;
		case R.id.publish_start: 
			// showDialog keeps a managed dialog per id, so onCreateDialog runs only the first time
			// each picker opens and later calls reuse that dialog.
			showDialog(SHOW_START_DATEPICKER);
			break;
		case R.id.publish_end: 
			showDialog(SHOW_END_DATEPICKER);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or crop does nothing, leaving the current photo in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 4：从相册选图后进行裁剪
			case 4:
				// The picked URI is kept in a field because the crop result under code 3 is read
				// back from this same URI.
				imageUri = data.getData();
				ImageUtils.cropBigPhoto(this, imageUri, 64, 33, 640, 330);
				break;
			// 3：裁剪完成后显示图片
			case 3:
				// If no image was picked first, imageUri is null and the crop result is ignored.
				if (imageUri != null) {
					Bitmap corpBitmap = ImageUtils.getBitmapByUri(this,
							imageUri);
					String corpImagePath = ImageUtils
							.getFilePathFromContentUri(imageUri,
									this.getContentResolver());
					File corpImageFile = new File(corpImagePath);
					photoIV.setImageBitmap(corpBitmap);
				}
				break;
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.publish_start:
			if(hasFocus)
				showDialog(SHOW_START_DATEPICKER);
			
			break;
		case R.id.publish_end:
			if(hasFocus)
				showDialog(SHOW_END_DATEPICKER);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for any id other than the two picker ids.
		Dialog dialog = null;
		// 首先实例化一个日历
		Calendar cal = Calendar.getInstance();
		int year;
		int month;
		int day;
		switch (id) {
		case SHOW_START_DATEPICKER:
			// Android提供的时间选择组件
			if(startET.getText().toString() != null && startET.getText().toString().matches("^\\d{4}-\\d{2}-\\d{2}$")){
				// Only text that is exactly four digits, dash, two digits, dash, two digits seeds
				// the picker: characters 0-4 give the year, 5-7 the month and 8-10 the day. The
				// month is lowered by 1 because DatePickerDialog counts months from 0. Text
				// written by the listeners with a single-digit month or day fails the pattern, so
				// today is used instead.
				year = Integer.valueOf(startET.getText().toString().substring(0, 4));
				month = Integer.valueOf(startET.getText().toString().substring(5, 7)) - 1;
				day = Integer.valueOf(startET.getText().toString().substring(8, 10));
			}else{
				// 从日历类中分别拿到当前的年、月、日
				 year = cal.get(Calendar.YEAR);
				 month = cal.get(Calendar.MONTH);
				 day = cal.get(Calendar.DAY_OF_MONTH);
			}
			//以输入框中的日期或当前日期作为基准
			dialog = new DatePickerDialog(this, startDateChangeListener, year, month, day);
			
			break;
		case SHOW_END_DATEPICKER:
			// Android提供的时间选择组件
			if(endET.getText().toString() != null && endET.getText().toString().matches("^\\d{4}-\\d{2}-\\d{2}$")){
				// Same parsing as the start field: a zero-padded year-month-day seeds the picker,
				// anything else falls back to today.
				year = Integer.valueOf(endET.getText().toString().substring(0, 4));
				month = Integer.valueOf(endET.getText().toString().substring(5, 7)) - 1;
				day = Integer.valueOf(endET.getText().toString().substring(8, 10));
			}else{
				// 从日历类中分别拿到当前的年、月、日
				 year = cal.get(Calendar.YEAR);
			     month = cal.get(Calendar.MONTH);
				 day = cal.get(Calendar.DAY_OF_MONTH);
			}
			//以输入框中的日期或当前日期作为基准
			dialog = new DatePickerDialog(this, endDateChangeListener,year, month, day);
			//设置最小日期后，最小日期之前的日期都不可以选择
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {  
				// getDatePicker exists only from Honeycomb on, hence the version check; on older
				// systems no minimum is set.
				DatePicker datePicker = ((DatePickerDialog)dialog).getDatePicker();  
				long time = cal.getTimeInMillis() - 1000;  
				// The minimum is a second before now, so the picker's own date (today, at an
				// earlier moment of the day) is not below it, and days before today cannot be chosen.
				datePicker.setMinDate(time);  
			}  
			break;
		default:
			break;
		}
		return dialog;
	}
	
	DatePickerDialog.OnDateSetListener startDateChangeListener = new DatePickerDialog.OnDateSetListener() {
		

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Adds 1 to turn the 0-based picker month back into a calendar month; no zero padding
			// is added, so a single-digit month or day stays one digit.
			startET.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);			
		}
	};
	
	DatePickerDialog.OnDateSetListener endDateChangeListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Reads the current year, month and day to compare with the picked date; when the
			// condition below holds, the field is set to today and a toast explains this.
			Calendar cal = Calendar.getInstance();
			// 从日历类中分别拿到当前的年、月、日
			int yearNow = cal.get(Calendar.YEAR);
			int monthNow = cal.get(Calendar.MONTH);
			int dayNow = cal.get(Calendar.DAY_OF_MONTH);
			if(yearNow >= year && monthNow >= monthOfYear && dayNow > dayOfMonth){
				endET.setText(yearNow + "-" + (monthNow + 1) + "-" + dayNow);	
				UIHelper.showToastShort(PublishActActivity.this, "结束时间不能小于今天哟，默认为今天"); 
			}else{
				// Otherwise the picked date is written as year-month-day, with the month shifted
				// from 0-based.
				endET.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);		
			}
		}
	};
}
