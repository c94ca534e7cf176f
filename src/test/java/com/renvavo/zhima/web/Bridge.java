package com.renvavo.zhima.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.jsbridge.BridgeWebView1;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.common.CommonUtils;
import com.renvavo.zhima.ui.activity.ImageSelectorActivity;
import com.renvavo.zhima.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import stubserver.StubServer;

/** Plays the page side of the web tabs: sends page messages through the bridge and reads the replies. */
final class Bridge {

	private static int sSeq = 0;

	private Bridge() {
	}

	/** MainActivity as a later run starts it (web address known, guide seen). */
	static MainActivity startMain(StubServer server) {
		AppContext.mGlobalActivityManager.finishAll(); // screens an earlier test left in the app-wide list
		AppContext.getInstance().setProperty("web_d_url_", server.root + "h5/");
		AppContext.getInstance().setProperty("LASTVERSIONNAME", CommonUtils.getAppVersionName(AppContext.getInstance()));
		Intent in = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class); // as MainActivity.startMe builds it
		MainActivity a = Robolectric.buildActivity(MainActivity.class, in).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The bridge view of the tab now shown. */
	static BridgeWebView1 shownTab(MainActivity a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f.isVisible() && f.getView() != null) {
				return (BridgeWebView1) f.getView().findViewById(R.id.webViewContent);
			}
		}
		throw new AssertionError("no tab shown");
	}

	/**
	 * Puts the device at lat/lng in city: the platform's last known fix and the Geocoder's answer
	 * (with the test class's @Config(shadows = PageShadows.CityGeocoder.class)).
	 */
	static void placeDevice(double lat, double lng, String city) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address addr = new Address(Locale.CHINA);
		addr.setLocality(city);
		PageShadows.CityGeocoder.addresses = Collections.singletonList(addr);
	}

	/** A fresh user in the server's state, as the page's login JSON {"key":"user","val":{...}}. */
	static String newUserLogin(StubServer server, String nickname) {
		JSONObject u = server.state.newUser("m" + System.nanoTime(), "北京");
		u.put("nickname", nickname);
		JSONObject val = new JSONObject(true);
		val.put("rid", server.state.ridOf(u));
		val.put("userId", u.getString("userId"));
		val.put("nickname", nickname);
		JSONObject o = new JSONObject(true);
		o.put("key", "user");
		o.put("val", val);
		return o.toJSONString();
	}

	/** The URLs loaded into the view so far (with the test class's @Config(shadows = PageShadows.LoadedUrls.class)). */
	static String loaded(BridgeWebView1 wv) {
		return ((PageShadows.LoadedUrls) Shadow.extract(wv)).urls.toString();
	}

	/** Clicks a view of the activity as the user would, and lets the main looper run. */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends a page message as the page would and returns the id of the page callback. */
	static String call(BridgeWebView1 wv, String handler, String data) {
		String id = "page_cb_" + (++sSeq);
		wv.getJsInterface().callHandler(handler, data, id);
		shadowOf(Looper.getMainLooper()).idle();
		return id;
	}

	/** Waits for the page's callback id to get a reply (the main looper's clock runs on, so delayed retries come too). */
	static String awaitReply(BridgeWebView1 wv, String id) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			String r = reply(wv, id);
			if (r != null) {
				return r;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no reply to " + id);
	}

	/** Lets the main looper run what is due now. */
	static void awaitIdle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The reply the page callback id received last, or null. */
	static String reply(BridgeWebView1 wv, String id) {
		String js = shadowOf(wv).getLastEvaluatedJavascript();
		String head = "window.WebViewJavascriptBridge._reply(";
		if (js == null || js.indexOf(head) < 0) {
			return null;
		}
		String args = js.substring(js.indexOf(head) + head.length(), js.lastIndexOf(");"));
		JSONArray a = JSON.parseArray("[" + args + "]");
		return id.equals(a.getString(0)) ? a.getString(1) : null;
	}

	static final byte[] PICTURE = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 1, 2, 3, 4 };

	/** Plays the user in ImageSelectorActivity started by a: picks file, or cancels when it is null. */
	static void pick(Activity a, File file) {
		ShadowActivity.IntentForResult selector = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ImageSelectorActivity.class.getName(), selector.intent.getComponent().getClassName());
		ImageSelectorActivity s = Robolectric.buildActivity(ImageSelectorActivity.class, selector.intent).setup().get();
		Intent picker = shadowOf(s).getNextStartedActivityForResult().intent;
		shadowOf(s).receiveResult(picker, file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				file == null ? null : new Intent().setData(Uri.fromFile(file)));
		assertTrue(s.isFinishing());
		shadowOf(a).receiveResult(selector.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
	}

	static File pictureOnDevice() throws IOException {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File f = new File(dir, "p" + System.nanoTime() + ".png");
		FileOutputStream out = new FileOutputStream(f);
		out.write(PICTURE);
		out.close();
		return f;
	}
}
