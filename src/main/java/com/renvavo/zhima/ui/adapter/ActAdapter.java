/*
 * Turns a list of Article objects into rows built from item_collect_lat, keeping a ViewHolder in
 * each row's tag so that lookups happen only once per inflated view. getView inflates or reuses a
 * row, then rebinds every shown field from the article, choosing per item the expiry tag, type
 * text, distance and grade. It then loads the logo through the shared ImageLoader, using options
 * built once in the constructor. The isRecom flag is fixed at construction and makes rows show
 * atype instead of category.
 */
package com.renvavo.zhima.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.common.StringUtils;

import java.util.List;

public class ActAdapter extends BasicAdapter<Article> {
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private boolean isRecom = false;

	public ActAdapter(Context context, List<Article> list, boolean isRecom) {
		super(context, list);
		this.context = context;
		this.isRecom = isRecom;
		// The same placeholder is shown while loading, for an empty URI and on failure. Images are
		// cached in memory and on disk and decoded as RGB_565, which takes 2 bytes per pixel
		// instead of 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_img_small)
				.showImageForEmptyUri(R.drawable.icon_default_img_small)
				.showImageOnFail(R.drawable.icon_default_img_small)
				.cacheOnDisk(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public long getItemId(int position) {
		long id = 0;
		if (list.size() != 0) {
			Article item = list.get(position);
			// The id is the hash of the article's aid, so two different aids can still share an
			// id; an empty list gives 0.
			id = item.getAid().hashCode();
		}
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Article act = list.get(position);
		// Views tagged "top" are header views and cannot be reused as items
		if (convertView == null || "top".equals(convertView.getTag())) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_collect_lat, null);
			holder.titleTV = (TextView) convertView.findViewById(R.id.item_title);
			holder.attrsLayout = convertView.findViewById(R.id.item_attrs);
			holder.dateTV = (TextView) convertView.findViewById(R.id.item_date);
			holder.addressTV = (TextView) convertView.findViewById(R.id.act_address);
			holder.sourceTV = (TextView) convertView.findViewById(R.id.act_source);
			holder.typeView = (TextView) convertView.findViewById(R.id.item_type);
			holder.distanceView = (TextView) convertView.findViewById(R.id.item_distance);
			holder.readView = (TextView) convertView.findViewById(R.id.item_click);
			holder.gradeView = (TextView) convertView.findViewById(R.id.item_grade);
			holder.jianIV = (ImageView) convertView.findViewById(R.id.item_tag);
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_logo);
			holder.timeoutIV = (ImageView) convertView.findViewById(R.id.timeout_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Everything below rebinds a row that may be reused. Any exception is printed and skips
		// the remaining steps, so that row keeps values from its earlier use.
		try {
			holder.titleTV.setText(StringUtils.toDBC(act.getTitle()));
			// An expired article (flag 1) swaps the type label for the timeout tag. Each branch
			// sets both views, so a reused row never keeps the other state.
			if(act.getExpired() == 1) {
				holder.timeoutIV.setVisibility(View.VISIBLE);
				holder.typeView.setVisibility(View.GONE);
			} else {
				holder.timeoutIV.setVisibility(View.GONE);
				holder.typeView.setVisibility(View.VISIBLE);
			}
			holder.dateTV.setTextColor(context.getResources().getColor(R.color.text_gray_light));
			// In recommendation mode, or when category is null or empty, atype is shown; otherwise
			// category is shown.
			if(isRecom || TextUtils.isEmpty(act.getCategory())) {
				holder.typeView.setText(StringUtils.notNull(act.getAtype()));
			} else {
				holder.typeView.setText(StringUtils.notNull(act.getCategory()));
			}
			holder.dateTV.setText(act.getTime());
			// A km of 1.5 renders as "1.5km"; a null km hides the distance view.
			if (act.getKm() != null) {
				holder.distanceView.setVisibility(View.VISIBLE);
				holder.distanceView.setText(StringUtils.notNull(act.getKm() + "km"));
			} else {
				holder.distanceView.setVisibility(View.GONE);
			}
			holder.readView.setText(StringUtils.friendlyNumber(Integer.valueOf(act.getReadCount())));
			// Only articles whose atype is exactly 电影 (film) show a score.
			if("电影".equals(act.getAtype())) {
				holder.gradeView.setVisibility(View.VISIBLE);
				holder.gradeView.setText(act.getScore());
			} else {
				holder.gradeView.setVisibility(View.GONE);
			}
			imageLoader.displayImage(Constants.IMG_ROOT + act.getLogo(), holder.imageView, options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView titleTV, typeView,  dateTV, addressTV, sourceTV, distanceView, readView, gradeView;
		ImageView imageView, xinIV, jianIV, timeoutIV;
		View attrsLayout;
	}

}
