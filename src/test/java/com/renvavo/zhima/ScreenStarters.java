/*
 * Collects, for each screen class, the intent that each of the app's starters builds for it. The
 * constructor builds a host activity with an attached fragment. startAll calls every starter
 * through start, which runs it, takes the intent Robolectric recorded and files it under the
 * screen class and the starter's label. If the starter opens nothing or throws, start notes a
 * failure instead. Beans come from small builders that fill the fields passed to the screens.
 * login signs the seed user in over the network, and the share starters wait out a double-tap
 * window before each call.
 */
package com.renvavo.zhima;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Carousel;
import com.renvavo.zhima.bean.Cat;
import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.bean.Conversation;
import com.renvavo.zhima.bean.Headline;
import com.renvavo.zhima.bean.Node;
import com.renvavo.zhima.bean.Order;
import com.renvavo.zhima.bean.Pay;
import com.renvavo.zhima.bean.Photo;
import com.renvavo.zhima.bean.Strategy;
import com.renvavo.zhima.bean.Thing;
import com.renvavo.zhima.bean.Trip;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.bean.Zhuan;
import com.renvavo.zhima.common.SecurityUtil;
import com.renvavo.zhima.common.TokenParser;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.oplatform.OplatformUtil;
import com.renvavo.zhima.oplatform.ShareBaseActivity;
import com.renvavo.zhima.ui.activity.ContextMenuActivity;
import com.renvavo.zhima.ui.activity.FileDownloadActivity;
import com.renvavo.zhima.ui.activity.HorizontalImageViewerActivity;
import com.renvavo.zhima.ui.activity.ImageSelectorActivity;
import com.renvavo.zhima.ui.activity.MainActivity;
import com.renvavo.zhima.ui.activity.WebGuideActivity;
import com.renvavo.zhima.ui.activity.WebLoginActivity;
import com.renvavo.zhima.ui.activity.WebToYuebanActivity;
import com.renvavo.zhima.ui.activity.article.ActDetailActivity;
import com.renvavo.zhima.ui.activity.article.MovieDetailActivity;
import com.renvavo.zhima.ui.imagescan.ShowImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The intents that the app's own starters (UIHelper, static startMe, OplatformUtil, the code that opens a
 * screen directly) build for each screen, with beans of the seed data (stubs/server/seed.json).
 */
final class ScreenStarters {

	/** Screen class name to the intents its starters gave, by starter. */
	final Map<String, Map<String, Intent>> intents = new HashMap<String, Map<String, Intent>>();
	/**
	 * One text per starter that opened nothing or threw; collecting keeps going after each one.
	 */
	final List<String> failures = new ArrayList<String>();
	/**
	 * Activity that every starter opens screens from.
	 */
	private Activity host;
	/**
	 * Headless fragment for the starters that start a screen from a fragment.
	 */
	private Fragment fragment;

	/** Logs the seed user in as LoginActivity does (MD5 of the password, TokenUtils.login, TokenParser, AppContext.login). */
	static void login() {
		// Waits for the network reply. done is an array so the anonymous listener can set it, and
		// only a true result from app.login ends the wait.
		final AppContext app = AppContext.getInstance();
		final boolean[] done = new boolean[1];
		final String password = SecurityUtil.getMD5("123456");
		app.addRequestQueue(1001, TokenUtils.login("13800000001", password, new RequestListener<String>() {
			@Override
			protected void onSuccess(int what, String response) {
				User user = TokenParser.parseLoginResult(app, response);
				user.setPassword(password);
				done[0] = app.login(user);
			}

			@Override
			protected void onError(int what, int code, String message) {
				// A login error fails with the server's code and message.
				throw new AssertionError("login: " + code + " " + message);
			}
		}), null);
		ServerTestBase.waitFor("login", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return done[0];
			}
		});
	}

	ScreenStarters() {
		// A plain FragmentActivity, set up through its lifecycle, serves as the host.
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		fragment = new Fragment();
		// commitNow attaches the fragment at once; a fragment that is not attached cannot start
		// activities.
		a.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
		host = a;
	}

	/** Runs one starter and keeps the intent it started. */
	private void start(String what, Runnable starter) {
		try {
			starter.run();
			// Robolectric records the intents started anywhere in the app. Taking the next one
			// removes it from that record.
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i == null) {
				failures.add(what + ": starter opened nothing");
			} else {
				String screen = i.getComponent().getClassName();
				if (!intents.containsKey(screen)) {
					// LinkedHashMap keeps a screen's starters in call order; a second intent under
					// the same label replaces the first.
					intents.put(screen, new LinkedHashMap<String, Intent>());
				}
				intents.get(screen).put(what, i);
			}
		} catch (Throwable t) {
			// Catching Throwable also catches errors and assertion failures, so one broken starter
			// is listed and the rest still run.
			failures.add(what + ": starter failed: " + t);
		}
	}

	/** OplatformUtil ignores a second open within 500 ms of the last (UIHelper.isFastDoubleClick). */
	private static void afterTapWindow() {
		// Both clocks move past the window: SystemClock.sleep advances Robolectric's simulated
		// clock, and Thread.sleep lets real time pass.
		SystemClock.sleep(600);
		try {
			Thread.sleep(600);
		} catch (InterruptedException e) {
			// An interruption fails the starter, and start reports it as a failure.
			throw new AssertionError(e);
		}
	}

	static Article act() {
		// An activity article with a place name and id, coordinates and a relative logo path.
		Article a = new Article();
		a.setAid("101");
		a.setTitle("周末亲子陶艺课");
		a.setCatFlag("act");
		a.setLocId("201");
		a.setLocName("朝阳公园");
		a.setLat(39.9139);
		a.setLng(116.459);
		a.setLogo("full/1/a101.png");
		return a;
	}

	static Article place() {
		// A place article with only its id, title and the loc category set.
		Article a = new Article();
		a.setAid("202");
		a.setTitle("香山公园");
		a.setCatFlag("loc");
		return a;
	}

	static Pay pay() {
		// A count of 1, so the total equals tcPrice at 88.
		Pay p = new Pay();
		p.setPid("p1011");
		p.setPolicyName("单人票");
		p.setTcPrice("88");
		p.setPrice("128");
		p.setMinT(1);
		p.setCount("1");
		p.setTotalPrice("88");
		p.setTitle("周末亲子陶艺课");
		p.setNonRefundable("0");
		return p;
	}

	static Communication talk() {
		// Both image fields point to the same uploaded image, and each yes/no flag is set to no.
		Communication c = new Communication();
		c.setTid(401);
		c.setCid(2);
		c.setUid("10001");
		c.setTitle("带娃去陶艺课的体验");
		c.setContent("孩子玩得特别开心");
		c.setImage(Constants.UPED_IMG_ROOT + "s/401_1.png");
		c.setSmallImage(Constants.UPED_IMG_ROOT + "s/401_1.png");
		c.setNickname("小雨妈妈");
		c.setTimeStr("2025-03-10 12:00:00");
		c.setIsFavored("no");
		c.setIsFollowed("no");
		c.setIsCollected("no");
		return c;
	}

	static Trip trip() {
		// One node with a 96 by 96 photo. The node list wraps Arrays.asList in an ArrayList, so it
		// can grow.
		Photo p = new Photo();
		p.setUrl(Constants.UPED_IMG_ROOT + "s/702_1.png");
		p.setWidth(96);
		p.setHeight(96);
		Node n = new Node();
		n.setDesc("孩子第一次见到大海");
		n.setPhoto(p);
		Trip t = new Trip();
		t.setName("海边");
		t.setTime("2025-02-20");
		t.setNodes(new ArrayList<Node>(Arrays.asList(n)));
		return t;
	}

	/**
	 * Fills the fields that conversations and strategies share, since Strategy beans are passed
	 * here too. It returns the same object, typed as given.
	 */
	static <T extends Conversation> T conver(T c, long id, String uid, String title) {
		c.setId(id);
		c.setUid(uid);
		c.setTitle(title);
		c.setNickname("乐乐爸爸");
		c.setAvatar("");
		c.setBabyAgeHtml("2岁");
		c.setCrtTime("2025-03-06 10:00:00");
		c.setWeiboTime("2025-03-06 10:00:00");
		c.setTrips(new ArrayList<Trip>(Arrays.asList(trip())));
		return c;
	}

	/**
	 * Callers below pass different ids, links and flags: the topic uses flag 0 and the grab-ticket
	 * list uses flag 1.
	 */
	static Zhuan zhuan(String aid, String url, int flag) {
		Zhuan z = new Zhuan();
		z.setAid(aid);
		z.setTitle("春日亲子好去处");
		z.setUrl(url);
		z.setFlag(flag);
		return z;
	}

	/** Calls every starter the screens have. */
	void startAll() {
		// Each label names the starter; when a starter is called more than once, the case is added
		// in brackets so every intent is kept apart.
		final Activity a = host;
		final String web = Constants.WEB_URL;
		start("startMainActivity", new Runnable() { public void run() { MainActivity.startMe(a); } });
		start("WebGuideActivity.startMe", new Runnable() { public void run() { WebGuideActivity.startMe(a); } });
		start("WebLoginActivity.startMe", new Runnable() { public void run() { WebLoginActivity.startMe(a, 0); } });
		start("FileDownloadActivity.startMe", new Runnable() { public void run() {
			// Starters that take a fragment get the headless fragment along with the host.
			FileDownloadActivity.startMe(fragment, a, new ArrayList<String>(Arrays.asList(web + "files/notes.txt"))); } });
		start("HorizontalImageViewerActivity.startMe", new Runnable() { public void run() {
			HorizontalImageViewerActivity.startMe(fragment, a,
					new ArrayList<String>(Arrays.asList(Constants.UPED_IMG_ROOT + "s/401_1.png")), 0); } });
		// WebModuleFunFragment opens the image selector with a plain intent; FileDownloadActivity the menu.
		start("ImageSelectorActivity", new Runnable() { public void run() {
			fragment.startActivityForResult(new Intent(a, ImageSelectorActivity.class), 1); } });
		start("ContextMenuActivity", new Runnable() { public void run() {
			a.startActivityForResult(new Intent(a, ContextMenuActivity.class).putExtra("menu_type", 2), 1); } });
		start("startMainWebActivity", new Runnable() { public void run() { UIHelper.startMainWebActivity(a); } });
		start("startWelcomeActivity", new Runnable() { public void run() { UIHelper.startWelcomeActivity(a); } });
		start("startProfileActivity", new Runnable() { public void run() { UIHelper.startProfileActivity(a); } });
		start("startLoginActivity", new Runnable() { public void run() { UIHelper.startLoginActivity(a); } });
		start("startPhoneBindActivity", new Runnable() { public void run() { UIHelper.startPhoneBindActivity(a); } });
		// The overload with a flag gets its own label, so both intents are kept.
		start("startPhoneBindActivity (flag)", new Runnable() { public void run() { UIHelper.startPhoneBindActivity(a, 1); } });
		start("startRegActivityForResult", new Runnable() { public void run() { UIHelper.startRegActivityForResult(a, 1); } });
		start("startResetPwdActivity", new Runnable() { public void run() { UIHelper.startResetPwdActivity(a); } });
		start("startFeedbackActivity", new Runnable() { public void run() { UIHelper.startFeedbackActivity(a); } });
		start("startCollectActivity", new Runnable() { public void run() { UIHelper.startCollectActivity(a); } });
		start("startNoticeActivity", new Runnable() { public void run() { UIHelper.startNoticeActivity(a); } });
		start("startMyFollowerActivity", new Runnable() { public void run() { UIHelper.startMyFollowerActivity(a, 0); } });
		start("startMyFollowerActivity (of a user)", new Runnable() { public void run() {
			Article u = new Article();
			u.setUid("10002");
			// Only the user id is set on the article passed as the user.
			UIHelper.startMyFollowerActivity(a, 1, u); } });
		start("startAboutActivity", new Runnable() { public void run() { UIHelper.startAboutActivity(a); } });
		start("showImageZoomDialog", new Runnable() { public void run() {
			// This starter is named as a dialog. If it starts no activity, start records it as a
			// failure.
			UIHelper.showImageZoomDialog(a, Constants.IMG_ROOT + "full/1/a101_big.png"); } });
		start("startSettingActivityForResult", new Runnable() { public void run() { UIHelper.startSettingActivityForResult(a, 1); } });
		start("startMyZoneActivity", new Runnable() { public void run() { UIHelper.startMyZoneActivity(a); } });
		start("startZoneActivity", new Runnable() { public void run() {
			Article u = new Article();
			u.setUid("10002");
			UIHelper.startZoneActivity(a, u); } });
		start("startMyOrderActivity", new Runnable() { public void run() { UIHelper.startMyOrderActivity(a); } });
		start("startWebActivity", new Runnable() { public void run() { UIHelper.startWebActivity(a, "关于", web + "rule.html"); } });
		start("startWebActivity (content)", new Runnable() { public void run() {
			// No URL: the page is given as text content instead.
			UIHelper.startWebActivity(a, "通知", null, "新用户注册即送20元代金券。"); } });
		start("startWebToInviteActivity", new Runnable() { public void run() {
			UIHelper.startWebToInviteActivity(a, "邀请", web + "rule.html"); } });
		start("startWebToCarouselActivity", new Runnable() { public void run() {
			Carousel c = new Carousel();
			c.setAid("101");
			c.setTitle("周末亲子陶艺课");
			c.setCatFlag("act");
			c.setShareContent("一起玩泥巴");
			// The title is read back from the bean, so the title argument and the bean agree.
			UIHelper.startWebToCarouselActivity(a, c.getTitle(), web + "rule.html", c); } });
		start("startWebToZhuanActivity", new Runnable() { public void run() {
			// The URL and the bean's link both end in an empty uid parameter.
			UIHelper.startWebToZhuanActivity(a, "专题", Constants.API_ROOT + "topic/1.do?uid=", zhuan("1", "topic/1.do?uid=", 0)); } });
		start("startWebToPayActivity", new Runnable() { public void run() {
			UIHelper.startWebToPayActivity(a, "预订", Constants.API_ROOT + "web/order.do?aid=101", pay()); } });
		start("WebToYuebanActivity (no starter)", new Runnable() { public void run() {
			// There is no starter for this screen, so the intent is built here with title and url
			// extras.
			a.startActivity(new Intent(a, WebToYuebanActivity.class).putExtra("title", "约伴").putExtra("url", web + "rule.html")); } });
		start("starOrderDetailActivity", new Runnable() { public void run() { UIHelper.starOrderDetailActivity(a, "1"); } });
		start("startRefundActivityForResult", new Runnable() { public void run() {
			Order o = new Order();
			o.setOid("1");
			o.setAid("101");
			o.setTitle("周末亲子陶艺课");
			o.setNum(1);
			o.setPrice("88");
			o.setTotalFee("88");
			// The order holds one item, with its price and total fee both 88.
			UIHelper.startRefundActivityForResult(a, o, 1); } });
		start("startPasswordActivity", new Runnable() { public void run() { UIHelper.startPasswordActivity(a); } });
		start("startMapActivity", new Runnable() { public void run() {
			// Same place and coordinates as act().
			UIHelper.startMapActivity(a, "朝阳公园", "周末亲子陶艺课", 39.9139, 116.459); } });
		start("StartRouteSearchActivity", new Runnable() { public void run() {
			// The second coordinate pair equals act()'s location.
			UIHelper.StartRouteSearchActivity(a, "北京", 39.9087, 116.3975, 39.9139, 116.459); } });
		start("startGuideActivity", new Runnable() { public void run() { UIHelper.startGuideActivity(a); } });
		start("startCommentActivity", new Runnable() { public void run() { UIHelper.startCommentActivity(a, act()); } });
		start("startCommunicationActivity", new Runnable() { public void run() { UIHelper.startCommunicationActivity(a, talk()); } });
		start("startCommuCommentActivityRefresh", new Runnable() { public void run() {
			UIHelper.startCommuCommentActivityRefresh(a, talk()); } });
		start("startCommuTopicPostActivity", new Runnable() { public void run() {
			UIHelper.startCommuTopicPostActivity(a, "发表", 2, "亲子游"); } });
		start("startCommuTopicPostActivityForResult (of an activity)", new Runnable() { public void run() {
			UIHelper.startCommuTopicPostActivityForResult(a, "发帖", 11, "周末亲子陶艺课", "101", 0, true, 102); } });
		start("startCommentPostActivity", new Runnable() { public void run() { UIHelper.startCommentPostActivity(a, act()); } });
		start("startCommuReplyPostActivity", new Runnable() { public void run() {
			UIHelper.startCommuReplyPostActivity(a, "回复", talk()); } });
		start("startCommuReplyPostActivity (to a reply)", new Runnable() { public void run() {
			Communication reply = talk();
			reply.setCid(501);
			reply.setContent("试试把蔬菜做成小动物造型。");
			// A reply to a reply: a second talk() with its own cid and content goes along with a
			// fresh talk().
			UIHelper.startCommuReplyPostActivity(a, "回复", talk(), reply); } });
		start("startCommuReplyPostActivityForResult", new Runnable() { public void run() {
			UIHelper.startCommuReplyPostActivityForResult(a, 702L, 101); } });
		start("startCommuReplyPostActivityForResult (to a comment)", new Runnable() { public void run() {
			// The second overload adds a comment id; both calls use request code 101.
			UIHelper.startCommuReplyPostActivityForResult(a, 702L, "801", 101); } });
		start("startSearchActivity", new Runnable() { public void run() { UIHelper.startSearchActivity(a, "act"); } });
		start("startCategorySearchActivity", new Runnable() { public void run() {
			UIHelper.startCategorySearchActivity(a, 11, "手工"); } });
		start("startCommuSearchListActivity", new Runnable() { public void run() { UIHelper.startCommuSearchListActivity(a); } });
		start("startActFoundListActivity", new Runnable() { public void run() {
			Cat cat = new Cat();
			cat.setCid(11);
			cat.setName("手工");
			cat.setSubTypeId(11);
			// The category list holds one Cat whose ids match the 11 passed beside it.
			UIHelper.startActFoundListActivity(a, "手工", 11, new ArrayList<Cat>(Arrays.asList(cat))); } });
		start("startCategoryActivity", new Runnable() { public void run() { UIHelper.startCategoryActivity(a); } });
		start("startOrderActivity", new Runnable() { public void run() { UIHelper.startOrderActivity(a, act(), false); } });
		// The ticket overload adds an int. place() with true below covers the place case.
		start("startOrderActivity (ticket)", new Runnable() { public void run() { UIHelper.startOrderActivity(a, act(), 1, false); } });
		start("startOrderActivity (place)", new Runnable() { public void run() { UIHelper.startOrderActivity(a, place(), true); } });
		start("startOrderComfirmActivity", new Runnable() { public void run() {
			UIHelper.startOrderComfirmActivity(a, pay(), "101"); } });
		start("startPaymentActivity", new Runnable() { public void run() { UIHelper.startPaymentActivity(a, pay()); } });
		start("startPaymentResultActivity", new Runnable() { public void run() {
			UIHelper.startPaymentResultActivity(a, pay(), "alipay"); } });
		start("startPaymentResultActivity (no payment way)", new Runnable() { public void run() {
			// A null payment way is its own case.
			UIHelper.startPaymentResultActivity(a, pay(), null); } });
		start("startZhuanListActivity", new Runnable() { public void run() {
			UIHelper.startZhuanListActivity(a, zhuan("1", "topic/1.do?uid=", 0)); } });
		start("startGrabTicketActivity", new Runnable() { public void run() {
			// Flag 1 and a different id and link from the topic bean above.
			UIHelper.startGrabTicketActivity(a, zhuan("2", "grab/list.do?zid=2&uid=", 1)); } });
		start("startActDetailActivity", new Runnable() { public void run() { UIHelper.startActDetailActivity(a, act()); } });
		start("startMyPublishActivity", new Runnable() { public void run() { UIHelper.startMyPublishActivity(a); } });
		start("startIdentifyCodeActivity", new Runnable() { public void run() { UIHelper.startIdentifyCodeActivity(a, 1); } });
		start("startHeadlineActivity", new Runnable() { public void run() {
			Headline h = new Headline();
			h.setBid("1");
			h.setTitle("本周末北京亲子活动推荐");
			UIHelper.startHeadlineActivity(a, h); } });
		start("startCommunListActivity", new Runnable() { public void run() { UIHelper.startCommunListActivity(a, 2, "亲子游"); } });
		start("startMyVoucherActivity", new Runnable() { public void run() { UIHelper.startMyVoucherActivity(a); } });
		start("startVoucherActivity", new Runnable() { public void run() { UIHelper.startVoucherActivity(a); } });
		start("startPlaceDetailActivity", new Runnable() { public void run() { UIHelper.startPlaceDetailActivity(a, place()); } });
		start("startNearDetailActivity", new Runnable() { public void run() {
			// Place is named in full because it is not imported.
			com.renvavo.zhima.bean.Place p = new com.renvavo.zhima.bean.Place();
			p.setAid("202");
			p.setTitle("香山公园");
			UIHelper.startNearDetailActivity(a, p); } });
		start("startQiangPiaoShare", new Runnable() { public void run() { UIHelper.startQiangPiaoShare(a); } });
		start("startGoldActivity", new Runnable() { public void run() { UIHelper.startGoldActivity(a); } });
		start("startPublishActActivity", new Runnable() { public void run() { UIHelper.startPublishActActivity(a, "201"); } });
		start("startImageViewAcitity", new Runnable() { public void run() {
			UIHelper.startImageViewAcitity(a, new String[] {Constants.UPED_IMG_ROOT + "s/401_1.png"}, 0); } });
		start("startImagePostActivity", new Runnable() { public void run() {
			// An empty image list, null and an empty string.
			UIHelper.startImagePostActivity(a, new ArrayList<String>(), null, ""); } });
		start("startImagePostActivity (modify)", new Runnable() { public void run() {
			// The modify case: an existing image and the talk() post, with the last flag true.
			UIHelper.startImagePostActivity(a, null, "", Constants.UPED_IMG_ROOT + "s/401_1.png", talk(), true); } });
		start("startImageEditorActivity", new Runnable() { public void run() {
			UIHelper.startImageEditorActivity(a, new ArrayList<String>()); } });
		start("startImageFilterActivityForResult", new Runnable() { public void run() {
			UIHelper.startImageFilterActivityForResult(a, Uri.parse(Constants.UPED_IMG_ROOT + "s/401_1.png")); } });
		start("startShowImageFolderActivity", new Runnable() { public void run() {
			UIHelper.startShowImageFolderActivity(a, 0, true, false); } });
		start("ShowImageActivity (from ShowImageFolderActivity)", new Runnable() { public void run() {
			// The extras named after ShowImageFolderActivity, with an empty image list and no
			// images selected.
			a.startActivityForResult(new Intent(a, ShowImageActivity.class).putStringArrayListExtra("data", new ArrayList<String>())
					.putExtra("selectedCount", 0).putExtra("fromMain", true).putExtra("toStrategy", false), 101); } });
		start("startNearUsersActivity", new Runnable() { public void run() { UIHelper.startNearUsersActivity(a); } });
		start("startTalentIntroActivity", new Runnable() { public void run() {
			User u = new User();
			u.setUserId("10001");
			u.setNickname("小雨妈妈");
			UIHelper.startTalentIntroActivity(a, u); } });
		start("startHotConversActivity", new Runnable() { public void run() { UIHelper.startHotConversActivity(a); } });
		start("startConverSearchActivityForResult", new Runnable() { public void run() {
			UIHelper.startConverSearchActivityForResult(a); } });
		start("startConverEditActivity", new Runnable() { public void run() {
			// The conversation and strategy screens get beans filled by the same conver call, with
			// different ids, owners and titles.
			UIHelper.startConverEditActivity(a, conver(new Conversation(), 702, "10002", "第一次带娃看海")); } });
		start("startConverTextEditForResultActivity", new Runnable() { public void run() {
			// Text and image editors get the same trip() with 0, 0; the text editors use request
			// code 102 and the image editors 103.
			UIHelper.startConverTextEditForResultActivity(a, 102, trip(), 0, 0); } });
		start("startConverImageEditForResultActivity", new Runnable() { public void run() {
			UIHelper.startConverImageEditForResultActivity(a, 103, trip(), 0, 0); } });
		start("startStrategyEditActivity", new Runnable() { public void run() {
			UIHelper.startStrategyEditActivity(a, conver(new Strategy(), 701, "10001", "北京亲子两日游攻略")); } });
		start("startStrategyTextEditForResultActivity", new Runnable() { public void run() {
			UIHelper.startStrategyTextEditForResultActivity(a, 102, trip(), 0, 0); } });
		start("startStrategyImageEditForResultActivity", new Runnable() { public void run() {
			UIHelper.startStrategyImageEditForResultActivity(a, 103, trip(), 0, 0); } });
		start("startStrategyActActivityForResult", new Runnable() { public void run() { UIHelper.startStrategyActActivityForResult(a); } });
		start("startMyWalletActivity", new Runnable() { public void run() { UIHelper.startMyWalletActivity(a, 15.5); } });
		start("starPastActListActivity", new Runnable() { public void run() { UIHelper.starPastActListActivity(a, "201"); } });
		start("startThingDetailActivity", new Runnable() { public void run() {
			Thing t = new Thing();
			t.setTid("1");
			t.setTitle("儿童防晒帽");
			UIHelper.startThingDetailActivity(a, t); } });
		start("startLikeMeActivity", new Runnable() { public void run() { UIHelper.startLikeMeActivity(a); } });
		start("startMyPartnerActivity", new Runnable() { public void run() { UIHelper.startMyPartnerActivity(a); } });
		start("startPartnerPostActivity", new Runnable() { public void run() { UIHelper.startPartnerPostActivity(a, act(), 0); } });
		start("startActMoreListActivity", new Runnable() { public void run() { UIHelper.startActMoreListActivity(a); } });
		start("startStrategyDetailActivity", new Runnable() { public void run() {
			UIHelper.startStrategyDetailActivity(a, conver(new Strategy(), 701, "10001", "北京亲子两日游攻略")); } });
		start("startStrategyHotListActivity", new Runnable() { public void run() { UIHelper.startStrategyHotListActivity(a); } });
		start("startMyStrategyListActivity", new Runnable() { public void run() { UIHelper.startMyStrategyListActivity(a); } });
		start("startConverDetailActivity", new Runnable() { public void run() {
			// The detail screen is opened with the last flag false.
			UIHelper.startConverDetailActivity(a, conver(new Conversation(), 702, "10002", "第一次带娃看海"), false); } });
		start("startMyConverListActivity", new Runnable() { public void run() { UIHelper.startMyConverListActivity(a); } });
		start("startStrategyCommentActivity", new Runnable() { public void run() { UIHelper.startStrategyCommentActivity(a, 701, 1); } });
		start("showShareSDKModle", new Runnable() { public void run() {
			// The wait comes first, so this share opens more than 500 ms after the one before.
			afterTapWindow();
			OplatformUtil.showShareSDKModle(a, "周末亲子陶艺课", "一起玩泥巴", Constants.LOGO_URL, web + "rule.html"); } });
		start("showShareSDKModle (article)", new Runnable() { public void run() {
			afterTapWindow();
			OplatformUtil.showShareSDKModle(a, "周末亲子陶艺课", "一起玩泥巴", Constants.LOGO_URL, web + "rule.html", "103", 0, act()); } });
		start("showInviteShareSDKModle", new Runnable() { public void run() {
			afterTapWindow();
			OplatformUtil.showInviteShareSDKModle(a, "邀请", "一起来"); } });
		// The share screens' base class is declared too; it reads the extras OplatformUtil gives its subclasses.
		start("ShareBaseActivity (showShareSDKModle's extras)", new Runnable() { public void run() {
			afterTapWindow();
			OplatformUtil.showShareSDKModle(a, "周末亲子陶艺课", "一起玩泥巴", Constants.LOGO_URL, web + "rule.html");
			// Taking the share intent here removes it from the record, so start keeps only the
			// retargeted one. setClass changes only the target, so the extras stay.
			Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			a.startActivity(share.setClass(a, ShareBaseActivity.class)); } });
		// The two older detail screens have no opener; they read the article under "act" as OrderActivity does.
		start("ActDetailActivity (no starter)", new Runnable() { public void run() {
			// act() is passed under the act extra.
			a.startActivity(new Intent(a, ActDetailActivity.class).putExtra("act", act())); } });
		start("MovieDetailActivity (no starter)", new Runnable() { public void run() {
			a.startActivity(new Intent(a, MovieDetailActivity.class).putExtra("act", act())); } });
	}
}
