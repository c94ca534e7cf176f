/*
 * Builds rows for a conversation list, each showing the author's avatar, title, a baby-age line
 * rendered from HTML with drawable icons, time, read and comment counts, an optional badge and a
 * strip of thumbnail images. The constructor prepares the image-loader options, the
 * Html.ImageGetter and one shared LayoutParams sized so four thumbnails fit beside a fixed right
 * column. Tapping the row or any thumbnail opens the conversation detail screen through UIHelper,
 * passing along whether this list is the user's own.
 */
package com.renvavo.zhima.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Conversation;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.ui.widget.AvatarImage;

import java.util.List;

public class ConverAdapter extends BasicAdapter<Conversation> {
	/**
	 * Shared singleton loader; displayImage loads asynchronously and caches in memory and on disk
	 * as the options below request.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Activity activity;
	/**
	 * options is for avatars and optionImgs for thumbnails; both decode to RGB_565, which takes
	 * two bytes per pixel instead of four.
	 */
	private DisplayImageOptions options , optionImgs;
	private int itemWidth ;
	/**
	 * Resolves img tags in the baby-age HTML whose src holds a numeric drawable resource id.
	 */
	private Html.ImageGetter imageGetter ;
	
	/**
	 * This single params instance is shared by every thumbnail ImageView in every row.
	 */
	private LinearLayout.LayoutParams params ;
	private boolean isMyConverList ;
	/**
	 * width is the row width in pixels; isMyConverList is not used for layout and is forwarded
	 * unchanged to the detail screen on click.
	 */
	public ConverAdapter(Context context, int width, List<Conversation> list , boolean isMyConverList) {
		super(context, list);
		activity = (Activity)context;
		itemWidth = width ;
		options = new DisplayImageOptions.Builder().
				showImageOnLoading(R.drawable.icon_default_avatar). //加载图片时的图片
				showImageForEmptyUri(R.drawable.icon_default_avatar). //没有图片资源时的图片
				showImageOnFail(R.drawable.icon_default_avatar).
				cacheOnDisk(true).
				cacheInMemory(true).
				bitmapConfig(Bitmap.Config.RGB_565).build();
		optionImgs = new DisplayImageOptions.Builder().
				showImageOnLoading(R.drawable.icon_default_img_small_gray). //加载图片时的图片
				showImageForEmptyUri(R.drawable.icon_default_img_small_gray). //没有图片资源时的图片
				showImageOnFail(R.drawable.icon_default_img_small_gray).
				cacheInMemory(true).
				cacheOnDisk(true).
				considerExifParams(true).
				bitmapConfig(Bitmap.Config.RGB_565).build();
		
		imageGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// The src attribute must be a decimal resource id; a non-numeric src throws
				// NumberFormatException out of Html.fromHtml, which getView's catch swallows,
				// leaving the age text unset.
				int rId = Integer.parseInt(source) ;
				Drawable drawable= activity.getResources().getDrawable(rId);  
		        // Bounds must be set, or the drawable has zero size and shows nothing inside the
		        // text.
		        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
				return drawable;
			}
		};
		
		int rightW = DensityUtil.dipToPx(context , 70);
		int midW = DensityUtil.dipToPx(context , 4) ;
		// Thumbnail side is the row width minus a 70dp right column and three 4dp gaps, split four
		// ways. For example, at density 2 with itemWidth 720: rightW 140, midW 8, w =
		// (720-140-24)/4 = 139 px square.
		int w = (itemWidth-rightW-midW*3)/4 ;
		params = new LinearLayout.LayoutParams(w , w);
		// Only a right margin is set, so each gap follows its thumbnail.
		params.setMargins(0, 0, midW, 0);
		this.isMyConverList = isMyConverList ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_converlist, null);
			holder.avatarImage =(AvatarImage)convertView.findViewById(R.id.item_avatar);
            holder.age=(TextView)convertView.findViewById(R.id.baby_age);
			holder.title=(TextView)convertView.findViewById(R.id.item_title);
			holder.time =(TextView)convertView.findViewById(R.id.item_time);
			holder.num =(TextView)convertView.findViewById(R.id.item_number);
			holder.reply =(TextView)convertView.findViewById(R.id.item_reply);
			holder.imagesLayout =(LinearLayout)convertView.findViewById(R.id.item_imageslayout);
			holder.converTopIV =(ImageView)convertView.findViewById(R.id.conver_top_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			Conversation conver = getItem(position);
			// A fresh listener is set on every bind, so a recycled row opens the conversation it
			// currently shows, not the one it was first built for.
			convertView.setOnClickListener(new ConverOnClickListener(conver));
			holder.title.setText(conver.getTitle());
			holder.avatarImage.setAvatar(conver.getAvatar(), conver.getLevelInt(), conver.getUid(), options);
			String [] imagesArray = conver.getImagesArray() ;
			int imgCount=0 ;
			if(imagesArray != null){
				imgCount = imagesArray.length ;
			}
			if(imgCount == 0){
				holder.imagesLayout.setVisibility(View.GONE);
			}else{
				holder.imagesLayout.setVisibility(View.VISIBLE);
				// A recycled row still holds the previous item's thumbnails; clearing first keeps
				// them from stacking up.
				holder.imagesLayout.removeAllViews();
				// Adds one ImageView per URL; the size in params is computed to fit four per row.
				for (int i = 0; i < imagesArray.length; i++) {
					ImageView imageview = new ImageView(context);
					imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageview.setLayoutParams(params);
					imageLoader.displayImage(imagesArray[i] , imageview , optionImgs);
					holder.imagesLayout.addView(imageview) ;
					// Tapping a thumbnail opens the same conversation detail screen as tapping the
					// row.
					imageview.setOnClickListener(new OnImageItemClick(i, imagesArray , conver));
				}
			}
			
			holder.age.setText(Html.fromHtml(conver.getBabyAgeHtml(), imageGetter , null));
			holder.time.setText(conver.getWeiboTime());
			// The label is appended to the count, e.g. 12 becomes "12围观".
			holder.num.setText(conver.getReadCount()+"围观");
			holder.reply.setText(conver.getCommentCount()+"跟帖");
			
			// For values other than 2 and 4, the badge is hidden.
			switch (conver.getTop()) {
			case 0:
				holder.converTopIV.setVisibility(View.GONE);
				break;
			case 2:
				holder.converTopIV.setVisibility(View.VISIBLE);
				holder.converTopIV.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_conver_zhiding));
				break;
			case 4:
				holder.converTopIV.setVisibility(View.VISIBLE);
				holder.converTopIV.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_conver_jinghua));
				break;
			default:
				holder.converTopIV.setVisibility(View.GONE);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	
	private class OnImageItemClick implements View.OnClickListener {
		private int currentItem;
		private String[] images;
		private Conversation conversation ;
		
		public OnImageItemClick(int currentItem, String[] images , Conversation conversation) {
			this.currentItem = currentItem;
			this.images = images;
			this.conversation = conversation ;
		}

		@Override
		public void onClick(View v) {
			UIHelper.startConverDetailActivity((Activity)context, conversation,isMyConverList);
		}
	}
	
	class ConverOnClickListener implements View.OnClickListener{
		private Conversation conversation ;
		
		public ConverOnClickListener(Conversation conversation) {
			this.conversation = conversation ;
		}
		@Override
		public void onClick(View v) {
			// A null conversation makes the row click do nothing.
			if(conversation != null)
				UIHelper.startConverDetailActivity((Activity)context, conversation,isMyConverList);
		}
	}
	
	/**
	 * Stored as the row's tag on first inflate and read back on reuse, so findViewById runs once
	 * per row view.
	 */
	private class ViewHolder {
		AvatarImage avatarImage ;
		TextView age ;
		TextView title ,time ,num,reply ;
		LinearLayout imagesLayout ;
		ImageView converTopIV ;
	
	}

}
