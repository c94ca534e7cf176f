package com.renvavo.zhima.common;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Bean helpers.
 */
public class BeanUtils {

	/**
	 * The bean's readable properties (public getX()/isX() getters) as a map of property name to
	 * value; properties whose value is null are left out.
	 */
	public static Map<String, Object> transBean2Map(Object bean) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (bean == null) {
			return map;
		}
		for (Method m : bean.getClass().getMethods()) {
			String name = m.getName();
			int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
			if (prefix == 0 || name.length() == prefix || m.getParameterTypes().length != 0
					|| Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) {
				continue;
			}
			try {
				Object value = m.invoke(bean);
				if (value != null) {
					map.put(Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1), value);
				}
			} catch (Exception e) {
				// a getter that fails is left out
			}
		}
		return map;
	}
}
