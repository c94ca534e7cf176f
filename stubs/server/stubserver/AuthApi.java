// Stand-in for the app's backend server (stubs/server): accounts, sessions (rid), profile, follows, notices and
// avatar/image uploads.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class AuthApi extends Api {

	public AuthApi(StubServer server) {
		super(server);
	}

	private static boolean isPhone(String s) {
		return s.matches("1\\d{10}");
	}

	@Override
	public void register(Router r) {
		r.on("api", "login/register.do", (q, m) -> register(q));
		r.on("api", "me/update.do", (q, m) -> update(q));
		r.on("api", "me/resetPw.do", (q, m) -> resetPw(q));
		r.on("api", "login/in.do", (q, m) -> login(q));
		r.on("api", "login/social.do", (q, m) -> social(q));
		r.on("api", "me/updatePw.do", (q, m) -> updatePw(q));
		r.on("api", "login/out.do", (q, m) -> {
			st.dropRid(q.str("rid"));
			return json(ok("已退出登录"));
		});
		r.on("api", "login/checkLoginName.do", (q, m) -> {
			String name = q.str("loginName");
			if (name.isEmpty()) {
				return json(fail("请输入账号"));
			}
			return json(st.byLoginName(name) != null ? fail("该账号已注册") : ok("该账号可以使用"));
		});
		r.on("api", "login/sendmcode.do", (q, m) -> sendCode(q));
		r.on("api", "me/phone.do", (q, m) -> bindPhone(q));
		r.match("api", "user/profile/([^/]+)\\.do", (q, m) -> {
			JSONObject u = st.byId(m.group(1));
			if (u == null) {
				return json(fail("用户不存在"));
			}
			JSONObject viewer = q.has("rid") ? byRid(q) : st.byId(q.str("myuid"));
			JSONObject o = ok();
			o.put("user", st.userView(u, viewer));
			return json(o);
		});
		r.on("api", "user/follow.do", (q, m) -> follow(q));
		r.on("api", "user/followers.do", (q, m) -> followers(q));
		r.on("api", "user/talents.do", (q, m) -> talents(q));
		r.on("api", "me/notice/count.do", (q, m) -> noticeCount(q));
		r.on("api", "me/notice/list.do", (q, m) -> noticeList(q));
		r.on("api", "me/avatar.do", (q, m) -> upload(q, "avatar"));
		r.on("api", "me/childAvatar.do", (q, m) -> upload(q, "child"));
		r.on("api", "upload/image.do", (q, m) -> upload(q, "image"));
	}

	private Resp register(Req q) {
		String machine = q.str("machineCode");
		JSONObject u = null;
		if (!machine.isEmpty()) {
			for (JSONObject x : st.users.values()) {
				if (machine.equals(x.getString("_machineCode")) && str(x, "loginName").isEmpty()
						&& str(x, "socialUid").isEmpty()) {
					u = x;
				}
			}
		}
		double voucher = 0;
		if (u == null) {
			u = st.newUser(machine, q.str("city"));
			for (Object o : st.seedList("welcomeVouchers")) {
				voucher += ((JSONObject) o).getDoubleValue("price");
			}
		}
		JSONObject o = ok();
		o.put("userId", u.getString("userId"));
		o.put("rid", st.ridOf(u));
		o.put("user", st.selfView(u));
		JSONObject v = new JSONObject(true);
		v.put("price", (int) voucher);
		o.put("voucher", v);
		return json(o);
	}

	private Resp update(Req q) {
		JSONObject u = caller(q);
		if (u == null) {
			return json(expired());
		}
		String name = q.str("loginName");
		if (!name.isEmpty() && !name.equalsIgnoreCase(str(u, "loginName"))) {
			JSONObject other = st.byLoginName(name);
			if (other != null && other != u) {
				return json(fail("该账号已被注册"));
			}
			if (isPhone(name)) {
				String code = st.smsCodes.get(name + "|vcode");
				if (code == null || !code.equals(q.str("vcode"))) {
					return json(fail("验证码不正确"));
				}
				st.smsCodes.remove(name + "|vcode");
				st.setPhone(u, name);
			}
			st.setLoginName(u, name);
			String pw = q.str("password");
			if (pw.isEmpty()) {
				return json(fail("请设置密码"));
			}
			u.put("_password", pw.toLowerCase());
			st.addGold(u.getString("userId"), "完成注册", 20);
		} else if (!q.str("password").isEmpty() && !u.containsKey("_password") && !str(u, "loginName").isEmpty()) {
			u.put("_password", q.str("password").toLowerCase());
		}
		for (String k : new String[] { "nickname", "city", "signature", "babyBirthday", "talentIntro" }) {
			if (q.params.containsKey(k) && !"null".equals(q.params.get(k))) {
				u.put(k, q.str(k));
			}
		}
		if (q.has("avatar")) {
			u.put("avatar", q.str("avatar"));
		}
		if (q.has("babySex")) {
			u.put("babySex", q.intv("babySex", 0) == 1 ? 1 : 0);
		}
		if (q.dbl("lat", 0) > 0 && q.dbl("lng", 0) > 0) {
			u.put("lat", q.dbl("lat", 0));
			u.put("lng", q.dbl("lng", 0));
		}
		if (q.has("recomUser") && !u.containsKey("_recomUser")) {
			u.put("_recomUser", q.str("recomUser"));
		}
		u.put("babyAge", State.babyAge(str(u, "babyBirthday")));
		JSONObject o = ok("保存成功");
		o.put("user", st.selfView(u));
		return json(o);
	}

	private Resp resetPw(Req q) {
		String phone = q.any("phone", "loginName");
		JSONObject u = st.byLoginName(phone);
		if (u == null) {
			return json(fail("该手机号未注册"));
		}
		String code = st.smsCodes.get(phone + "|rcode");
		if (code == null || !code.equals(q.str("vcode"))) {
			return json(fail("验证码不正确"));
		}
		String pw = q.any("newPw", "newPassword");
		if (pw.isEmpty()) {
			return json(fail("请输入新密码"));
		}
		st.smsCodes.remove(phone + "|rcode");
		u.put("_password", pw.toLowerCase());
		return json(ok("密码已重置，请重新登录"));
	}

	private Resp login(Req q) {
		String name = q.str("loginName");
		JSONObject u;
		if (!name.isEmpty()) {
			u = st.byLoginName(name);
			if (u == null || !q.str("password").equalsIgnoreCase(str(u, "_password"))) {
				return json(fail("用户名或密码不正确"));
			}
		} else {
			u = st.byId(q.any("userId", "uid"));
			if (u == null || !str(u, "_password").isEmpty()) {
				return json(fail("用户名或密码不正确"));
			}
		}
		touch(u, q);
		JSONObject o = ok("登录成功");
		o.put("user", st.selfView(u));
		return json(o);
	}

	private void touch(JSONObject u, Req q) {
		if (q.dbl("lat", 0) > 0 && q.dbl("lng", 0) > 0) {
			u.put("lat", q.dbl("lat", 0));
			u.put("lng", q.dbl("lng", 0));
		}
		if (q.has("city")) {
			u.put("city", q.str("city"));
		}
		if (q.has("machineCode")) {
			u.put("_machineCode", q.str("machineCode"));
		}
		u.put("_lastLogin", State.now());
	}

	private Resp social(Req q) {
		String suid = q.str("socialUid");
		String platform = q.str("socialPlatform");
		if (suid.isEmpty() || platform.isEmpty()) {
			return json(fail("授权信息不完整"));
		}
		String key = platform + "|" + suid;
		JSONObject u = st.byId(st.socials.get(key));
		if (u == null) {
			u = st.newUser(q.str("machineCode"), q.str("city"));
			u.put("socialUid", suid);
			u.put("socialPlatform", platform);
			if (q.has("nickname")) {
				u.put("nickname", q.str("nickname"));
			}
			if (q.has("avatar")) {
				u.put("avatar", q.str("avatar"));
			}
			st.socials.put(key, u.getString("userId"));
		}
		if (q.has("socialAccessToken")) {
			u.put("_socialAccessToken", q.str("socialAccessToken"));
		}
		touch(u, q);
		JSONObject o = ok("登录成功");
		JSONObject v = st.selfView(u);
		v.put("socialAccessToken", q.str("socialAccessToken"));
		o.put("user", v);
		return json(o);
	}

	private Resp updatePw(Req q) {
		JSONObject u = st.byLoginName(q.str("loginName"));
		if (u == null) {
			u = caller(q);
		}
		if (u == null) {
			return json(expired());
		}
		if (!q.str("password").equalsIgnoreCase(str(u, "_password"))) {
			return json(fail("原密码不正确"));
		}
		if (q.str("newPassword").isEmpty()) {
			return json(fail("请输入新密码"));
		}
		u.put("_password", q.str("newPassword").toLowerCase());
		return json(ok("密码修改成功"));
	}

	private Resp sendCode(Req q) {
		String phone = q.str("phone");
		String type = q.has("type") ? q.str("type") : "vcode";
		if (!isPhone(phone)) {
			return json(fail("手机号码不正确"));
		}
		JSONObject owner = st.byLoginName(phone);
		if ("vcode".equals(type) && owner != null) {
			return json(fail("该手机号已注册"));
		}
		if ("rcode".equals(type) && owner == null) {
			return json(fail("该手机号未注册"));
		}
		if ("phone".equals(type) && owner != null) {
			return json(fail("该手机号已绑定其他账号"));
		}
		String code = String.format("%06d", st.random.nextInt(1000000));
		st.smsCodes.put(phone + "|" + type, code);
		JSONObject o = ok("验证码已发送");
		o.put("smscode", code);
		return json(o);
	}

	private Resp bindPhone(Req q) {
		JSONObject u = caller(q);
		if (u == null) {
			return json(expired());
		}
		String phone = q.str("phone");
		String code = st.smsCodes.get(phone + "|phone");
		if (code == null || !code.equals(q.str("vcode"))) {
			return json(fail("验证码不正确"));
		}
		JSONObject owner = st.byLoginName(phone);
		if (owner != null && owner != u) {
			return json(fail("该手机号已绑定其他账号"));
		}
		st.smsCodes.remove(phone + "|phone");
		st.setPhone(u, phone);
		if (str(u, "loginName").isEmpty()) {
			st.setLoginName(u, phone);
		}
		if (q.has("recomUser") && !u.containsKey("_recomUser")) {
			u.put("_recomUser", q.str("recomUser"));
		}
		return json(ok("绑定成功"));
	}

	private Resp follow(Req q) {
		JSONObject me = byRid(q);
		if (me == null) {
			return json(expired());
		}
		JSONObject target = st.byId(q.any("uid", "targetUid", "userId"));
		if (target == null) {
			return json(fail("用户不存在"));
		}
		String key = uidOf(me) + "|" + uidOf(target);
		if ("unfollow".equals(q.str("action"))) {
			st.follows.remove(key);
			return json(ok("已取消关注"));
		}
		if (key.equals(uidOf(me) + "|" + uidOf(me))) {
			return json(fail("不能关注自己"));
		}
		if (!st.follows.containsKey(key)) {
			st.follows.put(key, System.currentTimeMillis());
			st.notify(uidOf(target), 1, "新的关注", me.getString("nickname") + " 关注了你", me, "", null);
		}
		return json(ok("关注成功"));
	}

	private Resp followers(Req q) {
		String uid = q.any("userId", "uid");
		JSONObject viewer = q.has("rid") ? byRid(q) : st.byId(uid);
		boolean fans = "fans".equals(q.str("type"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		List<Map.Entry<String, Long>> entries = new ArrayList<Map.Entry<String, Long>>(st.follows.entrySet());
		Collections.reverse(entries);
		for (Map.Entry<String, Long> e : entries) {
			String[] p = e.getKey().split("\\|");
			String other = fans ? (p[1].equals(uid) ? p[0] : null) : (p[0].equals(uid) ? p[1] : null);
			JSONObject u = other == null ? null : st.byId(other);
			if (u != null) {
				list.add(st.userView(u, viewer));
			}
		}
		return json(listReply("users", State.page(list, q.pageIndex(), q.pageSize())));
	}

	private Resp talents(Req q) {
		String uid = q.any("uid", "userId");
		JSONObject me = q.has("rid") ? byRid(q) : st.byId(uid);
		double lat = q.dbl("lat", 0);
		double lng = q.dbl("lng", 0);
		if ((lat <= 0 || lng <= 0) && me != null) {
			lat = me.getDoubleValue("lat");
			lng = me.getDoubleValue("lng");
		}
		boolean nearby = "nearby".equals(q.str("type"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject u : st.users.values()) {
			if (u.getString("userId").equals(uid)) {
				continue;
			}
			JSONObject v = st.userView(u, me);
			boolean located = u.getDoubleValue("lat") > 0 && u.getDoubleValue("lng") > 0;
			if (nearby) {
				if (!located) {
					continue;
				}
				v.put("km", lat > 0 && lng > 0 ? State.km(lat, lng, u.getDoubleValue("lat"), u.getDoubleValue("lng")) : 0.0);
			} else if (u.getIntValue("level") < 1 && str(u, "talentIntro").isEmpty()) {
				continue;
			}
			StringBuilder images = new StringBuilder();
			StringBuilder small = new StringBuilder();
			for (JSONObject t : State.newest(st.talks, "timeStr")) {
				if (u.getString("userId").equals(t.getString("uid")) && !str(t, "image").isEmpty()) {
					for (String img : str(t, "image").split(",")) {
						if (!img.isEmpty() && images.length() < 600) {
							images.append(images.length() == 0 ? "" : ",").append(img);
							small.append(small.length() == 0 ? "" : ",").append(img);
						}
					}
				}
			}
			v.put("images", images.toString());
			v.put("smallImages", small.toString());
			list.add(v);
		}
		if (nearby) {
			Collections.sort(list, (a, b) -> Double.compare(a.getDoubleValue("km"), b.getDoubleValue("km")));
		} else {
			Collections.sort(list, (a, b) -> b.getIntValue("fans") - a.getIntValue("fans"));
		}
		return json(listReply("users", State.page(list, q.pageIndex(), q.pageSize())));
	}

	private Resp noticeCount(Req q) {
		JSONObject me = byRid(q);
		if (me == null) {
			return json(expired());
		}
		String uid = uidOf(me);
		long from = q.longv("fromTime", 0) * 1000;
		int notice = 0, system = 0, my = 0, news = 0;
		for (JSONObject n : st.notices) {
			if (n.getLongValue("_time") < from) {
				continue;
			}
			int type = n.getIntValue("_type");
			String to = str(n, "_to");
			if (type == 0 && (to.isEmpty() || to.equals(uid))) {
				system++;
			} else if (to.equals(uid) && (type == 1 || type == 3)) {
				notice++;
			} else if (to.equals(uid) && type == 2) {
				my++;
			}
		}
		for (JSONObject h : st.headlines.values()) {
			if (State.parseTime(h.getString("time")) >= from) {
				news++;
			}
		}
		int total = 0, nopay = 0, nouse = 0, payed = 0, refund = 0;
		for (JSONObject o : st.orders.values()) {
			if (!uid.equals(o.getString("_uid"))) {
				continue;
			}
			total++;
			String s = str(o, "status");
			if ("2".equals(s)) {
				nopay++;
			} else {
				payed++;
				boolean unused = false, refunding = false;
				for (Object p : o.getJSONArray("pwdArray")) {
					String ps = ((JSONObject) p).getString("_state");
					unused |= "unused".equals(ps);
					refunding |= "refunding".equals(ps) || "refunded".equals(ps);
				}
				if (unused) {
					nouse++;
				}
				if (refunding) {
					refund++;
				}
			}
		}
		JSONObject items = new JSONObject(true);
		items.put("notice", notice);
		items.put("news", news);
		items.put("system", system);
		items.put("my", my);
		items.put("totalorder", total);
		items.put("nopay", nopay);
		items.put("nouse", nouse);
		items.put("payed", payed);
		items.put("refund", refund);
		items.put("balance", me.getDoubleValue("_balance"));
		items.put("follows", st.followCount(uid));
		items.put("fans", st.fansCount(uid));
		JSONObject o = ok();
		o.put("items", items);
		o.put("count", String.valueOf(notice + system + my));
		o.put("columns", st.seedList("columns"));
		return json(o);
	}

	private Resp noticeList(Req q) {
		JSONObject me = byRid(q);
		if (me == null) {
			return json(expired());
		}
		String uid = uidOf(me);
		int type = q.intv("pageType", 0);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = st.notices.size() - 1; i >= 0; i--) {
			JSONObject n = st.notices.get(i);
			String to = str(n, "_to");
			if (n.getIntValue("_type") != type || !(to.equals(uid) || (type == 0 && to.isEmpty()))) {
				continue;
			}
			JSONObject v = State.pub(n);
			if (!str(n, "_tid").isEmpty()) {
				JSONObject t = st.talks.get(n.getString("_tid"));
				if (t == null) {
					JSONObject gone = new JSONObject(true);
					gone.put("tid", 0);
					v.put("communication", gone);
				} else {
					v.put("communication", CommuApi.talkView(st, t, me));
				}
			}
			list.add(v);
		}
		return json(listReply("notices", State.page(list, q.pageIndex(), q.pageSize())));
	}

	private Resp upload(Req q, String kind) {
		if (q.files.isEmpty()) {
			return json(fail("没有收到图片"));
		}
		JSONObject u = caller(q);
		if (u == null && !"image".equals(kind)) {
			return json(expired());
		}
		String url = st.saveUpload(q.files.get(0));
		if ("avatar".equals(kind)) {
			u.put("avatar", url);
		} else if ("child".equals(kind)) {
			JSONArray children = u.getJSONArray("_children");
			if (children == null) {
				children = new JSONArray();
				u.put("_children", children);
			}
			JSONObject c = new JSONObject(true);
			c.put("cardNo", q.str("cardNo"));
			c.put("cardType", q.str("cardType"));
			c.put("avatar", url);
			children.add(c);
		}
		JSONObject o = ok("上传成功");
		o.put("url", url);
		o.put("imageurl", url);
		return json(o);
	}
}
