/*
 * Keeps a list of live activities keyed by class name, at most one per class, so they can be
 * looked up, finished singly or in bulk. add refuses a second activity of a class already held.
 * The finish methods call Activity.finish and then drop the entries. getTopActivity maps the
 * system's top task back to a registered instance.
 */
package com.renvavo.zhima.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MyActivityManager {

	private List<Activity> mAllActivities;

	public MyActivityManager() {
		mAllActivities = new ArrayList<Activity>();
	}
	
	public int getActiviySize(){
		return mAllActivities == null ? 0 : mAllActivities.size();
	}

	/**
	 * 该方法是 获取唯一信息
	 * 
	 * @return
	 */
	public static String getActivityKey(Activity activity) {
		return activity == null ? null : activity.getClass().getName();
	}

	/**
	 * 添加activity
	 * 
	 * @param activity
	 */
	public void add(Activity activity) {
		// Keeps the first instance of each class; a later instance of the same class is not
		// stored.
		if (activity != null && !exist(activity))
			mAllActivities.add(activity);

	}

	/**
	 * 判断当前activity类型是否在已经存在了
	 * 
	 * @param activity
	 * @return
	 */
	public boolean exist(Activity activity) {
		// Compares class names, not identities, so two instances of one class count as the same.
		for (int i = 0; activity != null && i < mAllActivities.size(); i++) {
			String tmp = MyActivityManager.getActivityKey(mAllActivities.get(i));
			if (tmp != null) {
				String tmp1 = MyActivityManager.getActivityKey(activity);
				if (tmp.equals(tmp1)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获取activity
	 * 
	 * @param key
	 * @return
	 */
	public Activity get(String key) {
		Activity activity = null;
		for (int i = 0; i < mAllActivities.size(); i++) {
			activity = mAllActivities.get(i);
			String tmp = getActivityKey(activity);
			if (tmp.equals(key)) {
				return activity;
			}
		}
		return null;
	}
	
	public void remove(String key) {
		Activity a = null;
		int i;
		for (i = 0; i < mAllActivities.size(); i++) {
			a = mAllActivities.get(i);
			if (a != null) {
				String tmp = getActivityKey(a);
				if (tmp.equals(key)) {
					break;
				}
			}
			// Reset on every non-matching pass, so a is non-null after the loop only when break
			// was hit, and i is then the matching index.
			a = null;
		}

		if (a != null) {
			mAllActivities.remove(i);
		}

	}
	
	/**
	 * 移除全部activity
	 */
	public void removeAll() {
		mAllActivities.clear();
	}

	/**
	 * 关闭某一个activity 并移除其对象
	 * 
	 * @param key
	 */
	public void finish(String key) {
		Activity a = get(key);
		if (a != null) {
			a.finish();
			remove(key);
		}
	}
	
	/**
	 * 关闭activity, 并remove掉
	 */	
	public void finishAll(){
		for (int i = 0; i < mAllActivities.size(); i++) {
			Activity a = mAllActivities.get(i);

			if (a != null) {
				a.finish();				
			}
		}
		removeAll();
	}
	
	/**
	 * Finishes every held activity except the one of exceptionKey's class, which stays as the only
	 * entry and is returned, or null when none matched.
	 */
	public Activity finishAllExcept(String exceptionKey){
		
		
		Activity exceptionObj = null;	
		for (int i = 0; i < mAllActivities.size(); i++) {
			Activity a = mAllActivities.get(i);

			if (a != null) {
				String tmp = getActivityKey(a);
				if (tmp.equals(exceptionKey)) {
					exceptionObj = a;
				} else {
					a.finish();
				}
			}
		}
		mAllActivities.clear();
		
		if (exceptionObj != null) {
			mAllActivities.add(exceptionObj);
		}
		return exceptionObj;
	}
	
	
	public Activity getTopActivity(Context context){
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Takes the class name of the top activity of the most recent task; an activity that was
		// never added gives null from get.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String classname = cn.getClassName();
		
		return get(classname);
	}
	
	

}
