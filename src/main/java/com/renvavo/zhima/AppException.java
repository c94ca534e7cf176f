package com.renvavo.zhima;

import android.util.Log;

/**
 * A failure of a server call: the network part (http) or the reading of the reply (json).
 * The factories log the cause and return the exception, for callers that throw it.
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "AppException";

	public static final byte TYPE_NETWORK = 0x01;
	public static final byte TYPE_HTTP_CODE = 0x02;
	public static final byte TYPE_HTTP_ERROR = 0x03;
	public static final byte TYPE_JSON = 0x04;

	private final byte type;
	private final int code;

	private AppException(byte type, int code, Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
		this.type = type;
		this.code = code;
	}

	public byte getType() {
		return type;
	}

	public int getCode() {
		return code;
	}

	/** A reply with an HTTP status other than 2xx. */
	public static AppException http(int statusCode) {
		AppException e = new AppException(TYPE_HTTP_CODE, statusCode, new Exception("HTTP " + statusCode));
		Log.e(TAG, "http status " + statusCode);
		return e;
	}

	/** The server could not be reached or the connection failed. */
	public static AppException http(Exception cause) {
		Log.e(TAG, "http error", cause);
		if (cause instanceof java.net.UnknownHostException || cause instanceof java.net.ConnectException
				|| cause instanceof java.net.SocketTimeoutException) {
			return new AppException(TYPE_NETWORK, 0, cause);
		}
		return new AppException(TYPE_HTTP_ERROR, 0, cause);
	}

	/** The reply could not be parsed. */
	public static AppException json(Exception cause) {
		Log.e(TAG, "json error", cause);
		return new AppException(TYPE_JSON, 0, cause);
	}
}
