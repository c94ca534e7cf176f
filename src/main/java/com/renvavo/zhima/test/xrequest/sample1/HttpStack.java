/*
 * Runs an HttpRequest over HttpURLConnection and wraps the outcome as an Apache HttpResponse.
 * performRequest applies the timeout, then the request's headers, then the extra headers, then the
 * method. For POST and PUT it writes the body through writeBody. It then reads the status,
 * attaches a streaming entity from entityFrom when the reply may carry a body, and copies the
 * named headers. HttpResponseExt.parseBytes consumes that entity.
 */
package com.renvavo.zhima.test.xrequest.sample1;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Performs an HttpRequest over HttpURLConnection and returns the reply as an
 * org.apache.http.HttpResponse whose entity streams the body (read it, then it is closed).
 */
public class HttpStack {

	private static final HttpStack sInstance = new HttpStack();

	public static HttpStack getInstance() {
		return sInstance;
	}

	/**
	 * @param additionalHeaders extra headers (e.g. the cache validators), may be null
	 */
	public HttpResponse performRequest(HttpRequest<?> request, Map<String, String> additionalHeaders)
			throws IOException {
		URL url = new URL(request.getUri());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		int timeout = request.getTimeoutMs();
		// A timeout of 0 or less keeps the connection's defaults. A positive value bounds both
		// connecting and each read.
		if (timeout > 0) {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
		}
		conn.setUseCaches(false);
		conn.setDoInput(true);
		if (request.getHeaders() != null) {
			for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
				conn.addRequestProperty(h.getKey(), h.getValue());
			}
		}
		// These are added after the request's own headers with addRequestProperty, so a name
		// present in both is sent with two values rather than replaced.
		if (additionalHeaders != null) {
			for (Map.Entry<String, String> h : additionalHeaders.entrySet()) {
				conn.addRequestProperty(h.getKey(), h.getValue());
			}
		}
		switch (request.getMethod()) {
		case HttpRequest.Method.POST:
			conn.setRequestMethod("POST");
			writeBody(conn, request);
			break;
		case HttpRequest.Method.PUT:
			conn.setRequestMethod("PUT");
			writeBody(conn, request);
			break;
		case HttpRequest.Method.DELETE:
			conn.setRequestMethod("DELETE");
			break;
		case HttpRequest.Method.HEAD:
			conn.setRequestMethod("HEAD");
			break;
		case HttpRequest.Method.OPTIONS:
			conn.setRequestMethod("OPTIONS");
			break;
		case HttpRequest.Method.TRACE:
			conn.setRequestMethod("TRACE");
			break;
		// Any method code not listed, GET included, is sent as GET.
		default:
			conn.setRequestMethod("GET");
			break;
		}
		int code = conn.getResponseCode();
		// getResponseCode gives -1 when the reply is not valid HTTP.
		if (code == -1) {
			throw new IOException("Could not retrieve response code from HttpUrlConnection.");
		}
		ProtocolVersion pv = new ProtocolVersion("HTTP", 1, 1);
		BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(pv, code, conn.getResponseMessage()));
		// HEAD, 204, 304 and 1xx replies have no body under HTTP, so no entity is set. parseBytes
		// then stores an empty byte array for them.
		if (request.getMethod() != HttpRequest.Method.HEAD && code != 204 && code != 304
				&& !(code >= 100 && code < 200)) {
			response.setEntity(entityFrom(conn));
		}
		for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
			// HttpURLConnection lists the status line under a null key, and this check keeps it
			// out of the headers.
			if (h.getKey() != null && h.getValue() != null) {
				for (String v : h.getValue()) {
					response.addHeader(new BasicHeader(h.getKey(), v));
				}
			}
		}
		return response;
	}

	private static void writeBody(HttpURLConnection conn, HttpRequest<?> request) throws IOException {
		byte[] body = request.getBody();
		if (body != null) {
			conn.setDoOutput(true);
			conn.addRequestProperty("Content-Type", request.getBodyContentType());
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(body);
			out.close();
		}
	}

	private static HttpEntity entityFrom(HttpURLConnection conn) {
		BasicHttpEntity entity = new BasicHttpEntity();
		InputStream in;
		try {
			in = conn.getInputStream();
		} catch (IOException e) {
			in = conn.getErrorStream();
		}
		entity.setContent(in);
		entity.setContentLength(conn.getContentLength());
		entity.setContentEncoding(conn.getContentEncoding());
		entity.setContentType(conn.getContentType());
		return entity;
	}
}
