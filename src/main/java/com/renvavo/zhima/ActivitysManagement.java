package com.renvavo.zhima;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.Stack;

/**
 * The stack of live activities: base activities add themselves in onCreate and leave in
 * onDestroy (finishActivity).
 */
public class ActivitysManagement {

	private static ActivitysManagement management;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private ActivitysManagement() {
	}

	public static synchronized ActivitysManagement getManagement() {
		if (management == null) {
			management = new ActivitysManagement();
		}
		return management;
	}

	public synchronized void addActivity(Activity activity) {
		if (activity != null && !activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/** Removes the activity from the stack and finishes it if it is not finishing already. */
	public synchronized void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public synchronized void finishAllActivity() {
		while (!activityStack.isEmpty()) {
			Activity a = activityStack.pop();
			if (a != null && !a.isFinishing()) {
				a.finish();
			}
		}
	}

	public synchronized int getActivityCount() {
		return activityStack.size();
	}

	/** The screen's display metrics, as seen from the activity. */
	public DisplayMetrics displayMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/** The activity's content view (the window area below the action bar). */
	public View getWindowView(Activity activity) {
		return activity.getWindow().getDecorView().findViewById(android.R.id.content);
	}
}
