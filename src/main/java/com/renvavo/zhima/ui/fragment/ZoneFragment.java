/*
 * Shows the personal-space screen: a ListView whose header holds the avatar, age, city, signature,
 * follow counts and shortcut rows, with the list body drawn by a MineAdapter over the shared mines
 * list. onCreate binds the host MyZoneActivity, the database helper and the image options.
 * onCreateView then builds the action bar, header, listeners and seed rows. onResume re-renders
 * the header for the current login status. For any status other than -1 and 0 it sends request
 * 1002, whose listener fills in the balance, notice and order badges, follower counts and extra
 * rows, and stores the merged counts with a timestamp per user.
 */
package com.renvavo.zhima.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.DynamicColumn;
import com.renvavo.zhima.bean.Mine;
import com.renvavo.zhima.bean.Num;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.database.DbManager;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.activity.MyZoneActivity;
import com.renvavo.zhima.ui.adapter.MineAdapter;
import com.renvavo.zhima.ui.widget.PopTipsWindow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ZoneFragment extends BaseFragment implements OnClickListener {

	/**
	 * Set by a cast in onCreate, so the fragment can only be hosted by a MyZoneActivity; any other
	 * host throws ClassCastException.
	 */
	private MyZoneActivity activity;

	private ImageView avatarIV, avatarShadow, levelIV;
	private LinearLayout ageLayout;
	private TextView ageTV, addressTV;

	private LinearLayout walletLL, followLayout;
	private RelativeLayout noticeRL, orderRL, collectRL;
	private TextView noticeNumTV, orderNumTV;
	private TextView idiographTV, addedTV, fansTV;
	private ListView mineLv;

	private PopTipsWindow popTipsWindow;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	public MineAdapter mineAdapter;
	private DbManager dbManager;
	private User user;
	/**
	 * Stays null until the first successful 1002 response and is handed as-is to the wallet
	 * screen.
	 */
	private Double walletBalance;
	/**
	 * Shared by reference with mineAdapter: seeded with one row per MineAdapter.TITLES entry, then
	 * extended with server-supplied columns.
	 */
	private List<Mine> mines = new ArrayList<Mine>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAnalytics("个人空间");
		activity = (MyZoneActivity) getActivity();
		dbManager = new DbManager(activity);
		// The default avatar covers the loading, empty-URI and failed cases; RGB_565 uses two
		// bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_avatar)
				.cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.icon_default_avatar)
				.showImageOnFail(R.drawable.icon_default_avatar)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.fragment_zone, container,
				false);
		// Order matters: initListener and initData use views that initView looks up, and initData
		// needs mineLv already set.
		initParentActionBar();
		initView();
		initListener();
		initData();
		return contextView;
	}

	public void initParentActionBar() {
		activity.actionbarTitle.setVisibility(View.VISIBLE);
		activity.actionbarTitleIV.setVisibility(View.GONE);
		activity.leftIV.setVisibility(View.VISIBLE);
		activity.leftTV.setVisibility(View.GONE);
		activity.rightIV.setVisibility(View.VISIBLE);
		activity.commuSearchParent.setVisibility(View.GONE);
		activity.rightIV.setImageResource(R.drawable.icon_setting_white);

		activity.rightParent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Settings is opened for a result under request code 102.
				UIHelper.startSettingActivityForResult(activity, 102);
			}
		});
		activity.searchParent.setVisibility(View.GONE);
	}

	private void initView() {
		mineLv = (ListView) contextView.findViewById(R.id.lv_zone);
		// The header is inflated without a parent and added through addHeaderView, so it scrolls
		// with the rows and takes list position 0.
		View headerView = LayoutInflater.from(activity).inflate(
				R.layout.widget_zone_header, null);
		avatarIV = (ImageView) headerView.findViewById(R.id.image_head);
		avatarShadow = (ImageView) headerView
				.findViewById(R.id.image_head_shadow);
		ageLayout = (LinearLayout) headerView.findViewById(R.id.layout_age);
		ageTV = (TextView) headerView.findViewById(R.id.text_age);
		addressTV = (TextView) headerView.findViewById(R.id.text_address);
		levelIV = (ImageView) headerView.findViewById(R.id.image_v);
		walletLL = (LinearLayout) headerView.findViewById(R.id.wallet_ll);
		noticeRL = (RelativeLayout) headerView.findViewById(R.id.notice_rl);
		orderRL = (RelativeLayout) headerView.findViewById(R.id.order_rl);
		collectRL = (RelativeLayout) headerView.findViewById(R.id.collect_rl);
		noticeNumTV = (TextView) headerView.findViewById(R.id.item_mine_notice);
		orderNumTV = (TextView) headerView.findViewById(R.id.item_mine_order);
		addedTV = (TextView) headerView.findViewById(R.id.addednum_tv);
		fansTV = (TextView) headerView.findViewById(R.id.fans_tv);
		idiographTV = (TextView) headerView.findViewById(R.id.text_idiograph);
		followLayout = (LinearLayout) headerView
				.findViewById(R.id.follow_layout);
		// Kept hidden here; only renderView's full-login branch makes it visible.
		followLayout.setVisibility(View.GONE);
		mineLv.addHeaderView(headerView);
	}

	private void initListener() {
		// Returning true consumes every touch, so the shadow stays on while pressed; only
		// ACTION_UP navigates, and only when logged in, while ACTION_CANCEL just clears the
		// shadow.
		avatarIV.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					avatarShadow.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_UP:
					avatarShadow.setVisibility(View.GONE);
					if(app.isLogin(activity)) {
						UIHelper.startProfileActivity(activity);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					avatarShadow.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				return true;
			}
		});
		walletLL.setOnClickListener(this);
		addedTV.setOnClickListener(this);
		fansTV.setOnClickListener(this);
		noticeRL.setOnClickListener(this);
		orderRL.setOnClickListener(this);
		collectRL.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_gold:
			UIHelper.startGoldActivity(activity);
			break;
		case R.id.addednum_tv:
			startMyFollowerActivity(0);
			break;
		case R.id.fans_tv:
			startMyFollowerActivity(1);
			break;
		case R.id.wallet_ll:
			if (app.isLogin(activity)) {
				// walletBalance may still be null if no counts response has arrived yet.
				UIHelper.startMyWalletActivity(activity, walletBalance);
			}
			break;
		case R.id.notice_rl:
			UIHelper.startNoticeActivity(activity);
			break;
		case R.id.order_rl:
			UIHelper.startMyOrderActivity(activity);
			break;
		case R.id.collect_rl:
			UIHelper.startCollectActivity(activity);
			break;
		default:
			break;
		}
	}

	/**
	 * position 0 opens the follows tab and 1 the fans tab, matching the addedTV and fansTV clicks.
	 */
	private void startMyFollowerActivity(int position) {
		if (app.isLogin(activity)) {
			UIHelper.startMyFollowerActivity(activity, position);
		}
	}

	private void initData() {
		// The adapter field survives view re-creation, so it is reused rather than rebuilt.
		if (mineAdapter == null) {
			mineAdapter = new MineAdapter(activity, mines, options);
		}
		mineLv.setAdapter(mineAdapter);
		// Seeding only an empty list keeps rows from duplicating when the view is created again;
		// -2 marks the red dot as nothing to show.
		if (!CollectionUtils.isNonempty(mines)) {
			for (int i = 0; i < MineAdapter.TITLES.length; i++)
				mines.add(new Mine(MineAdapter.TITLES[i], -2, -1, -1d));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rendering on every resume picks up logins, logouts and profile edits made on other
		// screens.
		renderView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Resets the header to its guest state: the red dots on rows 0 and 1 get -2 and the balance on
	 * row 4 gets -1.
	 */
	private void hideUserViews() {
		levelIV.setVisibility(View.INVISIBLE);
		walletLL.setVisibility(View.INVISIBLE);
		ageTV.setTextSize(15);
		ageTV.setCompoundDrawables(null, null, null, null);
		mineAdapter.showRedDot(0, -2);
		mineAdapter.showRedDot(1, -2);
		mineAdapter.showBalance(4, -1);
		followLayout.setVisibility(View.GONE);
		idiographTV.setVisibility(View.INVISIBLE);
		fansTV.setVisibility(View.INVISIBLE);
		addedTV.setVisibility(View.INVISIBLE);
		addressTV.setVisibility(View.GONE);
	}

	private void renderView() {
		user = TokenUtils.getUser();
		// An empty user id makes the app log out before the login status is read below.
		if (TextUtils.isEmpty(user.getUserId())) {
			app.logout();
		}
		// -1 shows the login prompt, 0 shows avatar and nickname with a prompt to bind a phone,
		// and any other value shows the full profile.
		switch (TokenUtils.getLoginStatus()) {
		case -1:
			hideUserViews();
			avatarIV.setImageResource(R.drawable.icon_default_avatar);
			ageTV.setText("点击头像登录");
			activity.actionbarTitle.setText("");
			break;
		case 0:
			hideUserViews();
			if (!TextUtils.isEmpty(user.getAvatar())) {
				imageLoader.displayImage(user.getAvatar(), avatarIV, options);
			}
			if (!TextUtils.isEmpty(user.getNickname())) {
				activity.actionbarTitle.setText(user.getNickname());
			}
			ageTV.setText("点击头像绑定手机");
			break;

		default:
			ageTV.setText(user.getBabyAge());
			ageTV.setTextSize(13f);
			Drawable icon;
			// Sex 1 gets the first icon and every other value the second; bounds must be set by
			// hand because setCompoundDrawables draws with the drawable's own bounds.
			if (user.getBabySex() == 1) {
				icon = getResources().getDrawable(R.drawable.max_nan);
				icon.setBounds(0, 0, icon.getMinimumWidth(),
						icon.getMinimumHeight());
				ageTV.setCompoundDrawables(null, null, icon, null);
			} else {
				icon = getResources().getDrawable(R.drawable.max_nv);
				icon.setBounds(0, 0, icon.getMinimumWidth(),
						icon.getMinimumHeight());
				ageTV.setCompoundDrawables(null, null, icon, null);
			}
			if (!TextUtils.isEmpty(user.getNickname())) {
				activity.actionbarTitle.setText(user.getNickname());
			}
			if (!TextUtils.isEmpty(user.getAvatar())) {
				imageLoader.displayImage(user.getAvatar(), avatarIV, options);
			}
			// Level 1 shows the badge with its current image, level 2 swaps in icon_grading, and
			// any other level keeps it invisible.
			levelIV.setVisibility(View.INVISIBLE);
			if (user.getLevel() == 1) {
				levelIV.setVisibility(View.VISIBLE);
			}
			if (user.getLevel() == 2) {
				levelIV.setVisibility(View.VISIBLE);
				levelIV.setImageResource(R.drawable.icon_grading);
			}
			walletLL.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(user.getCity())) {
				addressTV.setVisibility(View.VISIBLE);
				addressTV.setText(user.getCity());
				icon = getResources().getDrawable(R.drawable.icon_address_gary2);
				icon.setBounds(0, 0, icon.getMinimumWidth(),
						icon.getMinimumHeight());
				addressTV.setCompoundDrawables(icon, null, null, null);
			}

			if (!TextUtils.isEmpty(user.getSignature())) {
				idiographTV.setVisibility(View.VISIBLE);
				idiographTV.setText(user.getSignature());
			}
			followLayout.setVisibility(View.VISIBLE);

			// Counts are requested only in the full-login branch, so guests and unbound users
			// never send request 1002.
			asyncGetNoticeNum();

			break;
		}

	}

	private void asyncGetNoticeNum() {
		// The stored time is the seconds value written by saveAllNums in the listener, so each
		// request asks only for changes since the last successful fetch.
		long fromTime = dbManager.getFromTime(user.getUserId());
		String url = UserApi.getNoticeUrl(fromTime, user.getRid());
		StringRequest request = new StringRequest(0, url,
				listener);
		// The id 1002 comes back as `what` in the listener and picks the handling branch there.
		app.addRequestQueue(1002, request, activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drop the support library's child fragment manager so a re-attach starts with a fresh one
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			// A missing or inaccessible field turns into a RuntimeException thrown from onDetach.
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Maps a badge count to text: -1 gives "new", 150 gives "99+", 7 gives "7", and 0 or -2 give
	 * an empty string.
	 */
	private String getShowNumStr(int showNum) {
		return showNum == -1 ? "new" : showNum >= 100 ? "99+"
				: showNum > 0 ? String.valueOf(showNum) : "";
	}

	RequestListener<String> listener = new RequestListener<String>() {

		@Override
		protected void onSuccess(int what, String response) {
			try {
				JSONObject resultObj = (JSONObject) JSON.parse(response);
				if (resultObj != null) {
					// getInteger returns a boxed value, so a missing status unboxes to a
					// NullPointerException, which the outer catch absorbs.
					int status = resultObj.getInteger("status");
					switch (what) {
					case 1002:
						if (status == 1) {
							Num num = JSON.parseObject(
									resultObj.getString("items"), Num.class);
							walletBalance = num.getBalance();
							mineAdapter.showBalance(4, num.getBalance());
							String uid = user.getUserId();
							// Server counts are merged into the stored per-user counts, and the
							// badges below show the merged values, not the raw response.
							Num savedNum = dbManager.getAllNums(uid);
							savedNum.updateNums(num);
							// -2 means nothing to show
							int showNoticeNum = savedNum.getNotice() == 0 ? -2
									: savedNum.getNotice();
							int showOrderNum = savedNum.getTotalorder() == 0 ? -2
									: savedNum.getTotalorder();
							noticeNumTV.setVisibility(showNoticeNum > -2 ? View.VISIBLE
									: View.GONE);
							noticeNumTV.setText(getShowNumStr(showNoticeNum));
							orderNumTV.setVisibility(showOrderNum > -2 ? View.VISIBLE
									: View.GONE);
							orderNumTV.setText(getShowNumStr(showOrderNum));
							// Seconds since the epoch, the same unit getFromTime returns for the
							// next request.
							long currentTime = (new Date()).getTime() / 1000;
							dbManager.saveAllNums(uid, savedNum, currentTime);
							fansTV.setVisibility(View.VISIBLE);
							addedTV.setVisibility(View.VISIBLE);
							addedTV.setText(StringUtils.changeTextColor(
									num.getFollows(), "关注 "));
							fansTV.setText(StringUtils.changeTextColor(
									num.getFans(), "粉丝 "));

							List<DynamicColumn> dynamicColumns = JSON
									.parseArray(
											resultObj.getString("columns"),
											DynamicColumn.class);
							if (CollectionUtils.isNonempty(dynamicColumns)) {
								Mine mine;
								for (DynamicColumn dynamicColumn : dynamicColumns) {
									// Each resume fetches again, so the title check below is what
									// stops the same server column from being appended on every
									// visit.
									mine = new Mine(dynamicColumn.getTitle(),
											-2, -1, -1d);
									mine.setUrl(dynamicColumn.getUrl());
									mine.setLogo(dynamicColumn.getLogo());
									// Skips a column whose title a listed row already has.
									boolean listed = false;
									for (Mine row : mines)
										listed |= row.getTitle().equals(dynamicColumn.getTitle());
									if (listed) {
										continue;
									}
									mines.add(mine);
									// Called once per appended row; skipped columns cause no
									// refresh.
									mineAdapter.notifyDataSetChanged();
								}
							}
						}
						break;
					}
				}
			} catch (Exception e) {
				// Any parse error, missing field or null object ends handling here, leaving
				// whatever header updates were already applied.
				e.printStackTrace();
			}
		}

		@Override
		protected void onError(int what, int httpCode, String volleyErrorCode) {
		}
	};
}
