/*
 * Renders each Order as a row with a title, a logo loaded from Constants.IMG_ROOT plus the order's
 * logo path, a password line and an optional status badge. Items and Context come from
 * BasicAdapter. getView reuses rows through a tagged ViewHolder, and all images share one set of
 * display options built in the constructor.
 */
package com.renvavo.zhima.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Order;
import com.renvavo.zhima.common.CollectionUtils;

import java.util.List;

public class OrderListAdapter extends BasicAdapter<Order> {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public OrderListAdapter(Context c, List<Order> list) {
		super(c, list);
		// The same placeholder covers loading, an empty URI and failure; images are cached in
		// memory and on disk and decoded as RGB_565, which uses two bytes per pixel instead of
		// four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_img_small)
				.showImageForEmptyUri(R.drawable.icon_default_img_small)
				.showImageOnFail(R.drawable.icon_default_img_small)
				.cacheOnDisk(true)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public long getItemId(int position) {
		// The ID is whatever Order.hashCode returns for the item at that position, or 0 when the
		// list is reported empty.
		return CollectionUtils.isNonempty(list) ? list.get(position).hashCode() : 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Order item = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_order, null);
			holder.textTV = (TextView) convertView.findViewById(R.id.order_text);
			holder.LogoIV = (ImageView) convertView.findViewById(R.id.order_iv);
			holder.passwordTV = (TextView) convertView.findViewById(R.id.order_password);
			holder.statusTV = (TextView)convertView.findViewById(R.id.order_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Any exception while binding is printed, and the row is returned with whatever fields
		// were set before it.
		try {
			holder.textTV.setText(item.getTitle());
			imageLoader.displayImage(Constants.IMG_ROOT + item.getLogo(), holder.LogoIV, options);
			holder.passwordTV.setText(item.getPassword());
			// The badge is hidden first so a recycled row never keeps the badge of the order it
			// showed before.
			holder.statusTV.setVisibility(View.GONE);
			// The badge appears only when the status text exactly matches one of six known labels,
			// and it shows that same label; a null or any other status leaves it hidden.
			if("已过期".equals(item.getStatusDesc())){
				holder.statusTV.setText("已过期");
				holder.statusTV.setVisibility(View.VISIBLE);
			}else if("已付款".equals(item.getStatusDesc())){
				holder.statusTV.setText("已付款");
				holder.statusTV.setVisibility(View.VISIBLE);
			}else if("已退款".equals(item.getStatusDesc())){
				holder.statusTV.setText("已退款");
				holder.statusTV.setVisibility(View.VISIBLE);
			}else if("未消费".equals(item.getStatusDesc())){
				holder.statusTV.setText("未消费");
				holder.statusTV.setVisibility(View.VISIBLE);
			}else if("退款中".equals(item.getStatusDesc())){
				holder.statusTV.setText("退款中");
				holder.statusTV.setVisibility(View.VISIBLE);
			}else if("已消费".equals(item.getStatusDesc())){
				holder.statusTV.setText("已消费");
				holder.statusTV.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private static class ViewHolder {
		TextView textTV;
		TextView passwordTV;
		ImageView LogoIV;
		TextView statusTV;
	}
}
