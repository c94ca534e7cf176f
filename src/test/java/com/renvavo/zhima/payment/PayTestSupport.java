/*
 * Shared helpers for the payment tests, built on a test server whose in-memory state the tests
 * read and change directly. signIn creates a server user with a phone number and saves the
 * matching User in the app, and most helpers rely on it having run first because they read the
 * user field. openArticle fetches and caches an article as the detail screen would. starterIntent
 * and open turn a UIHelper starter into a running activity, and get reads any server URL as text.
 * resetBilling runs after each test to put the payment results back to failure.
 */
package com.renvavo.zhima.payment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.ServerTestBase;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** Shared setup of the payment tests: a fresh signed-in user, an article to book, screens started as UIHelper starts them. */
public abstract class PayTestSupport extends ServerTestBase {

	/**
	 * Set by signIn; null until then, and helpers such as lastOrder and openArticle read it.
	 */
	protected User user;
	protected JSONObject serverUser;

	@After
	public void resetBilling() {
		// These payment results are static, so without this a success set in one test would carry
		// into the next.
		PayTask.testPayResult = null;
		WXAPIFactory.testPayErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
	}

	/** Registers a fresh user on the server and signs the app in as that user. */
	protected User signIn() {
		grantPermissions();
		serverUser = server.state.newUser("test", "北京");
		// The phone is 139 plus the user id modulo 10^8, padded to 8 digits; user id 42 gives
		// 13900000042. A non-numeric id would throw here.
		server.state.setPhone(serverUser, "139" + String.format("%08d", Long.parseLong(serverUser.getString("userId")) % 100000000));
		user = new User();
		user.setUserId(serverUser.getString("userId"));
		// The rid is the session id the server issued for this user; API calls in the tests pass
		// it.
		user.setRid(server.state.ridOf(serverUser));
		user.setLoginName(serverUser.getString("phoneNum"));
		user.setPassword("pw");
		user.setPhoneNum(serverUser.getString("phoneNum"));
		// Saving the user is what signs the app in, so screens opened afterwards act as this user.
		TokenUtils.saveUser(user);
		return user;
	}

	/** The article as its detail screen gets it; like that screen, keeps its id under "article" and caches it. */
	protected Article openArticle(String aid) {
		// Uses the app's API root, so the article is fetched from the same place the app would
		// fetch it.
		String json = get(Constants.API_ROOT + "info/" + aid + ".do?rid=" + user.getRid() + "&uid=" + user.getUserId());
		final Article article = ParseUtils.parseArticle(json);
		AppContext.getInstance().getPrivatePreference().edit().putString("article", article.getAid()).commit();
		final CacheHelper<Article> cache = new CacheHelper<Article>();
		cache.saveObject("Article" + article.getAid(), article);
		// A one-element array so the listener can report the read; the wait polls until reading
		// the cache yields the article, so later screens find it there.
		final boolean[] cached = new boolean[1];
		waitFor("the article cached", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				cache.openObject("Article" + article.getAid(), new CacheHelper.CacheListener<Article>() {
					@Override
					public void onRead(Article object) {
						cached[0] = object != null;
					}
				});
				return cached[0];
			}
		});
		return article;
	}

	/** What a UIHelper starter does from a screen: the intent it starts. */
	protected static Intent starterIntent(Starter starter) {
		// A bare host activity gives the starter a real context; the intent it starts is then
		// taken from its shadow rather than launched.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		starter.start(host);
		return shadowOf(host).getNextStartedActivity();
	}

	protected interface Starter {
		void start(Activity host);
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void waitForToast(final String text) {
		waitFor("toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the latest toast counts, so an earlier toast with this text no longer
				// matches once a newer toast is shown.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static void waitForText(final View root, final int id, final String text) {
		waitFor("text " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// contains rather than equals, so a prefix such as the amount label matches
				// whatever follows it.
				return ((TextView) root.findViewById(id)).getText().toString().contains(text);
			}
		});
	}

	protected JSONObject order(String oid) {
		return server.state.orders.get(oid);
	}

	/** The newest order of the signed-in user on the server. */
	protected JSONObject lastOrder() {
		// Keeps the last order of the user in the map's iteration order; null if the user has
		// none.
		JSONObject last = null;
		for (JSONObject o : server.state.orders.values()) {
			if (user.getUserId().equals(o.getString("_uid"))) {
				last = o;
			}
		}
		return last;
	}

	/** Pays the order of the trade string as Alipay's signed success would (through the server's check). */
	protected static void paidByAlipay(String tradeInfo) {
		try {
			get(server.root + "api/order/alipayCheck.do?sign=s&signData="
					+ java.net.URLEncoder.encode(tradeInfo + "&success=\"true\"", "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	protected static String get(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			return read(c.getInputStream());
		} catch (Exception e) {
			// Any I/O or HTTP failure becomes an assertion error naming the URL, so a test fails
			// instead of going on with no reply.
			throw new AssertionError(url, e);
		}
	}

	protected static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// read returns -1 at the end of the stream, which ends the loop; the bytes are decoded as
		// UTF-8 once the stream is closed.
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
