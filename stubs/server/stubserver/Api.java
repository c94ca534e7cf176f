// Stand-in for the app's backend server (stubs/server): what the area classes share (envelopes, the caller's
// identity from rid/userId, paging, per-user article flags).
package stubserver;

import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public abstract class Api {

	protected final StubServer server;
	protected final State st;

	protected Api(StubServer server) {
		this.server = server;
		this.st = server.state;
	}

	public abstract void register(Router r);

	// ------------------------------------------------------------ envelopes

	/** Envelope S: {"status":1,"reason":""} */
	protected static JSONObject ok() {
		return status(1, "");
	}

	protected static JSONObject ok(String reason) {
		return status(1, reason);
	}

	protected static JSONObject fail(String reason) {
		return status(0, reason);
	}

	protected static JSONObject expired() {
		return status(-2, "登录已过期，请重新登录");
	}

	protected static JSONObject status(int status, String reason) {
		JSONObject o = new JSONObject(true);
		o.put("status", status);
		o.put("reason", reason == null ? "" : reason);
		return o;
	}

	/** A list reply: status 1, serverTime and the items under key. */
	protected static JSONObject listReply(String key, List<?> items) {
		JSONObject o = ok();
		o.put("serverTime", State.now());
		o.put(key, items);
		return o;
	}

	/** Envelope C: {"code":"0","msg":"","reason":"","data":...} */
	protected static JSONObject codeReply(Object code, String msg, Object data) {
		JSONObject o = new JSONObject(true);
		o.put("code", code);
		o.put("msg", msg);
		o.put("reason", msg);
		if (data != null) {
			o.put("data", data);
		}
		return o;
	}

	protected static Resp json(Object o) {
		return Resp.json(o);
	}

	// ------------------------------------------------------------ identity

	/**
	 * The caller: from rid when one is sent (unknown rid gives null), else from userId/uid. Web pages get rid and uid
	 * as request headers (AppConfig.getMap in WebView.loadUrl).
	 */
	protected JSONObject caller(Req r) {
		String rid = r.has("rid") || !r.headers.containsKey("rid") ? r.str("rid") : r.headers.get("rid");
		if (!rid.isEmpty()) {
			return st.byRid(rid);
		}
		return st.byId(r.any("userId", "uid", "myuid"));
	}

	/** The caller from rid only (null when absent or unknown). */
	protected JSONObject byRid(Req r) {
		return st.byRid(r.str("rid"));
	}

	protected static String uidOf(JSONObject u) {
		return u == null ? "" : u.getString("userId");
	}

	// ------------------------------------------------------------ articles

	/** The public form of an article for viewer, with the counts and flags computed from state. */
	protected JSONObject artView(JSONObject a, JSONObject viewer, Req r) {
		JSONObject v = State.pub(a);
		String aid = a.getString("aid");
		String me = uidOf(viewer);
		boolean place = "loc".equals(a.getString("catFlag"));
		v.put("collect", !me.isEmpty() && st.collects.containsKey(me + "|" + (place ? 4 : 0) + "|" + aid) ? 1 : 0);
		v.put("favor", !me.isEmpty() && st.likes.containsKey(me + "|art|" + aid) ? 1 : 0);
		v.put("unfavor", !me.isEmpty() && st.likes.containsKey(me + "|unart|" + aid) ? 1 : 0);
		v.put("favorCount", countLikes("|art|" + aid));
		v.put("unFavorCount", countLikes("|unart|" + aid));
		int comments = 0;
		for (JSONObject c : st.comments.values()) {
			if (aid.equals(c.getString("aid"))) {
				comments++;
			}
		}
		v.put("commentCount", comments);
		v.put("readCount", a.getIntValue("_read") + a.getIntValue("readCount"));
		v.put("shareCount", a.getIntValue("_share") + a.getIntValue("shareCount"));
		v.put("serverTime", State.now());
		if (r != null && a.containsKey("lat") && a.containsKey("lng")) {
			double lat = r.dbl("lat", 0);
			double lng = r.dbl("lng", 0);
			if (lat > 0 && lng > 0) {
				v.put("km", State.km(lat, lng, a.getDoubleValue("lat"), a.getDoubleValue("lng")));
			}
		}
		JSONArray pay = a.getJSONArray("pay");
		if (pay != null) {
			JSONArray pv = new JSONArray();
			for (Object o : pay) {
				JSONObject p = (JSONObject) o;
				JSONObject c = State.pub(p);
				int left = p.getIntValue("_stock") - p.getIntValue("_sold");
				c.put("maxT", Math.max(0, Math.min(left, p.getIntValue("_perOrder") <= 0 ? 10 : p.getIntValue("_perOrder"))));
				c.put("canBuy", left > 0 ? 1 : 0);
				pv.add(c);
			}
			v.put("pay", pv);
		}
		return v;
	}

	protected int countLikes(String suffix) {
		int n = 0;
		for (String k : st.likes.keySet()) {
			if (k.endsWith(suffix)) {
				n++;
			}
		}
		return n;
	}

	protected JSONArray artViews(List<JSONObject> list, JSONObject viewer, Req r) {
		JSONArray a = new JSONArray();
		for (JSONObject o : list) {
			a.add(artView(o, viewer, r));
		}
		return a;
	}

	protected static String str(JSONObject o, String k) {
		String v = o.getString(k);
		return v == null ? "" : v;
	}
}
