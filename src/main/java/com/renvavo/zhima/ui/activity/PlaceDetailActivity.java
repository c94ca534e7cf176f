/*
 * Shows one place's details, taken from the Place stored under "place" in the launching intent.
 * onCreate builds the image options, reads the screen width and the Place, and then runs
 * initViews, bindListeners and fillViews in that order. The order matters because initViews reads
 * the Place's title and logo and sizes the image pager from the width. fillViews opens the cached
 * copy of the place under a key built from its aid. loadPlace queues a detail request whose
 * response goes to the requestCallback listener.
 */
package com.renvavo.zhima.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.ApiConfig;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.Navigator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.api.http.HttpRequest;
import com.renvavo.zhima.api.http.ResponseListener;
import com.renvavo.zhima.bean.Place;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.ui.widget.ListViewWidet;
import com.renvavo.zhima.ui.widget.LoadingDialog;
import com.renvavo.zhima.ui.widget.topvp.TopImagesViewPagerLayout;
import com.renvavo.zhima.util.ObjectCache;
import com.renvavo.zhima.util.SessionManager;
import com.renvavo.zhima.util.StringUtils;

/**
 * 地点详情页面
 * 
 */
public class PlaceDetailActivity extends BaseActivity implements
		View.OnClickListener {
	Place place;
	private Double km;
	private DisplayImageOptions imageOptions;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView topIcon;
	/**
	 * Set in onCreate before initViews, which uses it for both the width and the height of the
	 * image pager.
	 */
	int screenWidth;
	LoadingDialog progressDialog;
	boolean pending = false;
	/**
	 * Opened in fillViews under the key "Place" plus the place aid, with a PlaceLoadCallback bound
	 * to this activity.
	 */
	ObjectCache<Place> placeCache = new ObjectCache<Place>();
	// UI部分
	TopImagesViewPagerLayout imagesPager;
	View navView;
	View dividerView;
	TextView hintView;
	WebView descriptionView;
	View listContainer;
	ListViewWidet commentList;
	private ImageView logoView;
	private TextView titleView;
	TextView addressView;
	TextView navigateView;
	TextView phoneView;
	/**
	 * Created when the field is initialised, so it exists before onCreate, and it is handed to
	 * every request that loadPlace builds.
	 */
	ResponseListener<String> requestCallback = new DetailResponseListener(this);
	private boolean finished = false;

	/**
	 * Requires place, progressDialog and a session user to be set. The argument is appended as
	 * cacheTime without encoding, giving baseUrl +
	 * "pyapi/nearby/detail.do?rid=R&locId=A&userId=U&cacheTime=V".
	 */
	private void loadPlace(String intialValue) {
		// The dialog is shown before queuing so that it covers the whole request.
		progressDialog.show();
		User user = SessionManager.getUser();
		StringBuilder urlBuilder = new StringBuilder(ApiConfig.baseUrl).append(
				"pyapi/nearby/detail.do?").append("rid=")
				.append(user.getRid()).append("&locId=").append(place.getAid())
				.append("&userId=").append(user.getUserId())
				.append("&cacheTime=").append(intialValue);
		HttpRequest request = new HttpRequest(0, urlBuilder.toString(),
				requestCallback);
		// The request is queued under tag 1001 together with this activity.
		app.addRequestQueue(1001, request, this);
	}

	private void initViews() {
		// The header layout is set first so that the header views looked up below exist in the
		// view tree.
		setHeaderLayout(R.layout.layout_header_simple);
		topIcon = (ImageView)findViewById(R.id.header_shop_icon);
		backIcon = (ImageView) findViewById(R.id.header_back_icon);
		backIcon.setVisibility(View.VISIBLE);
		backLayout = findViewById(R.id.header_back_layout);
		shareIcon = (ImageView) findViewById(R.id.header_share);
		favoriteIcon = (ImageView) findViewById(R.id.header_favorite);
		shareIcon.setVisibility(View.GONE);
		favoriteIcon.setVisibility(View.GONE);
		backLayout.setOnClickListener(new BackClickListener(this));
		headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText("\u573a\u6240\u8be6\u60c5");
		navView = findViewById(R.id.place_detail_nav);
		dividerView = findViewById(R.id.place_detail_divider);
		hintView = (TextView) findViewById(R.id.place_detail_hint);
		imagesPager = (TopImagesViewPagerLayout) findViewById(R.id.place_detail_images_pager);
		// The pager gets a 4:3 box from integer division, e.g. a width of 1080 gives a height of
		// 1080 * 3 / 4 = 810, and 1081 gives 810 as well.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 3 / 4);
		imagesPager.setLayoutParams(params);
		titleView = (TextView) findViewById(R.id.place_detail_title);
		titleView.getPaint().setFakeBoldText(true);
		titleView.setText(place.getTitle());
		addressView = (TextView) findViewById(R.id.place_detail_address);
		navigateView = (TextView) findViewById(R.id.place_detail_navigate);
		phoneView = (TextView) findViewById(R.id.place_detail_phone);
		descriptionView = (WebView) findViewById(R.id.place_detail_description);
		descriptionView.getSettings().setDefaultFontSize(17);
		listContainer = findViewById(R.id.list_container);
		commentList = (ListViewWidet) findViewById(R.id.comment_list);
		logoView = (ImageView) findViewById(R.id.place_detail_logo);
		// Without a logo the logo view is hidden; otherwise the relative path is prefixed with
		// imageBaseUrl and loaded with the default-icon options.
		if (place.getLogo() == null) {
			logoView.setVisibility(View.GONE);
		} else {
			imageLoader.displayImage(
					ApiConfig.imageBaseUrl + place.getLogo(), logoView,
					imageOptions);
		}
	}

	private void bindListeners() {
		navView.setOnClickListener(this);
	}

	private void fillViews() {
		if (place != null) {
			// The navigate label is replaced only when the place's km value is non-null; otherwise
			// the layout's own text stays.
			if (km != null) {
				navigateView.setText("\u5bfc\u822a");
			}
			// An empty address hides the view rather than showing a blank line.
			if (StringUtils.isEmpty(place.getAddress())) {
				addressView.setVisibility(View.GONE);
			} else {
				addressView.setText(place.getAddress());
			}
			// Being offline only produces a toast; the cache is still opened below.
			if (!app.isNetworkConnected()) {
				Navigator.showToastShort(this,
						getString(R.string.no_network_connection));
			}
			placeCache.openObject("Place" + place.getAid(),
					new PlaceLoadCallback(this));
		}
	}

	@Override
	public void onBackPressed() {
		// When the management counts this as the only open activity, the main activity is started
		// and super.onBackPressed is not called.
		if (AppContext.getManagement().getActivityCount() == 1) {
			Navigator.startMainActivity(this);
		} else
			super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.place_detail_nav:
			// The nav view stops taking clicks, and DelayedClickRunnable is posted to run 700 ms
			// later, so taps within that window are ignored.
			navView.setClickable(false);
			navView.postDelayed(new DelayedClickRunnable(this),
					700L);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_detail);
		progressDialog = new LoadingDialog(this, R.style.thirdDialog);
		// Loading, empty-URI and failure states all show the same default icon, and RGB_565 uses
		// half the memory per pixel of ARGB_8888.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.share_default_icon)
				.showImageForEmptyUri(R.drawable.share_default_icon)
				.showImageOnFail(R.drawable.share_default_icon)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		screenWidth = AppContext.getManagement().displayMetrics(this).widthPixels;
		// The extras must hold a Place under "place"; missing extras or a missing place fail here
		// or on the next line.
		Bundle bundle = getIntent().getExtras();
		place = (Place) bundle.get("place");
		km = place.getKm();
		// The three steps below depend on place and screenWidth, which are set just above.
		initViews();
		bindListeners();
		fillViews();
	}

	@Override
	protected void onDestroy() {
		// Cancels the loading dialog if it is still up, so that it does not outlive the activity
		// window.
		if (progressDialog != null & progressDialog.isShowing())
			progressDialog.cancel();
		super.onDestroy();
	}

}
