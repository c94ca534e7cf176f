// Stand-in for the app's backend server (stubs/server): the small router that maps a root (api, open, h5, img ...)
// and a path below it to the handler of one area class.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Router {

	public interface Handler {
		Resp handle(Req r, Matcher m) throws Exception;
	}

	private static class Route {
		final Pattern pattern;
		final Handler handler;

		Route(Pattern pattern, Handler handler) {
			this.pattern = pattern;
			this.handler = handler;
		}
	}

	private final Map<String, Map<String, Handler>> exact = new LinkedHashMap<String, Map<String, Handler>>();
	private final Map<String, List<Route>> patterns = new LinkedHashMap<String, List<Route>>();
	private final Map<String, Handler> fallbacks = new LinkedHashMap<String, Handler>();

	/** Registers a handler for one path below a root, e.g. on("api", "city/list.do", h). */
	public Router on(String root, String sub, Handler h) {
		Map<String, Handler> m = exact.get(root);
		if (m == null) {
			m = new LinkedHashMap<String, Handler>();
			exact.put(root, m);
		}
		m.put(sub, h);
		return this;
	}

	/** Registers a handler for the paths below a root matching a regular expression; groups reach the handler. */
	public Router match(String root, String regex, Handler h) {
		List<Route> l = patterns.get(root);
		if (l == null) {
			l = new ArrayList<Route>();
			patterns.put(root, l);
		}
		l.add(new Route(Pattern.compile(regex), h));
		return this;
	}

	/** The handler for every other path below a root. */
	public Router otherwise(String root, Handler h) {
		fallbacks.put(root, h);
		return this;
	}

	public Resp route(String root, Req r) throws Exception {
		String sub = r.sub;
		Map<String, Handler> m = exact.get(root);
		if (m != null) {
			Handler h = m.get(sub);
			if (h == null && sub.endsWith("/")) {
				h = m.get(sub.substring(0, sub.length() - 1));
			}
			if (h != null) {
				return h.handle(r, null);
			}
		}
		List<Route> l = patterns.get(root);
		if (l != null) {
			for (Route route : l) {
				Matcher mt = route.pattern.matcher(sub);
				if (mt.matches()) {
					return route.handler.handle(r, mt);
				}
			}
		}
		Handler f = fallbacks.get(root);
		return f == null ? null : f.handle(r, null);
	}
}
