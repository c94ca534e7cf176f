/*
 * Tests the fileQueue bridge handler end to end. The web tab starts FileDownloadActivity with
 * three URLs, and that screen runs against a FileDownloadService the test creates and binds
 * through Robolectric. Mobile data is the active network, so the queue waits. The test deletes one
 * file through the long-press menu, tears the screen and service down, and reopens with a bare
 * intent to see the queue read back from disk. It then allows mobile data and resumes until both
 * files are saved under names built from the MD5 of each URL.
 */
package com.renvavo.zhima.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView1;
import com.renvavo.zhima.R;
import com.renvavo.zhima.ServerTestBase;
import com.renvavo.zhima.common.FileUtils;
import com.renvavo.zhima.service.FileDownloadService;
import com.renvavo.zhima.test.util.MD5;
import com.renvavo.zhima.ui.activity.ContextMenuActivity;
import com.renvavo.zhima.ui.activity.FileDownloadActivity;
import com.renvavo.zhima.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The web tabs' fileQueue: FileDownloadActivity with FileDownloadService. */
public class WebFileQueueTest extends ServerTestBase {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Replaced on every open call, so after the restart it refers to the newer service.
	 */
	private ServiceController<FileDownloadService> service;

	/** Starts the download screen from intent, with a freshly created download service behind it. */
	private ActivityController<FileDownloadActivity> open(Intent intent) {
		// Each open uses a new service whose binder answers the screen's bind call, so the screen
		// and the test share that one instance.
		service = Robolectric.buildService(FileDownloadService.class).create();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, FileDownloadService.class), service.get().onBind(intent));
		ActivityController<FileDownloadActivity> c = Robolectric.buildActivity(FileDownloadActivity.class, intent).setup();
		Bridge.awaitIdle();
		return c;
	}

	private static View item(Activity a, int id) {
		ListView list = (ListView) a.findViewById(R.id.list);
		// id picks one file's view inside that row; the test treats item0, item1 and item2 as the
		// first, second and third queued file.
		return list.getChildAt(1).findViewById(id); // row 0 after the header
	}

	private static String tip(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_net_tip)).getText().toString();
	}

	/**
	 * Polls until the network tip shows exactly text; the download screen updates it later than
	 * the calls that cause it.
	 */
	private void awaitTip(final Activity a, final String text) {
		waitFor("the tip " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(tip(a));
			}
		});
	}

	@Test
	public void queueWaitsOnMobileDataKeepsItsQueueAcrossARestartAndDownloads() throws Exception {
		grantPermissions();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected mobile network rather than Wi-Fi, so the queue starts paused and the screen
		// shows the non-Wi-Fi tip.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		MainActivity main = Bridge.startMain(server);
		BridgeWebView1 wv = Bridge.shownTab(main);
		String f1 = server.root + "h5/files/notes.txt", f2 = server.root + "h5/files/schedule.csv", f3 = server.root + "h5/files/welcome.html";
		Bridge.call(wv, "fileQueue", "[\"" + f1 + "\",\"" + f2 + "\",\"" + f3 + "\"]");
		Intent in = nextStarted(main);
		assertEquals(FileDownloadActivity.class.getName(), in.getComponent().getClassName());

		ActivityController<FileDownloadActivity> c = open(in);
		FileDownloadActivity a = c.get();
		assertEquals("（当前网络非Wi-Fi，暂停下载，可到个人中心—设置更改！）", tip(a));
		assertEquals(View.VISIBLE, item(a, R.id.item2).findViewById(R.id.status_pause).getVisibility());

		item(a, R.id.item2).performLongClick(); // delete the third file
		// The long press opens ContextMenuActivity for a result; Robolectric does not pass results
		// between activities, so the test builds the menu, clicks its first choice and hands the
		// result back.
		ShadowActivity.IntentForResult menu = shadowOf(a).getNextStartedActivityForResult();
		ContextMenuActivity m = Robolectric.buildActivity(ContextMenuActivity.class, menu.intent).setup().get();
		ListView choices = (ListView) ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
		choices.performItemClick(choices.getChildAt(0), 0, 0);
		shadowOf(a).receiveResult(menu.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		Bridge.awaitIdle();
		assertEquals(View.INVISIBLE, item(a, R.id.item2).getVisibility());

		c.pause().stop().destroy(); // restart: the service keeps the queue on disk
		service.destroy();
		// With the third file deleted, the kept queue lists only f1 and f2, each followed by a
		// newline; the poll waits until the service has written exactly that.
		final File kept = new File(FileUtils.CONF_SDSTORE_DIR_TMP + "imgconf3");
		waitFor("the queue kept", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return kept.isFile() && new String(Files.readAllBytes(kept.toPath()), "UTF-8").equals(f1 + "\n" + f2 + "\n");
			}
		});
		a = open(new Intent(app, FileDownloadActivity.class)).get(); // as startMe builds it without URLs
		assertEquals(View.VISIBLE, item(a, R.id.item1).getVisibility());
		assertEquals(View.INVISIBLE, item(a, R.id.item2).getVisibility());

		// Set on the main screen's web view before the clicks below, so resuming is allowed on the
		// mobile network that is still active.
		Bridge.call(wv, "cache", "{\"key\":\"wifi\",\"val\":\"1\"}"); // the page allows downloads on mobile data
		item(a, R.id.item0).performClick(); // resume the paused files
		// Right after its click the first file is waiting rather than paused; the second click
		// resumes the other file, and the finished tip marks the end.
		assertEquals(View.VISIBLE, item(a, R.id.item0).findViewById(R.id.status_waiting).getVisibility());
		item(a, R.id.item1).performClick();
		awaitTip(a, "下载完成");
		// Each saved file is named by the MD5 of its URL plus the extension, so it is found from
		// f1 or f2; its first line confirms the content.
		assertEquals("活动须知", new String(Files.readAllBytes(new File(FileUtils.IMAGEPATH1 + MD5.Encrypt(f1) + ".txt").toPath()), "UTF-8").split("\n")[0]);
		assertEquals("日期,活动,地点", new String(Files.readAllBytes(new File(FileUtils.IMAGEPATH1 + MD5.Encrypt(f2) + ".csv").toPath()), "UTF-8").split("\n")[0]);
	}
}
