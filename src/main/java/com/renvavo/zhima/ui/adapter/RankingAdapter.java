/*
 * Shows a ranking list of fixed-height rows, each with an avatar, a user name, a count and a rank
 * number. Data arrives only through resetData, which replaces the list and redraws; until then
 * getCount and getItem report nothing. The rank shown comes from the row position, so the order of
 * the passed list decides each number.
 */
package com.renvavo.zhima.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.rank;
import com.renvavo.zhima.common.CollectionUtils;

import java.util.List;

public class RankingAdapter extends BaseAdapter {

	private Context context;
	private List<rank> data;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private AbsListView.LayoutParams layoutParams;
	private DisplayImageOptions options;

	public RankingAdapter(Context context, int height) {
		this.context = context;
		// Full parent width and the height given to the constructor are applied to each newly
		// inflated row.
		layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height);
		initOptions();
	}

	public void resetData(List<rank> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	private void initOptions() {
		// The default avatar is shown while loading, for empty URIs and on failure; images are
		// cached in memory and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_default_avatar)
				.showImageForEmptyUri(R.drawable.icon_default_avatar)
				.showImageOnFail(R.drawable.icon_default_avatar)
				.cacheOnDisc()
				.cacheInMemory()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return CollectionUtils.isNonempty(data) ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the element, or null when the list is reported empty.
		return 	CollectionUtils.isNonempty(data) ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		rank ranking = data.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_ranking, null);
			convertView.setLayoutParams(layoutParams);

			holder = new ViewHolder();
			holder.headLogoIV = (ImageView) convertView
					.findViewById(R.id.head_logo);
			holder.peopleCountTV = (TextView) convertView
					.findViewById(R.id.people_count);
			holder.rankTV = (TextView) convertView.findViewById(R.id.ranking);
			holder.userNameTV = (TextView) convertView
					.findViewById(R.id.user_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try{
			// The avatar URL is passed as given, with no root prefix added.
			imageLoader.displayImage(ranking.getAvatar(), holder.headLogoIV, options);
			holder.peopleCountTV.setText(ranking.getNum());
			holder.userNameTV.setText(ranking.getNickname());
			// The rank is the one-based position: the first row, at position 0, shows "1".
			holder.rankTV.setText(Integer.toString(position + 1));
		}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView headLogoIV;
		private TextView peopleCountTV;
		private TextView userNameTV;
		private TextView rankTV;
	}

}
