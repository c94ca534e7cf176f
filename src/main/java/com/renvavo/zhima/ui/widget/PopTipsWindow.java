/*
 * Full-screen popup built from a layout resource, shown centred over a parent view. Tapping the
 * image with id popup_guide stores "read" in the public shared preferences under a key chosen by
 * the type given at construction, then closes the popup. toggleWindow switches between showing and
 * hiding, and closeWindow hides it and returns true only when nothing was showing.
 */
package com.renvavo.zhima.ui.widget;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;

public class PopTipsWindow implements View.OnClickListener{

	private View parent;
	private PopupWindow popuWindow;
	private Activity activity;
	private View contentView;
	private ImageView imageView;
	private int type;
	/**
	 * The inflated resource must contain an ImageView with id popup_guide, otherwise initListener
	 * throws NullPointerException here.
	 */
	public PopTipsWindow(Activity activity, View parent, int resource,int type){
		contentView = LayoutInflater.from(activity).inflate(resource, null);
		//内容，宽度，高度
		popuWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		popuWindow.setOutsideTouchable(true);
		popuWindow.setFocusable(true);
		this.parent = parent;
		this.activity = activity;
		this.type = type;
		initViews();
		initListener();
	}
	
	private void initViews(){
		imageView = (ImageView)contentView.findViewById(R.id.popup_guide);
	}
	
        private void initListener(){
                imageView.setOnClickListener(this);
        }
	/**
	 * Does nothing when no activity was passed in; exceptions raised while showing or dismissing,
	 * such as from a parent not yet attached to a window, are printed rather than thrown.
	 */
	public void toggleWindow(){
		try {
			if(this.popuWindow.isShowing()){
				if(this.activity != null){
					this.popuWindow.dismiss();
					this.popuWindow.setFocusable(false);
				}
			}else{
				if(this.activity != null){
					this.popuWindow.setFocusable(true);
					this.popuWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
					this.popuWindow.update();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false when it had to close a visible popup and true when nothing was showing, so a
	 * caller can tell whether this call consumed the close.
	 */
	public boolean closeWindow(){
		boolean isFinish = false;
		if(popuWindow.isShowing()){
			this.popuWindow.dismiss();
			this.popuWindow.setFocusable(false);
		}else{
			isFinish = true;
		}
		return isFinish;
	}

        @Override
        public void onClick(View v) {
                switch (v.getId()) {
                case R.id.popup_guide:
                        SharedPreferences appsharedPreferences = AppContext.getInstance().getPublicPreference();
                        // Types 0 to 6 each select one preference key; any other type closes the
                        // popup without saving anything.
                        switch (type) {
                        case 0:
                                // commit writes the preference synchronously before the popup is
                                // closed.
                                appsharedPreferences.edit().putString("GUIDE_VIEW_PHOTO", "read").commit();
                                break;
                        case 1:
                                appsharedPreferences.edit().putString("GUIDE_VIEW_COMMU", "read").commit();
                                break;
                        case 2:
                                appsharedPreferences.edit().putString("GUIDE_VIEW_CLICK_PHOTO", "read").commit();
                                break;
                        case 3:
                                appsharedPreferences.edit().putString("GUIDE_VIEW_PHOTO_CORP", "read").commit();
                                break;
                        case 4:
                                appsharedPreferences.edit().putString("GUIDE_VIEW_PUBLISH", "read").commit();
                                break;
                        case 5:
                            appsharedPreferences.edit().putString("APP_GUIDE_VIEW_DRAGITEM", "read").commit();
                            break;
                        case 6:
                            appsharedPreferences.edit().putString("APP_GUIDE_VIEW_PHOTO_DESC", "read").commit();
                            break;

                        default:
                                break;
                        }
                        popuWindow.dismiss();
                        popuWindow.setFocusable(false);
                        break;

                default:
                        break;
                }
                
        }
	
}
