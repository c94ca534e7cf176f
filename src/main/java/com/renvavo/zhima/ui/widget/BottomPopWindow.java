/*
 * Shows a bottom-anchored popup with three buttons and reports which one was tapped to an
 * OnChooseListener, together with the Communication set by setPopWindowData. Every button tap
 * closes the popup afterwards. setPopWindowData needs a non-null Communication and should run
 * before showing, so the first button's label and the reported item match the current post.
 */
package com.renvavo.zhima.ui.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Communication;

public class BottomPopWindow implements View.OnClickListener {
	public interface OnChooseListener {
		public void onChoose(int choose, View view, Communication communication);  
	}

	private View contentView;
	private Button btn1, btn2, btn3;
	private PopupWindow popuWindow;
	private Activity activity;
	private View parent;
	private OnChooseListener listener;
	private boolean isMyCommu;
	private Communication communication;

	public BottomPopWindow(Activity activity, View parent, OnChooseListener listener, int layoutId, boolean isMyCommu) {
		contentView = LayoutInflater.from(activity).inflate(layoutId, null);

		popuWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// A background drawable is set so the outside-touchable setting takes effect and taps
		// outside dismiss the popup.
		popuWindow.setBackgroundDrawable(new BitmapDrawable());
		popuWindow.setOutsideTouchable(true);
		popuWindow.setFocusable(true);
		popuWindow.setAnimationStyle(R.style.dialog_animation); 
		
		this.parent = parent;
		this.listener = listener;
		this.activity = activity;
		this.isMyCommu = isMyCommu;
		initViews();
	}

	public void initViews() {
		btn1 = (Button) contentView.findViewById(R.id.bomenu_button1);
		btn2 = (Button) contentView.findViewById(R.id.bomenu_button2);
		btn3 = (Button) contentView.findViewById(R.id.bomenu_button3);
		
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		
		// When isMyCommu is true, the second button gets a delete label in place of the one from
		// the layout.
		if (isMyCommu) {
			btn2.setText("删除帖子");
		}
	}

	public void toggleWindow() {
		try {
			if (popuWindow.isShowing()) {
				if (activity != null) {
					popuWindow.dismiss();
					popuWindow.setFocusable(false);
				}

			} else {
				if (activity != null) {
					popuWindow.setFocusable(true);
					popuWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
					popuWindow.update();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setPopWindowData(Communication communication) {
		this.communication = communication;
		// The label depends on whether getIsCollected equals "yes"; any other value shows the
		// collect label.
		if (communication.getIsCollected().equals("yes")) {
			btn1.setText("取消收藏");
		} else {
			btn1.setText("收藏");
		}
	}

	/**
	 * Returns false when it closed a showing popup and true when nothing was showing, so a caller
	 * can tell whether the call consumed anything.
	 */
	public boolean closeWindow() {
		boolean result = false;
		if (popuWindow.isShowing()) {
			popuWindow.dismiss();
			popuWindow.setFocusable(false);
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// The three buttons report choices 0, 1 and 2; the third passes null instead of the
		// Communication.
		if (v.equals(btn1)) {
			if (listener != null) {
				listener.onChoose(0, v, communication);
			}
		} else if (v.equals(btn2)) {
			if (listener != null) {
				listener.onChoose(1, v, communication);
			}
		} else if (v.equals(btn3) ) {
			if (listener != null) {
				listener.onChoose(2, v, null);
			}
		}
		popuWindow.dismiss();
		popuWindow.setFocusable(false);
	}
}
