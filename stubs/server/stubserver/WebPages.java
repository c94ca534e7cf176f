// Stand-in for the app's backend server (stubs/server): the plain HTML pages under /h5/ (WEB_URL and the web
// module's base URL: tab pages, login, share pages) and /open/ (OPEN_URL: detail, order, about pages).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class WebPages extends Api {

	public WebPages(StubServer server) {
		super(server);
	}

	static String esc(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
				+ "<title>" + esc(title) + "</title></head>\n<body>\n<h1>" + esc(title) + "</h1>\n" + body
				+ "\n</body></html>\n";
	}

	private String img(String path) {
		return "<img src=\"" + esc(path.startsWith("http") ? path : st.root + "img/" + path) + "\" width=\"120\">";
	}

	@Override
	public void register(Router r) {
		r.on("h5", "", (q, m) -> home(q));
		r.on("h5", "index.html", (q, m) -> home(q));
		r.on("h5", "page/file.html", (q, m) -> {
			StringBuilder b = new StringBuilder("<ul id=\"files\">\n");
			for (String name : Files.fileNames(st)) {
				b.append("<li><a href=\"").append(st.root).append("h5/files/").append(esc(name)).append("\">")
						.append(esc(name)).append("</a> (").append(esc(Resp.typeOf(name))).append(")</li>\n");
			}
			return Resp.html(page("资料下载", b.append("</ul>").toString()));
		});
		r.on("h5", "page/order.html", (q, m) -> {
			JSONObject me = caller(q);
			StringBuilder b = new StringBuilder();
			if (me == null) {
				b.append("<p id=\"login\">请先<a href=\"").append(st.root).append("h5/page/login.html\">登录</a>后查看订单</p>");
			} else {
				b.append("<ul id=\"orders\">\n");
				for (JSONObject o : st.orders.values()) {
					if (uidOf(me).equals(o.getString("_uid"))) {
						b.append("<li>").append(esc(o.getString("orderTitle"))).append(" ×").append(o.getIntValue("num"))
								.append(" ").append(esc(o.getString("totalFee"))).append("元 ")
								.append("2".equals(o.getString("status")) ? "待付款" : "已付款").append("</li>\n");
					}
				}
				b.append("</ul>");
			}
			return Resp.html(page("我的订单", b.toString()));
		});
		r.on("h5", "page/account.html", (q, m) -> {
			JSONObject me = caller(q);
			StringBuilder b = new StringBuilder();
			if (me != null) {
				b.append("<p id=\"user\">").append(esc(me.getString("nickname"))).append("</p>");
			}
			b.append("<ul>");
			b.append("<li><a href=\"").append(st.root).append("h5/page/order.html\">我的订单</a></li>");
			b.append("<li><a href=\"").append(st.root).append("h5/page/file.html\">资料下载</a></li>");
			b.append("<li><a href=\"").append(st.root).append("h5/page/login.html\">登录</a></li>");
			b.append("<li><a href=\"").append(st.root).append("open/about.html\">关于我们</a></li>");
			b.append("</ul>");
			return Resp.html(page("我的", b.toString()));
		});
		r.on("h5", "page/login.html", (q, m) -> Resp.html(page("登录",
				"<form id=\"login\" method=\"post\" action=\"" + st.root + "api/login/in.do\">"
						+ "<p>账号 <input name=\"loginName\" type=\"text\"></p>"
						+ "<p>密码 <input name=\"password\" type=\"password\"></p>"
						+ "<p><button type=\"submit\">登录</button></p></form>")));
		r.on("h5", "comment.html", (q, m) -> talkPage(q.str("talkId")));
		r.match("h5", "messageDetail\\.html/([^/]+)\\.do", (q, m) -> {
			JSONObject h = st.headlines.get(m.group(1));
			return Resp.html(h == null ? page("内容不存在", "") : page(h.getString("title"),
					"<p>" + esc(h.getString("time")) + "</p>" + str(h, "content")));
		});
		r.on("h5", "rule.html", (q, m) -> {
			StringBuilder b = new StringBuilder("<ul>");
			for (Object o : st.seedList("goldRules")) {
				b.append("<li>").append(esc(String.valueOf(o))).append("</li>");
			}
			return Resp.html(page("积分规则", b.append("</ul>").toString()));
		});
		r.on("h5", "yueban.html", (q, m) -> {
			JSONObject y = st.yuebans.get(q.str("id"));
			return Resp.html(y == null ? page("约伴不存在", "") : page(y.getString("title"),
					"<p>" + esc(y.getString("content")) + "</p><p>" + esc(y.getString("crtTime")) + "</p>"));
		});
		r.match("h5", "carousel/([^/]+)\\.html", (q, m) -> {
			for (Object o : st.seedList("carousel")) {
				JSONObject c = (JSONObject) o;
				if (m.group(1).equals(c.getString("aid"))) {
					return Resp.html(page(c.getString("title"), "<p>" + esc(str(c, "shareContent")) + "</p>"
							+ img(str(c, "topLogo")))).header("Did", State.md5(c.getString("aid")).substring(0, 8));
				}
			}
			return Resp.html(page("页面不存在", ""));
		});
		r.otherwise("h5", (q, m) -> Resp.html(page("页面不存在", "<p>" + esc(q.path) + "</p>")));

		r.match("open", "article/([^/]+)\\.do", (q, m) -> articlePage(m.group(1)));
		r.match("open", "web/article/([^/]+)\\.do", (q, m) -> articlePage(m.group(1)));
		// a topic's shared page (WebToZhuanActivity shares web/ + the topic's source)
		r.match("open", "web/zhuan/([^/]+)\\.html", (q, m) -> {
			JSONObject z = st.zhuans.get(m.group(1));
			return Resp.html(z == null ? page("专题不存在", "")
					: page(z.getString("title"), img(str(z, "bigLogo")) + "<p>" + esc(str(z, "content")) + "</p>"));
		});
		r.on("open", "web/order.do", (q, m) -> orderPage(q));
		r.on("open", "web/foget_pass.do", (q, m) -> Resp.html(page("找回密码",
				"<p>使用手机号注册的用户，请在登录页选择“忘记密码”，通过短信验证码重设密码。</p>"
						+ "<form method=\"post\" action=\"" + st.root + "api/login/sendmcode.do\">"
						+ "<input type=\"hidden\" name=\"type\" value=\"rcode\">"
						+ "<p>手机号 <input name=\"phone\"></p><p><button type=\"submit\">发送验证码</button></p></form>")));
		r.on("open", "about.html", (q, m) -> Resp.html(page("关于我们", str(st.seed, "about"))));
		r.otherwise("open", (q, m) -> {
			String sub = q.sub.startsWith("web/") ? q.sub.substring(4) : q.sub;
			for (JSONObject z : st.zhuans.values()) {
				if (sub.equals(z.getString("source"))) {
					StringBuilder b = new StringBuilder("<p>" + esc(str(z, "content")) + "</p><ul>");
					for (JSONObject a : st.articles.values()) {
						JSONArray zs = a.getJSONArray("_zhuans");
						if (zs != null && zs.contains(z.getString("aid"))) {
							b.append("<li><a href=\"").append(st.root).append("open/article/").append(a.getString("aid"))
									.append(".do\">").append(esc(a.getString("title"))).append("</a></li>");
						}
					}
					return Resp.html(page(z.getString("title"), b.append("</ul>").toString()));
				}
			}
			return Resp.html(page("页面不存在", "<p>" + esc(q.path) + "</p>"));
		});
	}

	private Resp home(Req q) {
		StringBuilder b = new StringBuilder("<ul id=\"arts\">\n");
		for (JSONObject a : State.newest(st.articles, "crtTime")) {
			if ("act".equals(a.getString("catFlag"))) {
				b.append("<li><a href=\"").append(st.root).append("open/article/").append(a.getString("aid")).append(".do\">")
						.append(esc(a.getString("title"))).append("</a> ").append(esc(str(a, "time"))).append("</li>\n");
			}
		}
		b.append("</ul>");
		return Resp.html(page(str(st.seed, "siteName"), b.toString()));
	}

	private Resp articlePage(String aid) {
		JSONObject a = st.articles.get(aid);
		if (a == null) {
			return Resp.html(page("内容不存在", ""));
		}
		StringBuilder b = new StringBuilder();
		b.append(img(str(a, "bigLogo")));
		JSONArray attrs = a.getJSONArray("attrs");
		if (attrs != null) {
			b.append("<ul>");
			for (Object o : attrs) {
				b.append("<li>").append(esc(String.valueOf(o))).append("</li>");
			}
			b.append("</ul>");
		}
		b.append("<div>").append(esc(str(a, "content"))).append("</div>");
		JSONArray detail = a.getJSONArray("detail");
		if (detail != null) {
			for (Object o : detail) {
				JSONObject d = (JSONObject) o;
				b.append("<h3>").append(esc(d.getString("title"))).append("</h3>");
				b.append("yes".equals(d.getString("isHtmlContent")) ? str(d, "content") : "<p>" + esc(str(d, "content")) + "</p>");
			}
		}
		return Resp.html(page(a.getString("title"), b.toString()));
	}

	private Resp talkPage(String tid) {
		JSONObject t = st.talks.get(tid);
		if (t == null) {
			return Resp.html(page("帖子已删除", ""));
		}
		JSONObject u = st.byId(t.getString("uid"));
		StringBuilder b = new StringBuilder();
		b.append("<p>").append(esc(u == null ? "" : u.getString("nickname"))).append(" ").append(esc(str(t, "timeStr"))).append("</p>");
		b.append("<div>").append(esc(str(t, "content"))).append("</div>");
		for (String s : str(t, "image").split(",")) {
			if (!s.isEmpty()) {
				b.append("<img src=\"").append(esc(s)).append("\" width=\"120\">");
			}
		}
		b.append("<ul id=\"replies\">");
		for (JSONObject c : st.replies.values()) {
			if (tid.equals(c.getString("tid"))) {
				JSONObject cu = st.byId(c.getString("uid"));
				b.append("<li>").append(esc(cu == null ? "" : cu.getString("nickname"))).append(": ")
						.append(esc(c.getString("content"))).append("</li>");
			}
		}
		b.append("</ul>");
		String title = str(t, "title");
		return Resp.html(page(title.isEmpty() || "1".equals(title) ? "分享" : title, b.toString()));
	}

	// the order page; each ticket kind links to the native confirm screen with its payMent
	private Resp orderPage(Req q) {
		JSONObject a = st.articles.get(q.str("aid"));
		if (a == null) {
			return Resp.html(page("活动不存在", ""));
		}
		if (q.has("url")) {
			return Resp.html(page(a.getString("title"), "<p><a id=\"ext\" href=\"" + esc(q.str("url")) + "\">前往预订页面</a></p>"));
		}
		JSONObject me = caller(q);
		StringBuilder b = new StringBuilder(img(str(a, "logo")));
		b.append("<ul id=\"pays\">");
		JSONArray pays = a.getJSONArray("pay");
		if (pays != null) {
			for (Object o : pays) {
				JSONObject p = (JSONObject) o;
				if (q.has("pid") && !q.str("pid").equals(p.getString("pid"))) {
					continue;
				}
				int left = p.getIntValue("_stock") - p.getIntValue("_sold");
				JSONObject pm = new JSONObject(true);
				pm.put("aid", a.getString("aid"));
				pm.put("pid", p.getString("pid"));
				pm.put("title", a.getString("title"));
				pm.put("policyName", p.getString("policyName"));
				pm.put("price", p.get("price"));
				pm.put("tcPrice", p.get("tcPrice"));
				pm.put("count", 1);
				pm.put("totalFee", OrderApi.fmtMoney(OrderApi.unitPrice(p)));
				pm.put("phone", me == null ? "" : str(me, "phoneNum"));
				String href;
				try {
					href = "http://order:confirm/" + java.net.URLEncoder.encode(pm.toJSONString(), "UTF-8");
				} catch (java.io.UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
				b.append("<li>").append(esc(p.getString("policyName"))).append(" ").append(esc(p.getString("tcPrice")))
						.append("元 ");
				if (left > 0) {
					b.append("<a href=\"").append(esc(href)).append("\">购买</a>");
				} else {
					b.append("已售罄");
				}
				b.append("</li>");
			}
		}
		b.append("</ul>");
		// the caller's paid orders of this article (the posted rid) link to the native result screen with their codes
		b.append("<ul id=\"paid\">");
		for (JSONObject o : st.orders.values()) {
			if (me != null && uidOf(me).equals(o.getString("_uid")) && a.getString("aid").equals(o.getString("aid"))
					&& "1".equals(o.getString("status"))) {
				try {
					b.append("<li><a href=\"").append(esc("http://order:result/" + java.net.URLEncoder.encode(OrderApi.payMent(o), "UTF-8")))
							.append("\">").append(esc(o.getString("orderTitle"))).append(" 查看消费码</a></li>");
				} catch (java.io.UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		b.append("</ul>");
		return Resp.html(page(a.getString("title"), b.toString()));
	}
}
