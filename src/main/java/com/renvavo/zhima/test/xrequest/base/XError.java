/*
 * Error delivered to listeners: a numeric code plus a payload of any type.
 */
package com.renvavo.zhima.test.xrequest.base;

/**
 * 请求出错，包含代码及错误信息。
 *
 */
public class XError<T>{

	
	/**
	 * 错误代码。
	 */
	public int mErrorCode = -1;
	
	/**
	 * 错误对象，可以是错误信息，也可以是JSON对象。
	 */
	public T mErrorObj;
	
	
	public XError(int errorCode, T errorObj){
		mErrorCode = errorCode;
		mErrorObj = errorObj;
	}
}
