/*
 * Lets the user edit one photo node of a Trip (its caption, date and part of day) and hands the
 * result back to the caller through setResult. onCreate reads the trip and two positions from the
 * extras, and initData fills the caption, image, date picker and spinner from the node at
 * itemPostion and the trip's time. The overflow menu either saves, building a result with the new
 * time strings, caption and photo, or, after confirmation, returns a delete flag. Both results
 * echo itemPostion and postion. A guide tip is posted 500 ms after setup unless a preference marks
 * it as read.
 */
package com.renvavo.zhima.ui.activity.commu;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.renvavo.zhima.common.ImageUtils;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Photo;
import com.renvavo.zhima.bean.Trip;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.widget.MenuPopupWindow;
import com.renvavo.zhima.ui.widget.PopTipsWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import uk.co.senab.photoview.PhotoViewAttacher;

public class StrategyImageEditActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText textET;
	private ImageView imageView;
	private DatePicker datePicker;
	private Spinner partOfDaySpinner;
	private PopTipsWindow popTipsWindow;
	private MenuPopupWindow menuPopupWindow;
	/**
	 * Trip passed in by the caller; its node at itemPostion supplies caption and photo, and its
	 * time and time string seed and check the date fields.
	 */
	private Trip trip;
	/**
	 * Index of the edited node within the trip's node list, returned unchanged with both kinds of
	 * result.
	 */
	private int itemPostion;
	/**
	 * Position value from the caller, only passed back in the result intents.
	 */
	private int postion;
	/**
	 * Timestamp in yyyy-MM-dd HH:mm:ss form: read from the trip, then rebuilt by saveImage.
	 */
	private String time;
	private PhotoViewAttacher photoViewAttacher;
	private Photo photo;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_strategy_image_edit);
		// getExtras() must be non-null here; when no trip is passed, both positions stay 0 and
		// initData leaves the form empty.
		trip = (Trip) getIntent().getExtras().getSerializable("trip");
		if (trip != null) {
			time = trip.getTime();
			itemPostion = getIntent().getExtras().getInt("itemPostion");
			postion = getIntent().getExtras().getInt("postion");
		}
		initView();
		initData();
		initListener();
	}

	private void initView() {
		initActionBar();
		leftIV.setVisibility(View.VISIBLE);
		actionbarTitle.setText("图片编辑");
		rightIV.setVisibility(View.VISIBLE);
		rightIV.setImageDrawable(getResources().getDrawable(
				R.drawable.icon_menu_moreoverflow_holo_light));
		textET = (EditText) findViewById(R.id.image_text_tv);
		imageView = (ImageView) findViewById(R.id.image_iv);
		// Adds pinch-zoom and pan handling to the image view.
		photoViewAttacher = new PhotoViewAttacher(imageView);
		datePicker = (DatePicker) findViewById(R.id.date_picker);
		partOfDaySpinner = (Spinner) findViewById(R.id.part_of_day_sp);
		menuPopupWindow = new MenuPopupWindow(this,
				R.layout.menu_strategy_node_edit);

		Handler handler = new Handler();
		// The guide popup is shown 500 ms later by mRunnable, anchored to the image view.
		handler.postDelayed(mRunnable, 500);
	}

	private void initData() {
		if (trip != null) {
			textET.setText(trip.getNodes().get(itemPostion).getDesc());
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.outHeight = 150;
			opts.outWidth = 150;
			String localPath = trip.getNodes().get(itemPostion).getPhoto().getLocalPhotoPath();
			// The sample size comes from ImageUtils.sampleSize for a 150 x 150 target, so a large
			// photo is decoded at reduced resolution in RGB_565.
			opts.inSampleSize = ImageUtils.sampleSize(localPath, 150, 150);
			Bitmap bitmap = BitmapFactory.decodeFile(localPath, opts);
			imageView.setImageBitmap(bitmap);
			// Kept so saveImage can return the same Photo object in its result.
			photo = trip.getNodes().get(itemPostion).getPhoto();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				// On a parse failure the stack trace is printed and the picker and spinner keep
				// their defaults.
				Date date = simpleDateFormat.parse(time);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				// Calendar months start at 0, as DatePicker.init expects, so no adjustment is
				// needed here.
				datePicker.init(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH), null);
				int caHour = calendar.get(Calendar.HOUR_OF_DAY);
				// Hours 0 to 12 select index 0, 13 to 18 index 1, and 19 to 23 index 2; a 16:00
				// time selects 1.
				if (caHour <= 12) {
					partOfDaySpinner.setSelection(0);
				} else if (caHour <= 18) {
					partOfDaySpinner.setSelection(1);
				} else if (caHour <= 24) {
					partOfDaySpinner.setSelection(2);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
	}

	private void initListener() {
		// Tapping the right action bar area toggles the node menu below it.
		rightParent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
		menuPopupWindow
				.setOnMenuClickListener(new MenuPopupWindow.MenuOnClickListener() {
					@Override
					public void OnMenuClick(int clickMenuId) {
						// Menu id 1 saves the edits; id 2 asks for confirmation and then returns a
						// delete result instead of edits.
						switch (clickMenuId) {
						case 1: // 保存
							saveImage();
							break;
						case 2:// 删除
							UIHelper.showSimpleDialog(StrategyImageEditActivity.this, "是否要删除",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
															int which) {
											// The delete result carries only the flag and the two
											// positions that identify the node.
											Intent intentDel = new Intent();
											intentDel.putExtra("isDelete", true);
											intentDel.putExtra("itemPostion", itemPostion);
											intentDel.putExtra("postion", postion);
											setResult(RESULT_OK, intentDel);
											finish();
										}
									}, null);
							break;
						default:
							break;
						}
					}
				});
		textET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Shows the photo description tip unless the public preference APP_GUIDE_VIEW_PHOTO_DESC
	 * equals "read"; a missing value defaults to "no", so the tip appears.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {

			if (!AppContext.getInstance().getPublicPreference()
					.getString("APP_GUIDE_VIEW_PHOTO_DESC", "no")
					.equals("read")) {
				popTipsWindow = new PopTipsWindow(activity, imageView,
						R.layout.popup_desc, 6);
				popTipsWindow.toggleWindow();
			}
		}
	};

	private void showMenu() {
		menuPopupWindow.toggle(rightParent);
	}

	/**
	 * Turns the picker and spinner into two strings, a time with a fixed hour per part of day and
	 * a display date, then returns both with the caption, positions and photo.
	 */
	private void saveImage() {
		String partOfDay = partOfDaySpinner.getSelectedItem().toString();
		// The spinner label is matched by substring; anything matching neither the morning nor the
		// afternoon label falls to the evening branch at 20:00.
		if (partOfDay.contains("上午")) {
			partOfDay = " 上午";
			// getMonth is zero-based, hence the +1; there is no zero padding, so the morning of 5
			// March 2015 gives 2015-3-5 08:00:00.
			time = datePicker.getYear() + "-" + (datePicker.getMonth() + 1)
					+ "-" + datePicker.getDayOfMonth() + " 08:00:00";
		} else if (partOfDay.contains("下午")) {
			partOfDay = " 下午";
			time = datePicker.getYear() + "-" + (datePicker.getMonth() + 1)
					+ "-" + datePicker.getDayOfMonth() + " 16:00:00";
		} else {
			partOfDay = " 晚上";
			time = datePicker.getYear() + "-" + (datePicker.getMonth() + 1)
					+ "-" + datePicker.getDayOfMonth() + " 20:00:00";
		}
		String date = datePicker.getYear() + "年" + (datePicker.getMonth() + 1)
				+ "月" + datePicker.getDayOfMonth() + "日";
		String desc = textET.getText().toString();
		// The part-of-day label starts with a space, so the display string becomes for example
		// 2015年3月5日 上午.
		date += partOfDay;
		boolean isTimeModify = false;
		// isTimeModify is true when the new display string differs from the trip's stored time
		// string; trip must be non-null here.
		if (!trip.getTimeStr().equals(date)) {
			isTimeModify = true;
		}
		Intent intent = new Intent();
		intent.putExtra("isTimeModify", isTimeModify);
		intent.putExtra("desc", desc);
		intent.putExtra("time", time);
		intent.putExtra("itemPostion", itemPostion);
		intent.putExtra("postion", postion);
		intent.putExtra("timeStr", date);
		intent.putExtra("photo", photo);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right2:

			break;
		default:
			break;
		}
	}

	/**
	 * The analytics name is the action bar title text.
	 */
	@Override
	protected String getAnalytics() {
		return actionbarTitle.getText().toString();
	}

}
