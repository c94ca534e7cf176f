/*
 * Follows bridge calls from the shown tab into the native screens they open, and then drives those
 * screens: the map and its route screen, showFile and showPdfFile downloads opened through
 * ACTION_VIEW, and the photo browser with its long-press save. Robolectric only records started
 * activities, so each test takes the started intent and builds that activity itself. The class
 * runs with PageShadows.CityGeocoder as a shadow.
 */
package com.renvavo.zhima.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.renvavo.zhima.R;
import com.renvavo.zhima.ServerTestBase;
import com.renvavo.zhima.common.FileUtils;
import com.renvavo.zhima.common.SecurityUtil;
import com.renvavo.zhima.location.GaoDeMapActivity;
import com.renvavo.zhima.location.RouteActivity;
import com.renvavo.zhima.ui.activity.ContextMenuActivity;
import com.renvavo.zhima.ui.activity.HorizontalImageViewerActivity;
import com.renvavo.zhima.ui.activity.MainActivity;
import com.renvavo.zhima.ui.widget.CommonTopBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The web tabs' handlers that open native screens: map and route, files, the file queue and the photo browser. */
@Config(shadows = { PageShadows.CityGeocoder.class })
public class WebScreensTest extends ServerTestBase {

	@Test
	public void showMapShowsThePlaceAndItsRoute() {
		grantPermissions();
		// The device fix is set before the main screen starts; the route text later names the
		// start city 北京 from it.
		Bridge.placeDevice(39.9, 116.4, "北京市");
		MainActivity a = Bridge.startMain(server);
		Bridge.call(Bridge.shownTab(a), "showMap", "{\"lat\":39.99,\"lng\":116.31,\"addr\":\"海淀路1号\",\"title\":\"园\"}");
		Intent in = nextStarted(a);
		assertEquals(GaoDeMapActivity.class.getName(), in.getComponent().getClassName());
		GaoDeMapActivity map = Robolectric.buildActivity(GaoDeMapActivity.class, in).setup().get();
		assertEquals("海淀路1号", ((TextView) map.findViewById(R.id.address)).getText().toString());
		// The first marker on the map is the place sent in the call, lat 39.99 and lng 116.31.
		Marker marker = ((MapView) map.findViewById(R.id.map)).getMap().getMapScreenMarkers().get(0);
		assertEquals(39.99, marker.getPosition().latitude, 1e-9);
		assertEquals(116.31, marker.getPosition().longitude, 1e-9);

		((CommonTopBar) map.findViewById(R.id.topbar)).getRightTextView1().performClick();
		// The top bar's right text opens RouteActivity with the place as its end point.
		Intent route = nextStarted(map);
		assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
		assertEquals(39.99, route.getDoubleExtra("latEnd", 0), 1e-9);
		assertEquals(116.31, route.getDoubleExtra("lngEnd", 0), 1e-9);
		RouteActivity r = Robolectric.buildActivity(RouteActivity.class, route).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) r.findViewById(android.R.id.content)).getChildAt(0);
		String way = ((TextView) root.getChildAt(0)).getText().toString();
		// Only the start and end of the route text are fixed; the distance between them comes from
		// the computed route.
		assertTrue(way, way.startsWith("北京  我的位置 → 目的地  约") && way.endsWith("公里"));
	}

	@Test
	public void showFileAndPdfDownloadThenOpenTheFile() throws Exception {
		grantPermissions();
		MainActivity a = Bridge.startMain(server);
		String url = server.root + "h5/files/notes.txt";
		Bridge.call(Bridge.shownTab(a), "showFile", "{\"url\":\"" + url + "\",\"mimetype\":\"text/plain\"}");
		Intent view = nextStarted(a);
		// showFile keeps the download at DOWNLOADPATH plus the MD5 of the URL, with no extension,
		// and views that file with the given mimetype.
		File kept = new File(FileUtils.DOWNLOADPATH + SecurityUtil.getMD5(url));
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(kept), view.getData());
		assertEquals("text/plain", view.getType());
		assertTrue(new String(Files.readAllBytes(kept.toPath()), "UTF-8").startsWith("活动须知"));

		String pdf = server.root + "h5/files/guide.pdf";
		Bridge.call(Bridge.shownTab(a), "showPdfFile", "{\"url\":\"" + pdf + "\"}");
		view = nextStarted(a);
		assertEquals("application/pdf", view.getType());
		// ISO-8859-1 maps each byte to one char, so the %PDF header compares whatever binary bytes
		// follow it.
		assertTrue(new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "ISO-8859-1").startsWith("%PDF"));
	}

	@Test
	public void showFileWithoutUrlDoesNothing() {
		grantPermissions();
		MainActivity a = Bridge.startMain(server);
		// An empty url starts no activity and shows no dialog.
		Bridge.call(Bridge.shownTab(a), "showFile", "{\"url\":\"\",\"mimetype\":\"text/plain\"}");
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void photoBrowserPagesFromIndexAndSavesToTheGallery() {
		grantPermissions();
		MainActivity a = Bridge.startMain(server);
		// pictures no earlier test has shown: the viewer keeps what it showed in memory for the app's lifetime
		String img = server.root + "img/browser" + System.nanoTime();
		String pics = "[\"" + img + "-1.png\",\"" + img + "-2.png\",\"" + img + "-3.png\"]";
		Bridge.call(Bridge.shownTab(a), "photoBrowser", "{\"index\":\"1\",\"pics\":" + pics + "}");
		Intent in = nextStarted(a);
		assertEquals(HorizontalImageViewerActivity.class.getName(), in.getComponent().getClassName());
		final HorizontalImageViewerActivity v = Robolectric.buildActivity(HorizontalImageViewerActivity.class, in).setup().get();
		final TextView index = (TextView) v.findViewById(R.id.tv_index);
		// index "1" counts from zero, so the viewer opens on the second of three pictures, shown
		// as 2/3.
		assertEquals("2/3", index.getText().toString());
		final ViewPager pager = (ViewPager) v.findViewById(R.id.vp);
		// Changing the page updates the label at once, with no looper idling.
		pager.setCurrentItem(2);
		assertEquals("3/3", index.getText().toString());
		// The picture loads later; waiting for shownImage avoids long-pressing a view that is not
		// yet visible.
		waitFor("the picture shown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shownImage(pager) != null;
			}
		});

		shownImage(pager).performLongClick();
		// The save menu comes back as a result, so the test runs ContextMenuActivity, clicks its
		// first item and delivers the result by hand.
		ShadowActivity.IntentForResult menu = shadowOf(v).getNextStartedActivityForResult();
		ContextMenuActivity m = Robolectric.buildActivity(ContextMenuActivity.class, menu.intent).setup().get();
		ListView items = (ListView) ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
		items.performItemClick(items.getChildAt(0), 0, 0);
		shadowOf(v).receiveResult(menu.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		waitFor("the picture saved", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("图片已保存至：");
			}
		});
		// The toast carries the saved path after its prefix, and that path must be a real file.
		String saved = ShadowToast.getTextOfLatestToast().substring("图片已保存至：".length());
		assertTrue(new File(saved).isFile());
		// The media store insert itself cannot run here: Robolectric's legacy graphics have no ImageDecoder.
	}

	/** The image view of the pager's current page once its picture is on screen, else null. */
	private static View shownImage(ViewPager pager) {
		// A page counts as current when its left edge equals the pager's scroll offset. For
		// example, after setCurrentItem(2) the offset is the third page's left. Its image view
		// must also be VISIBLE, which the test takes to mean the picture is shown.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			View image = page.findViewById(R.id.image);
			if (image != null && image.getVisibility() == View.VISIBLE && page.getLeft() == pager.getScrollX()) {
				return image;
			}
		}
		return null;
	}

	@Test
	public void showFileNoAppCanOpenToastsTheFailure() throws Exception {
		grantPermissions();
		MainActivity a = Bridge.startMain(server);
		String url = server.root + "h5/files/notes.txt";
		// The file is already at the kept path, so the call goes on to opening it. There
		// checkActivities makes the start fail, because no activity handles the intent.
		Files.write(new File(FileUtils.DOWNLOADPATH + SecurityUtil.getMD5(url)).toPath(), "活动须知".getBytes("UTF-8"));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Bridge.call(Bridge.shownTab(a), "showFile", "{\"url\":\"" + url + "\",\"mimetype\":\"text/plain\"}");
		assertEquals("文件打开失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
