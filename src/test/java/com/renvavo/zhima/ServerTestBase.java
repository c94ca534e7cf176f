package com.renvavo.zhima;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.AbsListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alipay.sdk.app.PayTask;
import com.renvavo.zhima.bean.User;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.renvavo.zhima.common.FileUtils;
import com.renvavo.zhima.common.TokenUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Robolectric tests of the app against the stand-in server, in this JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected static StubServer server;

	/** Each test class starts with the server's seed state, whatever the classes before it added. */
	@BeforeClass
	public static void startServer() {
		StubServer.stop();
		server = StubServer.start();
	}

	/**
	 * Each test starts as a new run of the app would: the statics that outlive a Robolectric test (the double-tap
	 * guard's last tap, the user TokenUtils keeps in memory) start fresh, and the billing stand-ins answer unpaid.
	 */
	@Before
	public void freshProcessState() throws Exception {
		setStatic(UIHelper.class, "lastClickTime", 0L);
		setStatic(TokenUtils.class, "mUser", new User());
		// FileUtils made its folders once, under the first test's files; Robolectric removes those after each test
		for (String dir : new String[] { FileUtils.DOWNLOADPATH, FileUtils.IMAGEPATH, FileUtils.IMAGEPATH1,
				FileUtils.CONF_SDSTORE_DIR_TMP, FileUtils.LOGPATH }) {
			new File(dir).mkdirs();
		}
		PayTask.testPayResult = null;
		WXAPIFactory.testPayErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
	}

	private static void setStatic(Class<?> c, String field, Object value) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until the condition holds (the app's requests answer on other threads). */
	protected static void waitFor(String what, Callable<Boolean> condition) {
		long end = SystemClock.uptimeMillis() + 15000;
		long wallEnd = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < wallEnd) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		assertTrue("timed out waiting for " + what, false);
	}

	/** Flings the list to its end as a finger would, and lets it come to rest there. */
	protected static void flingToEnd(AbsListView list) {
		list.fling(20000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	protected static void grantPermissions() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
	}

	/** Waits for the activity to start another one and returns its intent. */
	protected static Intent nextStarted(final Activity a) {
		final Intent[] found = new Intent[1];
		waitFor("an activity started by " + a.getClass().getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				found[0] = shadowOf(a).getNextStartedActivity();
				return found[0] != null;
			}
		});
		return found[0];
	}
}
