/*
 * Dialog that collects a card number and a password and passes them to the listener given to the
 * constructor. Views are looked up and the buttons wired in onCreate, so the fields exist only
 * once the dialog has been created for showing. The one-argument constructor leaves the listener
 * null.
 */
package com.renvavo.zhima.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renvavo.zhima.R;

public class MyVocherDialog extends Dialog{

	private OnVocherDialogListener listener;
	
	private EditText cardET;
	
	private EditText passwordET;
	
	private Button commitBT;
	
	private Button cancelBT;
	
	public MyVocherDialog(Context context) {
		super(context);
	}

	public MyVocherDialog(Context context, int theme,OnVocherDialogListener listener) {
		super(context, theme);
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_vocher_dialog);
		initView();
		initLinstener();
	}
	
	private void initView(){
		cardET = (EditText)findViewById(R.id.cardnum_et);
		passwordET = (EditText)findViewById(R.id.password_et);
		commitBT = (Button)findViewById(R.id.dialog_button_ok);
		cancelBT = (Button)findViewById(R.id.dialog_button_cancel);
	}
	
	private void initLinstener(){
		commitBT.setOnClickListener(btnListener);
		cancelBT.setOnClickListener(btnListener);
	}
	
	private View.OnClickListener btnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Confirm hands over both texts exactly as typed and leaves the dialog open; closing
			// it is up to the listener.
			case R.id.dialog_button_ok:
				listener.onConfirm(cardET.getText().toString(), passwordET.getText().toString());
				break;
			case R.id.dialog_button_cancel:
				// Cancel dismisses the dialog before notifying the listener.
				dismiss();
				listener.onCancel();
				break;
			}

		}
	};
	
	public interface OnVocherDialogListener{
		
		public void onConfirm(String cardNum,String password);
		
		public void onCancel();
	}
}
