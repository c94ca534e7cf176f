/*
 * Shows a recommended-activities list whose header stacks an image carousel, a category grid
 * pager, a flash-sale block and a "本周热门" title, with a "see more" footer. The base class pages
 * articles through the URLs from resetData and loadMoreData. parseArticles keeps the whole parsed
 * HotestParcelable in a field, and onSuccess for code 1001 reads that field to rebuild the
 * carousel and flash block and to cache it. resetData also sends a category request tagged 1003,
 * whose response redraws the grid pager and is cached. initView must build the header views before
 * any reset method touches them.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Carousel;
import com.renvavo.zhima.bean.Cat;
import com.renvavo.zhima.bean.HotestParcelable;
import com.renvavo.zhima.bean.QiangPiao;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.net.ArticleApi;
import com.renvavo.zhima.ui.activity.MainActivity;
import com.renvavo.zhima.ui.widget.AvatarImage;
import com.renvavo.zhima.ui.widget.MyImageLoadingListener;
import com.renvavo.zhima.ui.widget.TitlelistHeaderLayout;
import com.renvavo.zhima.ui.widget.ToTopButton;
import com.renvavo.zhima.ui.widget.topvp.TopImagesSwitcher;
import com.renvavo.zhima.ui.widget.topvp.TopViewPagerLayout;

import java.util.ArrayList;
import java.util.List;

//推荐活动页
public class ActRecListFragment extends AbActListFragment {
	/**
	 * Set by casting getActivity() in onCreate, so hosting this fragment in any other activity
	 * type throws ClassCastException there.
	 */
	private MainActivity activity;
	
	private TopImagesSwitcher topImageSwitcher;//头图片轮播
	/**
	 * Latest result of parseArticles; stays null after a failed parse, and onSuccess then keeps
	 * the old carousel and flash lists but still passes this value to the cache.
	 */
	private HotestParcelable parcelable;
	private View seeMore;
	private int headerHeight;//头图片的高度
	private int headerWidth;//头图片的宽度
	private DisplayImageOptions options,optionsHead;  
	private TitlelistHeaderLayout titlelistHeaderLayout;
	/**
	 * Title height of the flash block, read from the layout once and then reused; a zero reading
	 * is retried on the next call.
	 */
	private int titleHeigh;
	private TopViewPagerLayout topViewPagerLayout;
	private CacheHelper<HotestParcelable> cacheHelper = new CacheHelper<HotestParcelable>();//缓存
	/**
	 * Start empty so showDefaultData can draw collapsed headers before any data exists; replaced
	 * wholesale by lists from a parsed or cached HotestParcelable.
	 */
	private List<Carousel> recomlist = new ArrayList<Carousel>();
	private List<Article> flashlist = new ArrayList<Article>();
	private CacheHelper<List<Cat>> catCacheHelper = new CacheHelper<List<Cat>>();//缓存
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAnalytics("周边活动");
		activity = (MainActivity) getActivity();
		
		headerWidth = screenWidth;
		// Carousel keeps a 16:5 ratio; with a 1080 px screen, 1080 * 5 / 16 = 337 after integer
		// division.
		headerHeight = headerWidth * 5 / 16;
		
	}
	
	@Override
	public void initView() {
		nodataView = contextView.findViewById(R.id.nodata);
		toTopButton = (ToTopButton) contextView.findViewById(R.id.totop_img);
		pullToRefreshView = (PullToRefreshListView) contextView.findViewById(R.id.list_article);
		
		pullRefreshTool.setPrimeViews(false,nodataView,pullToRefreshView);


		int padding = DensityUtil.dipToPx(activity, 4);
		//添加头图片轮播
		topImageSwitcher = (TopImagesSwitcher) LayoutInflater.from(activity).inflate(R.layout.widget_image_switcher, null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(headerWidth, headerHeight);
		topImageSwitcher.setLayoutParams(params);
		ViewPager viewPager = (ViewPager) topImageSwitcher.findViewById(R.id.topis_pager);
		CirclePageIndicator indicator = (CirclePageIndicator) topImageSwitcher.findViewById(R.id.topis_indicator);
		
		// The switcher gets the same size as its list layout params so its pages match the header
		// box.
		topImageSwitcher.initialize(viewPager, indicator, headerWidth, headerHeight, 0);
		pullToRefreshView.getRefreshableView().addHeaderView(topImageSwitcher);
		
		//添加分类列表
		topViewPagerLayout = (TopViewPagerLayout) LayoutInflater.from(activity).inflate(R.layout.widget_gridviewpager_layout, null);
		// The category pager is a quarter of the screen width tall, e.g. 1080 / 4 = 270 px.
		AbsListView.LayoutParams tpParams = new AbsListView.LayoutParams(headerWidth, headerWidth / 4);
		topViewPagerLayout.setLayoutParams(tpParams);
		ViewPager gridViewPager = (ViewPager) topViewPagerLayout.findViewById(R.id.gride_pager);
		topViewPagerLayout.initialize(gridViewPager, null, headerWidth, headerWidth / 4, 0);
		pullToRefreshView.getRefreshableView().addHeaderView(topViewPagerLayout);
		
		//“本周闪购标题”
		titlelistHeaderLayout = new TitlelistHeaderLayout(activity,"本周闪购");
		pullToRefreshView.getRefreshableView().addHeaderView(titlelistHeaderLayout);
		//“本周热门标题”
		TextView titleRM = new TextView(activity);
		// setCompoundDrawables draws using the drawable's own bounds, so they must be set first or
		// the strip would not appear.
		Drawable drawable = getResources().getDrawable(R.drawable.strip_orange);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		titleRM.setCompoundDrawables(drawable, null, null, null);
		// padding is 4 dp, so the strip sits 2 dp from the text and the title has 4 dp on each
		// side.
		titleRM.setCompoundDrawablePadding(padding / 2);
		titleRM.setPadding(padding, padding, padding, padding);
		titleRM.setText("本周热门");
		pullToRefreshView.getRefreshableView().addHeaderView(titleRM);
		
		//查看更多
		seeMore = LayoutInflater.from(activity).inflate(R.layout.widget_seemore_bottom, null);
		pullToRefreshView.getRefreshableView().addFooterView(seeMore);
		
	}
	
	@Override
	protected void initListener() {
		super.initListener();
		seeMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.startActMoreListActivity(activity);
			}
		});
	}

	@Override
	public void showCacheData() {
		// Restores the articles, carousel and flash lists saved in onSuccess; if nothing is
		// cached, arts stays null and the current (initially empty) header lists are redrawn.
		cacheHelper.openObject("HotestParcelable", new CacheHelper.CacheListener<HotestParcelable>() {
			@Override
			public void onRead(HotestParcelable parcelable) {
				List<Article> arts = null;
				if (parcelable != null) {
					arts = parcelable.getArt();
					recomlist = parcelable.getRecom();
					flashlist = parcelable.getFlash();
				}
				resetTopImageSwitcher(recomlist);//重置头图片
				resetTitlelistHeader(flashlist);//重置闪购
				initRefreshViews(arts);
			}
		});
	}
	@Override
	public void showDefaultData() {//默认
		resetTopImageSwitcher(recomlist);//重置头图片
		// Passing null makes resetTopGridViewPager fall back to the cached category list.
		resetTopGridViewPager(null);//重置分类列表
		resetTitlelistHeader(flashlist);//重置闪购
	}
	
	@Override
	/**
	 * 当前页面刷新
	 */
	public void resolveActivityResult(int requestCode, Intent data) {
		super.resolveActivityResult(requestCode, data);
		if (pullRefreshTool != null) {
			pullRefreshTool.resetRefreshing();
		}
	}

	@Override
	public String resetData() {
		// Every refresh also requests categories, tagged 1003 so onSuccess can tell that response
		// apart from the article page.
		String url = ArticleApi.getCategoryUrl(app);
		manager.doGet(url, 1003);
		// Always page 1; the same arguments as loadMoreData apart from the page index.
		return ArticleApi.getActListUrl(1, pageSize,"", "","",true);
	}

	@Override
	public String loadMoreData(int pageIndex) {
		return ArticleApi.getActListUrl(pageIndex, pageSize,"","","",true);
	}

	
	/**
	 * 重新刷新头图片
	 * @param recomlist
	 */
	private void resetTopImageSwitcher(List<Carousel> recomlist){
		// A null or empty list collapses the carousel to zero height instead of removing it, so it
		// stays attached as a list header and can grow again later.
		if(!CollectionUtils.isNonempty(recomlist)){
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(headerWidth, 0);
			topImageSwitcher.setLayoutParams(params);
		}else{
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(headerWidth, headerHeight);
			topImageSwitcher.setLayoutParams(params);
		}
		topImageSwitcher.drawTopViews(recomlist);
	}
	/**
	 * 重新刷新GridViewPager
	 */
	private void resetTopGridViewPager(List<Cat> parsepParentCats){
		// Only the children of the first parent category are drawn.
		if(CollectionUtils.isNonempty(parsepParentCats)){
			List<Cat> childCats = parsepParentCats.get(0).getChildCat();
			topViewPagerLayout.drawCatPages(childCats);
		}else{
			// With no fresh categories the cache is used; if that is empty too, the pager is left
			// as it was.
			catCacheHelper.openObject("CategorysList", new CacheHelper.CacheListener<List<Cat>>() {

				@Override
				public void onRead(List<Cat> object) {
					if(CollectionUtils.isNonempty(object)){
						List<Cat> childCats = object.get(0).getChildCat();
						topViewPagerLayout.drawCatPages(childCats);
					}
				}
			});
		}
	}

	/**
	 * Binds one flash article to its row view; a null article makes the click do nothing.
	 */
	private class OnFlashItemClickListener implements View.OnClickListener{
		Article act;
		public OnFlashItemClickListener(Article act) {
			this.act = act;
		}
		@Override
		public void onClick(View v) {
			if (act != null) {
				UIHelper.startActDetailActivity(activity, act);
			}
		}
	}
	/**
	 * 重新刷新闪购 list集合的顺序：闪购1 ，闪购2
	 * @param flashlist
	 */
	private void resetTitlelistHeader(List<Article> flashlist){
		// Old rows are cleared first, so repeated calls do not stack duplicate items.
		titlelistHeaderLayout.clearViews();
		AbsListView.LayoutParams paramsLayout = new AbsListView.LayoutParams(screenWidth, 0);
		if(!CollectionUtils.isNonempty(flashlist)){
			titlelistHeaderLayout.setTitleVisibility(View.GONE);
			titlelistHeaderLayout.setLayoutParams(paramsLayout);
		}else{
			titlelistHeaderLayout.setTitleVisibility(View.VISIBLE);
			titleHeigh = titleHeigh == 0 ? titlelistHeaderLayout.getTitleHeigh():titleHeigh;
			int size = flashlist.size();
			// Row height derives from itemWidth: with itemWidth 1080, imgHeight = 1080 * 33 / 64 =
			// 556 and itemHeight = 556 + 139 = 695; with a 100 px title and two items, totalHeight
			// = 100 + 2 * 695 = 1490.
			int imgHeight = itemWidth * 33 / 64;
			int itemHeight = imgHeight + imgHeight / 4;
			int dividerHeight = DensityUtil.dipToPx(activity, 0);
			// The header's height is set to the title plus every row, since the rows are added as
			// plain children of one list header.
			int totalHeight = titleHeigh + ((itemHeight + dividerHeight) * size);
			AbsListView.LayoutParams paramsLayout1 = new AbsListView.LayoutParams(screenWidth, totalHeight);
			titlelistHeaderLayout.setLayoutParams(paramsLayout1);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, itemHeight);
			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(itemWidth, imgHeight);
			params.setMargins(0, 0, 0, dividerHeight);
			for (Article art : flashlist) {
				View itemView = LayoutInflater.from(activity).inflate(R.layout.item_article_big, null);
				itemView.setLayoutParams(params);
				ImageView logo = (ImageView) itemView.findViewById(R.id.item_biglogo);
				ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar_updown);
				AvatarImage headRL = (AvatarImage) itemView.findViewById(R.id.item_avatar);
				TextView titleTV = (TextView) itemView.findViewById(R.id.item_title);
				TextView qiangTV = (TextView) itemView.findViewById(R.id.qiangpiao_data_tv);
				logo.setLayoutParams(imgParams);
				MyImageLoadingListener loadingListener = new MyImageLoadingListener(progressBar);
				// The same listener is passed both as the loading and the progress listener so it
				// can drive this row's progress bar.
				imageLoader.displayImage(Constants.IMG_ROOT + art.getBigLogo(), logo, options, loadingListener, loadingListener);
				headRL.setVisibility(View.GONE);
				titleTV.setText(art.getTitle());
				// get(0) throws when the ticket list is null or empty; the exception is caught, so
				// the row is still added with qiangTV left at its layout default.
				try {
					QiangPiao qiangPiao = art.getQiangpiao().get(0);
					if (qiangPiao != null) {
						qiangTV.setVisibility(View.VISIBLE);
						qiangTV.setText(StringUtils.unitFlashTime(qiangPiao.getStartTime(), qiangPiao.getTcPrice(), qiangPiao.getPrice()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				titlelistHeaderLayout.addView(itemView);
				itemView.setOnClickListener(new OnFlashItemClickListener(art));
			}
		}
	}
	@Override
	public void onSuccess(int what, String response) {
		super.onSuccess(what, response);
		switch (what) {
		case 1001:
			// parcelable was set by parseArticles for this response; when it is null the previous
			// lists are redrawn.
			if (parcelable != null) {
				recomlist = parcelable.getRecom();
				flashlist = parcelable.getFlash();
			}
			resetTopImageSwitcher(recomlist);//重置头图片
			resetTitlelistHeader(flashlist);//重置闪购
			// Saved so showCacheData can redraw the page on the next start.
			cacheHelper.saveObject("HotestParcelable", parcelable);
			break;
		case 1003:
			List<Cat> parsepParentCats = ParseUtils.parseParentCats(app, response);
			resetTopGridViewPager(parsepParentCats);//重置分类列表
			// Cached so showDefaultData and an empty response can fall back to it.
			catCacheHelper.saveObject("CategorysList", parsepParentCats);
			break;
		default:
			break;

		}
	}

	@Override
	public void onError(int what, int code, String message) {
		super.onError(what, code, message);
	}

	/**
	 * 解析活动列表数据
	 */
	@Override
	protected List<Article> parseArticles(String json) {
		parcelable = ParseUtils.parseHotestParcelable(app, json);
		if (parcelable == null) {
			// A failed parse stops the pull-to-refresh spinner, shows a toast and returns null for
			// the base class to handle.
			pullRefreshTool.cancelRefreshing();
			UIHelper.showToastShort(app, getString(R.string.xml_parser_failed));
			return null;
		}
		return parcelable.getArt();
	}
	
}
