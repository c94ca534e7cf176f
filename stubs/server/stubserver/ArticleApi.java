// Stand-in for the app's backend server (stubs/server): activities, places, topics ("zhuan"), things, headlines,
// user actions, favourites, grab tickets, partner posts, Q&A and activity comments.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ArticleApi extends Api {

	public ArticleApi(StubServer server) {
		super(server);
	}

	@Override
	public void register(Router r) {
		r.on("api", "pyapi/mix/list.do", (q, m) -> json(feed(q, false)));
		r.on("api", "pyapi/index/list.do", (q, m) -> json(feed(q, true)));
		r.on("api", "info/list.do", (q, m) -> json(feed(q, false)));
		r.on("api", "pyapi/loc/arts.do", (q, m) -> {
			String loc = q.any("locId", "aid");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject a : State.newest(st.articles, "crtTime")) {
				if (loc.equals(a.getString("locId")) && "act".equals(a.getString("catFlag"))) {
					l.add(a);
				}
			}
			return json(listReply("art", artViews(State.page(l, q.pageIndex(), q.pageSize()), caller(q), q)));
		});
		r.on("api", "article/search.do", (q, m) -> json(search(q, "title")));
		r.on("api", "article/categorysearch.do", (q, m) -> json(search(q, "subTypeId")));
		r.on("api", "category/list.do", (q, m) -> {
			JSONObject o = ok();
			o.put("cats", st.seedList("cats"));
			o.put("zhuans", zhuanViews(q, 4));
			o.put("things", thingViews());
			o.put("title", st.seed.getString("thingsTitle"));
			return json(o);
		});
		r.on("api", "topic/list.do", (q, m) -> json(listReply("zhuan", zhuanViews(q, 0))));
		r.match("api", "topic/([^/]+)\\.do", (q, m) -> topic(q, m.group(1)));
		r.on("api", "grab/list.do", (q, m) -> topic(q, q.str("zid")));
		r.match("api", "info/([^/]+)\\.do", (q, m) -> detail(q, m.group(1)));
		r.match("open", "info/([^/]+)\\.do", (q, m) -> detail(q, m.group(1)));
		r.on("api", "pyapi/nearby/detail.do", (q, m) -> detail(q, q.any("locId", "aid")));
		r.on("api", "pyapi/nearby/list.do", (q, m) -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject a : st.articles.values()) {
				if ("loc".equals(a.getString("catFlag"))) {
					l.add(a);
				}
			}
			JSONArray v = artViews(l, caller(q), q);
			sortByKm(v);
			return json(listReply("art", State.page(v, q.pageIndex(), q.pageSize())));
		});
		r.on("api", "pyapi/recom/list.do", (q, m) -> {
			JSONArray v = artViews(acts(), caller(q), q);
			Collections.sort(v, (a, b) -> hot((JSONObject) b) - hot((JSONObject) a));
			return json(listReply("art", State.page(v, q.pageIndex(), q.pageSize())));
		});
		r.match("api", "artre/([^/]+)\\.do", (q, m) -> {
			JSONObject a = st.articles.get(m.group(1));
			return json(a == null ? fail("活动不存在") : listReply("art", related(a, caller(q), q)));
		});
		r.match("api", "action/([^/]+)/list\\.do", (q, m) -> {
			String aid = m.group(1);
			List<JSONObject> users = new ArrayList<JSONObject>();
			for (JSONObject u : st.users.values()) {
				String id = u.getString("userId");
				if (st.collects.containsKey(id + "|0|" + aid) || st.likes.containsKey(id + "|art|" + aid)) {
					users.add(st.userView(u, caller(q)));
				}
			}
			return json(listReply("users", users));
		});
		r.on("api", "pyapi/thing/detail.do", (q, m) -> thing(q));
		r.on("api", "blog/detail.do", (q, m) -> blog(q));
		r.on("api", "action.do", (q, m) -> action(q));
		r.on("api", "collect.do", (q, m) -> collect(q, "DELETE".equals(q.method) || q.intv("cancel", 0) == 1));
		r.on("api", "uncollect.do", (q, m) -> collect(q, true));
		r.on("api", "collect/list.do", (q, m) -> collectList(q));
		r.on("api", "pyapi/user/artlist.do", (q, m) -> {
			String uid = q.any("uid", "userId");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject a : State.newest(st.articles, "crtTime")) {
				if (uid.equals(a.getString("_owner"))) {
					l.add(a);
				}
			}
			return json(listReply("arts", artViews(State.page(l, q.pageIndex(), q.pageSize()), caller(q), q)));
		});
		r.on("api", "pyapi/article/add.do", (q, m) -> publish(q));
		r.on("api", "pyapi/qiang/qiang.do", (q, m) -> grab(q));
		r.on("api", "grab/share.do", (q, m) -> {
			JSONObject u = caller(q);
			if (u == null) {
				return json(expired());
			}
			if (st.articles.get(q.str("aid")) == null) {
				return json(fail("活动不存在"));
			}
			st.grabShares.put(q.str("aid") + "|" + uidOf(u), System.currentTimeMillis());
			return json(ok("分享成功"));
		});
		r.on("api", "grab/code.do", (q, m) -> inviteCode(q));
		r.on("api", "pyapi/yueban/add.do", (q, m) -> yueban(q));
		r.on("api", "pyapi/yueban/list.do", (q, m) -> {
			String uid = q.any("uid", "userId");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject y : State.newest(st.yuebans, "crtTime")) {
				if (uid.equals(y.getString("_uid"))) {
					l.add(State.pub(y));
				}
			}
			return json(listReply("yueban", State.page(l, q.pageIndex(), q.pageSize())));
		});
		r.on("api", "pyapi/zx/list.do", (q, m) -> questions(q));
		r.on("api", "pyapi/zx/add.do", (q, m) -> ask(q, false));
		r.on("api", "pyapi/zxanswer/add.do", (q, m) -> ask(q, true));
		r.on("api", "comList.do", (q, m) -> comments(q));
		r.on("api", "addCom.do", (q, m) -> addComment(q));
		r.match("api", "act/com/([^/]+)\\.do", (q, m) -> {
			JSONObject u = byRid(q);
			if (u == null) {
				return json(expired());
			}
			JSONObject c = st.comments.get(m.group(1));
			if (c == null) {
				return json(fail("评论不存在"));
			}
			String key = uidOf(u) + "|com|" + c.getString("cid");
			if (!st.likes.containsKey(key)) {
				st.likes.put(key, System.currentTimeMillis());
			}
			JSONObject o = ok();
			o.put("favorCount", countLikes("|com|" + c.getString("cid")));
			return json(o);
		});
	}

	// ------------------------------------------------------------ lists

	private List<JSONObject> acts() {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject a : State.newest(st.articles, "crtTime")) {
			if ("act".equals(a.getString("catFlag"))) {
				l.add(a);
			}
		}
		return l;
	}

	private static boolean cityMatches(String wanted, String city) {
		if (wanted.isEmpty() || city == null || city.isEmpty()) {
			return true;
		}
		return wanted.startsWith(city) || city.startsWith(wanted);
	}

	private static int hot(JSONObject v) {
		return v.getIntValue("readCount") + 3 * v.getIntValue("favorCount") + 5 * v.getIntValue("commentCount");
	}

	private static void sortByKm(List<Object> v) {
		Collections.sort(v, (a, b) -> Double.compare(km((JSONObject) a), km((JSONObject) b)));
	}

	private static double km(JSONObject o) {
		return o.containsKey("km") ? o.getDoubleValue("km") : Double.MAX_VALUE;
	}

	private JSONObject feed(Req q, boolean index) {
		JSONObject me = caller(q);
		String city = q.str("city");
		String type = q.str("type");
		String findType = q.str("findType");
		String cat = q.str("cat");
		long now = System.currentTimeMillis();
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject a : acts()) {
			if (!cityMatches(city, a.getString("_city"))) {
				continue;
			}
			JSONArray kinds = a.getJSONArray("_kinds");
			if (!type.isEmpty() && !"find".equals(type) && (kinds == null || !kinds.contains(type))) {
				continue;
			}
			if (!cat.isEmpty() && !"0".equals(cat) && !cat.equals(a.getString("catId"))) {
				continue;
			}
			if ("week".equals(findType)) {
				long start = State.parseTime(a.getString("_start"));
				long end = State.parseTime(a.getString("_end"));
				if (start > now + 7L * 24 * 3600 * 1000 || (end > 0 && end < now)) {
					continue;
				}
			}
			l.add(a);
		}
		JSONArray v = artViews(l, me, q);
		if ("hot".equals(findType)) {
			Collections.sort(v, (a, b) -> hot((JSONObject) b) - hot((JSONObject) a));
		} else if ("nearby".equals(findType)) {
			sortByKm(v);
		}
		JSONObject o = listReply("art", State.page(v, q.pageIndex(), q.pageSize()));
		if (index) {
			JSONArray recom = new JSONArray();
			for (Object c : st.seedList("carousel")) {
				if (cityMatches(city, ((JSONObject) c).getString("_city"))) {
					recom.add(State.pub((JSONObject) c));
				}
			}
			o.put("recom", recom);
			JSONArray flash = new JSONArray();
			for (JSONObject a : acts()) {
				if (flash.size() < 5 && cityMatches(city, a.getString("_city"))) {
					flash.add(light(a));
				}
			}
			o.put("flash", flash);
		}
		return o;
	}

	private JSONObject light(JSONObject a) {
		JSONObject v = new JSONObject(true);
		for (String k : new String[] { "aid", "title", "logo", "catFlag", "atype", "time", "address", "nowPrice" }) {
			if (a.containsKey(k)) {
				v.put(k, a.get(k));
			}
		}
		return v;
	}

	private JSONObject search(Req q, String by) {
		String type = q.str("type");
		String word = q.str("title").toLowerCase();
		String sub = q.str("subTypeId");
		String city = "info".equals(type) ? "" : q.str("city");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject a : State.newest(st.articles, "crtTime")) {
			String flag = str(a, "catFlag");
			if ("action".equals(type) && !"act".equals(flag) || "info".equals(type) && !"info".equals(flag)) {
				continue;
			}
			if (!cityMatches(city, a.getString("_city"))) {
				continue;
			}
			if ("title".equals(by) && !word.isEmpty() && !(str(a, "title") + " " + str(a, "content") + " "
					+ str(a, "address") + " " + str(a, "atype")).toLowerCase().contains(word)) {
				continue;
			}
			if ("subTypeId".equals(by) && !sub.isEmpty() && !sub.equals(a.getString("catId"))) {
				continue;
			}
			l.add(a);
		}
		return listReply("art", artViews(State.page(l, q.pageIndex(), q.pageSize()), caller(q), q));
	}

	private JSONArray zhuanViews(Req q, int limit) {
		String city = q.str("city");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject z : st.zhuans.values()) {
			if (cityMatches(city, z.getString("_city"))) {
				l.add(z);
			}
		}
		List<JSONObject> page = limit > 0 ? State.page(l, 1, limit) : State.page(l, q.pageIndex(), q.pageSize());
		JSONArray a = new JSONArray();
		for (JSONObject z : page) {
			JSONObject v = State.pub(z);
			v.put("nomore", members(z.getString("aid")).size() <= q.pageSize() ? 1 : 0);
			a.add(v);
		}
		return a;
	}

	private List<JSONObject> members(String zid) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject a : State.newest(st.articles, "crtTime")) {
			JSONArray z = a.getJSONArray("_zhuans");
			if (z != null && z.contains(zid)) {
				l.add(a);
			}
		}
		return l;
	}

	private JSONArray thingViews() {
		JSONArray a = new JSONArray();
		for (JSONObject t : st.things.values()) {
			JSONObject v = State.pub(t);
			v.remove("content");
			v.remove("poemContent");
			a.add(v);
		}
		return a;
	}

	private Resp topic(Req q, String zid) {
		JSONObject z = st.zhuans.get(zid);
		if (z == null) {
			return json(fail("专题不存在"));
		}
		JSONObject me = caller(q);
		List<JSONObject> all = members(zid);
		JSONArray arts = artViews(State.page(all, q.pageIndex(), q.pageSize()), me, q);
		for (Object o : arts) {
			JSONObject v = (JSONObject) o;
			if (v.containsKey("qiangpiao")) {
				grabFields(v, st.articles.get(v.getString("aid")), me);
			}
		}
		JSONObject zv = State.pub(z);
		zv.put("nomore", q.pageIndex() * q.pageSize() >= all.size() ? 1 : 0);
		JSONObject o = listReply("art", arts);
		o.put("zhuan", zv);
		o.put("title", z.getString("title"));
		o.put("nomore", zv.get("nomore"));
		return json(o);
	}

	private void grabFields(JSONObject v, JSONObject a, JSONObject me) {
		String aid = a.getString("aid");
		int taken = 0;
		for (String k : st.grabs.keySet()) {
			if (k.startsWith(aid + "|")) {
				taken++;
			}
		}
		v.put("ticketCount", String.valueOf(Math.max(0, a.getIntValue("_tickets") - taken)));
		v.put("identifyCode", me == null ? "" : identifyCode(aid, uidOf(me)));
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (String k : st.actions.keySet()) {
			if (k.startsWith("invite|" + aid + "|")) {
				String inviter = k.split("\\|")[2];
				counts.put(inviter, (counts.containsKey(inviter) ? counts.get(inviter) : 0) + 1);
			}
		}
		List<Map.Entry<String, Integer>> es = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
		Collections.sort(es, (x, y) -> y.getValue() - x.getValue());
		JSONArray ranks = new JSONArray();
		for (Map.Entry<String, Integer> e : es) {
			JSONObject u = st.byId(e.getKey());
			if (u != null && ranks.size() < 10) {
				JSONObject rk = new JSONObject(true);
				rk.put("avatar", st.absUpImg(u.getString("avatar")));
				rk.put("nickname", u.getString("nickname"));
				rk.put("num", String.valueOf(e.getValue()));
				ranks.add(rk);
			}
		}
		v.put("ranks", ranks);
	}

	private String identifyCode(String aid, String uid) {
		String code = State.md5(aid + "|" + uid).substring(0, 6).toUpperCase();
		st.grabInvites.put(code, aid + "|" + uid);
		return code;
	}

	private JSONArray related(JSONObject a, JSONObject me, Req q) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		String aid = a.getString("aid");
		boolean place = "loc".equals(a.getString("catFlag"));
		for (JSONObject o : State.newest(st.articles, "crtTime")) {
			if (o.getString("aid").equals(aid) || l.size() >= 4) {
				continue;
			}
			boolean rel = place ? aid.equals(o.getString("locId"))
					: (str(o, "catId").equals(str(a, "catId")) && !str(a, "catId").isEmpty())
							|| (str(o, "locId").equals(str(a, "locId")) && !str(a, "locId").isEmpty());
			if (rel) {
				l.add(o);
			}
		}
		JSONArray v = new JSONArray();
		for (JSONObject o : l) {
			JSONObject x = light(o);
			x.put("bigLogo", o.getString("bigLogo"));
			v.add(x);
		}
		return v;
	}

	private Resp detail(Req q, String aid) {
		JSONObject a = st.articles.get(aid);
		if (a == null) {
			return json(fail("内容不存在或已下线"));
		}
		a.put("_read", a.getIntValue("_read") + 1);
		JSONObject me = caller(q);
		JSONObject v = artView(a, me, q);
		v.put("rel", related(a, me, q));
		if (a.containsKey("qiangpiao")) {
			grabFields(v, a, me);
		}
		int sold = 0;
		JSONArray pay = a.getJSONArray("pay");
		if (pay != null) {
			for (Object p : pay) {
				sold += ((JSONObject) p).getIntValue("_sold");
			}
		}
		v.put("saleCount", a.getIntValue("saleCount") + sold);
		v.put("cacheTime", State.now());
		JSONObject o = ok();
		o.put("serverTime", State.now());
		o.put("art", v);
		return json(o);
	}

	private Resp thing(Req q) {
		JSONObject t = st.things.get(q.str("tid"));
		if (t == null) {
			return json(fail("内容不存在"));
		}
		JSONObject v = State.pub(t);
		List<JSONObject> rels = new ArrayList<JSONObject>();
		for (JSONObject a : acts()) {
			JSONArray th = a.getJSONArray("_things");
			if (th != null && th.contains(t.getString("tid"))) {
				rels.add(a);
			}
		}
		v.put("rels", artViews(rels, caller(q), q));
		JSONObject o = ok();
		o.put("thing", v);
		return json(o);
	}

	private Resp blog(Req q) {
		JSONObject h = st.headlines.get(q.str("bid"));
		if (h == null) {
			return json(fail("内容不存在"));
		}
		JSONObject me = caller(q);
		JSONObject o = ok();
		o.put("content", h.getString("content"));
		o.put("isCollected", me != null && st.collects.containsKey(uidOf(me) + "|3|" + h.getString("bid")) ? 1 : 0);
		o.put("headline", State.pub(h));
		return json(o);
	}

	private Resp action(Req q) {
		String aid = q.any("aid", "id");
		int type = q.intv("type", 0);
		boolean cancel = q.intv("cancel", 0) == 1;
		JSONObject me = caller(q);
		if ((type == 1 || type == 2) && me == null) {
			return json(expired());
		}
		JSONObject o = ok();
		if (type == 1 || type == 2) {
			String mine = uidOf(me) + (type == 1 ? "|art|" : "|unart|") + aid;
			String other = uidOf(me) + (type == 1 ? "|unart|" : "|art|") + aid;
			if (cancel) {
				st.likes.remove(mine);
			} else {
				st.likes.put(mine, System.currentTimeMillis());
				st.likes.remove(other);
			}
		} else if (type == 3 || type == 10 || type == 11) {
			JSONObject target = type == 10 ? st.talks.get(aid) : st.articles.get(aid);
			if (target == null && type == 3) {
				target = st.zhuans.get(aid);
			}
			if (target != null) {
				target.put("_share", target.getIntValue("_share") + 1);
			}
			if (me != null) {
				st.addGold(uidOf(me), type == 11 ? "邀请好友" : "分享", type == 11 ? 5 : 1);
				if (type == 3) {
					// a shared activity counts as the share its grab asks for
					st.grabShares.put(aid + "|" + uidOf(me), System.currentTimeMillis());
				}
			}
		}
		String key = aid + "|" + type;
		st.actions.put(key, (st.actions.containsKey(key) ? st.actions.get(key) : 0) + 1);
		o.put("favorCount", countLikes("|art|" + aid));
		o.put("unFavorCount", countLikes("|unart|" + aid));
		return json(o);
	}

	private Resp collect(Req q, boolean cancel) {
		JSONObject me = caller(q);
		if (me == null) {
			return json(expired());
		}
		String id = q.any("id", "aid", "tid", "bid");
		int type = q.intv("type", 0);
		boolean exists;
		switch (type) {
		case 2:
			exists = st.talks.containsKey(id);
			break;
		case 3:
			exists = st.headlines.containsKey(id);
			break;
		default:
			exists = st.articles.containsKey(id);
		}
		String key = uidOf(me) + "|" + type + "|" + id;
		if (cancel) {
			st.collects.remove(key);
			return json(ok("已取消收藏"));
		}
		if (!exists) {
			return json(fail("内容不存在"));
		}
		st.collects.put(key, System.currentTimeMillis());
		return json(ok("收藏成功"));
	}

	private Resp collectList(Req q) {
		JSONObject me = caller(q);
		if (me == null) {
			return json(expired());
		}
		int type = q.intv("type", 0);
		String prefix = uidOf(me) + "|" + type + "|";
		List<String> ids = new ArrayList<String>();
		for (String k : st.collects.keySet()) {
			if (k.startsWith(prefix)) {
				ids.add(0, k.substring(prefix.length()));
			}
		}
		ids = State.page(ids, q.pageIndex(), q.pageSize());
		JSONArray items = new JSONArray();
		for (String id : ids) {
			if (type == 2) {
				JSONObject t = st.talks.get(id);
				if (t != null) {
					items.add(CommuApi.talkView(st, t, me));
				}
			} else if (type == 3) {
				JSONObject h = st.headlines.get(id);
				if (h != null) {
					JSONObject v = State.pub(h);
					v.remove("content");
					v.put("content", str(h, "summary"));
					items.add(v);
				}
			} else {
				JSONObject a = st.articles.get(id);
				if (a != null) {
					items.add(artView(a, me, q));
				}
			}
		}
		return json(listReply("collects", items));
	}

	private Resp publish(Req q) {
		JSONObject me = caller(q);
		if (me == null) {
			return json(expired());
		}
		String title = q.str("title");
		if (title.isEmpty()) {
			return json(fail("请填写活动标题"));
		}
		JSONObject place = st.articles.get(q.str("locId"));
		JSONObject a = new JSONObject(true);
		String aid = String.valueOf(st.nextId());
		a.put("aid", aid);
		a.put("catFlag", "act");
		a.put("atype", "用户活动");
		a.put("title", title);
		a.put("uid", uidOf(me));
		a.put("logo", place == null ? "full/1/user_act.png" : place.getString("logo"));
		a.put("bigLogo", place == null ? "full/1/user_act_big.png" : place.getString("bigLogo"));
		a.put("content", q.str("intro"));
		a.put("notes", q.str("notes"));
		String time = q.str("startTime") + (q.has("endTime") ? " 至 " + q.str("endTime") : "");
		a.put("time", time);
		a.put("locId", q.str("locId"));
		a.put("locName", place == null ? "" : place.getString("title"));
		a.put("address", place == null ? "" : str(place, "address"));
		if (place != null) {
			a.put("lat", place.getDoubleValue("lat"));
			a.put("lng", place.getDoubleValue("lng"));
		}
		a.put("phone", q.str("phone"));
		a.put("nowPrice", q.str("price"));
		a.put("peopleNum", q.str("quota"));
		a.put("canBuy", q.has("phone") ? 5 : 0);
		JSONArray attrs = new JSONArray();
		attrs.add("地点:" + a.getString("address"));
		attrs.add("时间:" + time);
		attrs.add("联系电话:" + q.str("phone"));
		a.put("attrs", attrs);
		a.put("crtTime", State.now());
		a.put("_owner", uidOf(me));
		a.put("_city", place == null ? str(me, "city") : str(place, "_city"));
		a.put("_start", q.str("startTime"));
		a.put("_end", q.str("endTime"));
		JSONArray kinds = new JSONArray();
		kinds.add("playWith");
		a.put("_kinds", kinds);
		st.articles.put(aid, a);
		st.addGold(uidOf(me), "发布活动", 5);
		JSONObject o = ok("发布成功");
		o.put("aid", aid);
		return json(o);
	}

	private Resp grab(Req q) {
		JSONObject me = byRid(q);
		if (me == null) {
			return json(expired());
		}
		JSONObject a = st.articles.get(q.str("aid"));
		if (a == null || a.getJSONArray("qiangpiao") == null || a.getJSONArray("qiangpiao").isEmpty()) {
			return json(fail("该活动没有抢票"));
		}
		JSONObject qp = a.getJSONArray("qiangpiao").getJSONObject(0);
		long now = System.currentTimeMillis();
		if (now < State.parseTime(qp.getString("startTime"))) {
			return json(fail("抢票尚未开始"));
		}
		long end = State.parseTime(qp.getString("endTime"));
		if (end > 0 && now > end) {
			return json(fail("抢票已结束"));
		}
		String key = a.getString("aid") + "|" + uidOf(me);
		if (st.grabs.containsKey(key)) {
			return json(fail("您已经抢到过票了"));
		}
		int taken = 0;
		for (String k : st.grabs.keySet()) {
			if (k.startsWith(a.getString("aid") + "|")) {
				taken++;
			}
		}
		if (taken >= a.getIntValue("_tickets")) {
			return json(fail("票已抢完"));
		}
		if (a.getBooleanValue("_needShare") && !st.grabShares.containsKey(key)) {
			return json(status(15, "分享后才能抢票"));
		}
		st.grabs.put(key, now);
		JSONObject o = status(11, "抢票成功");
		o.put("identifyCode", identifyCode(a.getString("aid"), uidOf(me)));
		return json(o);
	}

	private Resp inviteCode(Req q) {
		JSONObject me = caller(q);
		if (me == null) {
			return json(expired());
		}
		String code = q.str("code").toUpperCase();
		String owner = st.grabInvites.get(code);
		if (owner == null) {
			return json(fail("邀请码无效"));
		}
		String[] p = owner.split("\\|");
		if (p[1].equals(uidOf(me))) {
			return json(fail("不能使用自己的邀请码"));
		}
		String key = "invite|" + p[0] + "|" + p[1] + "|" + uidOf(me);
		if (st.actions.containsKey(key)) {
			return json(fail("您已经使用过该邀请码"));
		}
		st.actions.put(key, 1);
		return json(ok("邀请码使用成功"));
	}

	private Resp yueban(Req q) {
		JSONObject me = caller(q);
		if (me == null) {
			return json(expired());
		}
		JSONObject a = st.articles.get(q.str("aid"));
		String id = String.valueOf(st.nextId());
		JSONObject y = new JSONObject(true);
		y.put("id", id);
		y.put("title", me.getString("nickname") + "约你一起去" + (a == null ? "玩" : a.getString("title")));
		y.put("url", st.root + "h5/yueban.html?id=" + id);
		y.put("content", "时间:" + q.str("time") + " 地点:" + q.str("addr") + (q.has("note") ? " " + q.str("note") : ""));
		y.put("logo", a == null ? "" : a.getString("logo"));
		y.put("crtTime", State.now());
		y.put("_uid", uidOf(me));
		y.put("_aid", q.str("aid"));
		y.put("_atype", q.str("atype"));
		st.yuebans.put(id, y);
		JSONObject o = ok("发布成功");
		o.put("yueban", State.pub(y));
		return json(o);
	}

	private Resp questions(Req q) {
		String aid = q.str("aid");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject x : State.newest(st.questions, "crtTime")) {
			if (aid.equals(x.getString("aid")) && str(x, "_parent").isEmpty()) {
				l.add(x);
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject x : State.page(l, q.pageIndex(), q.pageSize())) {
			JSONObject v = State.pub(x);
			v.put("qid", x.getIntValue("qid"));
			JSONArray answers = new JSONArray();
			for (JSONObject y : st.questions.values()) {
				if (x.getString("qid").equals(y.getString("_parent"))) {
					answers.add(State.pub(y));
				}
			}
			v.put("answer", answers);
			out.add(v);
		}
		return json(listReply("questions", out));
	}

	private Resp ask(Req q, boolean answer) {
		JSONObject me = caller(q);
		if (me == null) {
			return json(expired());
		}
		String title = q.str("title");
		if (title.isEmpty()) {
			return json(fail("请输入内容"));
		}
		JSONObject parent = answer ? st.questions.get(q.str("qid")) : null;
		if (answer && parent == null) {
			return json(fail("问题不存在"));
		}
		if (!answer && !st.articles.containsKey(q.str("aid"))) {
			return json(fail("活动不存在"));
		}
		String id = String.valueOf(st.nextId());
		JSONObject x = new JSONObject(true);
		x.put("qid", id);
		x.put("aid", answer ? parent.getString("aid") : q.str("aid"));
		x.put("uid", uidOf(me));
		x.put("nick", me.getString("nickname"));
		x.put("avatar", st.absUpImg(me.getString("avatar")));
		x.put("level", me.getIntValue("level"));
		x.put("crtTime", State.now());
		x.put("title", title);
		x.put("_parent", answer ? parent.getString("qid") : "");
		st.questions.put(id, x);
		if (answer) {
			st.notify(parent.getString("uid"), 1, "咨询有了新回复", title, me, "", null);
		}
		return json(ok(answer ? "回复成功" : "提问成功"));
	}

	private Resp comments(Req q) {
		String aid = q.str("aid");
		JSONObject me = caller(q);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : State.newest(st.comments, "crtTimeStr")) {
			if (aid.equals(c.getString("aid"))) {
				l.add(commentView(c, me));
			}
		}
		if ("hot".equals(q.str("order"))) {
			Collections.sort(l, (a, b) -> b.getIntValue("favorCount") - a.getIntValue("favorCount"));
		}
		JSONObject o = listReply("coms", State.page(l, q.pageIndex(), q.pageSize()));
		o.put("count", l.size());
		o.put("commentCount", l.size());
		return json(o);
	}

	private JSONObject commentView(JSONObject c, JSONObject me) {
		JSONObject v = State.pub(c);
		String cid = c.getString("cid");
		v.put("favorCount", countLikes("|com|" + cid));
		v.put("isFavor", me != null && st.likes.containsKey(uidOf(me) + "|com|" + cid) ? 1 : 0);
		JSONObject owner = st.byId(c.getString("ownerUid"));
		if (owner != null) {
			v.put("ownerNick", owner.getString("nickname"));
			v.put("ownerAvatar", st.absUpImg(owner.getString("avatar")));
			v.put("level", owner.getIntValue("level"));
		}
		return v;
	}

	private Resp addComment(Req q) {
		JSONObject me = byRid(q);
		if (me == null) {
			return json(expired());
		}
		JSONObject a = st.articles.get(q.str("aid"));
		if (a == null) {
			return json(fail("活动不存在"));
		}
		String content = q.str("content");
		if (content.isEmpty() && q.files.isEmpty()) {
			return json(fail("请输入评论内容"));
		}
		StringBuilder images = new StringBuilder();
		for (Req.Part p : q.files) {
			images.append(images.length() == 0 ? "" : ",").append(st.saveUpload(p));
		}
		String cid = String.valueOf(st.nextId());
		JSONObject c = new JSONObject(true);
		c.put("cid", cid);
		c.put("aid", a.getString("aid"));
		c.put("content", content);
		c.put("ownerUid", uidOf(me));
		c.put("ownerNick", me.getString("nickname"));
		c.put("ownerAvatar", st.absUpImg(me.getString("avatar")));
		c.put("crtTimeStr", State.now());
		c.put("level", me.getIntValue("level"));
		c.put("answer", "");
		c.put("image", images.toString());
		c.put("smallImage", images.toString());
		if (q.has("rating")) {
			c.put("rating", q.dbl("rating", 0));
		}
		st.comments.put(cid, c);
		st.addGold(uidOf(me), "发表评论", 2);
		JSONObject o = ok("评论成功");
		o.put("cid", cid);
		return json(o);
	}
}
