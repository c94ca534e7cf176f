/*
 * Edits a text description in one of two modes, chosen by whether the launching intent carries a
 * "trip" extra. With a trip, the field is prefilled from the node at itemPostion, and an overflow
 * menu offers save (id 1) or delete (id 2, after a confirmation dialog). Without a trip, the
 * right-hand "保存" text saves directly. Both paths finish with RESULT_OK and extras for desc, the
 * positions or time, and isDelete. onCreate reads the extras before initView because isModify
 * decides which action bar control is shown.
 */
package com.renvavo.zhima.ui.activity.commu;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Node;
import com.renvavo.zhima.bean.Photo;
import com.renvavo.zhima.bean.Trip;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.widget.MenuPopupWindow;

/**
 * 文字编辑
 */
public class ConverTextEditActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText textET;
	private TextView leftTextNumTV;
	
	private MenuPopupWindow menuPopupWindow;
	
	/**
	 * Index into trip.getNodes() that selects the text to prefill; it is also sent back in the
	 * result.
	 */
	private int itemPostion;
	/**
	 * Not read here; it is only carried through to the result extras.
	 */
	private int postion;
	
	private String time;
	
	private boolean isModify = false;//是否是编辑功能
	
	private Trip trip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conver_text_edit);
		
		// getExtras() is dereferenced directly, so launching this screen without an extras bundle
		// throws before any view is set up.
		trip = (Trip) getIntent().getExtras().getSerializable("trip");
		
		if(trip!=null) {
			isModify = true;
			
			time = trip.getTime();
			
			// Bundle.getInt returns 0 when the key is absent, so a missing index selects the first
			// node.
			itemPostion = getIntent().getExtras().getInt("itemPostion");
			postion = getIntent().getExtras().getInt("postion");
		}
		
		initView();
		initData();
		initListener();
	}
	
	private void initView(){
		initActionBar();
	
		leftIV.setVisibility(View.VISIBLE);
		actionbarTitle.setText("文字编辑");
		
		// Modify mode shows the overflow icon, which opens the menu; otherwise the save text acts
		// directly.
		if(isModify){
			rightIV.setVisibility(View.VISIBLE);
			rightIV.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_moreoverflow_holo_light));
		}else{
			rightTV.setVisibility(View.VISIBLE);
			rightTV.setText("保存");
		}
	
		textET = (EditText) findViewById(R.id.text_et);
		
		// The popup is created in both modes but only shown in modify mode.
		menuPopupWindow = new MenuPopupWindow(this, R.layout.menu_strategy_node_edit);
	}
	
    private void initData() {
    	if(trip != null){
	    	// itemPostion must be within the range of the trip's node list, or get() throws.
	    	textET.setText(trip.getNodes().get(itemPostion).getDesc());
	    }
    }
	
	private void initListener(){
		rightParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isModify){
					showMenu();
				}else{
					saveText();
				}
			}
		});
		
		menuPopupWindow.setOnMenuClickListener(new MenuPopupWindow.MenuOnClickListener() {
			@Override
			public void OnMenuClick(int clickMenuId) {
				// Only menu ids 1 and 2 are handled; any other id does nothing.
				switch (clickMenuId) {
				 case 1:
					 saveText();
					 break;
				 case 2:
					 UIHelper.showSimpleDialog(ConverTextEditActivity.this, "是否要删除", new DialogInterface.OnClickListener() {
						   @Override
						   public void onClick(DialogInterface dialog, int which) {
							   // The delete result carries only the positions and isDelete true,
							   // with no desc, so the caller can tell which node to remove.
							   Intent intentDel = new Intent();
								intentDel.putExtra("isDelete", true);
								intentDel.putExtra("itemPostion", itemPostion);
								intentDel.putExtra("postion", postion);
								ConverTextEditActivity.this.setResult(RESULT_OK, intentDel);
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
	 * Modify mode returns desc together with the positions, while the new-text path returns desc
	 * with time; both set isDelete false so the caller treats the result as a save.
	 */
	private void saveText() {
		String desc = textET.getText().toString();
		
		if(isModify){
			Intent intent = new Intent();
			intent.putExtra("desc", desc);
			intent.putExtra("itemPostion", itemPostion);
			intent.putExtra("postion", postion);
			intent.putExtra("isDelete", false);
			
			Photo photo = null;
			
			intent.putExtra("photo", photo);
			
			setResult(RESULT_OK, intent);
			finish();
		}else{
			Intent intent = new Intent();
			intent.putExtra("desc", desc);
			intent.putExtra("time", time);
			intent.putExtra("isDelete", false);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	private void showMenu() {
		// Toggling shows or hides the popup, anchored to the action bar's right area.
		menuPopupWindow.toggle(rightParent);
	}
	
	@Override
	protected String getAnalytics() {
		// Reports the action bar title as the analytics name, which initView sets to "文字编辑".
		return actionbarTitle.getText().toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
	
}
