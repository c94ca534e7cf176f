// Stand-in for the app's backend server (stubs/server): strategies (ttype 0) and conversations/travel notes
// (ttype 1), their comments, create/edit/delete.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class TripApi extends Api {

	public TripApi(StubServer server) {
		super(server);
	}

	@Override
	public void register(Router r) {
		r.on("api", "pyapi/trips/list.do", (q, m) -> list(q));
		r.on("api", "pyapi/trips/detail.do", (q, m) -> detail(q));
		r.on("api", "pyapi/trips/commentList.do", (q, m) -> comments(q));
		r.on("api", "pyapi/trips/comment.do", (q, m) -> comment(q));
		r.on("api", "pyapi/trips/manage.do", (q, m) -> manage(q));
		r.on("api", "pyapi/trips/del.do", (q, m) -> {
			JSONObject me = caller(q);
			if (me == null) {
				return json(expired());
			}
			JSONObject t = st.trips.get(q.str("tid"));
			if (t == null) {
				return json(fail("内容不存在"));
			}
			if (!uidOf(me).equals(t.getString("uid"))) {
				return json(fail("只能删除自己发布的内容"));
			}
			st.trips.remove(t.getString("id"));
			return json(ok("删除成功"));
		});
	}

	private int commentCount(String id) {
		int n = 0;
		for (JSONObject c : st.tripComments.values()) {
			if (id.equals(c.getString("tid"))) {
				n++;
			}
		}
		return n;
	}

	private JSONObject view(JSONObject t) {
		JSONObject v = State.pub(t);
		String id = t.getString("id");
		v.put("id", Long.parseLong(id));
		JSONObject u = st.byId(t.getString("uid"));
		if (u != null) {
			v.put("nickname", u.getString("nickname"));
			v.put("avatar", st.absUpImg(u.getString("avatar")));
			v.put("levelInt", u.getIntValue("level"));
			v.put("babyAgeHtml", State.babyAge(u.getString("babyBirthday")));
		}
		v.put("readCount", String.valueOf(t.getIntValue("_read") + t.getIntValue("readCount")));
		v.put("commentCount", String.valueOf(commentCount(id)));
		v.put("weiboTime", str(t, "crtTime"));
		JSONArray imgs = new JSONArray();
		for (String s : str(t, "images").split(",")) {
			if (!s.trim().isEmpty()) {
				imgs.add(s.trim());
			}
		}
		JSONArray days = t.getJSONArray("trips");
		if (days != null) {
			for (Object d : days) {
				JSONArray nodes = ((JSONObject) d).getJSONArray("nodes");
				if (nodes != null) {
					for (Object n : nodes) {
						JSONObject photo = ((JSONObject) n).getJSONObject("photo");
						String url = photo == null ? null : photo.getString("url");
						if (url != null && !url.isEmpty() && !imgs.contains(url)) {
							imgs.add(url);
						}
					}
				}
			}
		}
		v.put("imagesArray", imgs);
		return v;
	}

	private static int hot(JSONObject v) {
		return Integer.parseInt(v.getString("readCount")) + 5 * Integer.parseInt(v.getString("commentCount"));
	}

	private Resp list(Req q) {
		String ttype = q.has("ttype") ? q.str("ttype") : "";
		String ctype = q.str("ctype");
		String city = q.str("city");
		String mine = q.str("myuid");
		String title = q.str("title").toLowerCase();
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject t : State.newest(st.trips, "crtTime")) {
			if (!ttype.isEmpty() && !ttype.equals(str(t, "ttype"))) {
				continue;
			}
			if (!mine.isEmpty() && !mine.equals(t.getString("uid"))) {
				continue;
			}
			if ("loc".equals(ctype) && !city.isEmpty() && !str(t, "city").isEmpty()
					&& !(city.startsWith(str(t, "city")) || str(t, "city").startsWith(city))) {
				continue;
			}
			if (!title.isEmpty() && !str(t, "title").toLowerCase().contains(title)) {
				continue;
			}
			out.add(view(t));
		}
		if ("hot".equals(ctype) || "convrHot".equals(ctype) || "convrHot".equals(q.str("type"))) {
			Collections.sort(out, (a, b) -> hot(b) - hot(a));
		}
		return json(listReply("trips", State.page(out, q.pageIndex(), q.pageSize())));
	}

	private Resp detail(Req q) {
		JSONObject t = st.trips.get(q.any("tid", "id"));
		if (t == null) {
			return json(fail("内容不存在或已删除"));
		}
		t.put("_read", t.getIntValue("_read") + 1);
		JSONObject v = view(t);
		JSONObject o = ok();
		o.putAll(v);
		o.put("status", 1);
		o.put("reason", "");
		o.put("trip", v);
		return json(o);
	}

	private Resp comments(Req q) {
		String tid = q.str("tid");
		JSONObject me = caller(q);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : State.newest(st.tripComments, "crtTime")) {
			if (!tid.equals(c.getString("tid"))) {
				continue;
			}
			JSONObject v = State.pub(c);
			JSONObject u = st.byId(c.getString("uid"));
			if (u != null) {
				v.put("nickname", u.getString("nickname"));
				v.put("avatar", st.absUpImg(u.getString("avatar")));
				v.put("level", u.getIntValue("level"));
				v.put("babyAge", State.babyAge(u.getString("babyBirthday")));
				v.put("babySex", String.valueOf(u.getIntValue("babySex")));
			}
			v.put("favorCount", countLikes("|reply|" + c.getString("cid")));
			v.put("isFavor", me != null && st.likes.containsKey(uidOf(me) + "|reply|" + c.getString("cid")) ? 1 : 0);
			l.add(v);
		}
		JSONObject o = listReply("comment", State.page(l, q.pageIndex(), q.pageSize()));
		o.put("count", l.size());
		return json(o);
	}

	private Resp comment(Req q) {
		JSONObject me = caller(q);
		String ct = q.headers.get("content-type");
		boolean multipart = ct != null && ct.toLowerCase().startsWith("multipart/");
		if (me == null) {
			// the multipart caller reads 2 as "login expired", the form caller -2
			return json(status(multipart ? 2 : -2, "登录已过期，请重新登录"));
		}
		JSONObject t = st.trips.get(q.str("tid"));
		if (t == null) {
			return json(fail("内容不存在或已删除"));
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
		c.put("tid", t.getString("id"));
		c.put("uid", uidOf(me));
		// the client shows a title as "<highlighted prefix>@ <rest>": set only for a reply to a comment
		JSONObject parent = st.tripComments.get(q.str("cid"));
		JSONObject pu = parent == null ? null : st.byId(parent.getString("uid"));
		c.put("title", parent == null ? "" : "回复" + (pu == null ? "" : pu.getString("nickname")) + "：@ " + str(parent, "content"));
		c.put("content", content);
		c.put("image", images.toString());
		c.put("smallImage", images.toString());
		c.put("crtTime", State.now());
		c.put("updTime", State.now());
		c.put("parentCid", q.str("cid"));
		st.tripComments.put(cid, c);
		st.notify(t.getString("uid"), 1, "评论了你的" + ("0".equals(str(t, "ttype")) ? "攻略" : "游记"), content, me, "", null);
		JSONObject o = ok("评论成功");
		o.put("cid", cid);
		return json(o);
	}

	private Resp manage(Req q) {
		JSONObject me = caller(q);
		if (me == null) {
			return json(expired());
		}
		JSONObject body = null;
		if (q.has("trips_json")) {
			try {
				body = JSON.parseObject(q.str("trips_json"));
			} catch (Exception e) {
				return json(fail("行程内容格式不正确"));
			}
		}
		String title = q.has("title") ? q.str("title") : body == null ? "" : str(body, "title");
		if (title.isEmpty()) {
			return json(fail("请填写标题"));
		}
		JSONObject t;
		if (q.has("tid") && q.longv("tid", 0) > 0) {
			t = st.trips.get(q.str("tid"));
			if (t == null) {
				return json(fail("内容不存在或已删除"));
			}
			if (!uidOf(me).equals(t.getString("uid"))) {
				return json(fail("只能编辑自己发布的内容"));
			}
		} else {
			t = new JSONObject(true);
			t.put("id", String.valueOf(st.nextId()));
			t.put("uid", uidOf(me));
			t.put("crtTime", State.now());
			t.put("top", "0");
			st.trips.put(t.getString("id"), t);
		}
		t.put("ttype", q.has("type") ? q.str("type") : q.has("ttype") ? q.str("ttype") : "0");
		t.put("title", title);
		t.put("images", q.str("images"));
		t.put("city", q.has("city") ? q.str("city") : str(me, "city"));
		if (q.has("aid")) {
			JSONObject a = st.articles.get(q.str("aid"));
			t.put("aid", q.str("aid"));
			t.put("atitle", q.has("atitle") ? q.str("atitle") : a == null ? "" : a.getString("title"));
			t.put("alogo", a == null ? "" : a.getString("logo"));
		}
		JSONArray days = body == null ? null : body.getJSONArray("trips");
		t.put("trips", days == null ? new JSONArray() : days);
		JSONObject o = ok("保存成功");
		o.put("tid", Long.parseLong(t.getString("id")));
		return json(o);
	}
}
