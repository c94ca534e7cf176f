/*
 * Lists favourite headlines as compact rows with a small image, a title and a time. Item ids come
 * from each headline's bid, so they follow the item rather than its position. getView reuses the
 * holder stored in a recycled view's tag.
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
import com.renvavo.zhima.bean.Headline;

import java.util.List;

public class HeadlineFavAdapter  extends BasicAdapter<Headline>{
	
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	private Context context;

	public HeadlineFavAdapter(Context context, List<Headline> list) {
		super(context, list);
		this.context = context;
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_default_img_small)
		.showImageForEmptyUri(R.drawable.icon_default_img_small)
		.showImageOnFail(R.drawable.icon_default_img_small)
		.cacheOnDisk(true).cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public long getItemId(int position) {
		// An empty list yields id 0 without reading the position; a non-empty list whose item has
		// a null bid throws a NullPointerException here.
		long hashId = 0;
		if (list.size()!=0) {
			Headline item = list.get(position);
			hashId = item.getBid().hashCode();
		}
        return hashId;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item is fetched outside the try block, so an out-of-range position throws to the
		// caller instead of being caught below.
		Headline item = list.get(position);
        // This holder is kept only when a new view is inflated; for a recycled view it is replaced
        // by the one from the tag.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_headlinefav, null);
            
            holder.IVlogo = (ImageView) convertView.findViewById(R.id.item_logo);
    		holder.TVtitile = (TextView) convertView.findViewById(R.id.item_title);
    		holder.TVdata = (TextView) convertView.findViewById(R.id.item_date);
    		convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextView
            // and the ImageView.
            holder = (ViewHolder) convertView.getTag();
        }
        try {
        	holder.TVtitile.setText(item.getTitle());
    		holder.TVdata.setText(item.getTime());
    		// The image URL is the image root joined with the headline's image path, and small
    		// default images cover loading, an empty URI and failure.
    		imageLoader.displayImage(Constants.IMG_ROOT+item.getImage(), holder.IVlogo, options);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return convertView;
	}
	
	  private static class ViewHolder {
	        ImageView IVlogo;
			TextView TVtitile;
			TextView TVdata;
			TextView TVclick;
	    }
}
