/*
 * Pages a list of articles through a FragmentPagerAdapter, one NormalImageViewFragment per
 * article, each given the article's logo URL as its argument. The article list and the fragment
 * list stay the same length; resetData rebuilds both and notifies the pager.
 */
package com.renvavo.zhima.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.ui.fragment.NormalImageViewFragment;

import java.util.ArrayList;
import java.util.List;

public class CopyOfNormalImageAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
	private List<Article> articles;
	/**
	 * Created up front and index-aligned with articles; getCount is taken from this list.
	 */
	private List<NormalImageViewFragment> fragments = new ArrayList<NormalImageViewFragment>();

	public CopyOfNormalImageAdapter(FragmentManager fm, List<Article> articles) {
		super(fm);
		this.articles = articles;
		if (articles != null) {
			for (int i = 0; i < articles.size(); i++) {
				fragments.add(new NormalImageViewFragment());
			}
		}
	}

	/**
	 * Copies the given items into the adapter's own list, creating it if null, so later changes to
	 * the caller's list do not affect paging; a null argument leaves the pager empty.
	 */
	public void resetData(List<Article> articles) {
		fragments.clear();
		if (this.articles == null) {
			this.articles = new ArrayList<Article>();
		}
		this.articles.clear();
		if (articles != null) {
			this.articles.addAll(articles);
			for (int i = 0; i < articles.size(); i++) {
				fragments.add(new NormalImageViewFragment());
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getIconResId(int index) {
		return fragments.get(index).getId();
	}

	@Override
	public Fragment getItem(int position) {
		NormalImageViewFragment fragment = fragments.get(position);
		Bundle args = new Bundle();
		// The URL is Constants.IMG_ROOT followed by the logo path, passed under the key
		// "IMAGE_URL".
		args.putString("IMAGE_URL", Constants.IMG_ROOT+articles.get(position).getLogo());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
