/*
 * Dialog that builds three radio groups for time, price and age from fixed label arrays, using
 * each label's array index as the button id. Selections are tracked live in the *CheckedId fields
 * and copied to the *CheckId fields only on confirm. Any dismissal rechecks the groups from the
 * confirmed fields, so changes made and then cancelled are undone the next time the dialog is
 * shown.
 */
package com.renvavo.zhima.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renvavo.zhima.R;

public class SeniorFilterDialog extends Dialog{

	private OnFilterDialogListener listener;
	
	private ComposingRadioGroup timeRG;
	
	private ComposingRadioGroup priceRG;
	
	private ComposingRadioGroup ageRG;
	
	private final String[] timeTexts = {"不限","2天内","一周内","本周末","本周六","本周日"};
	
	private final String[] priceTexts = {"不限","免费", "收费"};
	
	private final String[] ageTexts = {"不限","0-3岁","3-6岁", "6-12岁","12岁以上"};
	
	private int timeCheckedId;
	
	private int freeCheckedId;
	
	private int ageCheckedId;
	
	private int timeCheckId;
	
	private int freeCheckId;
	
	private int ageCheckId;
	
	private String time;
	
	private String free;
	
	private String age;
	
	public SeniorFilterDialog(Context context, int theme,OnFilterDialogListener listener) {
		super(context, theme);
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_senior_filter);
		initView();
		initListener();
	}
	
	private void initView(){
		timeRG = (ComposingRadioGroup)findViewById(R.id.time_rg);
		priceRG = (ComposingRadioGroup)findViewById(R.id.price_rg);
		ageRG = (ComposingRadioGroup)findViewById(R.id.age_rg);
		
		LayoutInflater inflater = LayoutInflater.from(getContext());

		for(int i = 0 ; i < this.timeTexts.length ; i++){
			RadioButton rbtn = (RadioButton)inflater.inflate(R.layout.radiobutton_seniorfilter, null);
			rbtn.setText(timeTexts[i]);
			// Ids run from 0 in each group; the same ids reappear in the other groups, so each id
			// is only meaningful together with its group.
			rbtn.setId(i);
			timeRG.addView(rbtn);
		}
		// The first option is checked before the change listener is attached, so the tracked
		// selection stays at its default 0, which matches this button.
		timeRG.check(0);
		
		for(int i = 0 ; i < this.priceTexts.length ; i++){
			RadioButton rbtn = (RadioButton)inflater.inflate(R.layout.radiobutton_seniorfilter, null);
			rbtn.setText(priceTexts[i]);
			rbtn.setId(i);
			priceRG.addView(rbtn);
		}
		priceRG.check(0);
		
		for(int i = 0 ; i < this.ageTexts.length ; i++){
			RadioButton rbtn = (RadioButton)inflater.inflate(R.layout.radiobutton_seniorfilter, null);
			rbtn.setText(ageTexts[i]);
			rbtn.setId(i);
			ageRG.addView(rbtn);
		}
		ageRG.check(0);
	}
	
	private void initListener(){
		timeRG.setOnCheckedChangeListener(checkListener);
		priceRG.setOnCheckedChangeListener(checkListener);
		ageRG.setOnCheckedChangeListener(checkListener);
		
		findViewById(R.id.do_bt).setOnClickListener(submitListener);
		findViewById(R.id.cancel_bt).setOnClickListener(submitListener);
		
		this.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on every dismissal, including the cancel() after confirm; each check here
				// also updates the live selection through checkListener.
				timeRG.check(timeCheckId);
				priceRG.check(freeCheckId);
				ageRG.check(ageCheckId);
			}
		});
	}
	
	private RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(group.equals(timeRG)){
				timeCheckedId = checkedId;
			}else if(group.equals(priceRG)){
				freeCheckedId = checkedId;
			}else if(group.equals(ageRG)){
				ageCheckedId = checkedId;
			}

		}
	};
	
	private View.OnClickListener submitListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.do_bt:
				timeCheckId = timeCheckedId;
				freeCheckId = freeCheckedId;
				ageCheckId = ageCheckedId;
				// Time and price skip the first option: index 0 becomes an empty string and index
				// 3 becomes "2". Age is passed as its raw index, so the first age option gives
				// "0".
				listener.onConfirm((timeCheckedId == 0) ? "" : String.valueOf(timeCheckedId-1), (freeCheckedId == 0) ? "" : String.valueOf(freeCheckedId-1), String.valueOf(ageCheckedId));
				cancel();
				break;
			case R.id.cancel_bt:
				// The dismiss listener restores the confirmed selections before the listener is
				// told about the cancel.
				dismiss();
				listener.onCancel();
				break;

			}
			
		}
	};
	
	public interface OnFilterDialogListener{
		
		public void onConfirm(String timeID,String freeID,String ageID);
		
		public void onCancel();
	}

}
