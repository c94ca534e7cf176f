/*
 * Plain holder that carries only a byte array as a delivered result.
 */
package com.renvavo.zhima.test.xrequest.base;

/**
 * 
 * 只带byte[]的Delivery obj。
 *
 */
public class BytesDeliveryObj {

	public byte[] data;
}
