// Stand-in for the app's backend server (stubs/server): system endpoints (version check, web-module base URL,
// cities, hot keywords, feedback).
package stubserver;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class SystemApi extends Api {

	public SystemApi(StubServer server) {
		super(server);
	}

	@Override
	public void register(Router r) {
		// version check (native and web front)
		r.on("api", "check_version.do", (q, m) -> json(codeReply("0", "", versionData(q))));
		// unused builder: POST update.do
		r.on("api", "update.do", (q, m) -> {
			JSONObject o = ok();
			o.put("update", versionData(q));
			return json(o);
		});
		// web-module base URL
		r.on("api", "webconf.do", (q, m) -> {
			JSONArray data = new JSONArray();
			JSONObject c = new JSONObject(true);
			c.put("value", st.seedObj("webconf").getString("webBase"));
			data.add(c);
			return json(codeReply(0, "", data));
		});
		// cities
		r.on("api", "city/list.do", (q, m) -> {
			JSONObject o = ok();
			o.put("showValid", st.seed.getString("showValid"));
			o.put("city", st.seedList("cities"));
			o.put("hotCity", st.seedList("hotCities"));
			return json(o);
		});
		// hot keywords: the seed's list, then the titles searched most in this city
		r.on("api", "keyword/list.do", (q, m) -> {
			String city = q.str("city");
			List<String> words = new ArrayList<String>();
			for (Object o : st.seedList("keywords")) {
				JSONObject k = (JSONObject) o;
				String kc = k.getString("city");
				if (city.isEmpty() || kc == null || kc.isEmpty() || city.startsWith(kc) || kc.startsWith(city)) {
					words.add(k.getString("word"));
				}
			}
			JSONObject o = ok();
			o.put("keywords", words);
			return json(o);
		});
		// feedback
		r.on("api", "feedback.do", (q, m) -> {
			String content = q.str("content");
			if (content.isEmpty()) {
				return json(fail("请输入反馈内容"));
			}
			JSONObject f = new JSONObject(true);
			JSONObject u = caller(q);
			f.put("uid", uidOf(u));
			f.put("qq", q.str("qq"));
			f.put("phone", q.str("phone"));
			f.put("content", content);
			f.put("crtTime", State.now());
			st.feedback.add(f);
			return json(ok("感谢您的反馈"));
		});
	}

	/** The version record for the version the client sends (verStr, or verCode/versionCode). */
	JSONObject versionData(Req q) {
		JSONObject v = st.seedObj("version");
		String latest = str(v, "latestVer");
		String force = str(v, "forceUpdateVer");
		int latestCode = v.getIntValue("latestCode");
		int forceCode = v.getIntValue("forceUpdateCode");
		String client = q.any("verStr", "version", "verName", "versionName");
		int clientCode = q.intv("verCode", q.intv("versionCode", -1));
		boolean older;
		boolean forced;
		if (clientCode >= 0 && latestCode > 0) {
			older = clientCode < latestCode;
			forced = forceCode > 0 && clientCode < forceCode;
		} else {
			older = !client.isEmpty() && compare(client, latest) < 0;
			forced = !client.isEmpty() && !force.isEmpty() && compare(client, force) < 0;
		}
		JSONObject d = new JSONObject(true);
		d.put("forceStatus", forced ? "2" : older ? "1" : "0");
		d.put("forceMsg", forced ? str(v, "forceMsg") : older ? str(v, "msg") : "");
		d.put("forceUpdateVer", force);
		d.put("latestVer", latest);
		d.put("verName", latest);
		d.put("type", q.has("type") ? q.str("type") : "android");
		d.put("url", str(v, "url"));
		return d;
	}

	/** Compares dotted version names numerically ("1.0.10" > "1.0.9"). */
	static int compare(String a, String b) {
		String[] x = a.split("[^0-9]+");
		String[] y = b.split("[^0-9]+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
			int s = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
			if (p != s) {
				return p < s ? -1 : 1;
			}
		}
		return 0;
	}
}
