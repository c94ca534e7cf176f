/*
 * Shows two tabs of follower list fragments, one for followed users and one for fans. They belong
 * either to the signed-in user or, if an Article extra is present, to that article's author. The
 * PositionFlag extra picks which tab opens first.
 */
package com.renvavo.zhima.ui.activity.personal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.TabPageIndicator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.ui.activity.BaseTabFragmentActivity;
import com.renvavo.zhima.ui.fragment.list.FollowerListFragment;

public class MyFollowerActivity extends BaseTabFragmentActivity {
	private String userId;
	private int positionFlag;
	private Article article;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TITLES = new String[] { "关注", "粉丝" };
		setContentView(R.layout.activity_content_tabpager);
		// Defaults to the first tab when no PositionFlag is given.
		positionFlag = getIntent().getIntExtra("PositionFlag", 0);
		// getExtras() is dereferenced directly, so this needs the intent to carry extras.
		article = (Article) getIntent().getExtras()
				.getSerializable("article");
		// Starts as the signed-in user; getPagerItem swaps in the article author's uid when an
		// article was passed.
		userId = TokenUtils.getUser().getUserId();
		initActionBar();
		initView();
		// Adds one identical fragment per title; the tabs differ only in the arguments from
		// getPagerItem.
		for (int i = 0; i < TITLES.length; i++) {
			fragments.add(new FollowerListFragment());
		}
		initTabs(fragments, pager, indicator);
		pager.setCurrentItem(positionFlag);
	}

	private void initView() {
		leftIV.setVisibility(View.VISIBLE);
		leftParent.setClickable(true);
		actionbarTitle.setText("关注和粉丝");
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
	}

	@Override
	protected Fragment getPagerItem(int position, Fragment fragment) {
		Bundle args = new Bundle();
		if (article != null) {
			userId = article.getUid();
		}
		// Position 0 gets "follow" and 1 gets "fans"; any other position gets no type, only the
		// user.
		switch (position) {
		case 0:
			args.putString("followerType", "follow");
			break;
		case 1:
			args.putString("followerType", "fans");
			break;
		default:
			break;
		}
		args.putString("followerUser", userId);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	protected String getAnalytics() {
		return actionbarTitle.getText().toString();
	}

}
