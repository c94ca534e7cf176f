// Stand-in for the app's backend server (stubs/server): community talks, replies, categories, likes, reports and
// the single image upload.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class CommuApi extends Api {

	public CommuApi(StubServer server) {
		super(server);
	}

	@Override
	public void register(Router r) {
		r.on("api", "talk/cats.do", (q, m) -> json(listReply("cats", st.seedList("commuCats"))));
		r.on("api", "talk/list.do", (q, m) -> list(q, "cat"));
		r.on("api", "talk/share.do", (q, m) -> list(q, "share"));
		r.on("api", "talk/zone.do", (q, m) -> list(q, "zone"));
		r.on("api", "talk/act.do", (q, m) -> list(q, "act"));
		r.on("api", "talk/search.do", (q, m) -> list(q, "search"));
		r.on("api", "me/talklist.do", (q, m) -> list(q, "mine"));
		r.on("api", "talk.do", (q, m) -> post(q));
		r.on("api", "talk/reply.do", (q, m) -> reply(q));
		r.on("api", "talk/favour.do", (q, m) -> favour(q));
		r.match("api", "talk/(\\d+)\\.do", (q, m) -> detail(q, m.group(1)));
		r.on("api", "pyapi/talk/edit.do", (q, m) -> edit(q));
		r.on("api", "talkdel.do", (q, m) -> delete(q));
		r.on("api", "pyapi/topic/report.do", (q, m) -> {
			JSONObject me = caller(q);
			if (me == null) {
				return json(expired());
			}
			JSONObject t = st.talks.get(q.any("topicId", "tid"));
			if (t == null) {
				return json(fail("帖子不存在"));
			}
			String key = t.getString("tid") + "|" + uidOf(me);
			if (st.reports.containsKey(key)) {
				return json(ok("您已经举报过了"));
			}
			st.reports.put(key, System.currentTimeMillis());
			return json(ok("举报成功，我们会尽快处理"));
		});
		r.match("api", "talk/comment/favour/([^/]+)\\.do", (q, m) -> {
			JSONObject me = byRid(q);
			if (me == null) {
				return json(expired());
			}
			String cid = m.group(1);
			JSONObject c = st.replies.get(cid);
			if (c == null) {
				c = st.tripComments.get(cid);
			}
			if (c == null) {
				return json(fail("回复不存在"));
			}
			String key = uidOf(me) + "|reply|" + cid;
			if (!st.likes.containsKey(key)) {
				st.likes.put(key, System.currentTimeMillis());
				st.notify(c.getString("uid"), 3, "赞了你的回复", str(c, "content"), me, "", c.getString("tid"));
			}
			JSONObject o = ok();
			o.put("favorCount", countLikes("|reply|" + cid));
			return json(o);
		});
		r.on("api", "pyapi/images/upload.do", (q, m) -> {
			if (q.files.isEmpty()) {
				JSONObject o = fail("没有收到图片");
				o.put("url", "");
				return json(o);
			}
			JSONObject o = ok("上传成功");
			o.put("url", st.saveUpload(q.files.get(0)));
			return json(o);
		});
	}

	/** A talk as the lists and the detail show it to me (may be null). */
	static JSONObject talkView(State st, JSONObject t, JSONObject me) {
		JSONObject v = State.pub(t);
		String tid = t.getString("tid");
		v.put("tid", Integer.parseInt(tid));
		String mine = me == null ? "" : me.getString("userId");
		JSONObject author = st.byId(t.getString("uid"));
		if (author != null) {
			v.put("nickname", author.getString("nickname"));
			v.put("avatar", st.absUpImg(author.getString("avatar")));
			v.put("level", author.getIntValue("level"));
			v.put("babyAge", State.babyAge(author.getString("babyBirthday")));
			v.put("babySex", String.valueOf(author.getIntValue("babySex")));
		}
		int replies = 0;
		for (JSONObject c : st.replies.values()) {
			if (tid.equals(c.getString("tid"))) {
				replies++;
			}
		}
		int likes = 0;
		for (String k : st.likes.keySet()) {
			if (k.endsWith("|talk|" + tid)) {
				likes++;
			}
		}
		v.put("commentCount", String.valueOf(replies));
		v.put("favorCount", likes);
		v.put("viewCount", String.valueOf(t.getIntValue("_view") + t.getIntValue("viewCount")));
		v.put("isFavored", st.likes.containsKey(mine + "|talk|" + tid) ? "yes" : "no");
		v.put("isFollowed", st.follows(mine, t.getString("uid")) ? "yes" : "no");
		v.put("isCollected", st.collects.containsKey(mine + "|2|" + tid) ? "yes" : "no");
		return v;
	}

	private JSONObject replyView(JSONObject c, JSONObject me) {
		JSONObject v = State.pub(c);
		String cid = c.getString("cid");
		v.put("cid", Integer.parseInt(cid));
		v.put("tid", Integer.parseInt(c.getString("tid")));
		JSONObject author = st.byId(c.getString("uid"));
		if (author != null) {
			v.put("nickname", author.getString("nickname"));
			v.put("avatar", st.absUpImg(author.getString("avatar")));
			v.put("level", author.getIntValue("level"));
			v.put("babyAge", State.babyAge(author.getString("babyBirthday")));
			v.put("babySex", String.valueOf(author.getIntValue("babySex")));
		}
		v.put("favorCount", countLikes("|reply|" + cid));
		v.put("isFavor", me != null && st.likes.containsKey(uidOf(me) + "|reply|" + cid) ? 1 : 0);
		JSONObject parent = st.replies.get(str(c, "_parent"));
		if (parent != null) {
			JSONObject pv = State.pub(parent);
			pv.put("cid", Integer.parseInt(parent.getString("cid")));
			JSONObject pa = st.byId(parent.getString("uid"));
			pv.put("nickname", pa == null ? "" : pa.getString("nickname"));
			v.put("communication", pv);
		}
		return v;
	}

	private static int hot(JSONObject v) {
		return v.getIntValue("favorCount") * 2 + v.getIntValue("commentCount") * 3 + v.getIntValue("viewCount") / 10;
	}

	private Resp list(Req q, String kind) {
		JSONObject me = caller(q);
		if (q.has("rid") && me == null && ("mine".equals(kind) || "follow".equals(q.str("type")))) {
			return json(expired());
		}
		if ("mine".equals(kind) && me == null || "share".equals(kind) && "follow".equals(q.str("type")) && me == null) {
			return json(status(-2, "请先登录"));
		}
		if ("search".equals(kind) && "user".equals(q.str("type"))) {
			String word = q.any("keyword", "title").toLowerCase();
			List<JSONObject> users = new ArrayList<JSONObject>();
			for (JSONObject u : st.users.values()) {
				if (!word.isEmpty() && str(u, "nickname").toLowerCase().contains(word)) {
					users.add(st.userView(u, me));
				}
			}
			return json(listReply("users", State.page(users, q.pageIndex(), q.pageSize())));
		}
		String catId = q.any("catId", "catid");
		String keyword = q.any("keyword", "title").toLowerCase();
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject t : State.newest(st.talks, "timeStr")) {
			if ("cat".equals(kind) && !catId.isEmpty() && !"0".equals(catId) && !catId.equals(t.getString("catid"))) {
				continue;
			}
			if ("share".equals(kind)) {
				if (str(t, "image").isEmpty()) {
					continue;
				}
				if ("follow".equals(q.str("type")) && !st.follows(uidOf(me), t.getString("uid"))) {
					continue;
				}
			}
			if ("zone".equals(kind) && !q.any("uid", "userId").equals(t.getString("uid"))) {
				continue;
			}
			if ("mine".equals(kind) && !uidOf(me).equals(t.getString("uid"))) {
				continue;
			}
			if ("act".equals(kind)) {
				if (!q.str("aid").equals(t.getString("aid"))) {
					continue;
				}
				if (q.has("aidType") && !q.str("aidType").equals(str(t, "aidType"))) {
					continue;
				}
			}
			if ("search".equals(kind) && (keyword.isEmpty()
					|| !(str(t, "title") + " " + str(t, "content")).toLowerCase().contains(keyword))) {
				continue;
			}
			out.add(talkView(st, t, me));
		}
		String order = q.str("order");
		if ("hot".equals(order) || "hot".equals(q.str("type"))) {
			Collections.sort(out, (a, b) -> hot(b) - hot(a));
		}
		return json(listReply("topic", State.page(out, q.pageIndex(), q.pageSize())));
	}

	private Resp detail(Req q, String tid) {
		JSONObject t = st.talks.get(tid);
		if (t == null) {
			return json(fail("帖子已删除"));
		}
		t.put("_view", t.getIntValue("_view") + 1);
		JSONObject me = caller(q);
		List<JSONObject> rs = new ArrayList<JSONObject>();
		for (JSONObject c : st.replies.values()) {
			if (tid.equals(c.getString("tid"))) {
				rs.add(c);
			}
		}
		State.sortByTime(rs, "timeStr", "desc".equals(q.str("order")));
		JSONArray comment = new JSONArray();
		for (JSONObject c : State.page(rs, q.pageIndex(), q.pageSize())) {
			comment.add(replyView(c, me));
		}
		JSONArray rel = new JSONArray();
		for (JSONObject o : State.newest(st.talks, "timeStr")) {
			if (!o.getString("tid").equals(tid) && str(o, "catid").equals(str(t, "catid")) && rel.size() < 3) {
				rel.add(talkView(st, o, me));
			}
		}
		JSONObject o = ok();
		o.put("serverTime", State.now());
		JSONObject tv = talkView(st, t, me);
		o.put("isCollected", "yes".equals(tv.getString("isCollected")) ? 1 : 0);
		o.put("topic", tv);
		o.put("comment", comment);
		o.put("relTopics", rel);
		return json(o);
	}

	private Resp post(Req q) {
		JSONObject me = byRid(q);
		if (me == null) {
			return json(expired());
		}
		String content = q.str("content");
		StringBuilder images = new StringBuilder(q.str("imageUrls").replaceAll(",+$", ""));
		for (Req.Part p : q.files) {
			images.append(images.length() == 0 ? "" : ",").append(st.saveUpload(p));
		}
		if (content.isEmpty() && images.length() == 0) {
			return json(fail("请输入内容"));
		}
		String tid = String.valueOf(st.nextId());
		JSONObject t = new JSONObject(true);
		t.put("tid", tid);
		t.put("uid", uidOf(me));
		t.put("title", q.has("title") ? q.str("title") : "");
		t.put("content", content);
		t.put("image", images.toString());
		t.put("smallImage", images.toString());
		t.put("catid", q.has("catid") ? q.str("catid") : "0");
		t.put("timeStr", State.now());
		t.put("status", 0);
		if (q.has("aid")) {
			JSONObject a = st.articles.get(q.str("aid"));
			t.put("aid", q.str("aid"));
			t.put("aidType", q.str("aidType"));
			t.put("atitle", a == null ? "" : a.getString("title"));
		}
		if (q.dbl("lat", 0) > 0 && q.dbl("lng", 0) > 0) {
			t.put("lat", q.dbl("lat", 0));
			t.put("lng", q.dbl("lng", 0));
		}
		st.talks.put(tid, t);
		st.notify(uidOf(me), 2, q.str("title").isEmpty() || "1".equals(q.str("title")) ? "我发布了分享" : q.str("title"),
				content, me, "", tid);
		st.addGold(uidOf(me), "发表帖子", 5);
		JSONObject o = ok("发布成功");
		o.put("tid", Integer.parseInt(tid));
		return json(o);
	}

	private Resp edit(Req q) {
		JSONObject me = caller(q);
		if (me == null) {
			return json(expired());
		}
		JSONObject t = st.talks.get(q.str("tid"));
		if (t == null) {
			return json(fail("帖子不存在"));
		}
		if (!uidOf(me).equals(t.getString("uid"))) {
			return json(fail("只能编辑自己的帖子"));
		}
		t.put("content", q.str("content"));
		return json(ok("修改成功"));
	}

	private Resp reply(Req q) {
		JSONObject me = byRid(q);
		if (me == null) {
			return json(expired());
		}
		JSONObject t = st.talks.get(q.str("tid"));
		if (t == null) {
			return json(fail("帖子已删除"));
		}
		String content = q.str("content");
		if (content.isEmpty()) {
			return json(fail("请输入回复内容"));
		}
		JSONObject parent = st.replies.get(q.str("cid"));
		String cid = String.valueOf(st.nextId());
		JSONObject c = new JSONObject(true);
		c.put("cid", cid);
		c.put("tid", t.getString("tid"));
		c.put("uid", uidOf(me));
		c.put("content", content);
		c.put("timeStr", State.now());
		c.put("_parent", parent == null ? "" : parent.getString("cid"));
		st.replies.put(cid, c);
		// In the owner's "my dynamic" (2), the notices that carry the post and open it.
		if (!uidOf(me).equals(t.getString("uid"))) {
			st.notify(t.getString("uid"), 2, "回复了你的帖子", content, me, "", t.getString("tid"));
		}
		if (parent != null) {
			st.notify(parent.getString("uid"), 1, "回复了你的评论", content, me, "", t.getString("tid"));
		}
		st.notify(uidOf(me), 2, "我回复了帖子", content, me, "", t.getString("tid"));
		st.addGold(uidOf(me), "回复帖子", 2);
		JSONObject o = ok("回复成功");
		o.put("cid", Integer.parseInt(cid));
		return json(o);
	}

	// delete
	private Resp delete(Req q) {
		JSONObject me = byRid(q);
		if (me == null) {
			return json(expired());
		}
		JSONObject t = st.talks.get(q.str("tid"));
		if (t == null) {
			return json(fail("帖子不存在"));
		}
		if (!uidOf(me).equals(t.getString("uid"))) {
			return json(fail("只能删除自己的帖子"));
		}
		st.talks.remove(t.getString("tid"));
		List<String> gone = new ArrayList<String>();
		for (JSONObject c : st.replies.values()) {
			if (t.getString("tid").equals(c.getString("tid"))) {
				gone.add(c.getString("cid"));
			}
		}
		for (String cid : gone) {
			st.replies.remove(cid);
		}
		return json(ok("删除成功"));
	}

	private Resp favour(Req q) {
		JSONObject me = byRid(q);
		if (me == null) {
			return json(expired());
		}
		JSONObject t = st.talks.get(q.str("tid"));
		if (t == null) {
			return json(fail("帖子已删除"));
		}
		String key = uidOf(me) + "|talk|" + t.getString("tid");
		if ("unfavor".equals(q.str("action"))) {
			st.likes.remove(key);
			return json(ok("已取消赞"));
		}
		if (!st.likes.containsKey(key)) {
			st.likes.put(key, System.currentTimeMillis());
			st.notify(t.getString("uid"), 3, "赞了你的帖子", str(t, "content"), me, "", t.getString("tid"));
		}
		return json(ok("赞成功"));
	}
}
