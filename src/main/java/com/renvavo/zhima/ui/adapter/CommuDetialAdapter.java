/*
 * Binds a list of Communication replies to rows of widget_item_commu_detial, reusing each row's
 * child views through a ViewHolder kept in the view's tag. getView fills, in order, the floor
 * label, a thumbnail grid, the level badge, baby sex and age, the like count and state, the reply
 * button, the coloured title and the avatar. Tapping a thumbnail opens the image viewer on the
 * full-size URLs through OnImageItemClick. Tapping the like count goes through
 * FavorContainerClickListener, which marks the bound Communication as liked and queues a request
 * whose callbacks are empty. Floor labels appear only after setCommentCountToReset has stored a
 * positive count.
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
import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.net.CommuApi;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.widget.AvatarImage;

import java.util.List;

/**
 * 评论列表的适配器。
 */
public class CommuDetialAdapter extends BasicAdapter<Communication> {
	/**
	 * The host screen, used for the screen width, for login checks, and as the starting point for
	 * the reply and image screens.
	 */
	private Activity activity;
	private AppContext app;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * options1 is for avatars and options2 is for comment thumbnails; initOptions builds both in
	 * every constructor.
	 */
	protected DisplayImageOptions options1;
	protected DisplayImageOptions options2;
	/**
	 * Acts only as a switch: a value above zero turns on the floor labels in getView, and the
	 * number itself is never shown.
	 */
	public int commentCount;

	/**
	 * The parent post, which is passed along with the tapped reply when the reply screen is
	 * opened.
	 */
	private Communication communication;

	private void initOptions() {
		// Both option sets cache in memory and on disk and decode as RGB_565, which uses two bytes
		// per pixel instead of four. They differ only in the placeholder shown while loading, for
		// an empty URI, or on failure.
		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_avatar)
				.showImageForEmptyUri(R.drawable.icon_default_avatar)
				.showImageOnFail(R.drawable.icon_default_avatar)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_img_h)
				.showImageForEmptyUri(R.drawable.icon_default_img_h)
				.showImageOnFail(R.drawable.icon_default_img_h)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Instantiates a new comment list adapter.
	 * 
	 * @param context
	 *            the context
	 * @param list
	 *            the list
	 */
	public CommuDetialAdapter(Context context, AppContext app,
			Activity activity, List<Communication> list,
			Communication communication) {
		super(context, list);
		initOptions();
		this.app = app;
		this.activity = activity;
		this.communication = communication;
	}

	public CommuDetialAdapter(Context context, List<Communication> list,
			Communication communication) {
		super(context, list);
		initOptions();
		this.app = AppContext.getInstance();
		// The context is cast to Activity, so this constructor needs an Activity; any other
		// Context throws ClassCastException here.
		this.activity = (Activity) context;
		this.communication = communication;
	}

	public void setCommentCountToReset(int commentCount,
			List<Communication> list) {
		// The count is stored before the new list is handed to resetData, so the floor-label
		// switch already matches the new data.
		this.commentCount = commentCount;
		resetData(list);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the comment's cid rather than its position, so ids follow the comments
		// when the list changes.
		Communication c = list.get(position);
		return c.getCid();
	}

	private class ViewHolder {
		AvatarImage headRL;
		LinearLayout imagesLayout;
		TextView nickTV;
		TextView favorTV;
		TextView timeTV;
		TextView contentTV;
		TextView floornumTV;
		TextView replyTv;
		ImageView babySexIV;
		TextView babyAgeTV;
		TextView titleContent;
		ImageView vipIV;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			// Inflating with a null parent means the layout params declared on the XML root are
			// not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.widget_item_commu_detial, null);
			holder.headRL = (AvatarImage) convertView
					.findViewById(R.id.item_avatar);
			holder.imagesLayout = (LinearLayout) convertView
					.findViewById(R.id.imagesLayout);
			holder.nickTV = (TextView) convertView.findViewById(R.id.item_nick);
			holder.favorTV = (TextView) convertView
					.findViewById(R.id.item_favor);
			holder.timeTV = (TextView) convertView.findViewById(R.id.item_time);
			holder.contentTV = (TextView) convertView
					.findViewById(R.id.item_content);
			holder.floornumTV = (TextView) convertView
					.findViewById(R.id.item_floornum);
			holder.replyTv = (TextView) convertView
					.findViewById(R.id.item_reply);
			holder.babyAgeTV = (TextView) convertView
					.findViewById(R.id.baby_age);
			holder.babySexIV = (ImageView) convertView
					.findViewById(R.id.babySex);
			holder.titleContent = (TextView) convertView
					.findViewById(R.id.item_title_content);
			holder.vipIV = (ImageView) convertView.findViewById(R.id.image_v);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Any exception while binding is printed and the row is returned with only the fields set
		// so far.
		try {
			final Communication fmComment = getItem(position);

			String[] smallImgs;
			String[] bigImgs;
			// Whether smallImage is empty decides both arrays. The comma-separated smallImage and
			// image lists are split in parallel, so the thumbnail at index i is expected to match
			// the full image at index i.
			if (TextUtils.isEmpty(fmComment.smallImage)) {
				smallImgs = new String[0];
				bigImgs = new String[0];
			} else {
				smallImgs = fmComment.smallImage.split(",");
				bigImgs = fmComment.image.split(",");
			}

			// Position 0 shows "沙发", position 1 shows "板凳", and later rows show position plus one,
			// so position 4 shows "5楼".
			if (commentCount > 0) {
				if (position == 0) {
					holder.floornumTV.setText("沙发");
				} else if (position == 1) {
					holder.floornumTV.setText("板凳");
				} else {
					holder.floornumTV.setText(position + 1 + "楼");
				}
			}
			for (int i = 0; i < smallImgs.length; i++) {
				if (!smallImgs[i].startsWith("http://")) {
					smallImgs[i] = Constants.UPED_IMG_ROOT + smallImgs[i];
				}
			}
			for (int i = 0; i < bigImgs.length; i++) {
				if (!bigImgs[i].startsWith("http://")) {
					bigImgs[i] = Constants.UPED_IMG_ROOT + bigImgs[i];
				}
			}
			int imageCount = smallImgs.length;

			if (imageCount == 0) {
				holder.imagesLayout.setVisibility(View.GONE);
			} else {
				holder.imagesLayout.setVisibility(View.VISIBLE);
				// A recycled row still holds the thumbnails of its previous comment, so they are
				// cleared before the new ones are added.
				holder.imagesLayout.removeAllViews();
				int screenWidth = ActivitysManagement.getManagement()
						.displayMetrics(activity).widthPixels;
				int margin = DensityUtil.dipToPx(context, 86.0F);
				int padding = DensityUtil.dipToPx(context, 1.0F);
				// There are three square cells across the width left after 86dp. For example, on a
				// 1080px screen at density 3 the margin is 258px, so each cell is (1080-258)/3 =
				// 274px, with a 1dp margin on each side.
				int width = (screenWidth - margin) / 3;

				for (int i = 0; i < imageCount; i++) {
					ImageView imageview = new ImageView(context);
					imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
					LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width, width);
					ll.setMargins(padding, padding, padding, padding);
					imageview.setLayoutParams(ll);
					imageLoader.displayImage(smallImgs[i], imageview, options2);
					holder.imagesLayout.addView(imageview);
					// Each listener keeps its own index together with the full-size array, so the
					// viewer opens at the tapped image.
					imageview.setOnClickListener(new OnImageItemClick(i,
							bigImgs));
				}
			}

			// Level 0 hides the badge, level 1 shows icon_v and level 2 shows icon_grading. Any
			// other level leaves the badge as the recycled row had it.
			switch (fmComment.getLevel()) {
			case 0:
				holder.vipIV.setVisibility(View.GONE);
				break;
			case 1:
				holder.vipIV.setVisibility(View.VISIBLE);
				holder.vipIV.setBackgroundResource(R.drawable.icon_v);
				break;
			case 2:
				holder.vipIV.setVisibility(View.VISIBLE);
				holder.vipIV.setBackgroundResource(R.drawable.icon_grading);
				break;
			default:
				break;
			}

			String babyage = fmComment.getBabyAge();
			if (StringUtils.isEmpty(babyage)) {
				babyage = "";
			}
			// A sex of 0 selects max_nv, and every other value selects max_nan.
			if (fmComment.getBabySex() == 0) {
				holder.babySexIV.setImageResource(R.drawable.max_nv);
			} else {
				holder.babySexIV.setImageResource(R.drawable.max_nan);
			}
			holder.babyAgeTV.setText(babyage);

			holder.nickTV.setText(fmComment.getNickname());
			holder.favorTV.setText("" + fmComment.getFavorCount());
			if (fmComment.getIsFavor() == 1) {
				Drawable leftIcon = app.getResources().getDrawable(
						R.drawable.icon_favor_active24);
				// setCompoundDrawables draws the drawable inside its bounds, so the bounds are set
				// to the drawable's minimum size first.
				leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(),
						leftIcon.getMinimumHeight());
				holder.favorTV.setCompoundDrawables(leftIcon, null, null, null);
				holder.favorTV.setTextColor(context.getResources().getColor(
						R.color.green_zan));
			} else {
				Drawable leftIcon = app.getResources().getDrawable(
						R.drawable.icon_favor_normal24);
				leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(),
						leftIcon.getMinimumHeight());
				holder.favorTV.setCompoundDrawables(leftIcon, null, null, null);
				holder.favorTV.setTextColor(context.getResources().getColor(
						R.color.text_gray));
			}

			// A new listener is attached on every bind, so a recycled TextView always acts on the
			// comment it currently shows.
			holder.favorTV.setOnClickListener(new FavorContainerClickListener(
					fmComment, holder.favorTV));
			holder.replyTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// If isLogin returns false, the tap does nothing here; the reply screen opens
					// only for a logged-in user, with the title "回复", the parent post and this
					// comment.
					if (app.isLogin(activity)) {
						UIHelper.startCommuReplyPostActivity(activity, "回复",
								communication, fmComment);
					}
				}
			});
			holder.timeTV.setText(fmComment.getTimeStr());
			holder.contentTV.setText(fmComment.getContent());

			if (!StringUtils.isEmpty(fmComment.getTitle())) {
				holder.titleContent.setVisibility(View.VISIBLE);
				// The title is split on "@ ", and the two pieces are joined without the separator.
				// Only the first piece is coloured and drawn at 0.9 size.
				// Without "@ " the whole title is the first piece.
				String[] titles = fmComment.getTitle().split("@ ");
				SpannableString content = new SpannableString(titles[0]
						+ (titles.length > 1 ? titles[1] : ""));
				content.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.common_button_positive)), 0,
						titles[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				content.setSpan(new RelativeSizeSpan(((float) 0.9)), 0,
						titles[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.titleContent.setText(content);
			} else {
				holder.titleContent.setVisibility(View.GONE);
			}
			String imgUrl = fmComment.getAvatar();
			if (!StringUtils.isEmpty(imgUrl)) {
				if (!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")) {
					imgUrl = Constants.UPED_IMG_ROOT + imgUrl;
				}
				holder.headRL.setAvatar(imgUrl, fmComment.getLevel(),
						fmComment.getUid(), options1);
			} else {
				holder.headRL.setAvatar("", fmComment.getLevel(),
						fmComment.getUid(), options1);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private class OnImageItemClick implements View.OnClickListener {
		/**
		 * The index of the tapped thumbnail within images, which the viewer uses as its starting
		 * position.
		 */
		private int currentItem;
		private String[] images;

		public OnImageItemClick(int currentItem, String[] images) {
			this.currentItem = currentItem;
			this.images = images;
		}

		@Override
		public void onClick(View v) {
			UIHelper.startImageViewAcitity(activity, images, currentItem);
		}

	}

	/**
	 * 点赞点击处理
	 */
	private class FavorContainerClickListener implements View.OnClickListener {

		/**
		 * The same Communication object held by the adapter list, so changes made on click show on
		 * later binds of this row.
		 */
		Communication fmComment;
		TextView favorTV;

		public FavorContainerClickListener(Communication fmComment,
				TextView favorTV) {
			this.fmComment = fmComment;
			this.favorTV = favorTV;
		}

		@Override
		public void onClick(View v) {
			// Likes are counted only for a logged-in user. A second tap on a comment already liked
			// only shows a short toast and sends nothing.
			if (app.isLogin(activity)) {
				// The liked state is shown at once with the count plus one, before the request is
				// sent. fmComment is marked liked with the new count, so a rebind keeps it.
				if (fmComment.getIsFavor() == 1) {
					UIHelper.showToastVeryShort(activity, "您已赞过！");
				} else {
					Drawable leftIcon = app.getResources().getDrawable(
							R.drawable.icon_favor_active24);
					leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(),
							leftIcon.getMinimumHeight());
					favorTV.setCompoundDrawables(leftIcon, null, null, null);
					fmComment.setIsFavor(1);
					fmComment.setFavorCount(fmComment.getFavorCount() + 1);
					favorTV.setText("" + fmComment.getFavorCount());
					favorTV.setTextColor(context.getResources().getColor(
							R.color.green_zan));
					// The URL is built from the comment's cid and queued through AppContext with
					// what set to 0.
					String url = CommuApi.getFavorCommentUrl(app,
							fmComment.getCid());
					StringRequest request = new StringRequest(0, url, listener);
					app.addRequestQueue(0, request, false);
				}
			}
		}

	}

	/**
	 * One listener is shared by every like request. Both callbacks are empty, so the row keeps the
	 * liked state set in onClick whatever the request returns.
	 */
	private RequestListener<String> listener = new RequestListener<String>() {

		@Override
		protected void onSuccess(int what, String result) {
		}

		@Override
		protected void onError(int what, int errorType, String message) {
		}
	};

}
