/*
 * Robolectric tests of MainActivity run against the server from ServerTestBase. Each tab's web
 * view must load its page under the server root. The orders tab must start the login screen
 * instead and leave the bar on the previous tab. Back on the first tab must finish the screen and
 * kill the process. Loaded pages are read from the LoadedPages shadow.
 */
package com.renvavo.zhima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.renvavo.zhima.ui.activity.MainActivity;
import com.renvavo.zhima.ui.activity.WebLoginActivity;
import com.renvavo.zhima.ui.widget.BottomTabBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

/** The main screen: four web tabs under the bottom bar; the orders tab asks for login first. */
@Config(shadows = LoadedPages.class)
public class MainScreenTest extends ServerTestBase {

	private MainActivity main;
	private BottomTabBar bar;
	private String base;

	@Before
	public void openMain() {
		grantPermissions();
		base = server.root + "h5/";
		// Points the app's web base at the server before MainActivity is built, so every tab URL
		// starts with base.
		AppContext.getInstance().setProperty("web_d_url_", base);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		bar = (BottomTabBar) main.findViewById(R.id.v_bottom_tab_bar);
	}

	private String pageOf(String tag) {
		// Idling the main looper runs pending fragment work and page loads before the web view is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
		return LoadedPages.lastPage((WebView) f.getView().findViewById(R.id.webViewContent));
	}

	private void tap(int tab) {
		bar.findViewById(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tabsLoadTheirPages() {
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(0, bar.getCurrentTabIndex());
		// Every tab page URL carries the fromandroid query.
		assertEquals(base + "?fromandroid=android", pageOf("F_TAG_PL"));
		tap(R.id.rl_tab_second);
		assertEquals(base + "page/file.html?fromandroid=android", pageOf("F_TAG_FILE"));
		tap(R.id.rl_tab_fourth);
		assertEquals(base + "page/account.html?fromandroid=android", pageOf("F_TAG_MINE"));
	}

	@Test
	public void ordersTabWithoutLoginOpensLoginPageAndBarStays() {
		tap(R.id.rl_tab_second);
		tap(R.id.rl_tab_third);
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(WebLoginActivity.class.getName(), login.getComponent().getClassName());
		// Index 1: the bar stays on the second tab, which was tapped before the orders tab.
		assertEquals(1, bar.getCurrentTabIndex());

		WebLoginActivity page = Robolectric.buildActivity(WebLoginActivity.class, login).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The login page opened from the tab also carries alone=true.
		assertEquals(base + "page/login.html?fromandroid=android&alone=true",
				LoadedPages.lastPage((WebView) page.findViewById(R.id.webViewContent)));
	}

	@Test
	public void backOnTopLevelTabExits() {
		main.onBackPressed();
		assertTrue(main.isFinishing());
		// ShadowProcess records the kill of the test's own process instead of ending the JVM.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
