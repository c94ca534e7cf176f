/*
 * Opens the app's web page screens and checks that each one asks its WebView for the expected url
 * with the headers AppConfig.getMap gives. It then fetches the same url from the test server with
 * those headers, as the WebView would, and looks for text from the server's data in the page. The
 * image viewer is reached through the JavaScript interface of the about page, and the Baidu map
 * screen is checked through its marker and map status. A final test checks what the map screen
 * logs when there is no network.
 */
package com.renvavo.zhima.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.renvavo.zhima.AppConfig;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Carousel;
import com.renvavo.zhima.ui.activity.AboutUsWebActivity;
import com.renvavo.zhima.ui.activity.BaiduMapActivity;
import com.renvavo.zhima.ui.activity.ImageViewActivity;
import com.renvavo.zhima.ui.activity.SettingActivity;
import com.renvavo.zhima.ui.activity.WebActivity;
import com.renvavo.zhima.ui.activity.WebToCarouselActivity;
import com.renvavo.zhima.ui.activity.WebToInviteActivity;
import com.renvavo.zhima.ui.activity.WebToYuebanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** The web page screens (each loads its page from the server with the user's headers), the image viewer, the Baidu map. */
public class WebPagesTest extends AccountTestBase {

	/**
	 * Starts WebActivity with the intent, checks its WebView was asked for the intent's url with
	 * AppConfig.getMap's headers, and fetches that page from the server as the WebView would.
	 */
	static String open(Intent i) {
		WebActivity w = Robolectric.buildActivity(WebActivity.class, i).setup().get();
		// The url comes from the intent's extra, so the check also covers WebActivity passing it
		// through unchanged.
		return loaded((WebView) w.findViewById(R.id.web_content), i.getStringExtra("url"));
	}

	static String loaded(WebView wv, String url) {
		assertEquals(url, shadowOf(wv).getLastLoadedUrl());
		Map<String, String> headers = shadowOf(wv).getLastAdditionalHttpHeaders();
		// The headers must equal the app's header map exactly, so an extra or a missing header
		// fails.
		assertEquals(AppConfig.getMap(AppContext.getInstance()), headers);
		return fetch(url, headers);
	}

	static String fetch(String url, Map<String, String> headers) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			// Null headers, as the about page passes, fetch the page without extra request
			// properties.
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					c.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			// A status other than 200 fails before the body is read.
			assertEquals(200, c.getResponseCode());
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// Reads in 4096-byte chunks until read reports no more bytes.
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
			in.close();
			// Decoded as UTF-8 so the Chinese text of the pages can be matched.
			return out.toString("UTF-8");
		} catch (java.io.IOException e) {
			throw new AssertionError(url, e);
		}
	}

	private static Activity host() {
		// Any set-up activity can serve as the one the UIHelper start methods start from;
		// SettingActivity is used.
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static WebView web(Activity a, int id) {
		return (WebView) a.findViewById(id);
	}

	@Test
	public void inviteLoadsAccountPageAsTheUser() {
		JSONObject u = serverAccount(unique("i") + "@example.com", "secret1", newPhone());
		storeLogin(u, "secret1");
		Activity h = host();
		String url = server.root + "h5/page/account.html";
		UIHelper.startWebToInviteActivity(h, "邀请好友", url);
		// The intent UIHelper started is built into the screen, so its extras are tested as the
		// app makes them.
		WebToInviteActivity a = start(WebToInviteActivity.class, shadowOf(h).getNextStartedActivity());
		// The account page, fetched with this user's headers, has to show this user's nickname.
		assertTrue(loaded(web(a, R.id.web_content), url).contains(u.getString("nickname")));
	}

	@Test
	public void carouselPageGetsItsDidAndSharesWithIt() {
		JSONObject c = null;
		for (Object o : server.state.seedList("carousel")) {
			// Takes the last seeded carousel whose url ends in .html.
			if (((JSONObject) o).getString("url").endsWith(".html")) {
				c = (JSONObject) o;
			}
		}
		Carousel recom = JSON.toJavaObject(c, Carousel.class);
		Activity h = host();
		UIHelper.startWebToCarouselActivity(h, recom.getTitle(), recom.getUrl(), recom);
		WebToCarouselActivity a = start(WebToCarouselActivity.class, shadowOf(h).getNextStartedActivity());
		assertTrue(loaded(web(a, R.id.web_content), recom.getUrl()).contains(recom.getTitle()));
		// The expected suffix is the first 8 characters of the MD5 of the carousel's aid, computed
		// with the server's own helper.
		String did = stubserver.State.md5(recom.getAid()).substring(0, 8);
		// The screen appends the suffix to its url in the background, so this waits until the url
		// has it.
		waitTimed("Did added", () -> a.url.equals(recom.getUrl() + did));
		// The share button must pass on the url with the suffix, not the plain carousel url.
		a.rightParent.performClick();
		Intent share = started(a);
		assertEquals(recom.getUrl() + did, share.getStringExtra("shareUrl"));
	}

	@Test
	public void yuebanPageLoads() {
		// The true argument keeps the keys in insertion order.
		JSONObject y = new JSONObject(true);
		String id = unique("y");
		y.put("title", "周六一起去公园");
		y.put("content", "带两岁宝宝，上午十点");
		y.put("crtTime", stubserver.State.now());
		synchronized (server.state) {
			// The entry goes straight into the server's map under its lock; the page reads it by
			// the id in the query.
			server.state.yuebans.put(id, y);
		}
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebToYuebanActivity.class);
		i.putExtra("title", "约伴");
		i.putExtra("url", server.root + "h5/yueban.html?id=" + id);
		WebToYuebanActivity a = start(WebToYuebanActivity.class, i);
		assertTrue(loaded(web(a, R.id.web_content), i.getStringExtra("url")).contains("带两岁宝宝"));
	}

	@Test
	public void aboutPageLoadsAndItsImageClickOpensViewer() {
		AboutUsWebActivity a = Robolectric.buildActivity(AboutUsWebActivity.class).setup().get();
		WebView wv = web(a, R.id.article_content);
		String url = Constants.OPEN_URL + "about.html";
		assertEquals(url, shadowOf(wv).getLastLoadedUrl());
		// The about page is fetched without headers, since this screen's headers are not checked.
		assertTrue(fetch(url, null).contains("关于我们"));
		Object js = shadowOf(wv).getJavascriptInterface("mWebViewImageListener");
		((com.renvavo.zhima.common.OnWebViewImageListener) js).onImageClick(
				server.root + "img/full/1/a101_1.png," + server.root + "img/full/1/a101_2.png", 1);
		Intent i = started(a);
		ImageViewActivity v = start(ImageViewActivity.class, i);
		assertEquals(1, ((ViewPager) v.findViewById(R.id.pager)).getCurrentItem());
		// The viewer opens on the clicked image, index 1 of the 2 urls.
		assertEquals(2, ((ViewPager) v.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void baiduMapShowsPlace() {
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), BaiduMapActivity.class);
		i.putExtra("lat", 39.9087);
		i.putExtra("lng", 116.3975);
		i.putExtra("address", "北京市东城区");
		i.putExtra("title", "活动地点");
		BaiduMapActivity a = start(BaiduMapActivity.class, i);
		assertEquals("北京市东城区", ((TextView) a.findViewById(R.id.address)).getText().toString());
		android.view.ViewGroup box = (android.view.ViewGroup) a.findViewById(R.id.container);
		// The MapView is the first child of the container.
		BaiduMap map = ((com.baidu.mapapi.map.MapView) box.getChildAt(0)).getMap();
		Marker m = (Marker) map.getOverlays().get(0);
		assertEquals(39.9087, m.getPosition().latitude, 1e-6);
		// The marker's latitude and the map centre's longitude must both equal the intent's values
		// within 1e-6.
		assertEquals(116.3975, map.getMapStatus().target.longitude, 1e-6);
	}

	@Test
	public void sdkReceiverTellsOfMissingNetwork() {
		ShadowLog.clear();
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment
				.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// With no active network, the map screen's receiver logs its network error under the tag
		// "YZ".
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(BaiduMapActivity.class).setup();
		waitTimed("receiver message", () -> {
			for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("YZ")) {
				if (l.msg.contains("网络出错")) {
					return true;
				}
			}
			return false;
		});
	}
}
