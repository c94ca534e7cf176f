/*
 * Base for preference screens: each instance is registered with the shared activity manager on
 * create and removed on destroy. Subclasses call initActionBar once their content is ready. It
 * puts in the custom action bar layout, fills the public view fields from it and wires the left
 * area to the back action, so those fields stay null until it runs.
 */
package com.renvavo.zhima.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;

public class BasePreferenceActivity extends SherlockPreferenceActivity {
	public TextView actionbarTitle;
	public ImageView rightIV,leftIV;
	public TextView leftTV,rightTV;
	public View leftParent,rightParent;
	protected AppContext app = AppContext.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with finishActivity in onDestroy so the manager only holds live instances.
		ActivitysManagement.getManagement().addActivity(this);
	}
 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivitysManagement.getManagement().finishActivity(this);
	}
	
	protected void initActionBar(){
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_main);
		actionbarTitle = (TextView)findViewById(R.id.actionbar_title);
		rightIV = (ImageView)findViewById(R.id.right);
		leftTV = (TextView)findViewById(R.id.left_text);
		leftIV = (ImageView)findViewById(R.id.left);
		rightTV = (TextView)findViewById(R.id.right_text);
		leftParent = findViewById(R.id.left_parent);
		rightParent = findViewById(R.id.right_parent);
		// A click anywhere in the left container, not just on its icon, acts like the back key.
		leftParent.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

}
