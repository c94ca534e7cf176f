/*
 * Shows the qiangxi_share layout and closes the screen when either the back or the close image is
 * tapped; onCreate sets the layout, then findViews and bindListeners attach this activity as the
 * click listener of both images.
 */
package com.renvavo.zhima.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.renvavo.zhima.R;

public class QiangPiaoShare extends Activity implements OnClickListener{
	
	private ImageView backButton;
	private ImageView closeButton;
	
	private void findViews(){
		backButton = (ImageView)findViewById(R.id.backButton);
		closeButton = (ImageView)findViewById(R.id.closeButton);
	}
	
	private void bindListeners(){
		backButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}
	
	/**
	 * Both images lead to finish(); any other id is ignored.
	 */
	@Override
	public void onClick(View v){
		switch (v.getId()) {
			case R.id.backButton:
				finish();
				break;
			case R.id.closeButton:
				finish();
				break;
			default:
				break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiangxi_share);
		
		findViews();
		bindListeners();
		
	}

}
