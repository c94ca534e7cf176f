/*
 * Tests the session side of the tab handlers against the test server. Login stores the user and
 * hands it to another tab through appFun.appSetUser. Logout clears it, sends that tab to login and
 * later gives it appFun.logout. getLocation answers the device fix together with the cached city.
 * The key/value store is covered through cache, recache, delcache and delallcache. The tests read
 * the stored state through UserInfo and WebModuleBaseFragment's web cache.
 */
package com.renvavo.zhima.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.jsbridge.BridgeWebView1;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.ServerTestBase;
import com.renvavo.zhima.bean.UserInfo;
import com.renvavo.zhima.ui.activity.MainActivity;
import com.renvavo.zhima.ui.activity.WebLoginActivity;
import com.renvavo.zhima.ui.fragment.WebModuleBaseFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/** The web tabs' session handlers: login/logout, location and the page's key/value store. */
@Config(shadows = { PageShadows.LoadedUrls.class, PageShadows.CityGeocoder.class })
public class WebSessionTest extends ServerTestBase {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void loginReachesNextTabAndLogoutAsksForLoginAgain() {
		grantPermissions();
		MainActivity a = Bridge.startMain(server);
		BridgeWebView1 home = Bridge.shownTab(a);
		String login = Bridge.newUserLogin(server, "Ann");
		Bridge.call(home, "login", login);
		String rid = JSON.parseObject(login).getJSONObject("val").getString("rid");
		assertEquals(rid, UserInfo.getRid(app));
		// The page's web cache also keeps the user under key "user", and the rid is part of that
		// text.
		assertTrue(WebModuleBaseFragment.readWebCache(app, "user").contains(rid));

		Bridge.click(a, R.id.rl_tab_fourth);
		String sent = Bridge.loaded(Bridge.shownTab(a));
		// Switching to the fourth tab hands it the user: the loaded text must hold an appSetUser
		// call whose object has the same rid, and [^;]* keeps the match inside that one statement.
		assertTrue(sent, sent.matches("(?s).*javascript:appFun\\.appSetUser\\(\\{[^;]*\"rid\":\"" + rid + "\".*"));

		Bridge.call(Bridge.shownTab(a), "logout", "");
		assertTrue(UserInfo.hasLogout(app));
		assertNull(WebModuleBaseFragment.readWebCache(app, "user"));
		// When logged out, the third tab opens WebLoginActivity instead of showing its page.
		Bridge.click(a, R.id.rl_tab_third);
		assertEquals(WebLoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		Bridge.click(a, R.id.rl_tab_first);
		Bridge.click(a, R.id.rl_tab_fourth);
		sent = Bridge.loaded(Bridge.shownTab(a));
		// The fourth tab got appSetUser on its first visit; after logout, a logout() call must
		// come later in what it loaded.
		assertTrue(sent, sent.lastIndexOf("javascript:appFun.logout();") > sent.indexOf("appFun.appSetUser("));
	}

	@Test
	public void getLocationAnswersFixCityAndCachedCity() {
		grantPermissions();
		Bridge.placeDevice(39.9, 116.4, "北京市");
		// cityname in the web cache comes back as cachecity, apart from the city of the fix.
		WebModuleBaseFragment.writeWebCache(app, "cityname", "上海");

		BridgeWebView1 wv = Bridge.shownTab(Bridge.startMain(server));
		JSONObject val = JSON.parseObject(Bridge.reply(wv, Bridge.call(wv, "getLocation", ""))).getJSONObject("val");
		// The fix placed as 北京市 is answered as 北京.
		assertEquals("北京", val.getString("city"));
		assertEquals("上海", val.getString("cachecity"));
		assertEquals(39.9, val.getDoubleValue("lat"), 0.001);
		assertEquals(116.4, val.getDoubleValue("lng"), 0.001);
	}

	@Test
	public void cacheStoresReadsAndDeletes() {
		grantPermissions();
		BridgeWebView1 wv = Bridge.shownTab(Bridge.startMain(server));
		// val is a string holding JSON; recache answers it parsed under val, as {"a":1}.
		Bridge.call(wv, "cache", "{\"key\":\"k1\",\"val\":\"{\\\"a\\\":1}\"}");
		Bridge.call(wv, "cache", "{\"key\":\"k2\",\"val\":\"[2]\"}");
		assertEquals("{\"code\":\"0\",\"val\":{\"a\":1}}", Bridge.reply(wv, Bridge.call(wv, "recache", "{\"key\":\"k1\"}")));
		Bridge.call(wv, "delcache", "{\"key\":\"k1\"}");
		// After delcache the key is gone, and recache answers code "1" for it.
		assertEquals("1", JSON.parseObject(Bridge.reply(wv, Bridge.call(wv, "recache", "{\"key\":\"k1\"}"))).getString("code"));
		assertEquals("{\"code\":\"0\",\"val\":[2]}", Bridge.reply(wv, Bridge.call(wv, "recache", "{\"key\":\"k2\"}")));
		Bridge.call(wv, "delallcache", "");
		// delallcache also removes k2, which delcache left in place.
		assertNull(WebModuleBaseFragment.readWebCache(app, "k2"));
	}
}
