/*
 * Shows one row per trip, each holding the trip's time text and a draggable grid with one cell per
 * node. Nodes without a photo become text cells, and nodes with a photo become thumbnails.
 * Dragging a cell reorders the trip's node list in place. Tapping a cell opens the text or image
 * editor for that node with request code 103, passing the trip, the row position and the cell
 * index. The context must be an Activity because it is cast for those launches.
 */
package com.renvavo.zhima.ui.widget.draggablegridview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvavo.zhima.common.ImageUtils;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Node;
import com.renvavo.zhima.bean.Trip;

import java.util.List;

public class DragListAdapter extends BaseAdapter {

	private List<Trip> listTrip;
	private Context context;
	private DragListview dragListview;
	public DragListAdapter(Context context, List<Trip> listTrip, DragListview dragListview) {
		this.listTrip = listTrip;
		this.context = context;
		this.dragListview = dragListview;
	}

	@Override
	public int getCount() {
		return listTrip.size();
	}

	@Override
	public Object getItem(int position) {
		return listTrip.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_draggridview,
					null);
			
			holder.textView = (TextView) convertView.findViewById(R.id.item_date);
			holder.gridView = (DraggableGridView) convertView.findViewById(R.id.vgv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Trip trip = (Trip) getItem(position);
		final List<Node> nodes = trip.getNodes();
		// A recycled row still holds the previous trip's cells, so the grid is emptied before
		// refilling; otherwise cells would pile up as the list scrolls.
		holder.gridView.removeAllViews();
		holder.textView.setText(trip.getTimeStr());
		for (Node node : nodes) {
			ImageView im = new ImageView(context);
			TextView text = new TextView(context);
			if (node.getPhoto() == null) {
				text.setMaxLines(6);
				text.setGravity(Gravity.CENTER);
				text.setBackgroundColor(context.getResources().getColor(android.R.color.white));
				text.setTextColor(context.getResources().getColor(android.R.color.black));
				text.setText(node.getDesc());
				
				holder.gridView.setParent(dragListview);
				holder.gridView.addView(text);
			} else {
				im.setScaleType(ImageView.ScaleType.CENTER_CROP);
		        // The thumbnail is null when the file cannot be decoded, which leaves this cell
		        // without an image.
		        im.setImageBitmap(getImageThumb(node.getPhoto().getLocalPhotoPath()));
				
		        holder.gridView.setParent(dragListview);
				holder.gridView.addView(im);
			}
		}
		
		holder.gridView.setOnRearrangeListener(new OnRearrangeListener() {
			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				// Moves the node so the list follows the new grid order: with [A, B, C],
				// onRearrange(0, 2) removes A to give [B, C], then inserts it at 2 to give [B, C,
				// A].
				Node item = nodes.remove(oldIndex);
				if (oldIndex < newIndex) {
					nodes.add(newIndex, item);
				} else {
					nodes.add(newIndex, item);
				}
			}
		});
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int itemPostion, long arg3) {
				// The clicked cell index is used directly on the node list, which matches only
				// while the rearrange listener keeps list order in step with grid order.
				Node node = nodes.get(itemPostion);
				if (node.getPhoto() == null) {
					UIHelper.startStrategyTextEditForResultActivity((Activity) context, 103, trip, position, itemPostion);
				} else {
					UIHelper.startStrategyImageEditForResultActivity((Activity) context, 103, trip, position, itemPostion);
				}
			}
			
		});
		return convertView;
	}

	private static class ViewHolder {
		DraggableGridView gridView;
		TextView textView;
	}

	/**
	 * The image is decoded at 2 bytes per pixel, scaled down by a power of two while both sides
	 * stay at least 150. decodeFile returns null if the file cannot be decoded.
	 */
	private Bitmap getImageThumb(String imagePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        // 设置模式,
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        // 当系统内存不够时候图片自动被回收
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.outHeight = 150;
        opts.outWidth = 150;
        opts.inSampleSize = ImageUtils.sampleSize(imagePath, 150, 150);
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opts);
        return bitmap;
	}
}
