/*
 * Wraps a focusable dropdown PopupWindow inflated from a caller-supplied layout with two tappable
 * entries, complete_tv and delete_tv. Tapping either one reports an action code to the registered
 * listener, if there is one, and closes the window. toggle, show and dismiss manage visibility and
 * focus.
 */
package com.renvavo.zhima.ui.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvavo.zhima.R;

public class MenuPopupWindow implements View.OnClickListener {

	private PopupWindow popupWindow;
	private View popupWindowLayout;
	private TextView completeTV;
	private TextView deleteTV;
	private int layoutId;
	private MenuOnClickListener listener;
	private Activity activity;

	public Activity getActivity() {
		return activity;
	}

	public MenuPopupWindow(Activity activity,int layoutId) {
		this.activity = activity;
		this.layoutId = layoutId;
		setPopupData();
	}

	private void setPopupData() {
		// The layout passed to the constructor must contain both complete_tv and delete_tv, or the
		// listener registration below fails on null.
		popupWindowLayout = View.inflate(activity, layoutId, null);
		popupWindow = new PopupWindow(popupWindowLayout, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// A background drawable, even one without a bitmap, lets outside touches close the window.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),(Bitmap)null));
		completeTV = (TextView)popupWindowLayout.findViewById(R.id.complete_tv);
		deleteTV = (TextView)popupWindowLayout.findViewById(R.id.delete_tv);
		completeTV.setOnClickListener(this);
		deleteTV.setOnClickListener(this);
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	@Override
	public void onClick(View v) {
		// Action code 1 means complete and 2 means delete; the window closes after either tap,
		// even when no listener is set.
		switch(v.getId()){
		case R.id.complete_tv:
			if(listener != null){listener.OnMenuClick(1);}
			break;
		case R.id.delete_tv:
			if(listener != null){listener.OnMenuClick(2);}
			break;
		}
		popupWindow.dismiss();
		popupWindow.setFocusable(false);
	}

	public void setOnMenuClickListener(MenuOnClickListener listener){
		this.listener = listener;
	}
	
	public void toggle(View view) {
		if (this.popupWindow.isShowing())
			dismiss();
		else
			show(view);
	}

	public void show(View view) {
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(view);
	}

	public void dismiss() {
		popupWindow.dismiss();
		popupWindow.setFocusable(false);
	}

	public interface MenuOnClickListener {
		void OnMenuClick(int actionCode);
	}


}
