/*
 * Delivers a request's result or error to its listener, on whatever thread an implementation
 * chooses.
 */
package com.renvavo.zhima.test.xrequest.base;

public interface XResponder {
	
	/**
     * 分发结果。使用XResponseObj是因为结果既可能是json对象，也可能是bytes[]或者文件。
     */
	public void postResponse(XRequest request, XRequest.XResponseObj obj, XRequest.XRequestListener listener);

	public void postError(XRequest request, XError err, XRequest.XRequestListener listener);
}
