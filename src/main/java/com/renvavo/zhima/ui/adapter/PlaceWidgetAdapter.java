/*
 * Shows Article rows of fixed height, each with a title and a logo loaded from Constants.IMG_ROOT
 * plus the article's logo path. The constructor takes the initial list and the row height, and
 * resetData swaps the list and redraws. getCount reads the same list that getView indexes into, so
 * rows exist only for its elements.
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
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.common.CollectionUtils;

import java.util.List;

public class PlaceWidgetAdapter extends BaseAdapter {

	private Context context;
	private List<Article>rel;
	private AbsListView.LayoutParams layoutParams;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public PlaceWidgetAdapter(Context context, List<Article> objects,
			int height) {
		this.context = context;
		rel = objects;
		// Full parent width and the given height are applied to every newly inflated row, and
		// recycled rows keep them.
		layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height);
		// Uses the older showStubImage and cacheOnDisc builder calls and no cacheInMemory, so
		// images are cached on disk only.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.icon_default_img_small)
		.showImageForEmptyUri(R.drawable.icon_default_img_small)
		.showImageOnFail(R.drawable.icon_default_img_small)
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public int getCount() {
		return CollectionUtils.isNonempty(rel) ? rel.size() : 0;
	}

	public void resetData(List<Article> list) {
		rel = list;
		notifyDataSetChanged();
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
		Article article = rel.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_order_status, null);
			// Set before any binding so the list lays the row out at the fixed height rather than
			// the layout's own height.
			convertView.setLayoutParams(layoutParams);
			holder.recLogo = (ImageView) convertView.findViewById(R.id.recommend_logo);
			holder.recWords = (TextView) convertView.findViewById(R.id.recommend_words);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (rel != null) {
			holder.recWords.setText(article.getTitle());
			imageLoader.displayImage(Constants.IMG_ROOT + article.getLogo(),
					holder.recLogo, options);
		}
		return convertView;
	}

	/**
	 * This is a non-static inner class, so each holder keeps a reference to its adapter.
	 */
	private class ViewHolder {
		private ImageView recLogo;
		private TextView recWords;
	}

}
