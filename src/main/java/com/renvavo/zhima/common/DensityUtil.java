/*
 * Converts between dp and pixels using the screen density, rounding to the nearest integer.
 */
package com.renvavo.zhima.common;

import android.content.Context;

public class DensityUtil {

	/** 
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	 */  
	public static int dipToPx(Context context, float dpValue) {  
		final float densityValue = context.getResources().getDisplayMetrics().density;  
		// Adding 0.5 before truncation rounds: 10dp at density 2.75 gives 27.5 + 0.5 = 28px.
		return (int) (dpValue * densityValue + 0.5f);  
	}  

	/** 
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
	 */  
	public static int pxToDip(Context context, float pxValue) {  
		final float densityValue = context.getResources().getDisplayMetrics().density;  
		// 28px at density 2.75 gives 10.18 + 0.5, truncated to 10dp.
		return (int) (pxValue / densityValue + 0.5f);  
	}  

}
