/*
 * A loading dialog whose message can be set, and which needs two back presses within two seconds
 * to cancel.
 */
package com.renvavo.zhima.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.renvavo.zhima.R;

public class LoadingDialog extends Dialog {

	private TextView textTV;
	private long exitTime = 0;
	public LoadingDialog(Context context) {
		super(context);
	}
	
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_loading);
		this.setCanceledOnTouchOutside(false);
		textTV = (TextView) findViewById(R.id.load_text);
	}
	
	/**
	 * textTV is assigned in onCreate, so text set before the dialog is first created is dropped.
	 */
	public void setText(String text){
		if(textTV!=null){
			textTV.setText(text);
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// exitTime starts at 0, so the first press shows the toast, and a second press within 2000
		// ms cancels the dialog.
		if((System.currentTimeMillis()-exitTime) > 2000){
            Toast toast = Toast.makeText(getContext(), "再按一次取消", Toast.LENGTH_SHORT);
            toast.show();
            exitTime = System.currentTimeMillis();
	    }else{
	        cancel();
	    }
	}

}
