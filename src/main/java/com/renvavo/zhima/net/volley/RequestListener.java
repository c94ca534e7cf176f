package com.renvavo.zhima.net.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Result of a queued request, told apart by the "what" given to AppContext.addRequestQueue.
 * Both callbacks run on the main thread.
 */
public abstract class RequestListener<T> {

	/** The server could not be reached (no connection, timeout, connection error). */
	public static final int ERROR_NETWORK = -3;
	/** The server answered with an error status; the message holds the HTTP status. */
	public static final int ERROR_SERVER = -2;
	/** The reply could not be read, or another failure. */
	public static final int ERROR_UNKNOWN = -1;

	protected abstract void onSuccess(int what, T response);

	protected abstract void onError(int what, int code, String message);

	void deliverSuccess(int what, T response) {
		onSuccess(what, response);
	}

	void deliverError(int what, VolleyError error) {
		int code;
		if (error instanceof NoConnectionError || error instanceof TimeoutError) {
			code = ERROR_NETWORK;
		} else if (error instanceof ServerError || error instanceof ParseError) {
			code = ERROR_SERVER;
		} else if (error != null && error.networkResponse == null) {
			code = ERROR_NETWORK;
		} else {
			code = ERROR_UNKNOWN;
		}
		String message = error == null ? "" : error.getMessage();
		NetworkResponse nr = error == null ? null : error.networkResponse;
		if (nr != null) {
			message = "HTTP " + nr.statusCode;
		}
		onError(what, code, message == null ? "" : message);
	}
}
