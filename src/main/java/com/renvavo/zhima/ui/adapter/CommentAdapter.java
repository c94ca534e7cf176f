/*
 * Binds Comment objects into list rows showing the author's avatar, nickname, level badge and a
 * floor number, plus thumbnails, like count and state, relative time, content and an optional
 * official reply. Inflated rows are reused through a ViewHolder stored in each view's tag. Tapping
 * a thumbnail opens an image viewer on the full-size URL list at that index. Tapping the like
 * area, when logged in and not yet liked, updates the Comment and the row in place, then queues a
 * request whose callbacks do nothing. setCommentCountToReset sets the total that floor numbers
 * count down from, together with new data.
 */
package com.renvavo.zhima.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Comment;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.net.CommentApi;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;

import java.util.List;

public class CommentAdapter extends BasicAdapter<Comment> {

	/**
	 * Total that floor numbers count down from; while it is zero or less, getView does not set the
	 * floor text, so a reused row keeps whatever it showed before.
	 */
	public int commentCount;
	
	// 获取到ImageLoader的实例
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	// 自定义的app
	private AppContext app;
	
	private Activity activity;

	/**
	 * Callbacks for the like request; both bodies are empty, so neither success nor error changes
	 * a row that already shows the like.
	 */
	private RequestListener<String> listener = new RequestListener<String>() {
		@Override
		protected void onSuccess(int what, String response) {
		}
		@Override
		protected void onError(int what, int responseCode, String msg) {
		}
	};

	// 头像显示配置
	private DisplayImageOptions options1 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_default_avatar)
			.showImageForEmptyUri(R.drawable.icon_default_avatar)
			.showImageOnFail(R.drawable.icon_default_avatar)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	// 评论图片显示配置
	private DisplayImageOptions options2 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_default_img_h)
			.showImageForEmptyUri(R.drawable.icon_default_img_h)
			.showImageOnFail(R.drawable.icon_default_img_h)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	
	/**
	 * app supplies resources, the login check and the request queue; activity is used for screen
	 * metrics, the image viewer and toasts.
	 */
	public CommentAdapter(Context context,AppContext app,Activity activity, List<Comment> datas) {
		super(context, datas);
		this.app=app;
		this.activity=activity;
	}

	/**
	 * The count is stored before the data is replaced, so floors computed on later binds use the
	 * new total.
	 */
	public void setCommentCountToReset(int commentCount,List<Comment> datas) {
		this.commentCount = commentCount;
		resetData(datas);
	}

	@Override
	public long getItemId(int position) {
		Comment comment=list.get(position);
		// Ids come from the cid string's hashCode, so two different cids can share an id, and a
		// null cid throws here.
		return comment.getCid().hashCode();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate( R.layout.widget_item_comment, null);
			
			viewHolder.avatarIV=(ImageView) convertView.findViewById(R.id.item_avatar);
			viewHolder.imagesLayout=(LinearLayout) convertView.findViewById(R.id.imagesLayout);
			viewHolder.nickTV=(TextView) convertView.findViewById(R.id.item_nick);
			viewHolder.favorContainer=convertView.findViewById(R.id.item_favor_container);
			viewHolder.favorTV=(TextView) convertView.findViewById(R.id.item_favor);
			viewHolder.timeTV=(TextView) convertView.findViewById(R.id.item_time);
			viewHolder.contentTV=(TextView) convertView.findViewById(R.id.item_content);
			viewHolder.floornumTV=(TextView) convertView.findViewById(R.id.item_floornum);
			viewHolder.answerContent=(TextView) convertView.findViewById(R.id.item_answer_content);
			viewHolder.vipIV=(ImageView) convertView.findViewById(R.id.image_v);
			
			// The holder is kept in the tag so later binds of this reused view skip the
			// findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Any exception while binding is printed and the partly bound view is still returned, so
		// one bad Comment does not stop the list.
		try{
			Comment comment = getItem(position);

			String[] smallImgs;
			String[] bigImgs;
			// Only smallImage decides whether there are images; when it is present, image is split
			// alongside it, and thumbnail i opens the viewer at index i of the big list.
			if (TextUtils.isEmpty(comment.smallImage)) {
				smallImgs = new String[0];
				bigImgs = new String[0];
			} else {
				smallImgs = comment.smallImage.split(",");
				bigImgs = comment.image.split(",");
			}
			
			// Level 1 and level 2 show different badges, and level 0 hides the badge; any other
			// level leaves the badge as a reused row last had it.
			switch (comment.getLevel()) {
			case 0:
				viewHolder.vipIV.setVisibility(View.GONE);
				break;
			case 1:
				viewHolder.vipIV.setVisibility(View.VISIBLE);
				viewHolder.vipIV.setBackgroundResource(R.drawable.icon_v);
				break;
			case 2:
				viewHolder.vipIV.setVisibility(View.VISIBLE);
				viewHolder.vipIV.setBackgroundResource(R.drawable.icon_grading);
				break;
			default:
				break;
			}
			
			if (commentCount > 0) {
				// Floors count down by position: with commentCount 20, position 0 shows "20#" and
				// position 19 shows "1#".
				viewHolder.floornumTV.setText((commentCount - position) + "#");
			}

			for (int i=0; i<smallImgs.length; i++) {
				if (!smallImgs[i].startsWith("http://")) {
					smallImgs[i] = Constants.UPED_IMG_ROOT + smallImgs[i];
				}
			}
			for (int i=0; i<bigImgs.length; i++) {
				if (!bigImgs[i].startsWith("http://")) {
					bigImgs[i] = Constants.UPED_IMG_ROOT + bigImgs[i];
				}
			}

			int count=smallImgs.length;
			if (count == 0) {
				viewHolder.imagesLayout.setVisibility(View.GONE);
			} else {
				viewHolder.imagesLayout.setVisibility(View.VISIBLE);
				// A reused row still holds the thumbnails of the comment it showed before, so they
				// are cleared before new ones are added.
				viewHolder.imagesLayout.removeAllViews();

				int screenWidth = ActivitysManagement.getManagement().displayMetrics(activity).widthPixels;
				int leftspace= DensityUtil.dipToPx(context, 76);
				int spacing= DensityUtil.dipToPx(context, 1);
				// Three squares share the width left after a 76 dp offset: with a 1080 px screen
				// where 76 dp is 228 px, each is (1080 - 228) / 3 = 284 px, plus the margin on
				// every side.
				int size = (screenWidth - leftspace) / 3;

				for (int i=0; i<count; i++) {
					ImageView img = new ImageView(context);
					img.setScaleType(ImageView.ScaleType.CENTER_CROP);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
					params.setMargins(spacing, spacing, spacing, spacing);
					img.setLayoutParams(params);
					imageLoader.displayImage(smallImgs[i], img, options2);
					viewHolder.imagesLayout.addView(img);
					// Each listener captures its own index and this row's full-size array, so a
					// tap opens the viewer on the matching big image.
					img.setOnClickListener(new OnImageItemClick(i, bigImgs));
				}
			}
			viewHolder.nickTV.setText(comment.getOwnerNick());
			viewHolder.favorTV.setText(""+comment.getFavorCount());
			// Only isFavor == 1 counts as liked; setBounds is required because
			// setCompoundDrawables draws a drawable only at the bounds already set on it.
			if(comment.getIsFavor()==1){
				Drawable drawable = this.app.getResources().getDrawable(R.drawable.icon_favor_active24);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				viewHolder.favorTV.setCompoundDrawables(drawable, null, null, null);
				viewHolder.favorTV.setTextColor(context.getResources().getColor(R.color.green_zan));
			}else{
				Drawable drawable = this.app.getResources().getDrawable(R.drawable.icon_favor_normal24);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				viewHolder.favorTV.setCompoundDrawables(drawable, null, null, null);
				viewHolder.favorTV.setTextColor(context.getResources().getColor(R.color.text_gray));
			}
			// A fresh listener is made on every bind, so a reused row's like area always acts on
			// the comment it now shows.
			viewHolder.favorContainer.setOnClickListener(new FavorContainerClickListener(comment, viewHolder.favorTV));
			viewHolder.timeTV.setText(StringUtils.friendly_time(comment.getCrtTimeStr()));

			viewHolder.contentTV.setText(comment.getContent());

			String answer = comment.getAnswer();
			if (!StringUtils.isEmpty(answer)) {
				viewHolder.answerContent.setVisibility(View.VISIBLE);
				String name = "官方客服";
				String huifu = "回复:";				
				// The spans cover fixed ranges: the four-character name is gray over 0–4, "回复:" is
				// pink over 4–7, and the answer keeps the default color; the whole string is drawn
				// at 0.9 size.
				SpannableString stringBuilder = new SpannableString(name+huifu+answer);
				ForegroundColorSpan gray = new ForegroundColorSpan(context.getResources().getColor(R.color.text_gray));
				stringBuilder.setSpan(gray, 0, name.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ForegroundColorSpan pink = new ForegroundColorSpan(context.getResources().getColor(R.color.text_pink));
				stringBuilder.setSpan(pink, name.length(),name.length()+huifu.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.9f);
				  stringBuilder.setSpan(sizeSpan, 0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			     viewHolder.answerContent.setText(stringBuilder);
			} else {
				viewHolder.answerContent.setVisibility(View.GONE);
			}
			String imgUrl = comment.getOwnerAvatar();
			// Same prefix rule as the thumbnails, except that https:// URLs are also kept.
			if (!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")) {
				imgUrl = Constants.UPED_IMG_ROOT + imgUrl;
			}
			imageLoader.displayImage(imgUrl, viewHolder.avatarIV, options1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Keeps the tapped index and the row's full-size URL array for the viewer.
	 */
	private class OnImageItemClick implements View.OnClickListener {
		private int currentItem;
		private String[] images;

		public OnImageItemClick(int index, String[] images) {
			this.currentItem = index;
			this.images = images;
		}

		@Override
		public void onClick(View v) {
			UIHelper.startImageViewAcitity(activity, images, currentItem);
		}
	}

	/**
	 * Caches a row's child views so they are looked up only once per inflated row.
	 */
	private class ViewHolder {
		ImageView avatarIV;
		LinearLayout imagesLayout;
		TextView nickTV;
		TextView favorTV;
		View favorContainer;
		TextView timeTV;
		TextView contentTV;
		TextView floornumTV;
		TextView answerContent;
		ImageView vipIV;
		
		
	}


	private class FavorContainerClickListener implements View.OnClickListener{
		Comment comment;
		TextView favorTV;
		public FavorContainerClickListener(Comment comment,TextView favorTV) {
			this.comment=comment;
			this.favorTV=favorTV;
		}
		
		@Override
		public void onClick(View v) {
			// When isLogin returns false, the click goes no further in this method.
			if(app.isLogin(activity)){
				if(comment.getIsFavor()==1){
					    UIHelper.showToastVeryShort(activity, "您已赞过！");
				}else{
					Drawable drawable = app.getResources().getDrawable(R.drawable.icon_favor_active24);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					favorTV.setCompoundDrawables(drawable, null, null, null);
					// The Comment is changed in place, so binding it again after scrolling shows
					// the liked state and the raised count; the request is sent only after the row
					// is updated.
					comment.setIsFavor(1);
					comment.setFavorCount(comment.getFavorCount()+1);
					favorTV.setText(""+comment.getFavorCount());
					favorTV.setTextColor(context.getResources().getColor(R.color.green_zan));
					String url=CommentApi.favorComment (app, comment.getCid());
					StringRequest request = new StringRequest(
							0, url, listener);
					app.addRequestQueue(0, request, false);
				}
				
			}
		}
		
	}
}
