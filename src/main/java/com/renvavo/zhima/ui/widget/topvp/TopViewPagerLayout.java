/*
 * Sets up a ViewPager with a circle indicator inside a ParentPagerLayout and fills it either with
 * pages of category icons or with full-size images. Construction builds the image loading options.
 * initialize() must then be called to size the pager, create the shared layout params and attach
 * an empty NormalImageAdapter before drawCatPages() or a subclass draw method runs. The draw
 * methods replace the adapter's page list and show the indicator only when there is more than one
 * page. drawImageViews() works on any pager passed to it and installs its own adapter in
 * pageAdaper.
 */
package com.renvavo.zhima.ui.widget.topvp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Cat;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.ui.adapter.NormalImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class TopViewPagerLayout extends ParentPagerLayout {

	/**
	 * Horizontal inset in px, taken off the pager width and applied on both sides of each banner
	 * image; initView sets it from 0 dp.
	 */
	protected int margin;
	protected CirclePageIndicator indicator;
	protected ViewPager viewPager;
	/**
	 * MATCH_PARENT params shared by every banner item and category page built after initialize().
	 */
	protected ViewGroup.LayoutParams params;
	protected int viewPagerWidth;
	protected int viewPagerHeight;
	protected NormalImageAdapter pageAdaper;
	protected RelativeLayout.LayoutParams vpParams;
	protected RelativeLayout.LayoutParams viewParams;
	/**
	 * options caches on disk and in memory with the banner placeholder; options1 caches only in
	 * memory with the category placeholder. Both use RGB_565, at 2 bytes per pixel.
	 */
	protected DisplayImageOptions options, options1;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Each constructor ends in initView(), which subclasses override; an override runs before the
	 * subclass's own field initializers.
	 */
	public TopViewPagerLayout(Context context) {
		super(context);
		initView();
	}

	public TopViewPagerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public TopViewPagerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	protected void initView() {
		// Skipped in the layout editor, so the options and margin keep their defaults there.
		if (!isInEditMode()) {
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_img_h)
					.showImageForEmptyUri(R.drawable.icon_default_img_h).showImageOnFail(R.drawable.icon_default_img_h).cacheOnDisk(true)
					.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			options1 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_img_category)
					.showImageForEmptyUri(R.drawable.icon_default_img_category).showImageOnFail(R.drawable.icon_default_img_category)
					.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			margin = DensityUtil.dipToPx(getContext(), 0);
		}

	}

	/**
	 * Must run before any draw method; width and height are in px, while gap is in dp and comes
	 * off the height. The indicator is bound to the pager before the fields are stored.
	 */
	public void initialize(ViewPager viewPager, CirclePageIndicator indicator, int width, int height, int gap) {
		this.viewPagerWidth = width - margin;
		this.viewPagerHeight = height - DensityUtil.dipToPx(getContext(), gap);
		vpParams = new RelativeLayout.LayoutParams(viewPagerWidth, viewPagerHeight);
		viewPager.setLayoutParams(vpParams);
		params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Same size as the pager, with the margin applied on both sides of each banner image.
		viewParams = new RelativeLayout.LayoutParams(viewPagerWidth, viewPagerHeight);
		viewParams.setMargins(margin, 0, margin, 0);
		List<View> list = new ArrayList<View>();
		pageAdaper = new NormalImageAdapter(list);
		viewPager.setAdapter(pageAdaper);
		if (indicator != null) {
			indicator.setViewPager(viewPager);
		}
		// drawCatPages and the subclass draw methods read these fields.
		this.viewPager = viewPager;
		this.indicator = indicator;
	}

	public void drawCatPages(final List<Cat> rawCatList) {
		viewPager.removeAllViews();
		if (!CollectionUtils.isNonempty(rawCatList)) {
			if (indicator != null)
				indicator.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
		} else {
			List<List<Cat>> catList = new ArrayList<List<Cat>>();//把分类按4个一组分开为一个list
			List<Cat> childCatList = null;
			// For example, 10 categories make pages of 4, 4 and 2, with a new page started at i =
			// 0, 4 and 8.
			for (int i = 0; i < rawCatList.size(); i++) {
				if (i % 4 == 0) {
					childCatList = new ArrayList<Cat>();
					catList.add(childCatList);
				}
				// i = 0 always opens a page first, so childCatList is set before the first add.
				if (childCatList != null)
					childCatList.add(rawCatList.get(i));
			}
			if (indicator != null)
				indicator.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			List<View> viewList = new ArrayList<View>();
			// Each icon cell is a square with side viewPagerHeight, placed in a LinearLayout,
			// which defaults to horizontal.
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(viewPagerHeight, viewPagerHeight);
			for (int i = 0; i < catList.size(); i++) {
				LinearLayout layout = new LinearLayout(getContext());
				layout.setLayoutParams(params);
				List<Cat> childCats = catList.get(i);
				for (int j = 0; j < childCats.size(); j++) {
					View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_found, null);
					itemView.setLayoutParams(itemParams);
					TextView title = (TextView) itemView.findViewById(R.id.tv_title);
					ImageView image = (ImageView) itemView.findViewById(R.id.image_head);
					final Cat catItem = childCats.get(j);
					title.setText(catItem.getName());
					imageLoader.displayImage(Constants.CAT_IMG_ROOT + catItem.getImage(), image, options1);
					layout.addView(itemView);
					itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the list for the tapped category and passes the full ungrouped
							// list too; getContext() must be an Activity.
							UIHelper.startActFoundListActivity((Activity) getContext(), catItem.getName(), catItem.getSubTypeId(), rawCatList);
						}
					});
				}
				viewList.add(layout);
			}
			// The indicator is re-bound after the new pages are in, so it follows the new page
			// count; with one page it is hidden.
			pageAdaper.resetData(viewList);
			if (indicator != null) {
				if (catList.size() > 1) {
					indicator.setViewPager(viewPager);
					indicator.setVisibility(VISIBLE);
				} else
					indicator.setVisibility(GONE);
			}
			viewPager.setCurrentItem(0);
		}
	}

	/**
	 * Independent of initialize(): it needs only the options from initView. It builds CENTER_CROP
	 * ImageViews from IMG_ROOT plus each path and puts them in a new adapter on the given pager.
	 */
	public void drawImageViews(List<String> imagesUrl, ViewPager pager, CirclePageIndicator indicator) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		List<View> viewList = new ArrayList<View>();
		for (int i = 0; i < imagesUrl.size(); i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageLoader.displayImage(Constants.IMG_ROOT + imagesUrl.get(i), imageView, options);
			viewList.add(imageView);
		}
		// Overwrites the shared pageAdaper field, which resetData calls and BannerTimerTask read.
		pageAdaper = new NormalImageAdapter(viewList);
		pager.setAdapter(pageAdaper);
		if (indicator != null) {
			if (imagesUrl.size() > 1) {
				indicator.setViewPager(pager);
				indicator.setVisibility(VISIBLE);
			} else
				indicator.setVisibility(GONE);
		}
	}

}
