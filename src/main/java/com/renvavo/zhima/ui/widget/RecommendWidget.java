/*
 * Grid of recommended articles, each tile showing a title and an image loaded from the network.
 * drawView must be called with the available width in pixels and the article list; it builds the
 * adapter and makes a tap mark the article read and open a detail screen chosen by its category
 * flag. The constructors cast the context to Activity, which the click handler uses to start the
 * detail screens.
 */
package com.renvavo.zhima.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.common.DensityUtil;

import java.util.List;

/**
 * 推荐widget
 * 
 */
public class RecommendWidget extends NoScrollGridView {

	private Context context;

	private GridAdapter adapter;

	private Activity activity;

	public RecommendWidget(Context context) {
		super(context);
		this.context = context;
		// Throws ClassCastException when the view is created with a context that is not an
		// Activity.
		this.activity = (Activity) this.context;
	}

	public RecommendWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.activity = (Activity) this.context;
	}

	/**
	 * The list is kept by reference both here and in the adapter, so later changes to it show up
	 * after the grid is redrawn.
	 */
	public void drawView(int width, final List<Article> rel) {

		adapter = new GridAdapter(context,rel,width);
		this.setAdapter(adapter);
		this.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Article article = rel.get(position);
				if (article != null) {
					article.setIsRead(true);

					// A category flag of "act" opens the activity detail and any other value opens
					// the place detail; a null flag throws NullPointerException.
					if (article.getCatFlag().equals("act")) {
						UIHelper.startActDetailActivity(activity, article);
					} else {
						UIHelper.startPlaceDetailActivity(activity, article);
					}
				}
			}
		});
	}

	private class GridAdapter extends BaseAdapter {
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private List<Article> rel;
		private AbsListView.LayoutParams layoutParams;
		private LinearLayout.LayoutParams imageParams;
		private DisplayImageOptions options;

		public GridAdapter(Context context, List<Article> objects, int width) {
			// Three tiles share the width left after a 40 dp margin. For width 1080, if dipToPx
			// gives 120 for 40, 30 for 10 and 3 for 1, each tile is (1080 - 120) / 3 = 320 by 350
			// and the image is 317 by 317 * 3 / 4 = 237.
			int itemWidth = (width - DensityUtil.dipToPx(context, 40)) / 3;
			layoutParams = new AbsListView.LayoutParams(itemWidth,
					itemWidth + DensityUtil.dipToPx(context, 10));
			itemWidth = itemWidth - DensityUtil.dipToPx(context, 1);
			imageParams = new LinearLayout.LayoutParams(itemWidth,
					itemWidth * 3 / 4);
			rel = objects;
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.icon_default_img_small)
					.showImageForEmptyUri(R.drawable.icon_default_img_small)
					.showImageOnFail(R.drawable.icon_default_img_small)
					.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		}

		@Override
		public int getCount() {
			return rel.size();
		}

		@Override
		public Object getItem(int position) {
			return rel.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; the click handler uses the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			Article item = rel.get(position);
			// Tile size is set only when a view is first inflated; recycled views keep it from
			// their tag-held holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.recommend_gride, null);
				convertView.setLayoutParams(layoutParams);
				holder.recLogo = (ImageView) convertView
						.findViewById(R.id.recommend_logo);
				holder.recWords = (TextView) convertView
						.findViewById(R.id.recommend_words);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (rel != null) {
				holder.recWords.setText(item.getTitle());
				// The image URL is Constants.IMG_ROOT followed by the article's logo path, with a
				// placeholder shown while loading, for an empty URI and on failure, and RGB_565
				// decoding to use less memory than ARGB_8888.
				imageLoader.displayImage(Constants.IMG_ROOT + item.getLogo(),
						holder.recLogo, options);
				holder.recLogo.setLayoutParams(imageParams);
			}
			return convertView;
		}

	}

	private class ViewHolder {
		private ImageView recLogo;
		private TextView recWords;
	}

}
