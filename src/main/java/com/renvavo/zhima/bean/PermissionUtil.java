/*
 * Checks and requests runtime permissions. haveAllPermissionsGranted treats a null context as not
 * granted. A null array and empty entries count as granted. Both grantPermission overloads reuse
 * that check and ask the system only when something is missing. They return the result from before
 * the request, so true means no request was made.
 */
package com.renvavo.zhima.bean;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

public class PermissionUtil {
	public static boolean haveAllPermissionsGranted(Context context, String[] permissions) {
		boolean hasGranted = true;
		if (context == null) {
			hasGranted = false;
		} else {
			if (permissions != null) {
				// Stops at the first denied permission. For example, {CAMERA, "", LOCATION} with
				// LOCATION denied skips the empty entry and returns false.
				for (int i = 0; i < permissions.length; i++) {
					if (!TextUtils.isEmpty(permissions[i])) {
						int result = ContextCompat.checkSelfPermission(context, permissions[i]);
						if (result != PackageManager.PERMISSION_GRANTED) {
							hasGranted = false;
							break;
						}
					}
				}
			}
		}
		return hasGranted;
	}

	public static boolean grantPermission(Activity activity, String[] permissions, int requestCode) {
		boolean hasGranted = haveAllPermissionsGranted(activity, permissions);
		if (activity != null && !hasGranted) {
			// The user's answer arrives later through the activity's permission-result callback
			// with this requestCode. The false returned here does not reflect that answer.
			ActivityCompat.requestPermissions(activity, permissions, requestCode);
		}
		return hasGranted;
	}
	
	/**
	 * Checks against the given context but requests through the fragment. With a null fragment,
	 * the method only reports the status.
	 */
	public static boolean grantPermission(Context context,Fragment fragment, String[] permissions, int requestCode) {
		boolean hasGranted = haveAllPermissionsGranted(context, permissions);
		if (fragment != null && !hasGranted) {
			fragment.requestPermissions(permissions,requestCode);
		}
		return hasGranted;
	}
}
