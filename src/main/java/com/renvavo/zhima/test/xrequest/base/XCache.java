package com.renvavo.zhima.test.xrequest.base;

/**
 * Minimal key-value cache; recache reads back what cache stored.
 */
public interface  XCache<T> {

	/**
	 * 缓存对象
	 * @param key
	 * @param object
	 */
	public void cache(String key, T object);
	
	/**
	 * 
	 * @param key
	 * @return 没有时返回null
	 */
	public T recache(String key);
}
