/*
 * Shows and edits the signed-in user's profile: avatar, nickname, baby sex and birthday, city,
 * bound phone and signature. onCreate reads the stored user from TokenUtils into the views, and
 * each click then opens a city picker, phone binding, a photo choose-and-crop chain or a date
 * dialog, or saves. Saving copies the fields into the shared `user` and sends it with request id
 * 1001; `listner` merges the reply, stores the user and may close the screen. The avatar upload
 * runs on a pool thread and reports through `handler` with message 2002, which stores the returned
 * address.
 */
package com.renvavo.zhima.ui.activity.personal;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.FileUtils;
import com.renvavo.zhima.common.ImageUtils;
import com.renvavo.zhima.common.MyThreadPool;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.location.LocationUtil;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.widget.LoadingDialog;

import java.io.File;
import java.util.Calendar;

/**
 * 个人信息
 *
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {

	// 基本信息相关控件
	private View avatarBT;
	private EditText nickET;
	private Spinner babyAgeSP;
	private Spinner babySexSP;
	private EditText birthET;
	private EditText introET;
	private TextView cityTV;
	private ImageView avatarIV;
	private View phoneLayout;
	private TextView phoneTV;
	private View cityLayout;
	
	/**
	 * Built in onCreate on the main thread, so handleMessage runs there even though the upload
	 * task sends 2002 from a pool thread.
	 */
	private Handler handler;

	private Button completeBT;
	private User user;
	private DatePickerDialog dateDialog;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private LoadingDialog loadDialog;

	/**
	 * Written by the upload thread and read in the handler after 2002 arrives.
	 */
	private String newAvatar = null; // 用户选择上传的头像

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		loadDialog = new LoadingDialog(this, R.style.loading_dialog);
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2002:
					loadDialog.cancel();
					// An empty or null upload result leaves the stored avatar as it was; only a
					// non-empty result is saved into the user.
					if(!TextUtils.isEmpty(newAvatar)){
						user.setAvatar(newAvatar);
						TokenUtils.saveUser(user);
					}
					break;
				}

			}
		};
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_avatar) // 设置图片在下载期间显示的图片

				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中

				.showImageForEmptyUri(R.drawable.icon_default_avatar) // 设置图片Uri为空或是错误的时候显示的图片

				.showImageOnFail(R.drawable.icon_default_avatar)
				// 设置图片加载/解码过程中错误时候显示的图片
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// initActionBar must come first because initView uses the action bar fields; initView must
		// run before initData and renderViews, which write into the found views; listeners are
		// attached last.
		initActionBar();
		initView();
		initData();
		renderViews();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the stored user on every resume, so a phone number bound in another screen shows
		// on return; the edited fields keep their text.
		user = TokenUtils.getUser();
		if(TextUtils.isEmpty(user.getPhoneNum())){
			phoneTV.setText("未绑定");
		}else{
			phoneTV.setText(user.getPhoneNum());
		}
		
	}

	private void initView() {
		leftIV.setVisibility(View.VISIBLE);
		rightParent.setVisibility(View.INVISIBLE);
		actionbarTitle.setText("完善资料");
		avatarBT = findViewById(R.id.profile_avatar);
		nickET = (EditText) findViewById(R.id.reg_nick);
		babyAgeSP = (Spinner) findViewById(R.id.reg_baby_age);
		babySexSP = (Spinner) findViewById(R.id.reg_baby_sex);
		completeBT = (Button) findViewById(R.id.reg_complete);
		birthET = (EditText) findViewById(R.id.reg_baby_birth);
		avatarIV = (ImageView) findViewById(R.id.avatar_img);

		phoneLayout = findViewById(R.id.profile_phone);
		phoneTV = (TextView)findViewById(R.id.profile_phone_tv);
		
		introET = (EditText) findViewById(R.id.profile_intro);
		cityTV = (TextView)findViewById(R.id.profile_city);
		cityLayout = findViewById(R.id.profile_city_layout);
	}

	private void initData() {
		user = TokenUtils.getUser();
		if (!TextUtils.isEmpty(user.getAvatar())) { // 加载头像
			imageLoader.displayImage(user.getAvatar(), avatarIV, options);
		}
		
		// Falls back to the last located city in the location preferences; if both are empty, the
		// layout's own text stays.
		if(!TextUtils.isEmpty(user.getCity())){
			cityTV.setText(user.getCity());
		}else{
			String city = AppContext.getInstance().getLocationPreference().getString("USER_CURRENT_CITY", "");
			if(!TextUtils.isEmpty(city)){
				cityTV.setText(city);
			}
		}
		

	}

	private void initListener() {
		avatarBT.setOnClickListener(this);
		completeBT.setOnClickListener(this);
		birthET.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		birthET.setOnFocusChangeListener(onFocusChangeListener);

	}
	
	/**
	 * Reloads the user; a missing user id means no login, so the app logs out and the screen
	 * finishes, though onCreate still goes on to initListener after this returns.
	 */
	private void renderViews(){
		user = TokenUtils.getUser();
		if(TextUtils.isEmpty(user.getUserId())){
			UIHelper.showToastShort(app, "您需要重新登陆或注册");
			app.logout();
			finish();
			return;
		}
		// 昵称
		if (!TextUtils.isEmpty(user.getNickname())) {
			nickET.setText(user.getNickname());
		}

		// 宝宝性别
		if (user.getBabySex() == 0) {
			babySexSP.setSelection(0);
		} else if (user.getBabySex() == 1) {
			babySexSP.setSelection(1);
		}

		// 宝宝生日
		if (!TextUtils.isEmpty(user.getBabyBirthday())) {
			birthET.setText(user.getBabyBirthday());
		}
		
		if(TextUtils.isEmpty(user.getPhoneNum())){
			phoneTV.setText("未绑定");
		}else{
			phoneTV.setText(user.getPhoneNum());
		}
		
		if(!TextUtils.isEmpty(user.getSignature())){
			introET.setText(user.getSignature());
		}
	}

	/**
	 * Rejects a nickname that StringUtils.isEmpty reports as empty, per the toast including all
	 * spaces, or one longer than 10 characters; for example an 11-character nickname gets both the
	 * field error and a toast, and false is returned.
	 */
	private boolean isValid() {
		boolean isValid = false;
		if (StringUtils.isEmpty(nickET.getText().toString())) {
			UIHelper.showToastShort(this, "昵称不能为空或全为空格哟");
		} else {
			if (nickET.getText().toString().length() > 10) {
				nickET.setError("昵称长度不要超过10位哦！");
				UIHelper.showToastShort(this, "昵称长度不要超过10位哦！");
			} else {
				isValid = true;
			}

		}
		return isValid;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.profile_avatar:
			avatarPortrait();
			break;
		case R.id.reg_baby_birth:
			showDatePicker();
			break;
		case R.id.profile_city_layout:
			// Request code 101 matches the city case in onActivityResult.
			LocationUtil.startCityActivityForResult(this, 101);
			break;
		case R.id.profile_phone:
			//更换手机号码
			UIHelper.startPhoneBindActivity(this, 1);
			break;
		case R.id.reg_complete:
			if (isValid()) {
				update();
			}
			break;
		}
	}
	
	

	/**
	 * Handles the save reply; only what 1001 is acted on.
	 */
	private RequestListener<String> listner = new RequestListener<String>() {

		@Override
		protected void onSuccess(int what, String response) {
			switch (what) {
			case 1001: {
				loadDialog.cancel();
				UIHelper.printDebugLog("Update: " + response);
				// Status 1 merges baby age and sex from the returned user and stores the local
				// user. Status -2 logs out and opens login, and 0 shows the reason; both break out
				// of the switch before finish(), so the screen stays open. Any other status,
				// including 1, shows the reason and closes; a null parse result or an exception
				// also reaches finish().
				JSONObject resultObj = (JSONObject) JSON.parse(response);
				if (resultObj != null) {
					try {
						int status = resultObj.getInteger("status");
						String reason = resultObj.getString("reason");
						if (status == 1) {
							// 成功
							User newUser = resultObj.getObject("user", User.class);
							if(newUser != null){
								user.setBabyAge(newUser.getBabyAge());
								user.setBabySex(newUser.getBabySex());
							}
							TokenUtils.saveUser(user);
						}
						if (status == -2) {
							// 登录已过期
							UIHelper.showToastShort(app, "您的登录已过期，请重新登录！");
							app.logout();
							UIHelper.startLoginActivity(ProfileActivity.this);
							break;
						} else if (status == 0) {
							UIHelper.showToastShort(app, reason);
							break;
						} else {
							UIHelper.showToastShort(app, reason);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				finish();
			}
				break;
			default:
				break;
			}

		}

		@Override
		protected void onError(int what, int code, String message) {
			loadDialog.cancel();
			UIHelper.showToastShort(app, "保存失败，请稍后重试");
		}

	};

	/**
	 * The fields are copied into the shared user before sending, so the in-memory user changes
	 * even if the save fails; it is only persisted on success.
	 */
	private void update() {
		loadDialog.show();
		user.setNickname(nickET.getText().toString());
		String babyBirthday = birthET.getText().toString();
		user.setBabyBirthday(babyBirthday);
		// The label "女宝宝" maps to 0 and any other label to 1.
		Integer babySexVal = babySexSP.getSelectedItem().toString()
				.equals("女宝宝") ? 0 : 1;
		user.setBabySex(babySexVal);
		user.setCity(cityTV.getText().toString());
		// An empty signature field keeps the previous signature instead of clearing it.
		if(!TextUtils.isEmpty(introET.getText())){
			user.setSignature(introET.getText().toString());
		}
		StringRequest request = TokenUtils.update(user, listner);
		// Tagged 1001 so the listener's onSuccess case matches this request.
		app.addRequestQueue(1001, request, this);

	}

	/**
	 * 上传新照片
	 */
	private void updateAvatar(final File imageFile) {
		// The cached face is cleared before upload, and 2002 is sent even when imageFile is null,
		// so the loading dialog is always closed by the handler.
		app.removeUserFaceCache();
		loadDialog.show();
		Runnable task = new Runnable() {

			@Override
			public void run() {
				if (imageFile != null) {
					newAvatar = UserApi.updateAvatar(app, user.getRid(), imageFile);
				} 
				handler.sendEmptyMessage(2002);
			}
		};
		MyThreadPool.getInstance().execute(task);

	}

	/**
	 * 选择头像
	 */
	private void avatarPortrait() {
		ImageUtils.chosePhoto(ProfileActivity.this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results do nothing. Case 4 passes the picked image's URI on to
		// cropping; case 3 reads the cropped bitmap from the extras.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case 101: 
				String city = LocationUtil.getCity(data);
				cityTV.setText(city);
				break;
			case 4:
				// 裁切所选照片
				ImageUtils.cropPhoto(ProfileActivity.this, data.getData());
				break;
			case 3:
				// 裁切并显示图片，上传
				Bundle bundle = data.getExtras();
				Bitmap avatar = (Bitmap) bundle.get("data");
				avatarIV.setImageBitmap(avatar);
				// A mutable ARGB_8888 copy is written to the "portrait" file, while the original
				// bitmap stays on the ImageView.
				Bitmap savebitmap = avatar.copy(Bitmap.Config.ARGB_8888, true);
				File imageFile = FileUtils.saveImage("portrait", savebitmap,
						100);
				updateAvatar(imageFile);
				break;
			}

		}
	}

	private void showDatePicker() {
		String dateStr = birthET.getText().toString();
		if (!TextUtils.isEmpty(dateStr)) {
			String[] dates = dateStr.split("-");
			if (dates.length == 3) {
				// Expects the y-M-d form written by onDateSet; a non-numeric part opens at
				// today.
				try {
					int year = Integer.valueOf(dates[0]);
					int monthOfYear = Integer.valueOf(dates[1]);
					int dayOfMonth = Integer.valueOf(dates[2]);
					// The text keeps a 1-based month but the dialog takes 0-based; a text ending
					// "-3-7" opens month index 2, day 7.
					dateDialog = new DatePickerDialog(this, datePickerCallBack,
							year, monthOfYear - 1, dayOfMonth);
					dateDialog.show();
					return;
				} catch (NumberFormatException e) {
				}
			}
		}
		// With no usable text, the dialog opens at today's year, month and day.
		dateDialog = new DatePickerDialog(this, datePickerCallBack, Calendar
				.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(
				Calendar.MONTH), Calendar.getInstance()
				.get(Calendar.DAY_OF_MONTH));
		dateDialog.show();
	}

	private DatePickerDialog.OnDateSetListener datePickerCallBack = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Converts the 0-based month back with no zero padding, so month index 0 and day 5
			// give "-1-5" after the year; the user is updated at once, before any save.
			String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			birthET.setText(date);
			user.setBabyBirthday(date);
		}
	};

	/**
	 * Opens the picker on focus too, so the tap that first focuses the birthday field still shows
	 * the dialog.
	 */
	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				showDatePicker();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Closes a still-showing loading dialog before the activity goes away.
		if (loadDialog != null & loadDialog.isShowing())
			loadDialog.cancel();
		super.onDestroy();
	}
}
