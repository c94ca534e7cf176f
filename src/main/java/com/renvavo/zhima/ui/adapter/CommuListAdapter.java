/*
 * Binds a list of Communication posts into rows of item_communication, reusing inflated rows
 * through a ViewHolder stored as the view's tag. getView picks a layout from the post's status.
 * Statuses -1, 0 and 4 show the full post: avatar, title, content, counts, share and collect
 * buttons and a strip of thumbnails. Status 3 collapses the row to a top image and title. Tapping
 * the collect icon flips the icon and the post's isCollected flag at once and sends a collect or
 * uncollect request. The shared listener then handles the reply by request code 1003 or 1004 and
 * logs the user out when the status is -2.
 */
package com.renvavo.zhima.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.oplatform.OplatformUtil;
import com.renvavo.zhima.ui.widget.AvatarImage;

import java.util.List;

public class CommuListAdapter extends BasicAdapter<Communication> {

	private List<Communication> data;

	private AppContext app = AppContext.getInstance();
	private Activity activity;

	public CommuListAdapter(Context context, List<Communication> data) {
		super(context, data);
		// The cast requires an Activity context; any other Context throws ClassCastException here.
		// The activity is later used to start screens and show toasts from click handlers.
		activity = (Activity) context;
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public long getItemId(int position) {
		// Derives the id from the item's hashCode; when the list is empty it returns 0 instead of
		// calling getItem.
		return getCount() > 0 ? getItem(position).hashCode()
				: 0;
	}

	/**
	 * Passed to AvatarImage.setAvatar for the poster's avatar in full-post rows.
	 */
	private DisplayImageOptions options1 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_default_avatar) // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.icon_default_avatar) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.icon_default_avatar) // 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true). // 设置下载的图片是否缓存在内存中
			cacheOnDisk(true). // 设置下载的图片是否缓存在SD卡中
			considerExifParams(true). // 设置是否考虑JPEG图像EXIF参数（旋转，翻转）
			bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
			.build();
	/**
	 * Used for the thumbnails built in getView, with the horizontal placeholder image.
	 */
	private DisplayImageOptions options2 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_default_img_h) // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.icon_default_img_h) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.icon_default_img_h) // 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true). // 设置下载的图片是否缓存在内存中
			cacheOnDisk(true). // 设置下载的图片是否缓存在SD卡中
			considerExifParams(true). // 设置是否考虑JPEG图像EXIF参数（旋转，翻转）
			bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
			.build();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means there is no row to recycle, so one is inflated and its child
		// views are cached in a ViewHolder tag so later calls skip findViewById.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_communication,
					null);
			holder = new ViewHolder();
			holder.topIV = (ImageView) convertView.findViewById(R.id.top_iv);
			holder.topTV = (TextView) convertView.findViewById(R.id.top_tv);
			holder.headRL = (AvatarImage) convertView
					.findViewById(R.id.item_avatar);
			holder.nicknameTV = (TextView) convertView
					.findViewById(R.id.nick_name);
			holder.contentTV = (TextView) convertView.findViewById(R.id.content);
			holder.titleTV = (TextView) convertView.findViewById(R.id.title);
			holder.timeTV = (TextView) convertView.findViewById(R.id.time);
			holder.babyAgeTV = (TextView) convertView
					.findViewById(R.id.baby_age);
			holder.vipIV = (ImageView) convertView.findViewById(R.id.vip);
			holder.topSpaceView = convertView
					.findViewById(R.id.view_trip_top);
			holder.bottomSpaceView = convertView
					.findViewById(R.id.view_trip_bottom);
			holder.imagesLayout = (LinearLayout) convertView
					.findViewById(R.id.imagesLayout);
			holder.fourButton = (LinearLayout) convertView
					.findViewById(R.id.four_button);
			holder.shareIV = (ImageView) convertView
					.findViewById(R.id.item_share);
			holder.commentsCountTV = (TextView) convertView
					.findViewById(R.id.item_comment_count);
			holder.viewCountTV = (TextView) convertView
					.findViewById(R.id.item_view_count);
			holder.collectIV = (ImageView) convertView
					.findViewById(R.id.item_collection);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any exception while binding is printed and swallowed, and the row is still returned to
		// the list as far as it was bound.
		try {
			final Communication communication = getItem(position);
			String imgUrl = communication.getAvatar();
			// Relative avatar paths are prefixed with UPED_IMG_ROOT, so 'u/1.jpg' becomes
			// UPED_IMG_ROOT + 'u/1.jpg'; full http or https URLs and empty values pass unchanged.
			if (!TextUtils.isEmpty(imgUrl))
				if (!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://"))
					imgUrl = Constants.UPED_IMG_ROOT + imgUrl;
			// the img src values in the HTML below are drawable resource ids
			Html.ImageGetter imageGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					// Integer.parseInt throws for a non-numeric src, so only the numeric srcs
					// built in this method work here; the drawable is bounded to its intrinsic
					// size so Html.fromHtml can lay it out inline.
					int rId = Integer.parseInt(source);
					Drawable drawable = context.getResources().getDrawable(rId);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					return drawable;
				}
			};

			// The title is HTML-escaped before it goes through Html.fromHtml, so markup in user
			// text shows literally; the empty-string concatenation turns a null title into the
			// text 'null'.
			String titleStr = TextUtils.htmlEncode(""+ communication.getTitle());

			// The same concatenation renders the counts as decimal strings and keeps the image
			// strings non-null for the split below.
			String viewCountStr = "" + communication.getViewCount();
			String commentCountStr = "" + communication.getCommentCount();
			String bigImgStr = "" + communication.getImage();
			String smallImgStr = "" + communication.getSmallImage();
			// Status 4 posts get an inline drawable before the title; the tag is added after
			// escaping so it is still parsed as markup.
			if (communication.getStatus() == 4) {
				titleStr = " <img src=\"2130838170\" /> "
						+ titleStr;
			}
			int type = communication.getStatus();
			// Statuses -1, 0 and 4 fall through to the full-post layout and status 3 uses the
			// compact layout; any other status leaves the recycled row as it was.
			switch (type) {
			case -1:
			case 0:
			case 4:
				// Every visibility is set explicitly because a recycled row may come from a status
				// 3 item that hid these views.
				holder.topIV.setVisibility(View.GONE);
				holder.topTV.setVisibility(View.GONE);

				holder.topSpaceView.setVisibility(View.VISIBLE);
				holder.bottomSpaceView.setVisibility(View.VISIBLE);
				holder.babyAgeTV.setVisibility(View.VISIBLE);
				holder.contentTV.setVisibility(View.VISIBLE);
				holder.titleTV.setVisibility(View.VISIBLE);
				holder.headRL.setVisibility(View.VISIBLE);
				holder.headRL.setAvatar(imgUrl,communication.getLevel(),communication.getUid(),options1);
				holder.nicknameTV.setVisibility(View.VISIBLE);
				holder.timeTV.setVisibility(View.VISIBLE);
				holder.commentsCountTV.setVisibility(View.VISIBLE);
				holder.fourButton.setVisibility(View.VISIBLE);
				holder.nicknameTV.setText(communication.getNickname());
				holder.timeTV.setText(communication.getTimeStr());
				holder.titleTV.setText(Html.fromHtml(titleStr, imageGetter,
						null));
				holder.contentTV.setText(communication.getContent());
				holder.commentsCountTV.setText(commentCountStr);
				holder.viewCountTV.setText(viewCountStr);
				String babyAge = communication.getBabyAge();
				// Appends a sex icon after the age text; any other sex value leaves the age plain.
				switch (communication.getBabySex()) {
				case 0:
					babyAge += "<img src=\"2130838260\" />";
					break;
				case 1:
					babyAge += "<img src=\"2130838259\" />";
					break;
				}
				holder.babyAgeTV.setText(Html.fromHtml(babyAge, imageGetter,
						null));
				// Levels other than 0, 1 and 2 leave vipIV in whatever state the recycled row had.
				switch (communication.getLevel()) {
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
				}

				// Listeners are set again on every bind so each click acts on this position's
				// communication, not the one bound when the row was first used.
				holder.shareIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Shares the title and content with the app logo and a web link built from
						// the tid, for example WEB_URL + 'comment.html?talkId=' + 42.
						OplatformUtil.showShareSDKModle(
								context,
								communication.getTitle(),
								communication.getContent(),
								Constants.LOGO_URL,
								Constants.WEB_URL
										+ "comment.html?talkId="
										+ communication.getTid());
					}
				});

				// The view count and the comment count both open the same detail screen for this
				// post.
				holder.viewCountTV.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UIHelper.startCommunicationActivity(activity,
								communication);
					}
				});
				holder.commentsCountTV
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								UIHelper.startCommunicationActivity(activity,
										communication);
							}
						});

				// Only the exact value 'yes' shows the collected icon; 'no', null or any other
				// value shows the plain one.
				if ("yes".equals(communication.getIsCollected())) {
					holder.collectIV.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.icon_commu_collected));
				
				} else {
					holder.collectIV.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.icon_commu4));
				}

				final ViewHolder holder1 = holder;
				holder.collectIV.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Nothing happens unless isLogin passes and the flag is non-empty. The
						// icon, toast and local flag change right away without waiting for the
						// server, and the flag written here makes the next tap go the other way
						// and survives rebinding of the row.
						if (app.isLogin(activity)
								&& !StringUtils.isEmpty(communication
										.getIsCollected())) {
							// Only 'no' triggers a collect; any other non-empty value, including
							// 'yes', triggers an uncollect.
							if (communication.getIsCollected().equals("no")) {
								collect(communication);
								holder1.collectIV.setImageDrawable(activity
										.getResources()
										.getDrawable(
												R.drawable.icon_commu_collected));
								UIHelper.showToastShort(activity, "收藏成功");
								communication.setIsCollected("yes");
							} else {
								unCollect(communication);
								holder1.collectIV.setImageDrawable(activity
										.getResources().getDrawable(
												R.drawable.icon_commu4));
								UIHelper.showToastShort(activity, "取消收藏");
								communication.setIsCollected("no");
							}
						}
					}
				});

				String[] sImages = null;
				String[] bImages = null;
				// Without small images both arrays are the same empty array, which hides the
				// thumbnail strip below. Otherwise both comma-separated lists are split so index i
				// of the small list pairs with index i of the big one, e.g. 'a.jpg,b.jpg' gives
				// two thumbnails.
				if (TextUtils.isEmpty(communication.smallImage)) {
					sImages = new String[0];
					bImages = sImages;
				} else {
					sImages = smallImgStr.split(",");
					bImages = bigImgStr.split(",");
				}

				for (int i = 0; i < sImages.length; i++) {
					if (!sImages[i].startsWith("http://")) {
						sImages[i] = Constants.UPED_IMG_ROOT + sImages[i];
					}
				}
				for (int i = 0; i < bImages.length; i++) {
					if (!bImages[i].startsWith("http://")) {
						bImages[i] = Constants.UPED_IMG_ROOT + bImages[i];
					}
				}

				// This break leaves the outer status switch, skipping the thumbnail layout for
				// posts with no images.
				if (sImages.length == 0) {
					holder.imagesLayout.setVisibility(View.GONE);
					break;
				}
				holder.imagesLayout.setVisibility(View.VISIBLE);

				// A recycled row may still hold the previous post's thumbnails, so they are
				// cleared before new ones are added.
				holder.imagesLayout.removeAllViews();

				int width = ActivitysManagement.getManagement()
						.displayMetrics(activity).widthPixels;
				int margin = DensityUtil.dipToPx(context, 10);
				int space = DensityUtil.dipToPx(context, 2);
				// Fits three square thumbnails to the screen width: with a 1080 px screen, a 30 px
				// margin and a 6 px space, (1080 - 30 - 6*8) / 3 = 334 px each, and each image
				// also gets the space on both sides.
				int imageWidth = (width - margin - space * 8) / 3;

				for (int i = 0; i < sImages.length; i++) {
					ImageView imageview = new ImageView(context);
					imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
							imageWidth, imageWidth);
					params2.setMargins(space, 0, space, 0);
					imageview.setLayoutParams(params2);
					imageLoader.displayImage(sImages[i], imageview, options2);
					holder.imagesLayout.addView(imageview);
					// Each thumbnail opens the big-image list at its own index, so tapping the
					// second thumbnail starts the viewer at bImages[1].
					imageview.setOnClickListener(new OnImageItemClick(i,
							bImages));
				}

				break;
			case 3:
				// In the compact layout only the first row keeps the top spacer; later rows drop
				// both spacers.
				if (position != 0) {
					holder.topSpaceView.setVisibility(View.GONE);
					holder.bottomSpaceView.setVisibility(View.GONE);
				} else {
					holder.topSpaceView.setVisibility(View.VISIBLE);
					holder.bottomSpaceView.setVisibility(View.GONE);
				}

				holder.babyAgeTV.setVisibility(View.GONE);
				holder.contentTV.setVisibility(View.GONE);
				holder.headRL.setVisibility(View.GONE);// 头像隐藏
				holder.nicknameTV.setVisibility(View.GONE);
				holder.timeTV.setVisibility(View.GONE);
				holder.vipIV.setVisibility(View.GONE);
				holder.titleTV.setVisibility(View.GONE);
				holder.imagesLayout.setVisibility(View.GONE);
				holder.fourButton.setVisibility(View.GONE);

				holder.topIV.setVisibility(View.VISIBLE);
				holder.topTV.setVisibility(View.VISIBLE);
				String topTitle = communication.getTitle();
				holder.topTV.setText(topTitle);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView babyAgeTV;
		private TextView nicknameTV;
		private TextView titleTV;
		private TextView timeTV;
		private ImageView vipIV;
		private TextView contentTV;
		private View topSpaceView;
		private View bottomSpaceView;
		private LinearLayout imagesLayout;
		private TextView viewCountTV;
		private TextView commentsCountTV;
		private LinearLayout fourButton;
		private ImageView topIV;
		private TextView topTV;
		private AvatarImage headRL;
		private ImageView shareIV;
		private ImageView collectIV;
	}

	/**
	 * Holds the image URL array and starting index for one thumbnail and opens the image viewer
	 * with them when tapped.
	 */
	private class OnImageItemClick implements View.OnClickListener {
		private String[] images;
		private int currentItem;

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
	 * Sends a GET to the collect URL for this post's tid; request code 1003 comes back to
	 * listener.onSuccess as what. A null post sends nothing.
	 */
	public void collect(Communication commun) {
		if (commun != null) {
			String url = UserApi.getHasCollectUrl(app,
					String.valueOf(commun.getTid()), 2, "act");
			// method 0 = GET
			StringRequest request = new StringRequest(0, url, listener);
			app.addRequestQueue(1003, request, this);
		}
	}

	/**
	 * Works like collect but uses the uncollect URL and request code 1004, so the listener can
	 * tell the replies apart.
	 */
	private void unCollect(Communication commun) {
		if (commun != null) {
			String url = UserApi.getUnCollectUrl(app,
					String.valueOf(commun.getTid()), 2);
			// method 3 = DELETE
			StringRequest request = new StringRequest(3, url,
					listener);
			app.addRequestQueue(1004, request, this);
		}
	}

	/**
	 * Shared by both requests; it changes nothing in the list, since the row and the isCollected
	 * flag were already updated on click.
	 */
	RequestListener<String> listener = new RequestListener<String>() {

		@Override
		protected void onSuccess(int what, String response) {
			JSONObject json = null;
			json = (JSONObject) JSON.parse(response);

			if (json != null) {
				if (StringUtils.isEmpty(json.getString("isCollected"))) {

				}
			}

			// The what value is the request code given to addRequestQueue, 1003 for collect and
			// 1004 for uncollect, and both branches handle status -2 the same way.
			switch (what) {
			/**
			 * 收藏
			 */
			case 1003:
				JSONObject jsonHas = (JSONObject) JSON.parse(response);
				if (jsonHas != null) {
					int status = jsonHas.getInteger("status");
					// -2: login expired
					if (status == -2) {
						app.logout();
						UIHelper.showToastShort(app, "您的登录已过期，请重新登录！");
						UIHelper.startLoginActivity(activity);
					}
				}
				break;

			/**
			 * 取消收藏
			 */
			case 1004:
				JSONObject jsonUnHas = (JSONObject) JSON.parse(response);
				if (jsonUnHas != null) {
					int status = jsonUnHas.getInteger("status");
					if (status == -2) {
						app.logout();
						UIHelper.showToastShort(app, "您的登录已过期，请重新登录！");
						UIHelper.startLoginActivity(activity);
					}
				}
				break;
			}
		}

		@Override
		protected void onError(int what, int code, String message) {

			// Only network failures are shown to the user; other error codes are ignored.
			if (code == ERROR_NETWORK) {
				UIHelper.showToastLong(app, "网络不给力啊");
			}
		}

	};
}
