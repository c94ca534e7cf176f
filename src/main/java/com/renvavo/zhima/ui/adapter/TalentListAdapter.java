/*
 * Binds a list of User entries into rows of R.layout.item_master, showing avatar, nickname, baby
 * age with a sex icon, fan count, distance, signature, a follow toggle and a strip of thumbnails.
 * getView fills each row through a cached ViewHolder. Tapping the follow label flips the user's
 * isFollowed flag and icon, then follow or unfollow queues a request through AppContext under
 * request code 1003. The shared listener handles every reply: it toasts the server's reason and
 * sends the user to login when status is -2. Tapping a thumbnail opens the image viewer on the
 * full-size list at that index.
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
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.widget.AvatarImage;

import java.util.List;

public class TalentListAdapter extends BasicAdapter<User>{
	private Activity activity;
	private List<User> data;
	private AppContext app ;
	
	
	public TalentListAdapter(Context context, List<User> data) {
		super(context, data);
		// The context must be an Activity or this cast throws ClassCastException; the activity is
		// needed for resources, login checks and starting screens.
		activity = (Activity) context;
		this.data  =data;
		app = AppContext.getInstance();
		// Resolves <img> tags in the baby-age HTML. The src holds a drawable resource id written
		// as a decimal string, which is parsed back to an int and loaded at its intrinsic size so
		// Html.fromHtml can lay it out.
		imageGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				int rId = Integer.parseInt(source);
				Drawable drawable = activity.getResources().getDrawable(rId);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				return drawable;
			}
		};
	}
	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}
	@Override
	public long getItemId(int position) {
		// Uses the User's hashCode as the row id, or 0 when the list is null or empty.
		long id = 0 ;
		if (CollectionUtils.isNonempty(data)){
			id = data.get(position).hashCode();
		}
		return id;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// A new row is inflated once and its child views are stored in a ViewHolder set as the
			// tag. A recycled row reuses that holder, so every field below must be set for each
			// position or another user's values remain visible.
			convertView = View.inflate(context, R.layout.item_master,null);
			holder = new ViewHolder();
			holder.headRL = (AvatarImage) convertView.findViewById(R.id.item_avatar);
			holder.nicknameTV = (TextView) convertView.findViewById(R.id.nick_name);
			holder.babyAgeTV = (TextView) convertView.findViewById(R.id.baby_age);
			holder.imagesLayout = (LinearLayout) convertView.findViewById(R.id.imagesLayout);
			holder.guanzhuTV = (TextView) convertView.findViewById(R.id.tv_guanzhu);
			holder.fansCountTV = (TextView) convertView.findViewById(R.id.fans_num_tv);
			holder.distanceTV = (TextView) convertView.findViewById(R.id.distance_tv);
			holder.signatureTV = (TextView) convertView.findViewById(R.id.signature_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Any exception during binding is printed and swallowed, so the row is left partly filled
		// and the list does not crash.
		try {
			final User user = this.getItem(position);
			String[] smallImgs, images;
			String imagesStr  = "" + user.getImages();
			String smallImgStr = ""+user.getSmallImages();
			holder.headRL.setVisibility(View.VISIBLE);
			holder.headRL.setAvatar(user.getAvatar(), user.getLevel(), user.getUid(), options1);
			holder.signatureTV.setText(user.getSignature());
			holder.nicknameTV.setVisibility(View.VISIBLE);
			holder.nicknameTV.setText(user.getNickname());
			holder.fansCountTV.setText("粉丝数:"+user.getFansCount());
			
			holder.distanceTV.setText(user.getKm()+"km");
			String babyAge;
			// Sex 0 appends the girl icon and sex 1 the boy icon as an <img> tag whose src is the
			// resource id; imageGetter turns that tag into an inline drawable. Any other value
			// shows the age text alone.
			switch (user.getBabySex()) {
			case 0:
				babyAge = user.getBabyAge()+"<img src=\""+(R.drawable.icon_girl)+"\" />";
				break;
			case 1:
				babyAge = user.getBabyAge()+"<img src=\""+(R.drawable.icon_boy)+"\" />";
				break;
			default:
				babyAge = user.getBabyAge();
				break;
			}
			holder.babyAgeTV.setText(Html.fromHtml(babyAge, imageGetter, null));
			
			// Hides the follow label on the signed-in user's own row; INVISIBLE rather than GONE
			// keeps its space in the layout.
			if (TokenUtils.getUser().getUserId().equals(user.getUid())){//自己则没关注按钮
				holder.guanzhuTV.setVisibility(View.INVISIBLE);
			}else{
				holder.guanzhuTV.setVisibility(View.VISIBLE);
				if (user.getIsFollowed().equals("no")){
					Drawable nav_up = activity.getResources().getDrawable(R.drawable.icon_guanzhu);
					nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
					holder.guanzhuTV.setCompoundDrawables(nav_up, null, null, null);
					holder.guanzhuTV.setText("关注");
				}else{
					Drawable nav_up = activity.getResources().getDrawable(R.drawable.icon_follwed);
					nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
					holder.guanzhuTV.setCompoundDrawables(nav_up, null, null, null);
					holder.guanzhuTV.setText("已关注");
				}

				// The final copy lets the click listener update this row's label. The listener is
				// replaced on each bind, so it acts on the user currently shown.
				final ViewHolder holder1 =holder;
				holder.guanzhuTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Does nothing unless isLogin reports a signed-in user. The label and
						// isFollowed flip right after the request is queued, without waiting for
						// the server's reply.
						if (app.isLogin(activity)){
							if (user.getIsFollowed().equals("no")){
								TalentListAdapter.this.follow(user);
								Drawable nav_up = activity.getResources().getDrawable(R.drawable.icon_follwed);
								nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
								holder1.guanzhuTV.setCompoundDrawables(nav_up, null, null, null);
								holder1.guanzhuTV.setText("已关注");
								user.setIsFollowed("yes");
							}else{
								TalentListAdapter.this.unfollow(user);
								user.setIsFollowed("no");
								Drawable nav_up = activity.getResources().getDrawable(R.drawable.icon_guanzhu);
								nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
								holder1.guanzhuTV.setCompoundDrawables(nav_up, null, null, null);
								holder1.guanzhuTV.setText("关注");
							}
						}
					}
				});
			}
			
			// The small-image string decides both arrays, so an empty small-image value hides the
			// thumbnails even if full-size images exist.
			if (TextUtils.isEmpty(user.getSmallImages())){
				smallImgs = new String[0];
				images = new String[0];
			}else {
				smallImgs = smallImgStr.split(",");
				images = imagesStr.split(",");
			}
			
			for (int i = 0; i < smallImgs.length; i++) {
				if (!smallImgs[i].startsWith("http://"))
					smallImgs[i] = Constants.UPED_IMG_ROOT + smallImgs[i];
			}
			for (int i = 0; i < images.length; i++) {
				if (!images[i].startsWith("http://"))
					images[i] = Constants.UPED_IMG_ROOT + images[i];
			}
			if (smallImgs.length == 0) {
				holder.imagesLayout.setVisibility(View.GONE);
			} else {
				holder.imagesLayout.setVisibility(View.VISIBLE);
				// Old thumbnails are removed first, because a recycled row still holds the
				// previous user's image views.
				holder.imagesLayout.removeAllViews();
				Context context = activity;
				int screenWidth = ActivitysManagement.getManagement()
						.displayMetrics(activity).widthPixels;
				int margin = DensityUtil.dipToPx(context, 10);
				int padding = DensityUtil.dipToPx(context, 2);
				// Sizes the thumbnails so about three fit across the screen. For a 1080 px screen
				// where 10dp is 30 px and 2dp is 6 px, height is (1080 - 30 - 48) / 3 = 334 and
				// width is 4 * 334 / 5 = 267.
				int height = (screenWidth - margin - padding * 8) / 3;
				for (int i = 0; i < smallImgs.length; i++) {
					ImageView imageview = new ImageView(context);
					imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							4 * height / 5, height);
					params.setMargins(padding, 0, padding, 0);
					imageview.setLayoutParams(params);

					imageLoader.displayImage(smallImgs[i], imageview, options2);
					holder.imagesLayout.addView(imageview);
					// Each thumbnail opens the viewer on the full-size array at its own index i.
					imageview.setOnClickListener(new OnImageItemClick(i,
							images));
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	private class ViewHolder{
		private AvatarImage headRL;
		private TextView nicknameTV;
		private TextView babyAgeTV;
		private LinearLayout imagesLayout;
		private TextView guanzhuTV;
		private TextView fansCountTV;
		private TextView distanceTV;
		private TextView signatureTV;
	}
	private class OnImageItemClick implements View.OnClickListener{
		private String[] images;
		private int currentItem ;
		public OnImageItemClick(int currentItem,String[] images) {
			this.currentItem = currentItem;
			this.images = images;
		}
		@Override
		public void onClick(View v) {
			UIHelper.startImageViewAcitity(activity, images, currentItem);
		}
		
	}
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Thumbnail options use the default picture for loading, empty and failed states, cache in
	 * memory and on disk, and decode as RGB_565 to halve bitmap memory. The avatar options below
	 * differ only in the placeholder.
	 */
	private DisplayImageOptions options2 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_default_img_h)
			.showImageForEmptyUri(R.drawable.icon_default_img_h)
			.showImageOnFail(R.drawable.icon_default_img_h).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	private DisplayImageOptions options1 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_default_avatar)
			.showImageForEmptyUri(R.drawable.icon_default_avatar)
			.showImageOnFail(R.drawable.icon_default_avatar).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * Builds the follow URL for the user's uid and queues it with method code 0. Request code 1003
	 * comes back as what in the listener; a null user sends nothing.
	 */
	public void follow(User user){
		if (user != null){
			String url = UserApi.getFollowUrl(user.getUid(), "follow");
			StringRequest request = new StringRequest(0, url, listener);
			app.addRequestQueue(1003, request, this);
		}
	}
	private void unfollow(User user){
		if (user != null){
			String url = UserApi.getFollowUrl(user.getUid(), "unfollow");
			StringRequest request = new StringRequest(0, url, listener);
			app.addRequestQueue(1003, request, this);
		} 
	}
	/**
	 * Parses each follow or unfollow reply as a JSON object and toasts its reason when present.
	 * Status -2 under code 1003 or 1004 logs the user out and opens the login screen. A reply that
	 * parses to null leaves status at 0, so nothing else happens.
	 */
	RequestListener<String> listener = new RequestListener<String>() {
		@Override
		protected void onSuccess(int what, String response) {
			JSONObject resultObj = (JSONObject)JSON.parse(response);
			String reason = null;
			int status  = 0 ;
			if (resultObj != null){
				 reason = resultObj.getString("reason");
				 status = resultObj.getInteger("status");
			}
			if (!TextUtils.isEmpty(reason)){
				UIHelper.showToastShort(activity,reason);
			}
			switch (what) {
			//关注、取消关注
			case 1003:
				if (status == -2){
					app.logout();
					UIHelper.showToastShort(app,"您的登录已过期，请重新登录！");
					UIHelper.startLoginActivity(activity);
				}
				break;
			case 1004:
				if (status == -2){
					app.logout();
					UIHelper.showToastShort(app,"您的登录已过期，请重新登录！");
					UIHelper.startLoginActivity(activity);
				}
				break;
			default:
				break;
			}
		}
		@Override
		protected void onError(int what, int code, String message) {
			// Only network-level failures produce a toast; other error codes are ignored.
			if (code == ERROR_NETWORK){
				UIHelper.showToastLong(app,"网络不给力啊");
			}
		}
	};
	private Html.ImageGetter imageGetter;
}
