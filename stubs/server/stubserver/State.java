// Stand-in for the app's backend server (stubs/server): the state kept in memory (users, sessions, content,
// favourites, likes, follows, talks, trips, orders, money), seeded at start from stubs/server/seed.json.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public class State {

	public final String root;
	public final JSONObject seed;
	public final Random random = new Random();
	private long nextId = 5000;

	// users and sessions
	public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	public final Map<String, String> rids = new LinkedHashMap<String, String>();
	public final Map<String, String> loginNames = new LinkedHashMap<String, String>();
	public final Map<String, String> socials = new LinkedHashMap<String, String>();
	public final Map<String, String> smsCodes = new LinkedHashMap<String, String>();

	// content
	public final Map<String, JSONObject> articles = new LinkedHashMap<String, JSONObject>();
	public final Map<String, JSONObject> zhuans = new LinkedHashMap<String, JSONObject>();
	public final Map<String, JSONObject> things = new LinkedHashMap<String, JSONObject>();
	public final Map<String, JSONObject> headlines = new LinkedHashMap<String, JSONObject>();
	public final Map<String, JSONObject> talks = new LinkedHashMap<String, JSONObject>();
	public final Map<String, JSONObject> replies = new LinkedHashMap<String, JSONObject>();
	public final Map<String, JSONObject> comments = new LinkedHashMap<String, JSONObject>();
	public final Map<String, JSONObject> trips = new LinkedHashMap<String, JSONObject>();
	public final Map<String, JSONObject> tripComments = new LinkedHashMap<String, JSONObject>();
	public final Map<String, JSONObject> questions = new LinkedHashMap<String, JSONObject>();
	public final Map<String, JSONObject> yuebans = new LinkedHashMap<String, JSONObject>();
	public final List<JSONObject> notices = new ArrayList<JSONObject>();
	public final List<JSONObject> feedback = new ArrayList<JSONObject>();

	// relations: key -> time (ms) of the act
	public final Map<String, Long> collects = new LinkedHashMap<String, Long>();
	public final Map<String, Long> likes = new LinkedHashMap<String, Long>();
	public final Map<String, Long> follows = new LinkedHashMap<String, Long>();
	public final Map<String, Long> reports = new LinkedHashMap<String, Long>();
	public final Map<String, Integer> actions = new LinkedHashMap<String, Integer>();

	// grab tickets: "aid|uid" keys
	public final Map<String, Long> grabs = new LinkedHashMap<String, Long>();
	public final Map<String, Long> grabShares = new LinkedHashMap<String, Long>();
	public final Map<String, String> grabInvites = new LinkedHashMap<String, String>();

	// orders and money
	public final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	public final Map<String, JSONObject> cards = new LinkedHashMap<String, JSONObject>();
	public final Map<String, List<JSONObject>> vouchers = new LinkedHashMap<String, List<JSONObject>>();
	public final Map<String, List<JSONObject>> wallet = new LinkedHashMap<String, List<JSONObject>>();
	public final Map<String, List<JSONObject>> gold = new LinkedHashMap<String, List<JSONObject>>();

	// uploaded files: name -> {type, data}
	public final Map<String, Object[]> uploads = new LinkedHashMap<String, Object[]>();

	public State(String root) {
		this.root = root;
		this.seed = loadSeed(root);
		load();
	}

	// ------------------------------------------------------------------ seed

	static File findProjectFile(String rel) {
		List<File> starts = new ArrayList<File>();
		String dir = System.getProperty("stubserver.dir");
		if (dir != null) {
			starts.add(new File(dir));
		}
		starts.add(new File(System.getProperty("user.dir", ".")).getAbsoluteFile());
		try {
			starts.add(new File(State.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
		} catch (Exception e) {
			// no code source location
		}
		for (File start : starts) {
			for (File d = start; d != null; d = d.getParentFile()) {
				File f = new File(d, rel);
				if (f.isFile()) {
					return f;
				}
			}
		}
		return null;
	}

	private static JSONObject loadSeed(String root) {
		try {
			InputStream in = State.class.getResourceAsStream("/seed.json");
			if (in == null) {
				File f = findProjectFile("stubs/server/seed.json");
				if (f == null) {
					throw new IllegalStateException("stubs/server/seed.json not found (from " + System.getProperty("user.dir") + ")");
				}
				in = new FileInputStream(f);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			String text = new String(out.toByteArray(), StandardCharsets.UTF_8).replace("{root}", root);
			return JSON.parseObject(text, Feature.OrderedField);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read seed.json: " + e, e);
		}
	}

	public JSONArray seedList(String key) {
		JSONArray a = seed.getJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	public JSONObject seedObj(String key) {
		JSONObject o = seed.getJSONObject(key);
		return o == null ? new JSONObject() : o;
	}

	private void load() {
		for (Object o : seedList("users")) {
			JSONObject u = (JSONObject) o;
			String pw = u.getString("password");
			u.remove("password");
			if (pw != null) {
				u.put("_password", md5(pw));
			}
			addUser(u);
		}
		putAll(articles, "articles", "aid");
		putAll(zhuans, "zhuans", "aid");
		putAll(things, "things", "tid");
		putAll(headlines, "headlines", "bid");
		putAll(talks, "talks", "tid");
		putAll(replies, "replies", "cid");
		putAll(comments, "comments", "cid");
		putAll(trips, "trips", "id");
		putAll(tripComments, "tripComments", "cid");
		putAll(questions, "questions", "qid");
		for (Object o : seedList("cards")) {
			cards.put(((JSONObject) o).getString("cardNo"), (JSONObject) o);
		}
		for (Object o : seedList("systemNotices")) {
			JSONObject n = (JSONObject) o;
			n.put("_type", 0);
			n.put("_to", "");
			if (!n.containsKey("_time")) {
				n.put("_time", 0L);
			}
			notices.add(n);
		}
		for (Object o : seedList("follows")) {
			JSONObject f = (JSONObject) o;
			follows.put(f.getString("uid") + "|" + f.getString("target"), System.currentTimeMillis());
		}
		for (Object o : seedList("orders")) {
			JSONObject ord = (JSONObject) o;
			orders.put(ord.getString("oid"), ord);
		}
		for (Map.Entry<String, JSONObject> e : users.entrySet()) {
			for (Object o : seedList("welcomeVouchers")) {
				giveVoucher(e.getKey(), (JSONObject) o);
			}
		}
	}

	private void putAll(Map<String, JSONObject> map, String key, String idKey) {
		for (Object o : seedList(key)) {
			JSONObject j = (JSONObject) o;
			map.put(j.getString(idKey), j);
			try {
				nextId = Math.max(nextId, Long.parseLong(j.getString(idKey)));
			} catch (NumberFormatException e) {
				// non-numeric id
			}
		}
	}

	// ------------------------------------------------------------------ helpers

	public synchronized long nextId() {
		return ++nextId;
	}

	public static String now() {
		return fmt(System.currentTimeMillis());
	}

	public static String fmt(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	public static long parseTime(String s) {
		if (s == null || s.isEmpty()) {
			return 0;
		}
		String[] forms = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-M-d H:m", "yyyy-MM-dd", "yyyy-M-d" };
		for (String f : forms) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(f);
				sdf.setLenient(false);
				return sdf.parse(s).getTime();
			} catch (Exception e) {
				// next form
			}
		}
		return 0;
	}

	public static String md5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] d = md.digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A copy without the internal keys (those starting with '_'). */
	public static JSONObject pub(JSONObject o) {
		JSONObject c = new JSONObject(true);
		for (Map.Entry<String, Object> e : o.entrySet()) {
			if (!e.getKey().startsWith("_")) {
				Object v = e.getValue();
				if (v instanceof JSONArray) {
					v = ((JSONArray) v).clone();
				}
				c.put(e.getKey(), v);
			}
		}
		return c;
	}

	/** The page pageIndex (1-based) of pageSize items. */
	public static <T> List<T> page(List<T> all, int pageIndex, int pageSize) {
		int from = (pageIndex - 1) * pageSize;
		if (from >= all.size() || from < 0) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + pageSize)));
	}

	public static double km(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371.0;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return Math.round(r * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 10) / 10.0;
	}

	public static List<JSONObject> newest(Map<String, JSONObject> map, String timeKey) {
		List<JSONObject> l = new ArrayList<JSONObject>(map.values());
		sortByTime(l, timeKey, true);
		return l;
	}

	public static void sortByTime(List<JSONObject> l, final String timeKey, final boolean desc) {
		Collections.sort(l, (a, b) -> {
			long ta = parseTime(a.getString(timeKey));
			long tb = parseTime(b.getString(timeKey));
			return desc ? Long.compare(tb, ta) : Long.compare(ta, tb);
		});
	}

	// ------------------------------------------------------------------ users

	public void addUser(JSONObject u) {
		String id = u.getString("userId");
		u.put("uid", id);
		users.put(id, u);
		try {
			nextId = Math.max(nextId, Long.parseLong(id));
		} catch (NumberFormatException e) {
			// non-numeric id
		}
		if (u.getString("loginName") != null && !u.getString("loginName").isEmpty()) {
			loginNames.put(u.getString("loginName").toLowerCase(), id);
		}
		if (u.getString("phoneNum") != null && !u.getString("phoneNum").isEmpty()) {
			loginNames.put(u.getString("phoneNum"), id);
		}
		if (u.getString("rid") != null && !u.getString("rid").isEmpty()) {
			rids.put(u.getString("rid"), id);
		}
	}

	public JSONObject newUser(String machineCode, String city) {
		String id = String.valueOf(nextId());
		JSONObject u = new JSONObject(true);
		u.put("userId", id);
		u.put("nickname", "用户" + id);
		u.put("avatar", "");
		u.put("loginName", "");
		u.put("phoneNum", "");
		u.put("city", city == null ? "" : city);
		u.put("signature", "");
		u.put("babySex", 0);
		u.put("babyBirthday", "");
		u.put("babyAge", "");
		u.put("level", 0);
		u.put("talentIntro", "");
		u.put("_machineCode", machineCode == null ? "" : machineCode);
		u.put("_created", now());
		u.put("_balance", 0.0);
		addUser(u);
		for (Object o : seedList("welcomeVouchers")) {
			giveVoucher(id, (JSONObject) o);
		}
		addGold(id, "注册奖励", 10);
		return u;
	}

	/** The user's session token, issued on first need. */
	public String ridOf(JSONObject u) {
		String rid = u.getString("rid");
		if (rid == null || rid.isEmpty()) {
			rid = UUID.randomUUID().toString().replace("-", "");
			u.put("rid", rid);
			rids.put(rid, u.getString("userId"));
		}
		return rid;
	}

	public void dropRid(String rid) {
		String id = rids.remove(rid);
		if (id != null && users.get(id) != null) {
			users.get(id).remove("rid");
		}
	}

	public JSONObject byRid(String rid) {
		if (rid == null || rid.isEmpty()) {
			return null;
		}
		String id = rids.get(rid);
		return id == null ? null : users.get(id);
	}

	public JSONObject byId(String id) {
		return id == null || id.isEmpty() ? null : users.get(id);
	}

	public JSONObject byLoginName(String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		String id = loginNames.get(name.toLowerCase());
		if (id == null) {
			id = loginNames.get(name);
		}
		return id == null ? null : users.get(id);
	}

	public void setLoginName(JSONObject u, String name) {
		String old = u.getString("loginName");
		if (old != null && !old.isEmpty()) {
			loginNames.remove(old.toLowerCase());
		}
		u.put("loginName", name);
		loginNames.put(name.toLowerCase(), u.getString("userId"));
	}

	public void setPhone(JSONObject u, String phone) {
		String old = u.getString("phoneNum");
		if (old != null && !old.isEmpty() && !old.equals(u.getString("loginName"))) {
			loginNames.remove(old);
		}
		u.put("phoneNum", phone);
		loginNames.put(phone, u.getString("userId"));
	}

	public int followCount(String uid) {
		int n = 0;
		for (String k : follows.keySet()) {
			if (k.startsWith(uid + "|")) {
				n++;
			}
		}
		return n;
	}

	public int fansCount(String uid) {
		int n = 0;
		for (String k : follows.keySet()) {
			if (k.endsWith("|" + uid)) {
				n++;
			}
		}
		return n;
	}

	public boolean follows(String who, String whom) {
		return who != null && follows.containsKey(who + "|" + whom);
	}

	/** The public form of a user as seen by viewer (may be null). */
	public JSONObject userView(JSONObject u, JSONObject viewer) {
		JSONObject v = pub(u);
		for (String k : new String[] { "rid", "loginName", "phoneNum", "socialUid", "socialPlatform", "lat", "lng" }) {
			v.remove(k);
		}
		String id = u.getString("userId");
		v.put("follows", followCount(id));
		v.put("fans", fansCount(id));
		v.put("fansCount", fansCount(id));
		String f = viewer != null && follows(viewer.getString("userId"), id) ? "yes" : "no";
		v.put("followed", f);
		v.put("isFollowed", f);
		v.put("babyAge", babyAge(u.getString("babyBirthday")));
		v.put("avatar", absUpImg(u.getString("avatar")));
		return v;
	}

	/** The user's own record, with the session token. */
	public JSONObject selfView(JSONObject u) {
		JSONObject v = userView(u, null);
		for (String k : new String[] { "loginName", "phoneNum", "socialUid", "socialPlatform", "lat", "lng" }) {
			if (u.containsKey(k)) {
				v.put(k, u.get(k));
			}
		}
		v.put("rid", ridOf(u));
		v.put("balance", u.getDoubleValue("_balance"));
		return v;
	}

	public static String babyAge(String birthday) {
		long b = parseTime(birthday);
		if (b == 0) {
			return "";
		}
		long months = (System.currentTimeMillis() - b) / (30L * 24 * 3600 * 1000);
		if (months < 0) {
			return "孕期";
		}
		if (months < 12) {
			return months + "个月";
		}
		return (months / 12) + "岁" + (months % 12 == 0 ? "" : (months % 12) + "个月");
	}

	public String absUpImg(String path) {
		if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
			return path == null ? "" : path;
		}
		return root + "upimg/" + (path.startsWith("/") ? path.substring(1) : path);
	}

	// ------------------------------------------------------------------ notices, money, score

	public void notify(String toUid, int type, String title, String content, JSONObject from, String url, String tid) {
		if (toUid == null || toUid.isEmpty() || (from != null && toUid.equals(from.getString("userId")) && type != 2)) {
			return;
		}
		JSONObject n = new JSONObject(true);
		n.put("title", title);
		n.put("content", content);
		n.put("crtTime", now());
		n.put("url", url == null ? "" : url);
		n.put("fromAvatar", from == null ? "" : absUpImg(from.getString("avatar")));
		n.put("fromNickname", from == null ? "" : from.getString("nickname"));
		n.put("_type", type);
		n.put("_to", toUid);
		n.put("_time", System.currentTimeMillis());
		n.put("_tid", tid == null ? "" : tid);
		notices.add(n);
	}

	public void giveVoucher(String uid, JSONObject tpl) {
		JSONObject v = new JSONObject(true);
		v.put("vid", (int) nextId());
		v.put("title", tpl.getString("title"));
		v.put("price", tpl.getString("price"));
		v.put("content", tpl.getString("content"));
		v.put("lowest", tpl.getString("lowest"));
		int days = tpl.getIntValue("days") <= 0 ? 30 : tpl.getIntValue("days");
		v.put("expireTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 24L * 3600 * 1000)));
		v.put("_used", false);
		list(vouchers, uid).add(v);
	}

	public void addGold(String uid, String title, int score) {
		JSONObject g = new JSONObject(true);
		g.put("title", title);
		g.put("score", score);
		g.put("crtTime", now());
		list(gold, uid).add(0, g);
		JSONObject u = users.get(uid);
		if (u != null) {
			u.put("_score", u.getIntValue("_score") + score);
			u.put("level", Math.min(2, u.getIntValue("_score") / 100));
		}
	}

	public void addWallet(String uid, double amount, String status, String expire) {
		JSONObject w = new JSONObject(true);
		w.put("crtTime", now());
		w.put("price", String.valueOf(amount));
		w.put("status", status);
		w.put("expireTime", expire);
		list(wallet, uid).add(0, w);
		JSONObject u = users.get(uid);
		if (u != null) {
			u.put("_balance", Math.round((u.getDoubleValue("_balance") + amount) * 100) / 100.0);
		}
	}

	public static List<JSONObject> list(Map<String, List<JSONObject>> m, String uid) {
		List<JSONObject> l = m.get(uid);
		if (l == null) {
			l = new ArrayList<JSONObject>();
			m.put(uid, l);
		}
		return l;
	}

	public String saveUpload(Req.Part p) {
		String name = p.fileName == null ? "" : p.fileName;
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		name = slash >= 0 ? name.substring(slash + 1) : name;
		String ext = name.lastIndexOf('.') < 0 ? ".jpg" : name.substring(name.lastIndexOf('.')).toLowerCase();
		String key = "u/" + nextId() + ext;
		String type = p.contentType == null || p.contentType.isEmpty() || p.contentType.startsWith("application/octet")
				? Resp.typeOf(key) : p.contentType;
		uploads.put(key, new Object[] { type, p.data });
		return root + "upimg/" + key;
	}
}
