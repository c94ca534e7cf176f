/*
 * Pages a set of image URLs through ScaleImageViewFragment instances, keeping two parallel lists
 * in which the URL at index i belongs to the fragment at index i. The constructor fills both lists
 * from the array, and addFragment appends one pair and refreshes the pager. getItem hands the
 * fragment at a position its URL and index as arguments before returning it.
 */
package com.renvavo.zhima.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;
import com.renvavo.zhima.ui.fragment.ScaleImageViewFragment;

import java.util.ArrayList;
import java.util.List;

public class ScaleImageFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
	
	private List<String> imageList = new ArrayList<String>();
	private List<ScaleImageViewFragment> fragments = new ArrayList<ScaleImageViewFragment>();

	public ScaleImageFragmentAdapter(FragmentManager fm, String[] images) {
		super(fm);
		// A null array leaves both lists empty, so the pager starts with zero pages until
		// addFragment is called.
		if (images != null) {
			for(int i=0;i<images.length;i++) {
				imageList.add(images[i]);
				fragments.add(new ScaleImageViewFragment());
			}
		}
	}

	@Override
	public int getIconResId(int index) {
		return fragments.get(index).getId();
	}

	@Override
	public Fragment getItem(int position) {
		ScaleImageViewFragment fragment = fragments.get(position);
		Bundle bundle = new Bundle();
		// The fragment reads these keys: IMAGE_URL for the picture and INDEX for its page
		// position.
		bundle.putString("IMAGE_URL", imageList.get(position));
		bundle.putInt("INDEX", position);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
	
	public void addFragment(ScaleImageViewFragment fragment, String imageurl) {
		imageList.add(imageurl);
		fragments.add(fragment);
		notifyDataSetChanged();
	}

}
