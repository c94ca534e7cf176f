/*
 * Shows the detail page for a Place passed in the launch intent. The title and logo render
 * immediately, and a cached copy keyed by "Place" plus the aid is read next. Its cacheTime, or an
 * empty string when nothing is cached, goes into the detail request sent under code 1001. A
 * successful reply replaces the place, is saved back to the cache, and fills the gallery, address,
 * read count, HTML body, phone, collect state and related list. One listener serves request codes
 * 1001, 1004, 1005 and 1006 and tells them apart by the code.
 */
package com.renvavo.zhima.ui.activity.article;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.AppException;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Place;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.widget.ListViewWidet;
import com.renvavo.zhima.ui.widget.LoadingDialog;
import com.renvavo.zhima.ui.widget.topvp.TopViewPagerLayout;

import java.util.ArrayList;
import java.util.List;

public class PlaceDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private View addressContainer;
	private View phoneContainer;
	private TextView phoneTV;
	private TextView addressTV;
	private TextView loveView;
	private TextView kmView;

	private ImageView logoIV;
	private TopViewPagerLayout imagesLayout;
	private TextView titleTV;
	private TextView timeTV, priceTV;
	private WebView abstractTV;
	private ImageView appointmentIV;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private View relcomLayout;

	/**
	 * Shows the default avatar while loading, for an empty URI and on failure. RGB_565 uses two
	 * bytes per pixel instead of four for ARGB_8888.
	 */
	private DisplayImageOptions optionsAvater;
	private ListViewWidet recWidget;
	/**
	 * Set only when the detail reply reports collect == 1.
	 */
	private boolean isCollected = false;

	private LoadingDialog loadDialog;

	private int width;
	private Place place;
	/**
	 * Only whether it is null matters: when present, the distance label shows the navigation text
	 * instead of a number.
	 */
	private Double km;

	/**
	 * Stores the latest detail reply per place under the key "Place" plus the aid, so a later
	 * visit can send its cacheTime.
	 */
	private CacheHelper<Place> cacheHelper = new CacheHelper<Place>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neardeatil_item);

		loadDialog = new LoadingDialog(this, R.style.loading_dialog);

		optionsAvater = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_avatar)
				.showImageForEmptyUri(R.drawable.icon_default_avatar)
				.showImageOnFail(R.drawable.icon_default_avatar)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Screen width in pixels, used to size the image gallery and to lay out the related list.
		width = ActivitysManagement.getManagement().displayMetrics(
				this).widthPixels;

		// Expects a Place under "place" in the intent extras; its title and logo are shown before
		// any network reply.
		place = (Place) getIntent().getExtras().get("place");
		km = place.getKm();
		initView();
		initListener();
		initData();
	}

	/** 初始化界面 */

	private void initView() {
		initActionBar(R.layout.action_bar_act_detail);

		appointmentIV = (ImageView) findViewById(R.id.appointment);

		// These inherited action bar fields are looked up again from the layout passed to
		// initActionBar; both right icons start hidden.
		leftIV = (ImageView) findViewById(R.id.left);
		leftIV.setVisibility(View.VISIBLE);
		leftParent = findViewById(R.id.left_parent);

		rightIV = (ImageView) findViewById(R.id.right1);
		rightIV2 = (ImageView) findViewById(R.id.right2);

		rightIV.setVisibility(View.GONE);
		rightIV2.setVisibility(View.GONE);

		// The back arrow goes through onBackPressed so that the single-activity check below
		// applies to it too.
		leftParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
		actionbarTitle.setText("场所详情");

		addressContainer = findViewById(R.id.item_address_container);
		phoneContainer = findViewById(R.id.item_phone_container);
		phoneTV = (TextView) findViewById(R.id.item_phone);

		imagesLayout = (TopViewPagerLayout) findViewById(R.id.act_image_layout);

		// Gives the gallery a 4:3 box the full screen width; a 1080 px wide screen gets an 810 px
		// tall gallery.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, width * 3 / 4);
		this.imagesLayout.setLayoutParams(params);

		titleTV = (TextView) findViewById(R.id.item_title);
		titleTV.getPaint().setFakeBoldText(true);
		titleTV.setText(place.getTitle());

		addressTV = (TextView) findViewById(R.id.act_address);
		kmView = (TextView) findViewById(R.id.act_distance);
		loveView = (TextView) findViewById(R.id.act_love);

		abstractTV = (WebView) findViewById(R.id.article_abstract);
		abstractTV.getSettings().setDefaultFontSize(17);
		relcomLayout = findViewById(R.id.relcom_layout);
		recWidget = (ListViewWidet) findViewById(R.id.recommend);

		logoIV = (ImageView) findViewById(R.id.image_head);
		// Only a null logo hides the view; any other value, even empty, is appended to IMG_ROOT
		// and loaded.
		if (place.getLogo() == null) {
			logoIV.setVisibility(View.GONE);
		} else {
			imageLoader.displayImage(Constants.IMG_ROOT + place.getLogo(),
					logoIV, optionsAvater);
		}
	}

	/** 初始化监听器 */
	private void initListener() {
		addressContainer.setOnClickListener(this);
	}

	private void initData() {

		if (place != null) {
			if (km != null) {
				kmView.setText(("导航"));
			}
			if (StringUtils.isEmpty(place.getAddress())) {
				addressTV.setVisibility(View.GONE);
			} else {
				addressTV.setText(place.getAddress());
			}

			// Being offline only shows a toast; the cache read and the detail request still run.
			if (!app.isNetworkConnected()) {
				UIHelper.showToastShort(this,
						getString(R.string.network_not_connected));
			}

			// A cached Place replaces the one from the intent, and its cacheTime goes with the
			// request. With no cache, an empty cacheTime is sent.
			cacheHelper.openObject("Place" + place.getAid(),
					new CacheHelper.CacheListener<Place>() {
						@Override
						public void onRead(Place object) {
							String cacheTime = "";
							if (object != null) {
								place = object;
								cacheTime = place.getCacheTime();
							}

							loadArticleDetail(cacheTime);
						}
					});

		}
	}

	/**
	 * 收藏场所或活动
	 */
	private void collect() {
		if (place != null) {
			String url = UserApi.getHasCollectUrl(app, place.getAid(), 0, "act");
			StringRequest request = new StringRequest(0, url,
					listener);
			app.addRequestQueue(1004, request, this);
		}
	}

	/**
	 * 取消收藏
	 */
	private void unCollect() {
		if (place != null) {
			String url = UserApi.getUnCollectUrl(app, place.getAid(), 0);
			StringRequest request = new StringRequest(3,
					url, listener);
			app.addRequestQueue(1005, request, this);
		}
	}

	/**
	 * 加载场所详情
	 * 
	 */
	private void loadArticleDetail(String cacheTime) {
		// The dialog stays up until request 1001 succeeds, fails to parse or errors, since only
		// those paths cancel it.
		loadDialog.show();
		User user = TokenUtils.getUser();
		// All parameters are concatenated into the query string, so a logged-in user from
		// TokenUtils is required here.
		String url = Constants.API_ROOT + "pyapi/nearby/detail.do?rid="
				+ user.getRid() + "&locId=" + place.getAid() + "&userId="
				+ user.getUserId() + "&cacheTime=" + cacheTime;
		StringRequest request = new StringRequest(0, url,
				listener);
		app.addRequestQueue(1001, request, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_address_container:
			// The container is disabled for the 700 ms delay, so repeated taps cannot open the map
			// twice; it is re-enabled after the map activity is started.
			addressContainer.setClickable(false);
			addressContainer.postDelayed(new Runnable() {
				@Override
				public void run() {
					UIHelper.startMapActivity(PlaceDetailActivity.this, place.getAddress(),place.getTitle(),
							place.getLat(), place.getLng());
					addressContainer.setClickable(true);
				}
			}, 700);
			break;
		}
	}

	/**
	 * 记录用户操作
	 */
	private void action(int type, int cancle) {
		if (place != null) {
			String url = UserApi.getActionUrl(app, place.getAid(), type, cancle);
			StringRequest request = new StringRequest(1, url,
					listener);
			app.addRequestQueue(1006, request, this);
		}
	}

	/**
	 * Volley网络请求监听器
	 */
	RequestListener<String> listener = new RequestListener<String>() {
		@Override
		protected void onSuccess(int what, String result) {

			switch (what) {

			case 1001:
				// A reply that does not parse keeps the current place, closes the dialog and shows
				// the network toast.
				Place parsed = ParseUtils.parsePlaceDetail(result);
				if (parsed == null) {
					loadDialog.cancel();
					UIHelper.showToastShort(PlaceDetailActivity.this,
							getString(R.string.network_not_connected));
					return;
				}
				// The fresh reply becomes the current place and is cached under the same key used
				// by the read in initData.
				place = parsed;
				cacheHelper.saveObject("Place" + place.getAid(),
						place);
				// The gallery always starts with the big logo, followed by any extra pictures.
				List<String> images = new ArrayList<String>();
				images.add(place.getBigLogo());
				if (CollectionUtils.isNonempty(place.getPics())) {
					images.addAll(place.getPics());
				}
				ViewPager pager = (ViewPager) findViewById(R.id.imageswitcher_pager);
				CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
				imagesLayout.drawImageViews(images, pager, indicator);
				if (!TextUtils.isEmpty(place.getAddress())) {
					addressTV.setVisibility(View.VISIBLE);
					addressTV.setText(place.getAddress());
				}
				loveView.setText(StringUtils.friendlyNumber(place
						.getReadCount()));
				// The body is passed as HTML data with a placeholder base URL and an empty history
				// URL.
				abstractTV.loadDataWithBaseURL(
						"fake://not/needed",
						place.getContent(), "text/html", "utf-8", "");
				// The phone row appears only for a non-empty number. A long press opens the dialer
				// with the number filled in, without placing the call.
				if (place.getPhone() != null
						&& !"".equals(place.getPhone())) {
					phoneContainer.setVisibility(View.VISIBLE);
					phoneTV.setText(place.getPhone());
					phoneContainer
							.setOnLongClickListener(new View.OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									Intent phoneIntent = new Intent(
											"android.intent.action.DIAL",
											Uri.parse("tel:"
													+ place.getPhone()));
									startActivity(phoneIntent);
									return true;
								}
							});
				}

				// Coordinates that are both exactly zero are treated as no location: the map tap
				// is disabled and the distance label is hidden.
				if (place.getLat() == 0d && place.getLng() == 0d) {
					addressContainer.setClickable(false);
					kmView.setVisibility(View.GONE);
				}

				if (place.getCollect() == 1) {
					isCollected = true;
					rightIV.setImageResource(R.drawable.icon_collect_heart_white);
				}
				// The related section stays hidden unless the reply carries related items.
				if (CollectionUtils.isNonempty(place.getRel())) {
					relcomLayout.setVisibility(View.VISIBLE);
					recWidget.drawView(width, place.getRel());
				}
				loadDialog.cancel();
				break;
			case 1004:
				JSONObject resultObjCollect = (JSONObject) JSON.parse(result);
				if (resultObjCollect != null) {
					int status = resultObjCollect.getInteger("status");
					// Status -2 means the session has expired, so the user is logged out, told so,
					// and sent to the login screen.
					if (status == -2) {
						app.logout();
						UIHelper.showToastShort(app, "您的登录已过期，请重新登录！");
						UIHelper.startLoginActivity(PlaceDetailActivity.this);
					}
				}
				break;
			case 1005:
				JSONObject resultObjUncollect = (JSONObject) JSON
						.parse(result);
				if (resultObjUncollect != null) {
					int status = resultObjUncollect.getInteger("status");
					if (status == -2) {
						app.logout();
						UIHelper.showToastShort(app, "您的登录已过期，请重新登录！");
						UIHelper.startLoginActivity(PlaceDetailActivity.this);
					}
				}
			case 1006:
				JSONObject resultObj = null;
				try {
					// Only this branch guards the parse; a parse exception is handed to
					// AppException.json and resultObj stays null.
					resultObj = (JSONObject) JSON.parse(result);
				} catch (Exception e) {
					AppException.json(e);
				}
				if (resultObj != null) {
					int status = resultObj.getInteger("status");
					if (status == 1) {
					}
				}
				break;
			default:
				break;
			}
		}

		@Override
		protected void onError(int what, int errorCode, String errorMsg) {
			// Only a failed detail load is reported to the user; errors from the other request
			// codes pass silently.
			if (what == 1001) {
				loadDialog.cancel();
				UIHelper.showToastShort(PlaceDetailActivity.this,
						getString(R.string.network_not_connected));
			}
			return;
		}
	};

	private boolean isDestory = false;

	@Override
	public void onBackPressed() {
		// When this is the only activity tracked, back opens the main screen instead of using the
		// default back behaviour.
		if (ActivitysManagement.getManagement().getActivityCount() == 1) {
			UIHelper.startMainActivity(this);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels a dialog that is still showing before the activity goes away, so its window is
		// not left attached to a destroyed activity.
		if(loadDialog!=null&loadDialog.isShowing()){
			loadDialog.cancel();
		}
		super.onDestroy();
	}
}
