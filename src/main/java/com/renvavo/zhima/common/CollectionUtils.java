package com.renvavo.zhima.common;

import java.util.List;
import java.util.Map;

/**
 * 集合工具
 * 
 */
public class CollectionUtils {

	/**
	 * 判断对象是否非空   
	 * 
	 * @param obj
	 * @return
	 */
	public static boolean isNonempty(Object[] obj) {
		// Null and zero length both count as empty; the overloads differ only in the type they
		// accept.
		return obj != null && obj.length != 0;
	}
	
	/**
	 *    判断集合是否非空   
	 * 
	 * @param list
	 * @return
	 */
	public static boolean isNonempty(List<?> list) {
		return list != null && list.size() != 0;
	}

	/**
	 * 判断Map是否非空  
	 * 
	 * 
	 * @param map
	 * @return
	 */
	public static boolean isNonempty(Map<?,?> map) {
		return map != null && map.size() != 0;
	}
	
	
	
	
	
	

	


}
