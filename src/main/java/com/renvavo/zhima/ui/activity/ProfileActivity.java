/*
 * Lets the logged-in user edit their nickname, avatar, and their baby's sex and birthday. onCreate
 * reads the session user and quits early, logging out, if that user has no userId. Otherwise it
 * runs fillProfile, which also looks up the views, before bindListeners and fillBabyInfo, which
 * use those views. Tapping the avatar opens the photo picker; a gallery result is sent on to
 * cropping, and a bitmap result is saved to a file and uploaded on a worker thread. Saving
 * validates the nickname, writes the fields into the User object and queues SessionManager.update
 * with updateCallback.
 */
package com.renvavo.zhima.ui.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.Navigator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.api.http.HttpRequest;
import com.renvavo.zhima.api.http.ResponseListener;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.ui.widget.LoadingDialog;
import com.renvavo.zhima.util.ImageSaver;
import com.renvavo.zhima.util.PhotoPicker;
import com.renvavo.zhima.util.SessionManager;
import com.renvavo.zhima.util.StringUtils;
import com.renvavo.zhima.util.ThreadPool;

import java.io.File;
import java.util.Calendar;

public class ProfileActivity extends BaseActivity implements
		View.OnClickListener {
	User user;
	LoadingDialog progressDialog;
	private View avatarView;
	private EditText nicknameInput;
	private Spinner typeSpinner;
	private Spinner sexSpinner;
	EditText birthdayInput;
	private Button saveButton;
	private ImageView avatarImage;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions avatarOptions;
	String pendingPath = null;
	Handler handler = new ProfileHandler(this);
	/**
	 * Passed to the update request built in saveProfile.
	 */
	private ResponseListener<String> updateCallback = new UpdateResponseListener(
			this);
	private DatePickerDialog datePicker;
	private DatePickerDialog.OnDateSetListener dateListener = new BirthdayDateSetListener(this);
	private View.OnFocusChangeListener focusListener = new ProfileFocusListener(
			this);

	/**
	 * The lookups here must run before bindListeners and fillBabyInfo, which dereference these
	 * views.
	 */
	private void fillProfile(User user) {
		backIcon.setVisibility(View.VISIBLE);
		rightActionView.setVisibility(View.INVISIBLE);
		headerTitle.setText("\u5b8c\u5584\u8d44\u6599");
		avatarView = findViewById(R.id.user_face_layout);
		nicknameInput = (EditText) findViewById(R.id.user_nickname_input);
		typeSpinner = (Spinner) findViewById(R.id.profile_spinner_type);
		sexSpinner = (Spinner) findViewById(R.id.profile_spinner_sex);
		saveButton = (Button) findViewById(R.id.save_button);
		birthdayInput = (EditText) findViewById(R.id.profile_birthday_input);
		avatarImage = (ImageView) findViewById(R.id.user_face_icon);
		// The avatar loads only for a non-empty URL; otherwise the layout's image stays.
		if (user.getAvatar() != null
				&& !TextUtils.isEmpty(user.getAvatar())) {
			imageLoader.displayImage(user.getAvatar(),
					avatarImage, avatarOptions);
		}
		if (!TextUtils.isEmpty(user.getNickname()))
			nicknameInput.setText(user.getNickname());
	}

	/**
	 * Clears the app's cached user face first. The upload then runs as an AvatarUploadTask on the
	 * shared thread pool, with the dialog showing.
	 */
	private void uploadAvatar(File bitmap) {
		app.removeUserFaceCache();
		progressDialog.show();
		AvatarUploadTask task = new AvatarUploadTask(this, bitmap);
		ThreadPool.getInstance().execute(task);
	}

	private void fillBabyInfo(User user) {
		// Sex 0 selects the first spinner item and 1 the second; any other value leaves the
		// spinner at its default.
		if (user.getBabySex() == 0) {
			sexSpinner.setSelection(0);
		} else if (user.getBabySex() == 1) {
			sexSpinner.setSelection(1);
		}
		if (user.getBabyBirthday() != null)
			birthdayInput.setText(user.getBabyBirthday());
	}

	private void bindListeners() {
		avatarView.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		birthdayInput.setOnClickListener(this);
		birthdayInput.setOnFocusChangeListener(focusListener);
	}

	/**
	 * Returns true only when the text is non-empty and at most 10 characters, e.g. 10 passes and
	 * 11 fails. An overlong name also puts an error on the field.
	 */
	private boolean validateNickname() {
		boolean isLegal = false;
		if (StringUtils.isEmpty(nicknameInput.getText().toString()))
			Navigator.showToastShort(this,
					"\u6635\u79f0\u4e0d\u80fd\u4e3a\u7a7a\u6216\u5168\u4e3a\u7a7a\u683c\u54df");
		else if (nicknameInput.getText().toString().length() > 10) {
			nicknameInput
					.setError("\u6635\u79f0\u957f\u5ea6\u4e0d\u8981\u8d85\u8fc710\u4f4d\u54e6\uff01");
			Navigator.showToastShort(this,
					"\u6635\u79f0\u957f\u5ea6\u4e0d\u8981\u8d85\u8fc710\u4f4d\u54e6\uff01");
		} else
			isLegal = true;
		return isLegal;
	}

	private void saveProfile() {
		progressDialog.show();
		// The User read in onCreate is changed in place before it is sent.
		user.setNickname(nicknameInput.getText().toString());
		String baby_birthday = birthdayInput.getText().toString();
		user.setBabyBirthday(baby_birthday);
		// One specific spinner label maps to 0 and any other selection maps to 1.
		Integer baby_sex = sexSpinner.getSelectedItem().toString()
				.equals("\u5973\u5b9d\u5b9d") ? 0 : 1;
		user.setBabySex(baby_sex);
		HttpRequest request = SessionManager.update(user, updateCallback);
		// Queued under tag 1001 with this activity; the dialog shown above is left to
		// updateCallback.
		app.addRequestQueue(1001, request, this);
	}

	final void pickBirthday() {
		// Expects year-month-day split by "-". The text month is 1-based and the picker's is
		// 0-based, hence month - 1. A non-numeric part opens the picker on today's date.
		String date = birthdayInput.getText().toString();
		if (!TextUtils.isEmpty(date)) {
			// Text with other than three parts, such as 7-3, skips to the fallback at the end.
			String[] dates = date.split("-");
			if (dates.length == 3) {
				try {
					int year = Integer.valueOf(dates[0]);
					int month = Integer.valueOf(dates[1]);
					int day = Integer.valueOf(dates[2]);
					datePicker = new DatePickerDialog(this, dateListener, year,
							month - 1, day);
					datePicker.show();
					return;
				} catch (NumberFormatException e) {
				}
			}
		}
		// Calendar.MONTH is already 0-based, so it is passed as is, with no adjustment.
		datePicker = new DatePickerDialog(this, dateListener, Calendar
				.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(
				Calendar.MONTH), Calendar.getInstance().get(Calendar.DATE));
		datePicker.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				switch (requestCode) {
				case 3:
					// Request 3 carries a Bitmap under the extras key "data". A mutable ARGB_8888
					// copy is saved as "portrait" at quality 100, and the saved file is uploaded.
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					avatarImage.setImageBitmap(bitmap);
					File avatar = ImageSaver.saveImage("portrait", bitmap
							.copy(Bitmap.Config.ARGB_8888, true), 100);
					uploadAvatar(avatar);
					break;
				case 4:
					Uri uri = data.getData();
					// Request 4 returns an image URI, which goes to cropping instead of being
					// uploaded directly.
					PhotoPicker.cropPhoto(this, uri);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_face_layout:
			PhotoPicker.chosePhoto(this);
			break;
		case R.id.save_button:
			// Saving happens only after the nickname passes validation, so a failed check sends no
			// request.
			if (validateNickname()) {
				saveProfile();
			}
			break;
		case R.id.profile_birthday_input:
			pickBirthday();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		progressDialog = new LoadingDialog(this, R.style.thirdDialog);
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.share_default_icon)
				.cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.share_default_icon)
				.showImageOnFail(R.drawable.share_default_icon)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		user = SessionManager.getUser();
		// An empty userId shows a toast, logs out and finishes before any views are set up; the
		// return stops the rest of onCreate.
		if (TextUtils.isEmpty(user.getUserId())) {
			Navigator.showToastShort(app, "您需要重新登陆或注册");
			app.logout();
			finish();
			return;
		}
		initHeader();
		fillProfile(user);
		bindListeners();
		fillBabyInfo(user);
	}

	@Override
	protected void onDestroy() {
		// Cancels the loading dialog if it is still showing, so that it does not outlive the
		// activity window.
		if (progressDialog != null & progressDialog.isShowing())
			progressDialog.cancel();
		super.onDestroy();
	}
}
