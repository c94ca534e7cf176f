/*
 * Tests the voucher list and card exchange, the wallet list with its balance and paging, and the
 * gold list with its rule page, each for a freshly signed-in user. Server state is seeded directly
 * before a screen opens, and each screen is then started through UIHelper. The items helper polls
 * a list's adapter until it shows exactly the expected number of items of one type. Screens load
 * their lists from the server after opening, which is why the counts are waited on rather than
 * read once.
 */
package com.renvavo.zhima.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Gold;
import com.renvavo.zhima.bean.Vouchers;
import com.renvavo.zhima.bean.Walltet;
import com.renvavo.zhima.ui.activity.WebActivity;
import com.renvavo.zhima.ui.activity.personal.MyGoldActivity;
import com.renvavo.zhima.ui.activity.personal.MyVoucherActivity;
import com.renvavo.zhima.ui.activity.personal.MyWalletActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** My vouchers (and exchanging a card), my wallet and my gold. */
public class VoucherWalletGoldTest extends PayTestSupport {

	/** The items of type a list shows, once it shows count of them. */
	private static <T> List<T> items(final ListView list, final Class<T> type, final int count) {
		// Cleared on each poll so retries do not add duplicates; the list from the last poll is
		// returned.
		final List<T> found = new ArrayList<T>();
		waitFor(count + " " + type.getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				found.clear();
				ListAdapter ad = list.getAdapter();
				for (int i = 0; ad != null && i < ad.getCount(); i++) {
					if (type.isInstance(ad.getItem(i))) {
						found.add(type.cast(ad.getItem(i)));
					}
				}
				// Waits for an exact count, so items(..., 1) after a failed exchange also shows
				// that no voucher was added.
				return found.size() == count;
			}
		});
		return found;
	}

	private MyVoucherActivity openVouchers() {
		return open(MyVoucherActivity.class, starterIntent(new Starter() {
			@Override
			public void start(Activity host) {
				UIHelper.startMyVoucherActivity(host);
			}
		}));
	}

	@Test
	public void exchangingCardAddsItsVoucher() {
		signIn();
		JSONObject card = new JSONObject();
		// Prefixing the user id makes the card number distinct for each test user.
		String no = "9" + user.getUserId();
		card.put("cardNo", no);
		card.put("cardPwd", "246810");
		card.put("type", "voucher");
		card.put("title", "礼品代金券");
		card.put("price", "50");
		card.put("lowest", "0");
		card.put("content", "全场通用");
		// The card is put on the server before the screen opens, so only the exchange can turn it
		// into a voucher.
		server.state.cards.put(no, card);
		MyVoucherActivity a = openVouchers();
		ListView list = (ListView) a.findViewById(R.id.listview);
		// A new user starts with just the sign-up voucher.
		assertEquals("新人代金券", items(list, Vouchers.class, 1).get(0).getTitle());
		a.exchangeCard(no, "246810");
		waitForToast("兑换成功，获得50元代金券");
		// After the exchange the card's voucher follows the sign-up voucher as the second item.
		assertEquals("礼品代金券", items(list, Vouchers.class, 2).get(1).getTitle());
	}

	@Test
	public void unknownCardShowsServerReason() {
		signIn();
		MyVoucherActivity a = openVouchers();
		a.exchangeCard("0000", "1");
		waitForToast("卡号或密码不正确");
		// An unknown card leaves the list at its single sign-up voucher.
		items((ListView) a.findViewById(R.id.listview), Vouchers.class, 1);
	}

	@Test
	public void walletListsEntriesWithExpiry() {
		signIn();
		// One entry of 30 with an expiry and one of -5 with none.
		server.state.addWallet(user.getUserId(), 30, "", "2035-12-31");
		server.state.addWallet(user.getUserId(), -5, "已使用", "");
		// The balance is read from the server user after both entries, so it is 30 − 5 = 25.
		final double balance = server.state.byId(user.getUserId()).getDoubleValue("_balance");
		MyWalletActivity a = open(MyWalletActivity.class, starterIntent(new Starter() {
			@Override
			public void start(Activity host) {
				UIHelper.startMyWalletActivity(host, balance);
			}
		}));
		// The screen shows the balance it was started with: 25.0.
		assertEquals("25.0 元可使用", ((TextView) a.findViewById(R.id.wallet_valid)).getText().toString());
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.list_article)).getRefreshableView();
		List<Walltet> rows = items(list, Walltet.class, 2);
		// The -5 entry, added last, is listed first.
		assertEquals("-5.0", rows.get(0).getPrice());
		// Adapter position 2, one past the -5 entry, is the 30 entry, the only one with an expiry
		// date.
		TextView state = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.item_state);
		assertEquals("2035-12-31到期", state.getText().toString());
	}

	@Test
	public void walletPageTriedOfflineIsTheOneLoadedOnceOnline() {
		signIn();
		// 16 entries, one more than the first page shows.
		for (int i = 0; i < 16; i++) {
			server.state.addWallet(user.getUserId(), 1, "", "");
		}
		MyWalletActivity a = open(MyWalletActivity.class, starterIntent(host -> UIHelper.startMyWalletActivity(host, 16.0)));
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.list_article)).getRefreshableView();
		// The first page holds 15 entries, and the adapter's last view is the load-more row.
		items(list, Walltet.class, 15);
		TextView more = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Dropping the active network makes the load-more click fail with the not-connected toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		more.performClick();
		waitForToast(a.getString(R.string.network_not_connected));
		shadowOf(cm).setActiveNetworkInfo(online);
		more.performClick();
		// With the network back, one more click loads the 16th entry; had the offline attempt
		// skipped a page, this count would never be reached.
		items(list, Walltet.class, 16);
	}

	@Test
	public void goldListsScoresAndOpensRulePage() {
		signIn();
		// One share entry on top of the registration reward the new user already has.
		server.state.addGold(user.getUserId(), "分享", 1);
		MyGoldActivity a = open(MyGoldActivity.class, starterIntent(new Starter() {
			@Override
			public void start(Activity host) {
				UIHelper.startGoldActivity(host);
			}
		}));
		List<Gold> rows = items((ListView) a.findViewById(R.id.listview), Gold.class, 2);
		// The share entry, added last, comes first, before the registration reward.
		assertEquals("分享", rows.get(0).getTitle());
		assertEquals("注册奖励", rows.get(1).getTitle());
		a.findViewById(R.id.right_parent).performClick();
		Intent rule = nextStarted(a);
		assertEquals(WebActivity.class.getName(), rule.getComponent().getClassName());
		// The rule page's URL is fetched directly, and its text must list the purchase rule.
		assertTrue(get(rule.getStringExtra("url")).contains("购买活动 +10"));
	}
}
