/*
 * Builds the rows of the user's personal menu from a list of Mine entries and routes each tap to
 * the matching screen. Each row shows an icon taken from a URL or a resource, a title, and a badge
 * whose text comes from getShowNumStr; even positions get extra top separators. The show and clear
 * methods change fields on the held entries, then call notifyDataSetChanged so the list redraws.
 * Each row gets its own click listener, which checks login for the named entries before opening
 * their screen and otherwise falls back to a web page.
 */
package com.renvavo.zhima.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Mine;
import com.renvavo.zhima.common.CollectionUtils;

import java.util.List;

public class MineAdapter extends BaseAdapter {

	/**
	 * These titles both need a logged-in user and have a dedicated screen in MineOnClickListener;
	 * their order decides which screen each one opens.
	 */
	public static final String[] NAMES = { "话题", "攻略", "约伴", "成长记录", "邀请有礼" };
	private AppContext app = AppContext.getInstance();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Activity activity;

	public static final String[] TITLES = { NAMES[0], NAMES[1], NAMES[2], NAMES[3],
		NAMES[4] };
	private List<Mine> mines;
	private DisplayImageOptions options;
	private Double walletBalance;
	
	public MineAdapter(Activity activity) {
		this.activity = activity;
	}

	public MineAdapter(Activity activity, List<Mine> list, DisplayImageOptions options) {
		this.activity = activity;
		this.mines = list;
		this.options = options;
	}

	/**
	 * Replaces the entries without notifying the list, so the caller must call
	 * notifyDataSetChanged to redraw.
	 */
	public void setResource(List<Mine> list) {
		this.mines = list;
	}

	public List<Mine> getResource() {
		return mines;
	}

	public void setExchange(int exchange, int position) {
	}

	public void setVoucher(int exchange, int position) {
	}

	@Override
	public int getCount() {
		return CollectionUtils.isNonempty(mines) ? mines.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder ;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_mine, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_mine_icon);
			holder.number = (TextView) convertView.findViewById(R.id.item_mine_notice);
			holder.title = (TextView) convertView.findViewById(R.id.item_mine_title);
			holder.lineTop = convertView.findViewById(R.id.view_line_top);
			holder.lineBottom = convertView.findViewById(R.id.view_line_bottom);
			// The layout's own bottom-line background is saved once per row, so that odd positions
			// can restore it after an even position has swapped it.
			holder.lineBottomBg = holder.lineBottom.getBackground();
			holder.tripTop = convertView.findViewById(R.id.view_trip_top);
			holder.tripBottom = convertView.findViewById(R.id.view_trip_bottom);
			holder.itemLayout = convertView.findViewById(R.id.rl_item_mine);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			Mine mine = mines.get(position);
			int showNum = mine.getShowNumber();
			// Any showNumber above -2 keeps the badge visible even when its text is empty: 0 shows
			// an empty badge, and -2 hides it.
			holder.number.setVisibility(showNum>-2?View.VISIBLE :View.GONE);
			holder.number.setText(getShowNumStr(showNum));
			holder.title.setText(mines.get(position).getTitle());
			if (!TextUtils.isEmpty(mine.getLogo())) {
				imageLoader.displayImage(mine.getLogo(), holder.icon, options);
			}else {
				holder.icon.setImageResource(mines.get(position).getResId());
			}
			holder.itemLayout.setOnClickListener(new MineOnClickListener(mine.getTitle(), mine.getUrl()));
			// Both trip separators are reset first, so a recycled row does not keep the state of a
			// previous position.
			holder.tripTop.setVisibility(View.GONE);
			holder.tripBottom.setVisibility(View.GONE);

			// Positions 0, 2 and 4 show the top trip and top line and use the broken-ends bottom
			// line. Positions 1 and 3 hide the top line and get back the saved background.
			if (position % 2 == 0) {
				holder.tripTop.setVisibility(View.VISIBLE);
				holder.lineBottom.setBackgroundResource(R.drawable.listview_line_breakoffbothends);
				holder.lineTop.setVisibility(View.VISIBLE);
			} else {
				holder.lineBottom.setBackgroundDrawable(holder.lineBottomBg);
				holder.lineTop.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Maps a count to badge text: -1 gives new, 150 gives 99+, 7 gives 7, and 0 or any other
	 * negative value gives an empty string.
	 */
	private String getShowNumStr(int showNum){
		if (showNum == -1) 
			return "new";
		if (showNum >=100)
			return "99+";
		if (showNum >0 )
			return String.valueOf(showNum);
		return "";
	}

	/**
	 * position indexes the list handed to this adapter; an index outside that list throws.
	 */
	public void showRedDot(int position, int noticeNum) {
		mines.get(position).setShowNumber(noticeNum);
		notifyDataSetChanged();
	}
	
	/**
	 * -2 hides every badge.
	 */
	public void clearAllNoticeNums(){
		for (Mine m : mines) {
			m.setShowNumber(-2);
		}
		notifyDataSetChanged();
	}
	
	public void showScoreNum(int position, int scoreNum) {
		mines.get(position).setScoreNumber(scoreNum);
		notifyDataSetChanged();
	}
	
	public void showBalance(int position,double balance) {
		mines.get(position).setBalance(balance);
		walletBalance = balance;
		notifyDataSetChanged();
	}

	class MineOnClickListener implements View.OnClickListener {

		private String title;
		private String url;

		public MineOnClickListener(String title, String url) {
			super();
			this.title = title;
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			// these entries require a logged-in user
			for (String name : NAMES) {
				if (title.equals(name)) {
					if(!app.isLogin(activity))
						return;
				}
			}
			// Titles are compared with NAMES by content. A title that matches none of them opens
			// its url in a web screen, but only if url is not empty; otherwise the tap does
			// nothing.
			if(title.equals(NAMES[0])){
				UIHelper.startMyConverListActivity(activity);
			}else if (title.equals(NAMES[1])) {
				UIHelper.startMyStrategyListActivity(activity);
			}else if (title.equals(NAMES[2])) {
				UIHelper.startMyPartnerActivity(activity);
			} else if (title.equals(NAMES[3])) {
				UIHelper.startMyPublishActivity(activity);
			} else if (title.equals(NAMES[4])) {
				// The invite entry opens a fixed page instead of the url passed to the listener.
				String url = "http://app.example/invite1.html";
				UIHelper.startWebToInviteActivity(activity, NAMES[4], url);
			} else if (!TextUtils.isEmpty(url)) {
				UIHelper.startWebActivity(activity, title, url);
			}
		}
	}

	 private class ViewHolder {
             View lineTop;
             View lineBottom;
             Drawable lineBottomBg;
             View tripTop;
             View tripBottom;
             ImageView icon;
             TextView title;
             View itemLayout;
             TextView number;
             }
}
