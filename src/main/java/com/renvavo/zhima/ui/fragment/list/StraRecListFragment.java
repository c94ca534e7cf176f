/*
 * Shows a pull-to-refresh list of local strategies, with a header block of hot strategies above
 * it. A refresh first requests page 1 of the hot list with request code 1003, then returns the URL
 * for page 1 of the local ("loc") list. Load-more pages only the local list. In onSuccess, a 1003
 * reply rebuilds and caches the hot header, and a 1001 reply sets the local title's visibility and
 * caches the local list. Cached copies of both lists can be shown through showCacheData and
 * showDefaultData.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Strategy;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.CommuApi;
import com.renvavo.zhima.ui.widget.AvatarImage;
import com.renvavo.zhima.ui.widget.MyImageLoadingListener;
import com.renvavo.zhima.ui.widget.TitlelistHeaderLayout;

import java.util.List;

/**
 * 推荐攻略列表(热门推荐列表)
 */
public class StraRecListFragment extends
		com.renvavo.zhima.ui.fragment.list.AbStrategyListFragment {

	/**
	 * Cache for the local list, read and written under the key "LocalStrategies".
	 */
	private CacheHelper<List<Strategy>> localStratCacheHelper = new CacheHelper<List<Strategy>>();
	/**
	 * Cache for the hot list under "HotStrategies", the same key the hot mode of
	 * StrategyListFragment uses.
	 */
	private CacheHelper<List<Strategy>> hotStratCacheHelper = new CacheHelper<List<Strategy>>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private DisplayImageOptions optionsHead;
	private TitlelistHeaderLayout titlelistHeaderLayout;
	/**
	 * Set once a 1003 reply carries hot strategies; nothing here resets it, so every later 1001
	 * reply keeps hiding the empty-list view.
	 */
	private boolean hasStrategy = false;
	private TextView titleRM;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAnalytics("攻略列表");
		// Avatars fall back to the default avatar, and covers below to the default cover, for
		// loading, empty and failed URLs; RGB_565 stores 2 bytes per pixel instead of 4.
		optionsHead = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_avatar)
				.showImageForEmptyUri(R.drawable.icon_default_avatar)
				.showImageOnFail(R.drawable.icon_default_avatar)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_default_img_h)
		.showImageForEmptyUri(R.drawable.icon_default_img_h)
		.showImageOnFail(R.drawable.icon_default_img_h)
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initView() {
		super.initView();
		int dimen = DensityUtil.dipToPx(activity, 4);
		titlelistHeaderLayout = new TitlelistHeaderLayout(activity, "热门攻略",true);
		pullToRefreshView.getRefreshableView().addHeaderView(
				titlelistHeaderLayout);
		titleRM = new TextView(activity);
		Drawable dw = getResources().getDrawable(R.drawable.strip_orange);
		// setCompoundDrawables draws with the drawable's current bounds, so they are set to its
		// minimum size first.
		dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
		titleRM.setCompoundDrawables(dw, null, null, null);
		titleRM.setCompoundDrawablePadding(dimen/2);
		titleRM.setPadding(dimen , dimen , dimen, dimen);
		titleRM.setText("本地攻略");
		pullToRefreshView.getRefreshableView().addHeaderView(
				titleRM);

	}

	@Override
	protected void initListener() {
		super.initListener();
		// Tapping the hot header title opens the full hot list; titlelistHeaderLayout is created
		// in initView, so that must run before this.
		titlelistHeaderLayout.setTitleOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.startStrategyHotListActivity(activity);
			}
		});
	}

	@Override
	public void showCacheData() {
		localStratCacheHelper.openObject("LocalStrategies",
				new CacheHelper.CacheListener<List<Strategy>>() {

					@Override
					public void onRead(List<Strategy> object) {
						initRefreshViews(object);
					}
				});
	}

	@Override
	public void showDefaultData() {
		// Rebuilds the hot header from the cached hot list without changing its visibility.
		hotStratCacheHelper.openObject("HotStrategies",
				new CacheHelper.CacheListener<List<Strategy>>() {

					@Override
					public void onRead(List<Strategy> object) {
						resetTitlelistHeader(object);
					}
				});
	}

	@Override
	public String resetData() {
		// hot strategies are fetched separately and reported with what == 1003
		manager.doGet(
				CommuApi.getNewCommuListUrl(0, "hot", 1, pageSize),
				1003);

		// The hot request above goes out first; the returned URL asks for page 1 of the local
		// list.
		return CommuApi.getNewCommuListUrl(0, "loc", 1,
				pageSize);
	}

	@Override
	public String loadMoreData(int nextPageIndex) {
		return CommuApi.getNewCommuListUrl(0, "loc", nextPageIndex,
				pageSize);

	}
	

	@Override
	public void onSuccess(int what, String json) {
		super.onSuccess(what, json);
		switch (what) {
		case 1003:
			// A null or empty hot list hides the header; otherwise the header is shown and
			// hasStrategy is set.
			List<Strategy> hotStrategies = parseStrategys(json);
			if(!CollectionUtils.isNonempty(hotStrategies))
				titlelistHeaderLayout.setVisibility(View.GONE);
			else {
				titlelistHeaderLayout.setVisibility(View.VISIBLE);
				hasStrategy = true;
			}
			// With an empty list this leaves the old item views in place, but the header is
			// already hidden; the result is cached either way.
			resetTitlelistHeader(hotStrategies);
			hotStratCacheHelper.saveObject("HotStrategies", hotStrategies);
			break;
		case 1001:
			// The local title follows whether the current local list has items.
			if (!CollectionUtils.isNonempty(this.strategies)) {
				titleRM.setVisibility(View.GONE);
			} else {
				titleRM.setVisibility(View.VISIBLE);
			}
			// While hot strategies exist, the empty-list view stays hidden even when the local
			// list is empty.
			if (hasStrategy) {
				nodataView.setVisibility(View.GONE);
			}
			localStratCacheHelper.saveObject("LocalStrategies", strategies);

			break;
		}

		

	}

	@Override
	protected List<Strategy> parseStrategys(String json) {
		return ParseUtils.parseStrategies(json);
	}

	/**
	 * Replaces the header's item views with one row per strategy and sets the header's height to
	 * hold every row; null or empty input changes nothing.
	 */
	private void resetTitlelistHeader(List<Strategy> strategies) {
		if (CollectionUtils.isNonempty(strategies)){
			titlelistHeaderLayout.clearViews();
			int titleHgith = titlelistHeaderLayout.getTitleHeigh();
			int size = strategies.size();
			// Covers keep a 64:33 ratio of itemWidth: with itemWidth 640 this gives 330, so with a
			// 20 px margin and 3 items the header is the title height plus 3 × 350 = 1050 px.
			int imageHight = (itemWidth * 33) / 64;
			int margin = DensityUtil.dipToPx(activity, 10);
			int header_hight = titleHgith + (imageHight + margin) * size;
			AbsListView.LayoutParams paramsLayout = new AbsListView.LayoutParams(
					screenWidth, header_hight);
			titlelistHeaderLayout.setLayoutParams(paramsLayout);
	
			// Each row spans the screen, is one cover tall and has the margin below it, matching
			// the per-row share in the header height.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth,
					imageHight);
			params.setMargins(0, 0, 0, margin);
	
			RelativeLayout.LayoutParams imgarams = new RelativeLayout.LayoutParams(
					itemWidth, imageHight);
			for (Strategy strategy : strategies) {
				View itemView = LayoutInflater.from(activity).inflate(
						R.layout.item_strategy, null);
				itemView.setLayoutParams(params);
				ImageView bigLogo = (ImageView) itemView
						.findViewById(R.id.item_biglogo);
				ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar_updown);
				TextView title = (TextView) itemView
						.findViewById(R.id.item_title);
				AvatarImage avatar = (AvatarImage) itemView.findViewById(R.id.item_avatar);
				bigLogo.setLayoutParams(imgarams);
				MyImageLoadingListener loadingListener = new  MyImageLoadingListener(progressBar);
				imageLoader.displayImage(strategy.getImages(), bigLogo, options,loadingListener,loadingListener);
				title.setText(strategy.getTitle());
				avatar.setAvatar(strategy.getAvatar(), strategy.getLevelInt(), strategy.getUid(), optionsHead);
				titlelistHeaderLayout.addView(itemView);
				itemView.setOnClickListener(new OnHotStrategyItemClickListener(
						strategy));
			}
		}
	}

	/**
	 * Opens the detail screen for the strategy captured when its row was built; a null strategy
	 * makes the tap do nothing.
	 */
	private class OnHotStrategyItemClickListener implements View.OnClickListener {
		Strategy strategy;

		public OnHotStrategyItemClickListener(Strategy strategy) {
			this.strategy = strategy;
		}

		@Override
		public void onClick(View view) {
			if(strategy!=null)
				UIHelper.startStrategyDetailActivity(activity, strategy);
		}

	}

	


}
