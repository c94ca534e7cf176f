// Stand-in for the app's backend server (stubs/server): starts a JDK HttpServer on the port and prefix of
// server.properties' server.root and hands every request to the area classes through the Router.
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	private static StubServer running;

	/** The server root, e.g. http://127.0.0.1:18089/ (always ends in /). */
	public final String root;
	public final String host;
	public final int port;
	/** Path prefix of the root, e.g. "/" */
	public final String prefix;
	public final State state;
	public final Router router = new Router();
	private HttpServer http;
	private ExecutorService pool;

	private StubServer(String root) {
		this.root = root.endsWith("/") ? root : root + "/";
		URI u = URI.create(this.root);
		this.host = u.getHost() == null ? "127.0.0.1" : u.getHost();
		this.port = u.getPort() > 0 ? u.getPort() : 80;
		String p = u.getPath() == null || u.getPath().isEmpty() ? "/" : u.getPath();
		this.prefix = p.endsWith("/") ? p : p + "/";
		this.state = new State(this.root);
		new SystemApi(this).register(router);
		new AuthApi(this).register(router);
		new ArticleApi(this).register(router);
		new CommuApi(this).register(router);
		new TripApi(this).register(router);
		new OrderApi(this).register(router);
		new WebPages(this).register(router);
		new Files(this).register(router);
	}

	/** Starts the server once in this JVM and returns the running instance (later calls return the same one). */
	public static synchronized StubServer start() {
		if (running == null) {
			StubServer s = new StubServer(readRoot());
			try {
				s.listen();
			} catch (IOException e) {
				throw new IllegalStateException("stub server cannot listen on " + s.root + ": " + e, e);
			}
			running = s;
		}
		return running;
	}

	public static void main(String[] args) throws InterruptedException {
		StubServer s = start();
		System.out.println("stub server running at " + s.root + " (api: " + s.root + "api/, pages: " + s.root + "h5/)");
		new CountDownLatch(1).await();
	}

	/** Stops the server; a later start() starts a fresh one with the seed state. */
	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running.pool.shutdownNow();
			running = null;
		}
	}

	private void listen() throws IOException {
		http = HttpServer.create(new InetSocketAddress(host, port), 64);
		pool = Executors.newFixedThreadPool(8, new ThreadFactory() {
			private int n;

			@Override
			public synchronized Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stubserver-" + (++n));
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.start();
	}

	private void serve(HttpExchange ex) throws IOException {
		Resp resp;
		try {
			Req r = new Req(ex);
			resp = dispatch(r);
		} catch (Exception e) {
			JSONObject o = new JSONObject();
			o.put("status", 0);
			o.put("code", "1");
			o.put("reason", "服务器错误: " + e);
			resp = Resp.json(o);
		}
		try {
			ex.getResponseHeaders().set("Content-Type", resp.contentType);
			for (java.util.Map.Entry<String, String> h : resp.headers.entrySet()) {
				ex.getResponseHeaders().set(h.getKey(), h.getValue());
			}
			if ("HEAD".equals(ex.getRequestMethod().toUpperCase())) {
				ex.getResponseHeaders().set("Content-Length", String.valueOf(resp.body.length));
				ex.sendResponseHeaders(200, -1);
			} else {
				ex.sendResponseHeaders(200, resp.body.length == 0 ? -1 : resp.body.length);
				if (resp.body.length > 0) {
					OutputStream out = ex.getResponseBody();
					out.write(resp.body);
					out.close();
				}
			}
		} finally {
			ex.close();
		}
	}

	Resp dispatch(Req r) throws Exception {
		String path = r.path;
		String rest;
		if (path.startsWith(prefix)) {
			rest = path.substring(prefix.length());
		} else if ((path + "/").equals(prefix)) {
			rest = "";
		} else {
			rest = path.startsWith("/") ? path.substring(1) : path;
		}
		int slash = rest.indexOf('/');
		String rootName = slash < 0 ? rest : rest.substring(0, slash);
		r.sub = slash < 0 ? "" : rest.substring(slash + 1);
		if (rootName.isEmpty() || rootName.equals("index.html")) {
			rootName = "h5";
			r.sub = "";
		}
		Resp resp;
		synchronized (state) {
			resp = router.route(rootName, r);
		}
		if (resp == null) {
			JSONObject o = new JSONObject();
			o.put("status", 0);
			o.put("code", "1");
			o.put("reason", "未知接口: " + r.path);
			resp = Resp.json(o);
		}
		return resp;
	}

	/** server.root from /server.properties on the class path, else from src/main/resources/server.properties. */
	static String readRoot() {
		Properties p = new Properties();
		try {
			InputStream in = StubServer.class.getResourceAsStream("/server.properties");
			if (in == null) {
				File f = State.findProjectFile("src/main/resources/server.properties");
				in = f == null ? null : new FileInputStream(f);
			}
			if (in != null) {
				try {
					p.load(in);
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			// falls back to the default below
		}
		String root = p.getProperty("server.root");
		if (root == null || root.trim().isEmpty()) {
			throw new IllegalStateException("server.root not found in /server.properties or src/main/resources/server.properties");
		}
		return root.trim();
	}
}
