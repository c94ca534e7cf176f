package com.renvavo.zhima.article;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.ServerTestBase;
import com.renvavo.zhima.bean.User;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

/** Shared steps of the article-screen tests: a fresh signed-in user, screens opened through UIHelper, view look-ups. */
public abstract class ArticleTestBase extends ServerTestBase {

	/** Makes a fresh user on the server and stores it in the app as the signed-in user; returns the server record. */
	protected static JSONObject signIn() {
		JSONObject u;
		synchronized (server.state) {
			u = server.state.newUser("test", "北京");
			server.state.setLoginName(u, "u" + u.getString("userId"));
			server.state.setPhone(u, "139" + String.format("%08d", Long.parseLong(u.getString("userId")) % 100000000));
			u.put("_password", "pw");
			server.state.ridOf(u);
		}
		User user = new User();
		user.setUserId(u.getString("userId"));
		user.setRid(u.getString("rid"));
		user.setLoginName(u.getString("loginName"));
		user.setPassword("pw");
		user.setPhoneNum(u.getString("phoneNum"));
		user.setNickname(u.getString("nickname"));
		AppContext.getInstance().login(user);
		return u;
	}

	/** Text of the latest toast, plain or drawn in the app's own toast view. */
	protected static String lastToast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		View tv = t.getView() == null ? null : t.getView().findViewById(R.id.toast_text);
		return tv != null ? ((TextView) tv).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Adds a copy of a seeded article under a new id with some fields changed; returns the new id. The copy
	 * stays out of the seeded city's lists and the topics, so other tests see the seed unchanged.
	 */
	protected static String copyArticle(String aid, Object... changes) {
		synchronized (server.state) {
			JSONObject a = (JSONObject) server.state.articles.get(aid).clone();
			String id = String.valueOf(server.state.nextId());
			a.put("aid", id);
			a.put("_city", "测试");
			a.remove("_zhuans");
			for (int i = 0; i < changes.length; i += 2) {
				a.put((String) changes[i], changes[i + 1]);
			}
			server.state.articles.put(id, a);
			return id;
		}
	}

	/** Calls a UIHelper starter from a plain host screen and returns the intent it started. */
	protected static Intent starterIntent(Consumer<Activity> starter) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		starter.accept(host);
		return shadowOf(host).getNextStartedActivity();
	}

	/** Opens the screen the UIHelper starter names, with the intent it builds. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Consumer<Activity> starter) {
		Intent i = starterIntent(starter);
		try {
			Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
			return Robolectric.buildActivity(c, i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The items of a pull-to-refresh list (its own adapter, without the header and load-more rows). */
	protected static ListAdapter items(Activity a, int listId) {
		View v = a.findViewById(listId);
		if (v == null) {
			return null;
		}
		ListAdapter l = ((PullToRefreshListView) v).getRefreshableView().getAdapter();
		return l instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) l).getWrappedAdapter() : l;
	}

	/** Keeps the city the app sends with its lists. */
	protected static void setCity(String city) {
		AppContext.getInstance().getLocationPreference().edit().putString("USER_CURRENT_CITY", city).commit();
	}

	protected static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Waits until the adapter holds at least n items and returns it. */
	protected static void waitCount(String what, final Callable<ListAdapter> adapter, final int n) {
		waitFor(what, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				ListAdapter a = adapter.call();
				return a != null && a.getCount() >= n;
			}
		});
	}

	/**
	 * Whether some visible TextView (or page of a WebView) under the view shows text containing the words; the rows of a list are
	 * drawn from its adapter (a list inside a scrolling page may have no height under test).
	 */
	protected static boolean shows(View v, String words) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(words)) {
			return true;
		}
		if (v instanceof WebView) {
			ShadowWebView w = shadowOf((WebView) v);
			String page = w.getLastLoadDataWithBaseURL() != null ? w.getLastLoadDataWithBaseURL().data
					: w.getLastLoadData() != null ? w.getLastLoadData().data : "";
			return page != null && page.contains(words);
		}
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			Adapter ad = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; i < ad.getCount(); i++) {
				if (shows(ad.getView(i, null, (ViewGroup) v), words)) {
					return true;
				}
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (shows(g.getChildAt(i), words)) {
					return true;
				}
			}
		}
		return false;
	}

	protected static boolean shows(Activity a, String words) {
		return shows(a.getWindow().getDecorView(), words);
	}

	protected static void waitShows(final Activity a, final String words) {
		waitFor("\"" + words + "\" on " + a.getClass().getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shows(a, words);
			}
		});
	}
}
