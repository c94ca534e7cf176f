/*
 * Drives handlers of the tab shown in MainActivity through Bridge calls against the test server
 * and checks the native effect of each: a confirm dialog that deletes cache files, the app-info
 * reply, the stored nickname, started intents, a progress dialog, the bottom tab bar and
 * finishing. Each test grants permissions, starts MainActivity on server and works on the web view
 * Bridge.shownTab returns. Later calls in a test run on the state earlier calls left, such as the
 * tab switched to.
 */
package com.renvavo.zhima.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.jsbridge.BridgeWebView1;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.ServerTestBase;
import com.renvavo.zhima.bean.UserInfo;
import com.renvavo.zhima.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The web tabs' small handlers: cache clearing, app info and outside apps, the tab bar and leaving. */
public class WebAppHandlersTest extends ServerTestBase {

	@Test
	public void clearCacheAsksThenClearsTheAppCaches() throws Exception {
		grantPermissions();
		MainActivity a = Bridge.startMain(server);
		// The file is placed in the app's cache dir beforehand, so the last assertion shows that
		// files were deleted and not just that a toast appeared.
		final File cached = new File(AppContext.getInstance().getCacheDir(), "page.tmp");
		new FileOutputStream(cached).close();
		Bridge.call(Bridge.shownTab(a), "clearCache", "");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.whether_to_clear_cache), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The file is checked only after the finish toast appears, because the clear is not done
		// when the positive-button click returns.
		waitFor("the cache cleared", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.getString(R.string.clear_cache_finish).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(cached.exists());
	}

	@Test
	public void appInfoNicknameMarketPhoneAndBrowser() {
		grantPermissions();
		MainActivity a = Bridge.startMain(server);
		BridgeWebView1 wv = Bridge.shownTab(a);
		// getAppInfo answers at once; its reply has code "0" and the version under val.
		JSONObject info = JSON.parseObject(Bridge.reply(wv, Bridge.call(wv, "getAppInfo", "")));
		assertEquals("0", info.getString("code"));
		assertEquals("1.0.0", info.getJSONObject("val").getString("version"));

		Bridge.call(wv, "updateNickName", "Bob");
		assertEquals("Bob", UserInfo.getNickname(a));

		Bridge.call(wv, "gotoAppMarket", "");
		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals("market://details?id=" + a.getPackageName(), market.getDataString());

		Bridge.call(wv, "callPhone", "{\"key\":\"01012345678\"}");
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01012345678", dial.getDataString());

		Bridge.call(wv, "pushPage", "{\"title\":\"t\",\"url\":\"" + server.root + "h5/rule.html\"}");
		Intent browse = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(server.root + "h5/rule.html", browse.getDataString());
	}

	@Test
	public void progressAndToolbarHandlersSwitchTabsAndQuit() {
		grantPermissions();
		final MainActivity a = Bridge.startMain(server);
		BridgeWebView1 wv = Bridge.shownTab(a);
		Bridge.call(wv, "showNativeProgressDialog", "");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Bridge.call(wv, "hideNativeProgressDialog", "");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		Bridge.call(wv, "hideToolbar", "");
		// The bar's visibility changes only after posted work on the main looper runs, so 500 ms
		// of looper time passes before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, a.mBottomTabBar.getVisibility());
		Bridge.call(wv, "showToolbar", "");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, a.mBottomTabBar.getVisibility());

		// The argument "account" names the page to show; after 1.5 s of looper time the bar is on
		// index 3, the fourth tab.
		Bridge.call(wv, "getToolbarPage", "account");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(3, a.mBottomTabBar.getCurrentTabIndex());

		// shownTab is asked again because the tab switch above may have changed which web view is
		// shown.
		Bridge.call(Bridge.shownTab(a), "goBack", "");
		assertTrue(a.isFinishing());
	}
}
