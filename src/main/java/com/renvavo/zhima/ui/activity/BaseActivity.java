package com.renvavo.zhima.ui.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.renvavo.zhima.AppContext;
import com.walnutlabs.android.ProgressHUD2;

/**
 * Base of most screens: the action bar, the app field, registration with
 * ActivitysManagement and analytics come from BaseFragmentActivity; this adds the progress
 * HUD, toasts and leaving the app.
 */
public class BaseActivity extends BaseFragmentActivity {

	/** This screen, for code that needs an Activity from inner classes. */
	protected Activity activity = this;
	/** Views of a custom action bar layout, looked up by the subclasses that use one. */
	protected View actionbarLayout;
	protected View bottomLineView;

	private ProgressHUD2 mProgressHUD;

	/** Shows the progress HUD with the message (none when empty). */
	public void showProgressHUD(String message, boolean cancelable) {
		if (isFinishing()) {
			return;
		}
		if (mProgressHUD != null && mProgressHUD.isShowing()) {
			mProgressHUD.setMessage(message);
			mProgressHUD.setCancelable(cancelable);
			return;
		}
		mProgressHUD = ProgressHUD2.show(this, message, true, cancelable, null);
	}

	public void hideProgressHUD() {
		if (mProgressHUD != null) {
			if (mProgressHUD.isShowing()) {
				mProgressHUD.dismiss();
			}
			mProgressHUD = null;
		}
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/** Leaves the app: every screen is closed. */
	public void exitApp() {
		AppContext.exit();
	}

	@Override
	protected void onDestroy() {
		hideProgressHUD();
		super.onDestroy();
	}
}
