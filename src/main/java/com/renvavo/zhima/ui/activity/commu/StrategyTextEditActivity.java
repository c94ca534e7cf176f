/*
 * Lets the user write or edit the text of one trip node, choose a date and a part of the day, and
 * hand the result back to the caller through setResult. If the launching intent carries a Trip,
 * the screen works in edit mode. It preloads that node's text and time, and the right action-bar
 * control opens a save/delete menu. Without a Trip it works in create mode, and the right control
 * saves directly. Every path ends by packing extras into an Intent with RESULT_OK and finishing,
 * so callers read the outcome in onActivityResult.
 */
package com.renvavo.zhima.ui.activity.commu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Photo;
import com.renvavo.zhima.bean.Trip;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.widget.MenuPopupWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StrategyTextEditActivity extends BaseActivity implements View.OnClickListener {

	private EditText textET;
	private DatePicker datePicker;
	private Spinner partOfDaySpinner;

	private TextView leftTextNumTV;

	/**
	 * True only when a Trip arrived in the extras. It decides whether the right control shows the
	 * menu or the save text, and which extras saveText returns.
	 */
	private boolean isModify = false;

	private MenuPopupWindow menuPopupWindow;
	private Trip trip;
	/**
	 * Used to index trip.getNodes() for the preloaded text. Together with postion it is echoed
	 * back unchanged in save and delete results, so the caller can locate the node.
	 */
	private int itemPostion;
	private int postion;
	/**
	 * Holds a "yyyy-MM-dd HH:mm:ss" string. It is first read from the trip, then overwritten by
	 * saveText with the chosen date and a fixed hour.
	 */
	private String time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_strategy_text_edit);

		// getExtras() must return a bundle or this line throws. A bundle without "trip" puts the
		// screen in create mode.
		trip = (Trip) getIntent().getExtras().getSerializable("trip");

		if (trip != null) {
			isModify = true;
			time = trip.getTime();
			itemPostion = getIntent().getExtras().getInt("itemPostion");
			postion=getIntent().getExtras().getInt("postion");
		}

		initView();

		initData();

		initListener();
	}

	private void initView() {
		initActionBar();

		leftIV.setVisibility(View.VISIBLE);
		actionbarTitle.setText("文字编辑");

		if (isModify) {
			rightIV.setVisibility(View.VISIBLE);
			rightIV.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_moreoverflow_holo_light));
		} else {
			rightTV.setVisibility(View.VISIBLE);
			rightTV.setText("保存");
		}

		textET = (EditText) findViewById(R.id.text_et);

		datePicker = (DatePicker) findViewById(R.id.date_picker);
		partOfDaySpinner = (Spinner) findViewById(R.id.part_of_day_sp);

		menuPopupWindow = new MenuPopupWindow(this, R.layout.menu_strategy_node_edit);
	}

	private void initData() {
		if (trip != null) {
			textET.setText(trip.getNodes().get(itemPostion).getDesc());
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				// If the stored time does not match the pattern, the ParseException is caught, and
				// the picker and spinner keep their defaults.
				Date date = simpleDateFormat.parse(time);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH), null);

				// HOUR_OF_DAY runs 0–23, so the last branch catches every hour above 18. The hours
				// saveText writes (08, 16 and 20) map back to positions 0, 1 and 2.
				int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
				if (hourOfDay <= 12) {
					partOfDaySpinner.setSelection(0);
				} else if (hourOfDay <= 18) {
					partOfDaySpinner.setSelection(1);
				} else if (hourOfDay <= 24) {
					partOfDaySpinner.setSelection(2);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	private void initListener() {
		// rightParent wraps both right-side controls, so one listener serves the menu icon in edit
		// mode and the save text in create mode.
		rightParent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isModify) {
					showMenu();
				} else {
					saveText();
				}
			}
		});

		menuPopupWindow.setOnMenuClickListener(new MenuPopupWindow.MenuOnClickListener() {

			@Override
			public void OnMenuClick(int clickMenuId) {
				// Menu id 1 saves the current input. Id 2 deletes only after the user confirms in
				// the dialog.
				switch (clickMenuId) {
					case 1:
						saveText();
						break;
					case 2:
						// delete
						UIHelper.showSimpleDialog(StrategyTextEditActivity.this, "是否要删除", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// A delete result carries isDelete=true plus the two positions but
								// no text or time.
								Intent intentDel = new Intent();
								intentDel.putExtra("isDelete", true);
                                intentDel.putExtra("itemPostion", itemPostion);
                                intentDel.putExtra("postion", postion);
                                setResult(Activity.RESULT_OK, intentDel);
                                finish();
							}
						}, null);
						break;
				}
			}
		});

		textET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * 保存编辑的文本
	 */
	private void saveText() {
		String partOfDay = partOfDaySpinner.getSelectedItem().toString();

		// The part of day is matched by substring. Any spinner item that is neither morning nor
		// afternoon falls to evening with 20:00:00.
		if (partOfDay.contains("上午")) {
			partOfDay = " 上午";
			// The month gets +1 because DatePicker months are zero-based. Fields are not
			// zero-padded, so month index 2 produces "-3-" in the string.
			time = datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth()
					+ " 08:00:00";
		} else if (partOfDay.contains("下午")) {
			partOfDay = " 下午";
			time = datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth()
					+ " 16:00:00";
		} else {
			partOfDay = " 晚上";
			time = datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth()
					+ " 20:00:00";
		}

		// This builds the human-readable date. The part-of-day label is appended after it, and
		// that label starts with a space.
		String timeStr = datePicker.getYear() + "年" + (datePicker.getMonth() + 1) + "月" + datePicker.getDayOfMonth()
				+ "日";

		String desc = textET.getText().toString();

 		timeStr += partOfDay;

		if (isModify) {// 编辑
			boolean isTimeModify = false;
			//是否修改了时间
			if (!(trip.getTimeStr().equals(timeStr) )) {
				isTimeModify = true;
	        }
			Intent intent = new Intent();
			intent.putExtra("isTimeModify", isTimeModify);
			intent.putExtra("desc", desc);
            intent.putExtra("time", time);
			intent.putExtra("itemPostion", itemPostion);
			intent.putExtra("postion", postion);
			intent.putExtra("timeStr", timeStr);
			intent.putExtra("isDelete", false);
			Photo photo = null;
			intent.putExtra("photo",photo);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			// A create result carries no positions and no isTimeModify flag, only the text, both
			// time strings and isDelete=false.
			Intent intent = new Intent();
			intent.putExtra("desc", desc);
			intent.putExtra("time", time);
			intent.putExtra("timeStr", timeStr);
			intent.putExtra("isDelete", false);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	private void showMenu() {
		menuPopupWindow.toggle(rightParent);
	}

	@Override
	protected String getAnalytics() {
		return actionbarTitle.getText().toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}

}
