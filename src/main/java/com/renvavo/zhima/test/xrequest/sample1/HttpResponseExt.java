package com.renvavo.zhima.test.xrequest.sample1;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * A whole HTTP reply kept in memory (status, body, the headers that matter for caching) with
 * its freshness: refreshNeeded once its max-age has passed, isExpired once it must not be used
 * at all (max-age plus stale-while-revalidate).
 */
public class HttpResponseExt implements Serializable {

	private static final long serialVersionUID = 1L;

	public int statusCode;
	public byte[] data;
	public String etag;
	public long serverDate;
	public long lastModified;
	/** Time after which the entry must not be used. */
	public long ttl;
	/** Time after which the entry should be refreshed. */
	public long softTtl;

	/** Reads the whole reply; null when there is none or the body cannot be read. */
	public static HttpResponseExt parseBytes(HttpRequest<?> request, HttpResponse hr) {
		if (hr == null || hr.getStatusLine() == null) {
			return null;
		}
		HttpResponseExt r = new HttpResponseExt();
		r.statusCode = hr.getStatusLine().getStatusCode();
		HttpEntity entity = hr.getEntity();
		if (entity != null) {
			InputStream in = null;
			try {
				in = entity.getContent();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				if (in != null) {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				}
				r.data = out.toByteArray();
			} catch (IOException e) {
				return null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		} else {
			r.data = new byte[0];
		}
		long now = System.currentTimeMillis();
		r.serverDate = parseDate(value(hr, "Date"));
		r.lastModified = parseDate(value(hr, "Last-Modified"));
		r.etag = value(hr, "ETag");
		long maxAge = -1;
		long staleWhileRevalidate = 0;
		boolean noCache = false;
		String cc = value(hr, "Cache-Control");
		if (cc != null) {
			for (String token : cc.split(",")) {
				token = token.trim();
				if (token.equals("no-cache") || token.equals("no-store")) {
					noCache = true;
				} else if (token.startsWith("max-age=")) {
					maxAge = parseLong(token.substring(8));
				} else if (token.startsWith("stale-while-revalidate=")) {
					staleWhileRevalidate = parseLong(token.substring(23));
				}
			}
		}
		if (noCache) {
			r.softTtl = 0;
			r.ttl = 0;
		} else if (maxAge >= 0) {
			r.softTtl = now + maxAge * 1000;
			r.ttl = r.softTtl + staleWhileRevalidate * 1000;
		} else {
			long expires = parseDate(value(hr, "Expires"));
			if (r.serverDate > 0 && expires >= r.serverDate) {
				r.softTtl = now + (expires - r.serverDate);
			} else {
				r.softTtl = 0;
			}
			r.ttl = r.softTtl;
		}
		return r;
	}

	private static String value(HttpResponse hr, String name) {
		Header h = hr.getFirstHeader(name);
		return h == null ? null : h.getValue();
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long parseDate(String s) {
		if (s == null) {
			return 0;
		}
		try {
			SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date d = f.parse(s);
			return d.getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	public boolean isExpired() {
		return ttl < System.currentTimeMillis();
	}

	public boolean refreshNeeded() {
		return softTtl < System.currentTimeMillis();
	}

	/** The validators to send with a new request for the same resource. */
	public Map<String, String> getCacheHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		if (etag != null) {
			headers.put("If-None-Match", etag);
		}
		if (lastModified > 0) {
			SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			headers.put("If-Modified-Since", f.format(new Date(lastModified)));
		}
		return headers;
	}
}
