/*
 * Compound view that inflates a layout with plus and minus buttons around an editable number and
 * keeps that number within minNumber and maxNumber. The buttons and the tap handler on the field
 * are only wired when setNumber runs, directly or through setOnNumberChangeListener, so one of
 * those must be called before the picker reacts to taps. The watcher that clamps typed text to
 * maxNumber is installed only by the constructor that takes attributes, which is the one used for
 * XML inflation. Both the button handler and the text watchers report the resulting value to the
 * shared OnNumberChangeListener.
 */
package com.renvavo.zhima.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renvavo.zhima.R;

public class MyNumberPicker extends LinearLayout{

	private MyOnClickLinstener clickListener;
	
	private Button plusBT;
	
	private Button minusBT;
	
	private EditText numET;
	
	private OnNumberChangeListener listener;
	
	/**
	 * Lower bound used both to refill an emptied field and to stop the minus button; the upper
	 * bound below is only checked when it is reached.
	 */
	private int minNumber = 1;
	
	private int maxNumber = Integer.MAX_VALUE;

	public MyNumberPicker(Context context) {
		super(context);
		initView();
	}
	
	public MyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initListener();
    }
	
	public MyNumberPicker(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
        initView();
    }  
	
	
	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.widget_numberpicker, this);
		plusBT = (Button)findViewById(R.id.btn_plus);
		minusBT = (Button)findViewById(R.id.btn_minus);
		numET = (EditText)findViewById(R.id.et_num);
	}
	
	/**
	 * Clamps typed input: text whose integer value exceeds maxNumber, or text that Integer.valueOf
	 * rejects (for example more digits than an int can hold), is replaced by maxNumber. With max
	 * 50, typing "75" becomes "50".
	 */
	public void initListener(){
		numET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.length() > 0){
					try {
					if(Integer.valueOf(s.toString()) > MyNumberPicker.this.maxNumber)
					{
						numET.setText(String.valueOf(MyNumberPicker.this.maxNumber));
					}
					} catch (NumberFormatException e) {
						numET.setText(String.valueOf(MyNumberPicker.this.maxNumber));
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	/**
	 * Starts the picker at the current minNumber, so setNumberRegion should be called first if a
	 * different lower bound is wanted.
	 */
	public void setOnNumberChangeListener(
			OnNumberChangeListener listener) {
		setOnNumberChangeListener(this.minNumber, listener);
	}

	public void setOnNumberChangeListener(int num,
			OnNumberChangeListener listener) {
		this.listener = listener;
		setNumber(num);
	}
	
	/**
	 * Besides writing the value, binds the shared click handler to both buttons and the field and
	 * adds a watcher that reports each non-empty change to the listener.
	 */
	public void setNumber(int num){
		numET.setText(num+"");
		numET.setCursorVisible(false);
		clickListener = new MyOnClickLinstener();
		plusBT.setOnClickListener(clickListener);
		minusBT.setOnClickListener(clickListener);
		numET.setOnClickListener(clickListener);
		numET.addTextChangedListener(new TextWatcher() {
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
				// Empty text is refilled with minNumber. That setText re-runs this
				// watcher with non-empty text, which is what notifies the listener.
				if(s.length() == 0)
				{
					numET.setText(String.valueOf(MyNumberPicker.this.minNumber));
					numET.setSelection(numET.length());
				}
				if(listener != null && s.length() > 0)
					listener.onChangeListener(Integer.valueOf(numET.getText().toString()));
			}
		});
		
	}
	
	/**
	 * Parses the field text, so Integer.valueOf throws NumberFormatException if the text is not a
	 * plain integer at the moment of the call.
	 */
	public int getNumber(){
		return Integer.valueOf(numET.getText().toString());
	}
	
	private class MyOnClickLinstener implements OnClickListener{

		@Override
		public void onClick(View v) {
			
			// Tapping the field shows the cursor, then after 1000 ms moves the caret to the end of
			// the text.
			if(v.equals(numET)){
				numET.setCursorVisible(true);
				postDelayed(new Runnable() {
					@Override
					public void run() {
						numET.setSelection(numET.length());
					}
				}, 1000);

			}else{
				
				int num = Integer.valueOf(numET.getText().toString()) ;
				
				switch (v.getId()) {
				case R.id.btn_plus:
					// Plus stops at maxNumber: with max 5, a value of 4 becomes 5 and a value of 5
					// stays 5.
					num = (num < MyNumberPicker.this.maxNumber) ? (num+1) : num;  
					break;
				case R.id.btn_minus:
					// Minus never goes below 1 or below minNumber: with min 3, a value of 4
					// becomes 3 and 3 stays 3.
					num = (num > 1 && num > MyNumberPicker.this.minNumber) ? (num - 1) : num;  
					break;

				default:
					break;
				}
				
				// Setting the text also fires the registered watchers, so the listener may hear
				// about this value from them as well as from the direct call below.
				numET.setText(String.valueOf(num));
				numET.setCursorVisible(false);
				if(listener != null)
					listener.onChangeListener(num);
			}

		}
	}

	
	public interface OnNumberChangeListener{
		
		public void onChangeListener(int number);
	}
	
	/**
	 * An invalid range, where min exceeds max or min is zero or negative, falls back to
	 * 1..Integer.MAX_VALUE and disables the field. A valid range only stores the bounds: it
	 * neither re-enables the field nor adjusts the value already shown.
	 */
	public void setNumberRegion(int minNumber,int maxNumber){
		if(minNumber > maxNumber || minNumber <= 0){
			this.minNumber = 1;
			this.maxNumber = Integer.MAX_VALUE;
			numET.setEnabled(false);
			return;
		}
		this.minNumber = minNumber;
		this.maxNumber = maxNumber;
	}
	
}
