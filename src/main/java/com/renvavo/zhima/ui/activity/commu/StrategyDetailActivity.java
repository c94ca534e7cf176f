/*
 * Shows one travel strategy as a collapsing cover header above a pinned-header list of its trips,
 * with share and comment buttons and, when the strategy links an article, a footer that opens it.
 * onCreate uses the Strategy passed in the intent to fill the list and footer at once. It then
 * reads any cached copy stored under "StrategyDetail" plus the id, shows it, and from that cache
 * callback fires a GET request. The request listener parses the reply, refreshes the header and
 * list through setDetailData and rewrites the cache under the same key. onScroll slides the header
 * up and fades its avatar, title and time as the list scrolls.
 */
package com.renvavo.zhima.ui.activity.commu;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Strategy;
import com.renvavo.zhima.bean.Trip;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.oplatform.OplatformUtil;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.adapter.StrategyDetailAdapter;
import com.renvavo.zhima.ui.widget.AvatarImage;
import com.renvavo.zhima.ui.widget.LoadingDialog;
import com.renvavo.zhima.ui.widget.pinnedlv.PinnedHeaderListView;
import com.renvavo.zhima.ui.widget.trsptab.AlterableImgHeader;

import java.util.List;

public class StrategyDetailActivity extends BaseActivity implements AbsListView.OnScrollListener{
    
    /**
     * Reused buffer for resolving the theme's action bar size in getActionBarHeight.
     */
    protected TypedValue mTypedValue=new TypedValue();
    protected AlterableImgHeader mCoverPicture;
    protected View mHeader;
    protected PinnedHeaderListView mPinnedHeaderLV;
    protected StrategyDetailAdapter adapter;
    protected View mPlaceHolderView;
    /**
     * Cached action bar height in pixels; 0 means not resolved yet, so getActionBarHeight resolves
     * it on first call.
     */
    protected int mActionBarHeight;
    /**
     * Most negative Y translation the header may take, leaving a strip as tall as the action bar
     * on screen.
     */
    protected int mMinHeaderTranslation;
    /**
     * Strategy id used for the cache key, the detail request and the comment screen; stays 0 on a
     * fresh instance when the intent carries no Strategy.
     */
    private long tid;
    private AvatarImage mAvater;
	private TextView headerTitle;
	private TextView headerTime;
	private View bottomActView;
	private ImageView bottomActLogo;
	private TextView bottomActTitle;
	private DisplayImageOptions optionsHead;
	private LoadingDialog loadDialog;
	private CacheHelper<Strategy> strategyCacheHelper = new CacheHelper<Strategy>();
	private Strategy strategy;
	private DisplayImageOptions optionsActLogo;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	protected int screenWidth;
    
	/**
	 * Handles results from the request queue; request code 1001 is the one issued by
	 * loadDetailData, and other codes are ignored.
	 */
	private RequestListener listener = new RequestListener<String>() {
        @Override
        protected void onSuccess(int what, String jsonObj) {
            switch (what) {
            case 1001: // strategy detail request
                strategy = ParseUtils.parseStrategie(jsonObj);
                setDetailData(strategy);
                // Closes the loading dialog shown by loadDetailData; onError closes it as well for
                // request 1001.
                loadDialog.cancel();
                // Stored under the same key onCreate reads, so the next opening of this strategy
                // can show this parsed copy before the network answers.
                strategyCacheHelper.saveObject("StrategyDetail" + tid, strategy);
                break;
            }
        }
        @Override
        protected void onError(int what, int code, String msg) {
            if (what == 1001) {
                loadDialog.cancel();
                UIHelper.showToastShort(StrategyDetailActivity.this, getString(R.string.network_not_connected));
            }
        }
    };
    
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = ActivitysManagement.getManagement().displayMetrics(this);
        screenWidth = dm.widthPixels;
        Strategy data = (Strategy) getIntent().getSerializableExtra("Strategy");
        // Without a Strategy extra, tid keeps its prior value and data stays null, so initData
        // builds an empty list with no footer.
        tid = data != null ? data.getId() : tid;
        int mHeaderHeight = this.getResources().getDimensionPixelSize(R.dimen.alterable_header_height);
        // Example: a 300 px header with a 56 px action bar gives -244, so the header can slide up
        // 244 px and leave 56 px under the action bar.
        mMinHeaderTranslation = -mHeaderHeight+getActionBarHeight();
        optionsHead = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.icon_default_avatar) // resource or drawable
        .showImageForEmptyUri(R.drawable.icon_default_avatar) // resource or drawable
        .showImageOnFail(R.drawable.icon_default_avatar) // resource or drawable
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
		optionsActLogo = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_img_small) // resource or drawable
				.showImageForEmptyUri(R.drawable.icon_default_img_small) // resource or drawable
				.showImageOnFail(R.drawable.icon_default_img_small) // resource or drawable
				.cacheOnDisk(true)
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		loadDialog = new LoadingDialog(this, R.style.loading_dialog);
        // The layout must be set before initView looks up views, and initView must run before
        // initData, which adds header and footer views to the list initView finds.
        setContentView(R.layout.activity_strategy_detail);
        initActionBar(R.layout.action_bar_act_detail);
        initView();
        initListener();
        initData(data);
        // The detail request is issued from inside this callback, so the network refresh runs once
        // CacheHelper calls onRead; setDetailData ignores a null object.
        strategyCacheHelper.openObject("StrategyDetail" + tid, new CacheHelper.CacheListener<Strategy>() {
            @Override
            public void onRead(Strategy object) {
                setDetailData(object);
                loadDetailData();
            }
        });
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels on first use and returns the cached
     * value afterwards.
     */
    protected int getActionBarHeight() {
        if (mActionBarHeight != 0) {
            return mActionBarHeight;
        }
        getTheme().resolveAttribute(android.R.attr.actionBarSize, mTypedValue, true);
        mActionBarHeight = TypedValue.complexToDimensionPixelSize(mTypedValue.data, getResources()
                .getDisplayMetrics());
        return mActionBarHeight;
    }
    
    /**
     * Fills the action bar fields inherited from BaseActivity with white icons on a transparent
     * gradient, and finds the header views that setDetailData and onScroll update.
     */
    protected void initView(){
    	bottomLineView = findViewById(R.id.bottom_line_view);
    	bottomLineView.setVisibility(View.GONE);
    	actionbarLayout = findViewById(R.id.actionbarLayout);
    	actionbarLayout.setBackgroundResource(R.drawable.shape_transparent_gradient);
		actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
		actionbarTitle.setText("攻略详情");
		actionbarTitle.setTextColor(getResources().getColor(android.R.color.white));
		leftIV = (ImageView) findViewById(R.id.left);
		leftIV.setImageResource(R.drawable.icon_back_white);
		leftParent = findViewById(R.id.left_parent);
		rightIV = (ImageView) findViewById(R.id.right1);
		rightIV.setImageResource(R.drawable.icon_share_white);
		rightIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                String text = getString(R.string.app_setting);
                String title = getString(R.string.app_name);
                // Shares the fixed app name, settings text and logo, not this strategy's content.
                OplatformUtil.showShareSDKModle(StrategyDetailActivity.this, title, text, Constants.LOGO_URL, "http://www.share-site.example/");
			}
		});
		rightIV2 = (ImageView) findViewById(R.id.right2);
		rightIV2.setImageResource(R.drawable.icon_comment_white);
		leftParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		rightIV2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// strategy is assigned only by the network reply, not by the cached copy, so until
				// the reply arrives the comment screen gets a count of 0.
				int comCount = strategy != null ? strategy.getCommentCount() : 0;
				UIHelper.startStrategyCommentActivity(activity, tid, comCount);
			}
		});
        mPinnedHeaderLV = (PinnedHeaderListView)findViewById(R.id.pinnedHLV);
        mHeader = findViewById(R.id.header);
        mCoverPicture = (AlterableImgHeader)findViewById(R.id.header_picture);
        mAvater = (AvatarImage) findViewById(R.id.header_avatar);
        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTime = (TextView) findViewById(R.id.header_time);
    }
    
    /**
     * Builds the list from the intent's Strategy: the adapter is created once with images 10 dp
     * narrower than the screen, a placeholder header reserves room under the floating header, and
     * an article footer is added only when the strategy has a non-empty aid.
     */
    protected void initData(final Strategy data) {
    	List<Trip> list = data != null ? data.getTrips() : null;
        if (adapter == null){
        	int imgWidth = screenWidth-DensityUtil.dipToPx(StrategyDetailActivity.this, 10);
        	adapter = new StrategyDetailAdapter(StrategyDetailActivity.this, imgWidth, list);
        }
        // The placeholder occupies list position 0; getScrollY adds its height once that row has
        // scrolled away.
        mPlaceHolderView = getLayoutInflater().inflate(R.layout.widget_alterable_placeholder, mPinnedHeaderLV, false);
        bottomActView = getLayoutInflater().inflate(R.layout.item_stragery_act_2, mPinnedHeaderLV, false);
        bottomActLogo = (ImageView) bottomActView.findViewById(R.id.item_logo);
        bottomActTitle = (TextView) bottomActView.findViewById(R.id.item_title);
		if (data != null && !TextUtils.isEmpty(data.getAid())){
			mPinnedHeaderLV.addFooterView(bottomActView);
			bottomActTitle.setText(data.getAtitle());
			imageLoader.displayImage(Constants.IMG_ROOT + data.getAlogo(), bottomActLogo, optionsActLogo);
			bottomActView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Article article = new Article();
					article.setAid(data.getAid());
					article.setTitle(data.getAtitle());
					UIHelper.startActDetailActivity(StrategyDetailActivity.this, article);
				}
			});
		}
        // Header and footer are added before setAdapter, since older ListView versions reject them
        // afterwards.
        mPinnedHeaderLV.addHeaderView(mPlaceHolderView);
        mPinnedHeaderLV.setAdapter(adapter);
    }
    
    protected void initListener() {
        mPinnedHeaderLV.setOnScrollListener(this);
    }

    /**
     * Shows the loading dialog and queues a GET for this tid under request code 1001, which the
     * listener matches.
     */
    private void loadDetailData(){
    	loadDialog.show();
		String url = Constants.API_ROOT+"/pyapi/trips/detail.do?ttype=0&tid="+tid;
		// method 0 is GET
		StringRequest request = new StringRequest(0,url, listener);
		app.addRequestQueue(1001, request, this);
    }
    
    private void setDetailData(Strategy data){
    	if (data != null){
    		// The cover shows two local background images whatever the data holds; the strategy
    		// itself only sets avatar, trips, title and time.
    		Integer[] localImage = {R.drawable.talk_background, R.drawable.talk_background};
    		mCoverPicture.setImgResIds(localImage);
    		mAvater.setAvatar(data.getAvatar(), data.getLevelInt(), data.getUid(), optionsHead);
    		adapter.resetData(data.getTrips());
    		headerTitle.setText(data.getTitle());
    		headerTime.setText(StringUtils.dateStrTransform(data.getCrtTime()));
		}
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int scrollY = getScrollY();
        // The header follows the list one-to-one but stops at mMinHeaderTranslation: with a
        // minimum of -244, scrollY 100 gives -100 and scrollY 400 gives -244.
        mHeader.setTranslationY(Math.max(-scrollY, mMinHeaderTranslation));
        // Fraction of the header's travel used: -122 / -244 gives 0.5, so avatar, time and title
        // are drawn at half opacity; at rest 0 gives full opacity, and fully collapsed gives none.
        float ratio = clamp(mHeader.getTranslationY() / mMinHeaderTranslation, 0.0f, 1.0f);
        mAvater.setAlpha(1f-ratio);
        headerTime.setAlpha(1f-ratio);
        headerTitle.setAlpha(1f-ratio);
    }
    
    /**
     * Estimates the scroll distance by treating every row as tall as the first visible child, plus
     * the placeholder height once position 0 is off screen. Example: first visible position 2,
     * child 200 px tall with top -50, placeholder 300 px gives 50 + 400 + 300 = 750. With no
     * children it returns 0.
     */
    protected int getScrollY() {
        int offset = 0;
        View child = mPinnedHeaderLV.getChildAt(0);
        if (child != null) {
            int firstVisiblePosition = mPinnedHeaderLV.getFirstVisiblePosition();
            int top = child.getTop();
            int headerHeight = 0;
            if (firstVisiblePosition >= 1) {
                headerHeight = mPlaceHolderView.getHeight();
            }
            offset = -top + firstVisiblePosition * child.getHeight() + headerHeight;
        }
        return offset;
    }
    
    /**
     * Limits value to the range min to max; onScroll uses it to keep the fade ratio between 0 and
     * 1.
     */
    protected static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

	/**
	 * Reports the action bar title as the screen name.
	 */
	@Override
	protected String getAnalytics() {
		return actionbarTitle.getText().toString();
	}
}
