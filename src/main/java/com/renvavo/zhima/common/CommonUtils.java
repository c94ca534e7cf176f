/*
 * Static helpers over an Android Context: package and version lookup, device and meta-data
 * strings, SharedPreferences reads and writes, and storing Serializable objects in app-private
 * files. saveObject, readObject and removeObject share files by name. readObject first checks the
 * file through isExistDataCache and deletes a file whose stored class no longer matches. The rest
 * are standalone dialog, process-state and GPS-distance helpers.
 */
package com.renvavo.zhima.common;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class CommonUtils {

	/**
	 * 获取应用版本号 活动不存在返回-1
	 * 
	 * @return 当前应用的版本号
	 */
	public static int getAppVersionCode(Context context) {
		// Stays -1 if the package lookup throws, since the catch swallows every exception.
		int result = -1;
		
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

			result = pi.versionCode;

		} catch (Exception e) {

		}
		
		return result;
	}

	/**
	 * 获取应用版本名称
	 * 
	 * @return versionName 当前应用的版本名称 activity 不存在返回""
	 */
	public static String getAppVersionName(Context context) {
		String result = "";

		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

			result =  pi.versionName;

		} catch (Exception e) {

		}
		
		return result;
	}

	
	/**
	 * 获取应用程序包信息PackageInfo
	 * 
	 * @return packageInfo
	 */
	public static PackageInfo getPackageInfo(Context context) {

		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}

		// The result is never null; after a failed lookup an empty PackageInfo with default fields
		// is returned.
		if (packageInfo == null)
			packageInfo = new PackageInfo();

		return packageInfo;

	}

	/**
	 * 获取设备信息
	 */
	public static String getDeviceInfo() {
		// Produces "manufacturer/model/release", e.g. three parts joined by two slashes.
		String phoneInfo = Build.MANUFACTURER + "/";// 手机制造商
		phoneInfo += Build.MODEL + "/";// 手机型号
		phoneInfo += Build.VERSION.RELEASE;// 系统版本号
		return phoneInfo;
	}


	/**
	 * 获取友盟中AndroidManifest中当前渠道值
	 * 
	 * @return String 返回当前渠道名称
	 */
	public static String getAppChannelNameDefinedInUmeng(Context context) {
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appInfo.metaData.getString("UMENG_CHANNEL");
	}

	/**
	 * 读取配置文件
	 * 
	 * @param context
	 * @param configname
	 *            文件名
	 * @param mode
	 *            模式
	 * @param key
	 *            key
	 */
	public static String readConf(Context context, String configname,
			int mode, String key) {
		// A missing key reads as "" rather than null.
		SharedPreferences configsp = context.getSharedPreferences(configname,
				mode);
		
		//默认""
		String ret = configsp.getString(key, "");
		
		return ret;
	}

	/**
	 * 写入配置文件
	 * 
	 * @param context
	 * @param configname
	 *            文件名
	 * @param mode
	 *            模式
	 * @param key
	 *            key
	 * @param val
	 *            value
	 */
	public static boolean writeConf(Context context, String configname,
			int mode, String key, String val) {
		SharedPreferences configsp = context.getSharedPreferences(configname,
				mode);
		SharedPreferences.Editor e = configsp.edit();
		e.putString(key, val);
		// commit writes synchronously and reports whether the value was stored.
		boolean flag= e.commit();
		return flag;
	}
	
	
	/**
	 * Writes all pairs through one editor and one commit, so they are stored together; null pairs
	 * are skipped. A null or empty list returns false without opening the preferences.
	 */
	public static boolean writeConf(Context context, String configname,
			int mode, List<Pair<String, String>> key_val_s ) {
		boolean flag=false;
		if (key_val_s != null && key_val_s.size() > 0) {

			SharedPreferences configsp = context.getSharedPreferences(
					configname, mode);
			SharedPreferences.Editor e = configsp.edit();

			for (int i = 0; i < key_val_s.size(); i++) {
				Pair<String, String> pt = key_val_s.get(i);
				if(pt!=null){
					e.putString(pt.first, pt.second);
				}
			}

			flag = e.commit();
		}
		
		return flag;
	}

	/**
	 * 保存对象到文件
	 * 
	 * @param ser
	 * @param file
	 * @return
	 */
	public static boolean saveObject(Context context, String file,
			Serializable ser) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		boolean flag = false;
		try {
			// MODE_PRIVATE replaces any earlier content of the file.
			fos = context.openFileOutput(file, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Either stream may still be null if opening failed; each close sits in its own try so
			// one failure does not skip the other.
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return flag;
	}

	/**
	 * 读取对象
	 * 
	 * @param file
	 * @return
	 */
	public static Serializable readObject(Context context, String file) {
		Serializable obj = null;
		// A missing file returns null at once without opening a stream.
		if (!isExistDataCache(context, file))
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = context.openFileInput(file);
			ois = new ObjectInputStream(fis);
			obj = (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// An InvalidClassException means the stored class no longer matches the current one,
			// so the file is deleted; the next call then finds no file and returns null early.
			if (e instanceof InvalidClassException) {
				File data = context.getFileStreamPath(file);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return obj;
	}


	/**
	 * Truncates the file and leaves only an object-stream header, so later readObject calls find
	 * no object and return null.
	 */
	public static void removeObject(Context context, String file) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = context.openFileOutput(file, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.reset();
		} catch (Exception e) {
		} finally {
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}
	
	
	private static boolean isExistDataCache(Context context, String cachefile) {
		boolean exist = false;
		File data = context.getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}

	/**
	 * method to read meta data
	 */
	public static String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String apiKey = null;
		// Returns null for null arguments, an unknown package, missing meta-data or a missing key.
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				apiKey = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return apiKey;
	}

	/**
	 * 
	 * @param listener
	 * @param title
	 * @param msg
	 * @param ctx
	 * @return
	 */
	public static Dialog showDialogOK(DialogInterface.OnClickListener listener, String title,
			String msg, Context ctx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setMessage(msg);
		// Single confirm button; the listener receives DialogInterface.BUTTON_POSITIVE.
		builder.setPositiveButton("确定", listener);
		Dialog d = builder.create();
		d.show();
		return d;
	}

	public static Dialog showDialogOKCancel(DialogInterface.OnClickListener listener,
			String title, String msg, Context ctx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", listener);
		// Both buttons share one listener, which tells them apart by the which argument
		// (BUTTON_POSITIVE or BUTTON_NEGATIVE).
		builder.setNegativeButton("取消", listener);
		Dialog d = builder.create();
		d.show();
		return d;
	}

	/**
	 * 当前的应用程序是否在运行状态中... 当程序在运行状态中
	 * 
	 * @param context
	 * @param packagename
	 * @return true 程序在前台运行, false 程序不在前台运行
	 */
	public static boolean isAppTop(Context context, String packagename) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks only for the single most recent task and compares its top activity's package.
		List<ActivityManager.RunningTaskInfo> list = activityManager
				.getRunningTasks(1);
		if (list.size() <= 0) {
			return false;
		}
		ActivityManager.RunningTaskInfo info = list.get(0);

		// 应用程序位于堆栈的顶层
		String topname = info.topActivity.getPackageName();
		if (packagename.equals(topname)) {
			return true;
		} else {
			return false;
		}
	}
	
	/** 
	 * 判断某个服务是否正在运行的方法 
	 *  
	 * @param mContext 
	 * @param className 是包名+服务的类名
	 * @return true代表正在运行，false代表服务没有正在运行 
	 */  
	public static boolean isServiceRunning(Context mContext, String className) {  
		boolean isRunning = false;  
		
		ActivityManager activityManager = (ActivityManager) mContext  
				.getSystemService(Context.ACTIVITY_SERVICE);  
		// Integer.MAX_VALUE requests every running service; matching is on the full class name,
		// not the package.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager  
				.getRunningServices(Integer.MAX_VALUE);  
		if (!(serviceList.size() > 0)) {  
			return false;  
		}  
		for (int i = 0; i < serviceList.size(); i++) {  
			ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);  
			ComponentName serviceName = serviceInfo.service;  
			if (serviceName.getClassName().equals(className)) {  
				isRunning = true;  
				break;  
			}  
		}  
		  
		return isRunning;  
	}  

	
	
	//通过经纬度获取距离(单位：米)  
    public static double getDistanceBetweenGpsPoints(double latitude1, double langitude1, double latitude2, double langitude2) {  
        
        float distance= 0;
        float [] results = new float[1];
		// distanceBetween writes the distance in meters into results[0]; the float is widened to
		// double on return.
		Location.distanceBetween(latitude1, langitude1, latitude2, langitude2,
				results);
		distance = results[0];
        
        return distance;  
          
    }  
}
