/*
 * Lists articles with a title, a type label, a friendly creation time, a comment count and an
 * optional logo. Rows for articles already read are greyed, while the others use the app's colour
 * resources. The logo view is shown only when the article has a logo path. The what value passed
 * in is stored with the adapter, item ids come from each article's aid, and row views are recycled
 * through a holder kept in the tag.
 */
package com.renvavo.zhima.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.common.StringUtils;

import java.util.List;

public class NewsAdapter extends BasicAdapter<Article> {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private int what;

	public NewsAdapter(Context context, List<Article> list, int what) {
		super(context, list);

		this.what = what;
		
		// showStubImage and cacheOnDisc set the loading placeholder and disk caching, as
		// showImageOnLoading and cacheOnDisk do in the other adapters; no memory caching is
		// requested here.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.icon_default_img_small)
		.showImageForEmptyUri(R.drawable.icon_default_img_small)
		.showImageOnFail(R.drawable.icon_default_img_small).cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public long getItemId(int position) {
		Article a = list.get(position);
		// An article with a null aid makes this line throw a NullPointerException.
		long hashId = a.getAid().hashCode();
        return hashId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Article a = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_news, null);
            holder.titleTV = (TextView) convertView.findViewById(R.id.item_title);
            holder.typeTV = (TextView) convertView.findViewById(R.id.item_type);
            holder.timeTV = (TextView) convertView.findViewById(R.id.item_time);
            holder.commentTV = (TextView) convertView.findViewById(R.id.item_comments);
            holder.imageView = (ImageView) convertView.findViewById(R.id.item_logo);
            holder.jianIV=(ImageView) convertView.findViewById(R.id.item_tag);

            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        // Binding runs inside try, so any exception is printed and the row is returned only partly
        // bound.
        try {
        	holder.titleTV.setText(a.getTitle());
			// The category text takes priority; when it is empty, the atype is shown instead,
			// passed through StringUtils.notNull.
			if(!TextUtils.isEmpty(a.getCategory())){
				holder.typeTV.setText(a.getCategory());
			}else{
				holder.typeTV.setText(StringUtils.notNull(a.getAtype()));
			}
			holder.timeTV.setText(StringUtils.friendly_time(a.getCrtTime()));
			// The comment count is appended directly to a fixed label, with no separator.
			holder.commentTV.setText("评论"+a.getCommentCount());
			// Every colour is set in both branches, so a recycled row that once showed a read
			// article does not stay grey.
			if (a.getIsRead()) {
				holder.titleTV.setTextColor(Color.GRAY);
				holder.timeTV.setTextColor(Color.GRAY);
				holder.commentTV.setTextColor(Color.GRAY);
			}else{
				holder.titleTV.setTextColor(context.getResources().getColor(R.color.text_dark_gray));
				holder.timeTV.setTextColor(context.getResources().getColor(R.color.text_gray));
				holder.commentTV.setTextColor(context.getResources().getColor(R.color.text_gray));
			}
			
			// The load below runs in either case; for an empty path the view simply stays gone.
			if (!TextUtils.isEmpty(a.getLogo())) {
				holder.imageView.setVisibility(View.VISIBLE);
			}else{
				holder.imageView.setVisibility(View.GONE);
			}
			
			ImageLoadingListener animateFirstListener = new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			};
			imageLoader.displayImage(Constants.IMG_ROOT + a.getLogo(),
					holder.imageView, options, animateFirstListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return convertView;
	}


	private static class ViewHolder {
		TextView typeTV;
		TextView titleTV;
		TextView commentTV;
		TextView timeTV;
		ImageView imageView;
		ImageView jianIV;
	}
}
