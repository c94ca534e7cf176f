/*
 * Shows one Thing's detail page. The Thing passed in the intent gives the action bar title and the
 * id. initData reads a cached copy keyed by that id, then loadArticleDetail always fetches fresh
 * detail from the API. The shared listener parses the response, caches it and fills the banner,
 * title, HTML body and optional recommendations. A loading dialog stays up while the request runs.
 */
package com.renvavo.zhima.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Thing;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.widget.LoadingDialog;
import com.renvavo.zhima.ui.widget.RecommendWidget;

public class ThingDetailActivity extends BaseActivity implements OnClickListener {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private LoadingDialog loadDialog;
	private CacheHelper<Thing> cacheHelper = new CacheHelper<Thing>();
	private Thing thing;
	private ImageView logoIV;
	private TextView titleTV;
	private WebView contentWV;
	private RecommendWidget recWidget;
	private View relcomLayout;
	/**
	 * Loading, empty-URI and failure states all use the same default drawable; RGB_565 uses 2
	 * bytes per pixel instead of ARGB_8888's 4.
	 */
	private DisplayImageOptions options;
	/**
	 * Screen width in pixels, read once in onCreate; it sizes both the banner and the
	 * recommendation widget.
	 */
	private int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_label);

		loadDialog = new LoadingDialog(this, R.style.loading_dialog);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_img)
				.showImageForEmptyUri(R.drawable.icon_default_img)
				.showImageOnFail(R.drawable.icon_default_img)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		DisplayMetrics dm = ActivitysManagement.getManagement().displayMetrics(
				this);
		width = dm.widthPixels;
		// The intent must carry a Thing under "thing", because initView reads its title right
		// after this.
		thing = (Thing) getIntent().getExtras().get("thing");
		initView();
		initListener();
		initData();
	}

	private void initView() {
		initActionBar();
		leftIV.setVisibility(View.VISIBLE);
		leftParent = findViewById(R.id.left_parent);
		leftParent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		actionbarTitle.setText(thing.getTitle());
		logoIV = (ImageView) findViewById(R.id.item_biglogo);
		// The banner keeps a 64:33 width-to-height ratio using integer division; for example, a
		// 1080 px wide screen gives 1080 * 33 / 64 = 556 px tall.
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(width,
				width * 33 / 64);
		logoIV.setLayoutParams(params);

		titleTV = (TextView) findViewById(R.id.title_tv);
		contentWV = (WebView) findViewById(R.id.content_wv);
		relcomLayout = findViewById(R.id.relcom_layout);
		recWidget = (RecommendWidget) findViewById(R.id.recommend);
	}

	private void initListener() {
	}

	private void initData() {
		if (thing != null) {
			// Being offline only shows a toast; the cache read and the network request still run.
			if (!app.isNetworkConnected()) {
				UIHelper.showToastShort(this,
						getString(R.string.network_not_connected));
			}
			// The key is "Thing" plus the id (tid 42 gives "Thing42"), the same key onSuccess
			// saves to. The request starts inside this callback, so it always follows the cache
			// read, whether it hits or misses.
			cacheHelper.openObject("Thing" + thing.getTid(),
					new CacheHelper.CacheListener<Thing>() {
						@Override
						public void onRead(Thing object) {
							if (object != null) {
								thing = object;
							}
							loadArticleDetail(thing);
						}
					});

		}
	}

	private void loadArticleDetail(Thing thing) {
		if (thing != null) {
			loadDialog.show();
			String url = Constants.API_ROOT + "pyapi/thing/detail.do?"
					+ "tid=" + thing.getTid();
			// 0 = GET
			StringRequest request = new StringRequest(0, url, listener);
			// 1001 is the request tag handed back as "what"; the listener's switch acts only on
			// that value.
			app.addRequestQueue(1001, request, this);
		}
	}

	/**
	 * Created by a field initializer, so it exists before onCreate starts any request.
	 */
	RequestListener<String> listener = new RequestListener<String>() {
		@Override
		protected void onSuccess(int what, String response) {
			switch (what) {
			case 1001:
				try {
					thing = ParseUtils.parseThing(response);
					if (thing != null) {
						cacheHelper.saveObject("Thing" + thing.getTid(), thing);

						titleTV.setText(thing.getPoemContent());
						contentWV.getSettings().setDefaultFontSize(15);
						contentWV.loadDataWithBaseURL("fake://not/needed",
								thing.getContent(), "text/html", "utf-8", "");
						imageLoader.displayImage(Constants.IMG_ROOT
								+ thing.getLogo(), logoIV, options);
						if (thing.getRels() != null) {
							relcomLayout.setVisibility(View.VISIBLE);
							recWidget.drawView(width, thing.getRels());
						}
					} else {
						// A null parse closes the dialog here and breaks out, so the cancel after
						// the try block is skipped.
						loadDialog.cancel();
						UIHelper.showToastShort(ThingDetailActivity.this,
								getString(R.string.xml_parser_failed));
						break;
					}
				} catch (Exception e) {
					// The exception may come after some views were already filled; the dialog is
					// still closed just below.
					UIHelper.showToastShort(ThingDetailActivity.this,
							getString(R.string.xml_parser_failed));
				}
				loadDialog.cancel();
				break;

			default:
				break;
			}
		}

		@Override
		protected void onError(int what, int code, String message) {
			switch (what) {
			case 1001:
				// Every failure of this request is reported as no network, whatever the error
				// code.
				loadDialog.cancel();
				UIHelper.showToastShort(ThingDetailActivity.this,
						getString(R.string.network_not_connected));
				return;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onBackPressed() {
		// When this is the only tracked activity, back opens the main activity instead of using
		// the default back handling.
		if (ActivitysManagement.getManagement().getActivityCount() == 1) {
			UIHelper.startMainActivity(this);
		} else {
			super.onBackPressed();
		}
	}
}
