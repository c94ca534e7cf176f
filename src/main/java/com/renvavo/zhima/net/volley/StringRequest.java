package com.renvavo.zhima.net.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A volley request whose reply is a String (UTF-8 unless the server names another charset).
 * method: 0 GET, 1 POST, 3 DELETE (volley's Request.Method codes). Parameters put with putParams
 * are sent as the form body of a POST. The listener gets the "what" given to
 * AppContext.addRequestQueue.
 */
public class StringRequest extends com.android.volley.Request<String> {

	private final RequestListener<String> mListener;
	private final Map<String, String> mParams = new LinkedHashMap<String, String>();
	private int mWhat;

	public StringRequest(int method, String url, RequestListener<String> listener) {
		this(method, url, listener, new ErrorRelay());
	}

	private StringRequest(int method, String url, RequestListener<String> listener, ErrorRelay relay) {
		super(method, url, relay);
		relay.request = this;
		mListener = listener;
	}

	/** Forwards volley's error to the request's listener with its what. */
	private static class ErrorRelay implements Response.ErrorListener {
		StringRequest request;

		@Override
		public void onErrorResponse(VolleyError error) {
			if (request != null && request.mListener != null) {
				request.mListener.deliverError(request.mWhat, error);
			}
		}
	}

	public void setWhat(int what) {
		mWhat = what;
	}

	public int getWhat() {
		return mWhat;
	}

	/** A form parameter; null values are sent as empty strings. */
	public void putParams(String key, Object value) {
		if (key != null) {
			mParams.put(key, value == null ? "" : String.valueOf(value));
		}
	}

	public void putParams(Map<String, String> params) {
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				putParams(e.getKey(), e.getValue());
			}
		}
	}

	public void putObjectParams(Map<String, Object> params) {
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				putParams(e.getKey(), e.getValue());
			}
		}
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mParams;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, charset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		// No cache entry: Volley's HttpHeaderParser needs the Apache client's DateUtils, which the
		// platform no longer has.
		return Response.success(parsed, null);
	}

	/** The charset named by the Content-Type header, UTF-8 when none is named. */
	private static String charset(Map<String, String> headers) {
		String type = headers == null ? null : headers.get("Content-Type");
		if (type != null) {
			for (String part : type.split(";")) {
				String[] pair = part.trim().split("=");
				if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
					return pair[1];
				}
			}
		}
		return "UTF-8";
	}

	@Override
	protected void deliverResponse(String response) {
		if (mListener != null) {
			mListener.deliverSuccess(mWhat, response);
		}
	}
}
