// Stand-in for the app's backend server (stubs/server): one parsed HTTP request (path, method, parameters from the
// query string and url-encoded, multipart or JSON bodies, and uploaded files).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

public class Req {

	/** One uploaded file of a multipart body. */
	public static class Part {
		public final String field;
		public final String fileName;
		public final String contentType;
		public final byte[] data;

		Part(String field, String fileName, String contentType, byte[] data) {
			this.field = field;
			this.fileName = fileName;
			this.contentType = contentType;
			this.data = data;
		}
	}

	public final String method;
	/** Decoded path with repeated slashes collapsed, e.g. /api/info/3.do */
	public final String path;
	/** Path below the root part (api/, open/, h5/ ...), e.g. info/3.do */
	public String sub = "";
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final List<Part> files = new ArrayList<Part>();
	public final Map<String, String> headers = new LinkedHashMap<String, String>();

	public Req(HttpExchange ex) throws IOException {
		method = ex.getRequestMethod().toUpperCase();
		java.net.URI uri = ex.getRequestURI();
		String raw = uri.getRawPath();
		if (uri.getScheme() == null && uri.getRawAuthority() != null) {
			// a request target starting with "//" parses as an authority: put it back into the path
			raw = "/" + uri.getRawAuthority() + (raw == null ? "" : raw);
		}
		String p = decode(raw == null ? "/" : raw);
		path = p.replaceAll("/{2,}", "/");
		for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
			if (!h.getValue().isEmpty()) {
				headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
			}
		}
		parseForm(ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		if (body.length > 0) {
			String type = headers.get("content-type");
			String lower = type == null ? "" : type.toLowerCase();
			if (lower.startsWith("multipart/")) {
				parseMultipart(body, boundary(type));
			} else if (lower.contains("json") || (body[0] == '{' && lower.isEmpty())) {
				parseJson(new String(body, StandardCharsets.UTF_8));
			} else {
				String text = new String(body, StandardCharsets.UTF_8).trim();
				if (text.startsWith("{")) {
					parseJson(text);
				} else {
					parseForm(text);
				}
			}
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static String decodeParam(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void parseForm(String q) {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String pair : q.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = decodeParam(eq < 0 ? pair : pair.substring(0, eq)).trim();
			String v = eq < 0 ? "" : decodeParam(pair.substring(eq + 1));
			if (!k.isEmpty()) {
				params.put(k, v);
			}
		}
	}

	private void parseJson(String text) {
		try {
			JSONObject o = JSON.parseObject(text);
			for (Map.Entry<String, Object> e : o.entrySet()) {
				Object v = e.getValue();
				params.put(e.getKey(), v == null ? "" : v instanceof String ? (String) v : JSON.toJSONString(v));
			}
		} catch (Exception e) {
			parseForm(text);
		}
	}

	private static String boundary(String type) {
		for (String piece : type.split(";")) {
			piece = piece.trim();
			if (piece.toLowerCase().startsWith("boundary=")) {
				String b = piece.substring(9);
				if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		return "";
	}

	private void parseMultipart(byte[] body, String boundary) {
		if (boundary.isEmpty()) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
				start += 2;
			} else if (start < body.length && body[start] == '\n') {
				start += 1;
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int end = next;
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			} else if (end >= 1 && body[end - 1] == '\n') {
				end -= 1;
			}
			readPart(body, start, end);
			pos = next;
		}
	}

	private void readPart(byte[] body, int start, int end) {
		byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int headEnd = indexOf(body, sep, start);
		int dataStart;
		if (headEnd < 0 || headEnd > end) {
			sep = "\n\n".getBytes(StandardCharsets.ISO_8859_1);
			headEnd = indexOf(body, sep, start);
			if (headEnd < 0 || headEnd > end) {
				return;
			}
		}
		dataStart = headEnd + sep.length;
		String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
		String name = null;
		String fileName = null;
		String type = null;
		for (String line : head.split("\r?\n")) {
			String l = line.toLowerCase();
			if (l.startsWith("content-disposition:")) {
				name = attr(line, "name");
				fileName = attr(line, "filename");
			} else if (l.startsWith("content-type:")) {
				type = line.substring(13).trim();
			}
		}
		byte[] data = new byte[Math.max(0, end - dataStart)];
		System.arraycopy(body, dataStart, data, 0, data.length);
		if (fileName != null) {
			files.add(new Part(name == null ? "file" : name, fileName, type, data));
		} else if (name != null) {
			params.put(name, new String(data, StandardCharsets.UTF_8));
		}
	}

	private static String attr(String line, String key) {
		String l = line;
		int i = 0;
		while ((i = l.indexOf(key + "=", i)) >= 0) {
			char before = i == 0 ? ' ' : l.charAt(i - 1);
			if (before == ' ' || before == ';') {
				int s = i + key.length() + 1;
				if (s < l.length() && l.charAt(s) == '"') {
					int e = l.indexOf('"', s + 1);
					return e < 0 ? l.substring(s + 1) : l.substring(s + 1, e);
				}
				int e = l.indexOf(';', s);
				return (e < 0 ? l.substring(s) : l.substring(s, e)).trim();
			}
			i += key.length();
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** A parameter as text; absent, blank or the literal "null" give "". */
	public String str(String key) {
		String v = params.get(key);
		if (v == null || "null".equals(v) || "undefined".equals(v)) {
			return "";
		}
		return v.trim();
	}

	/** The first non-empty of several parameter names. */
	public String any(String... keys) {
		for (String k : keys) {
			String v = str(k);
			if (!v.isEmpty()) {
				return v;
			}
		}
		return "";
	}

	public int intv(String key, int def) {
		String v = str(key);
		try {
			return v.isEmpty() ? def : (int) Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public long longv(String key, long def) {
		String v = str(key);
		try {
			return v.isEmpty() ? def : (long) Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public double dbl(String key, double def) {
		String v = str(key);
		try {
			return v.isEmpty() ? def : Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public boolean has(String key) {
		return !str(key).isEmpty();
	}

	public int pageIndex() {
		return Math.max(1, intv("pageIndex", 1));
	}

	public int pageSize() {
		int s = intv("pageSize", 20);
		return s <= 0 ? 20 : s;
	}
}
