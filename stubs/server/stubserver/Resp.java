// Stand-in for the app's backend server (stubs/server): one reply. Always sent with HTTP 200; JSON replies as
// application/json; charset=utf-8, files with the content type of their kind.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class Resp {
	public final String contentType;
	public final byte[] body;
	public final Map<String, String> headers = new LinkedHashMap<String, String>();

	public Resp(String contentType, byte[] body) {
		this.contentType = contentType;
		this.body = body;
	}

	public static Resp json(Object o) {
		String text = o instanceof String ? (String) o
				: JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect);
		return new Resp("application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	public static Resp html(String html) {
		return new Resp("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	public static Resp text(String text, String type) {
		return new Resp(type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	public Resp header(String k, String v) {
		headers.put(k, v);
		return this;
	}

	/** Content type from a file name's extension. */
	public static String typeOf(String name) {
		String n = name.toLowerCase();
		int q = n.indexOf('?');
		if (q >= 0) {
			n = n.substring(0, q);
		}
		String ext = n.lastIndexOf('.') < 0 ? "" : n.substring(n.lastIndexOf('.') + 1);
		switch (ext) {
		case "png": return "image/png";
		case "jpg": case "jpeg": return "image/jpeg";
		case "gif": return "image/gif";
		case "webp": return "image/webp";
		case "bmp": return "image/bmp";
		case "pdf": return "application/pdf";
		case "apk": return "application/vnd.android.package-archive";
		case "zip": return "application/zip";
		case "txt": return "text/plain; charset=utf-8";
		case "html": case "htm": return "text/html; charset=utf-8";
		case "css": return "text/css; charset=utf-8";
		case "js": return "application/javascript; charset=utf-8";
		case "json": return "application/json; charset=utf-8";
		case "xml": return "text/xml; charset=utf-8";
		case "csv": return "text/csv; charset=utf-8";
		case "doc": return "application/msword";
		case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		case "xls": return "application/vnd.ms-excel";
		case "xlsx": return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
		case "mp3": return "audio/mpeg";
		case "mp4": return "video/mp4";
		default: return "application/octet-stream";
		}
	}
}
