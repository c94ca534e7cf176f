package com.renvavo.zhima.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over ready-made page views (images or grids of buttons), one page per view.
 */
public class NormalImageAdapter extends PagerAdapter {

	private List<View> views;

	public NormalImageAdapter(List<View> views) {
		this.views = views;
	}

	/**
	 * Takes the given list itself and rebuilds every page.
	 */
	public void resetData(List<View> views) {
		this.views = views;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are rebuilt after resetData instead of being kept by position.
		return POSITION_NONE;
	}
}
