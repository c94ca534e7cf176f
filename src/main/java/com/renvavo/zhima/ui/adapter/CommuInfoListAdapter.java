/*
 * Binds a list of community posts to rows, each showing the author's avatar and nickname, time,
 * content, baby age with a sex icon, a large image with a thumbnail strip, and like, comment,
 * follow, share, edit and more controls. getView reuses rows through ViewHolder and rebuilds every
 * listener on each bind, with each listener capturing the post it was bound with. Like, follow and
 * collect clicks flip the post's flag in memory, redraw the row at once and queue a request.
 * Report and delete are reached through a bottom popup created for the row. All requests share one
 * listener keyed by codes 1001 to 1008, which toasts any server reason and sends the user to login
 * when status is -2.
 */
package com.renvavo.zhima.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.bean.Conversation;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.CommuApi;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.listtool.PullRefreshTool;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.oplatform.OplatformUtil;
import com.renvavo.zhima.ui.widget.AvatarImage;
import com.renvavo.zhima.ui.widget.BottomPopWindow;
import com.renvavo.zhima.ui.widget.DrawableLeftCenterTextView;
import com.renvavo.zhima.ui.widget.MyImageLoadingListener;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.util.List;

/**
 * Rows are rebuilt in full on every getView call, so any state a click changes must be written
 * back to the Communication object or the next bind will undo it.
 */
public class CommuInfoListAdapter extends BasicAdapter<Communication> {

	private List<Communication> data;
	private Activity activity;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private BottomPopWindow bottomPW;
	private AppContext app = AppContext.getInstance();
	/**
	 * Width in pixels given to the large image; its height is derived as three quarters of this
	 * value.
	 */
	private int width;
	/**
	 * When false, the follow button is hidden on every row, whatever the post's author.
	 */
	private boolean toShowFollowTV;
	/**
	 * The constructor value is overwritten in getView by a per-row comparison of the signed-in
	 * user with the post's uid, so the field only reflects the row bound most recently.
	 */
	private boolean isMyCommu;
	/**
	 * May be null; it is only touched after a successful delete to reset the pull-to-refresh
	 * state.
	 */
	private PullRefreshTool pullRefreshTool;
	/**
	 * Passed to each BottomPopWindow as the view it attaches to.
	 */
	private View rootView;

	public CommuInfoListAdapter(Context context, List<Communication> data,
			int width, View rootView, boolean toShowFollowTV, boolean isMyCommu,
			PullRefreshTool pullRefreshTool) {
		super(context, data);
		this.activity = (Activity) context;
		this.width = width;
		this.toShowFollowTV = toShowFollowTV;
		this.isMyCommu = isMyCommu;
		this.pullRefreshTool = pullRefreshTool;
		this.rootView = rootView;
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	/**
	 * Uses the item's hashCode as its id, and returns 0 when the list is empty instead of calling
	 * getItem.
	 */
	@Override
	public long getItemId(int position) {
		return getCount() > 0 ? getItem(position)
				.hashCode() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up child views only for a new row; a recycled row gets its holder
		// back from the tag set below.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_commulist, null);
			holder = new ViewHolder();
			holder.headRL = (AvatarImage) convertView
					.findViewById(R.id.item_avatar);
			holder.nicknameTV = (TextView) convertView
					.findViewById(R.id.nick_name);
			holder.contentTV = (EmojiconTextView) convertView
					.findViewById(R.id.content);
			holder.timeTV = (TextView) convertView.findViewById(R.id.time);
			holder.babyAgeTV = (TextView) convertView
					.findViewById(R.id.baby_age);
			holder.fourButton = (LinearLayout) convertView
					.findViewById(R.id.four_button);
			holder.shareIV = (DrawableLeftCenterTextView) convertView
					.findViewById(R.id.item_share);
			holder.moreIV = (ImageView) convertView
					.findViewById(R.id.item_more);
			holder.commentsCountTV = (DrawableLeftCenterTextView) convertView
					.findViewById(R.id.item_comment_count);
			holder.bigLogo = (ImageView) convertView
					.findViewById(R.id.item_biglogo);
			holder.firstBar = (ProgressBar) convertView
					.findViewById(R.id.progressbar_updown);
			holder.followTV = (TextView) convertView
					.findViewById(R.id.tv_guanzhu);
			holder.likeTV = (DrawableLeftCenterTextView) convertView
					.findViewById(R.id.item_like_count);
			holder.editTV = (TextView) convertView.findViewById(R.id.edit_tv);
			holder.imagesLayout = (LinearLayout) convertView
					.findViewById(R.id.imagesLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final copy of the holder so the anonymous click listeners below can reach this row's
		// views.
		final ViewHolder holder1 = holder;
		try {
			final Communication communication = getItem(position);
			String imgUrl = communication.getAvatar();
			// Relative avatar paths are joined onto the upload root, e.g. "a/b.jpg" becomes
			// UPED_IMG_ROOT + "a/b.jpg"; http and https URLs and empty values are left as they
			// are.
			if (!TextUtils.isEmpty(imgUrl) && !imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")) {
				imgUrl = Constants.UPED_IMG_ROOT + imgUrl;
			}

			// 宝宝的性别
			Html.ImageGetter imadGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					Drawable drawable = null;
					Drawable d = null;
					// The img src is read as an integer drawable resource id, so only numeric
					// sources work; a non-numeric one throws NumberFormatException inside
					// Html.fromHtml, which the catch at the end of getView absorbs.
					int rId = Integer.parseInt(source);
					d = context.getResources().getDrawable(rId);
					d.setBounds(0, 0, d.getIntrinsicWidth(),
							d.getIntrinsicHeight());
					drawable = d;
					return drawable;
				}

			};

			// 获取当前用户的userId
			if (TokenUtils.getUser().getUserId()
					.equals(communication.getUid())) {
				isMyCommu = true;
			} else {
				isMyCommu = false;
			}
			// Final snapshot of this row's ownership, so the popup's delete-or-report choice keeps
			// this row's value after the field is overwritten by later rows.
			final boolean mine = isMyCommu;

			// A new popup is built on every bind, with its ownership flag set for this row's post.
			bottomPW = new BottomPopWindow(activity, rootView,
					new BottomPopWindow.OnChooseListener() {
						@Override
						public void onChoose(int position, View buttonView,
								Communication commun) {
							// Index 0 toggles the collection and index 1 deletes or reports; both
							// act only when isLogin returns true.
							switch (position) {
							case 0:
								if (app.isLogin(activity)) {
									// The local flag is flipped right after queuing the request,
									// whatever the server answers, so the next tap sends the
									// opposite request.
									if (commun.getIsCollected().equals("no")) {
										collect(commun.getTid()); 
										commun.setIsCollected("yes");
									} else {
										unCollect(commun.getTid());
										commun.setIsCollected("no");
									}
								}
								break;
							case 1:
								if (app.isLogin(activity)) {
									// The author gets a confirmation dialog before delete;
									// everyone else reports at once with no dialog.
									if (mine) {
										UIHelper.showSimpleDialog(activity,
												"是否要删除帖子？",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														delete(commun);
													}
												}, null);
									} else {
										report(commun);
									}
								}
								break;
							default:
								break;
							}

						}
					}, R.layout.popu_bottom_commu, isMyCommu);
			// Captured in a final local so the more button below opens this row's popup, not the
			// one stored in the shared field by a later bind.
			final BottomPopWindow rowPW = bottomPW;

			// 回复个数
			String commentCountStr = "" + communication.getCommentCount();
			// 更新头像
			holder.headRL.setVisibility(View.VISIBLE);
			// Level and uid are passed with the resolved URL; options1 supplies the default avatar
			// for loading, empty and failed images.
			holder.headRL.setAvatar(imgUrl, communication.getLevel(),
					communication.getUid(), options1);

			// 更新昵称
			holder.nicknameTV.setVisibility(View.VISIBLE);

			// 更新时间
			holder.timeTV.setVisibility(View.VISIBLE);

			// 更新前三项按钮是否显示
			holder.commentsCountTV.setVisibility(View.VISIBLE);
			holder.fourButton.setVisibility(View.VISIBLE);
			holder.nicknameTV.setText(communication.getNickname());
			holder.nicknameTV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(communication.getUid())) {
						Article article = new Article();
						String avImageUrl = communication.getAvatar();
						if (!TextUtils.isEmpty(avImageUrl)
								&& !avImageUrl.startsWith("http://")
								&& !avImageUrl.startsWith("https://")) {
							avImageUrl = Constants.UPED_IMG_ROOT
									+ avImageUrl;
						}
						article.setAvatar(avImageUrl);
						article.setUid(communication.getUid());

						UIHelper.startZoneActivity(activity, article);
					}
				}
			});
			holder.timeTV.setText(communication.getTimeStr());
			holder.contentTV.setText(communication.getContent());

			holder.commentsCountTV.setText(commentCountStr);
			holder.likeTV.setText(communication.getFavorCount() + "");
			// Only the post's author sees the edit button, which opens the image post screen with
			// this post.
			if (isMyCommu) {
				holder.editTV.setVisibility(View.VISIBLE);
				holder.editTV.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						UIHelper.startImagePostActivity(activity, null, "", "",
								communication, true);
					}
				});
			} else {
				holder.editTV.setVisibility(View.GONE);
			}

			// 计算关注信息 关注情况，是否是自己发表的文章（如果是不显示关注按钮）
			if (!toShowFollowTV) {
				// Hidden either because the caller turned it off or, in the branch below, because
				// the post is the user's own.
				holder.followTV.setVisibility(View.GONE);
			} else {
				if (TokenUtils.getUser().getUserId()
						.equals(communication.getUid())) {
					holder.followTV.setVisibility(View.GONE);
				} else {
					// 更新关注
					if (communication.getIsFollowed().equals("no")) {
						// The icon is sized to its minimum bounds because setCompoundDrawables,
						// unlike the intrinsic-bounds variant, draws nothing without bounds.
						Drawable nav_up = activity.getResources().getDrawable(
								R.drawable.icon_guanzhu);
						nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
								nav_up.getMinimumHeight());
						holder.followTV.setCompoundDrawables(nav_up, null,
								null, null);
						holder.followTV.setText("关注");
					} else {
						Drawable nav_up = activity.getResources().getDrawable(
								R.drawable.icon_follwed);
						nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
								nav_up.getMinimumHeight());
						holder.followTV.setCompoundDrawables(nav_up, null,
								null, null);
						holder.followTV.setText("已关注");
					}

					// The click redraws the button through holder1 and flips isFollowed in memory
					// so later binds show the new state.
					holder.followTV.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (app.isLogin(activity)) {
								if (communication.getIsFollowed().equals("no")) {
									follow(communication);
									Drawable nav_up = activity
											.getResources()
											.getDrawable(R.drawable.icon_follwed);
									nav_up.setBounds(0, 0,
											nav_up.getMinimumWidth(),
											nav_up.getMinimumHeight());
									holder1.followTV.setCompoundDrawables(
											nav_up, null, null, null);
									holder1.followTV.setText("已关注");
									// The state changes to "yes" right after follow is queued,
									// before any server reply.
									communication.setIsFollowed("yes");
								} else {
									unfollow(communication);
									communication.setIsFollowed("no");
									Drawable nav_up = activity
											.getResources()
											.getDrawable(R.drawable.icon_guanzhu);
									nav_up.setBounds(0, 0,
											nav_up.getMinimumWidth(),
											nav_up.getMinimumHeight());
									holder1.followTV.setCompoundDrawables(
											nav_up, null, null, null);
									holder1.followTV.setText("关注");
								}
							}
						}
					});
				}
			}
			// 更新是否点赞
			if (communication.getIsFavored().equals("yes")) {// 喜欢状态
				// The row's like icon is chosen from isFavored: "yes" shows the liked drawable and
				// any other value the plain one.
				Drawable nav_up = activity.getResources().getDrawable(
						R.drawable.icon_commulist1_like);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
						nav_up.getMinimumHeight());
				holder.likeTV.setCompoundDrawables(nav_up, null, null, null);
			} else {// 不喜欢状态
				Drawable nav_up = activity.getResources().getDrawable(
						R.drawable.icon_commulist1);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
						nav_up.getMinimumHeight());
				holder.likeTV.setCompoundDrawables(nav_up, null, null, null);
			}

			// 点击以后就是取反状态
			holder.likeTV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the like in memory: "no" queues favour and adds 1 to the count, e.g.
					// 5 becomes 6; otherwise unFavour is queued and the count drops by 1.
					if (app.isLogin(activity)) {
						if (communication.getIsFavored().equals("no")) {
							favour(communication);
							communication.setIsFavored("yes");
							Drawable nav_up = activity.getResources()
									.getDrawable(R.drawable.icon_commulist1_like);
							nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
									nav_up.getMinimumHeight());
							holder1.likeTV.setCompoundDrawables(nav_up, null,
									null, null);
							int favorCount = communication.getFavorCount();
							communication.setFavorCount(favorCount + 1);
							holder1.likeTV.setText(communication.getFavorCount()
									+ "");
						} else {
							unFavour(communication);
							communication.setIsFavored("no");
							Drawable nav_up = activity.getResources()
									.getDrawable(R.drawable.icon_commulist1);
							nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
									nav_up.getMinimumHeight());
							holder1.likeTV.setCompoundDrawables(nav_up, null,
									null, null);
							int favorCount = communication.getFavorCount();
							communication.setFavorCount(favorCount - 1);
							holder1.likeTV.setText(communication.getFavorCount()
									+ "");
						}
					}
				}
			});

			// 更新宝宝的性别
			String babyAge;

			// Sex 0 and 1 each append an img tag whose src is a drawable id read by imadGetter;
			// any other value shows the age text alone.
			switch (communication.getBabySex()) {// 宝宝的性别
			case 0:
				babyAge = communication.getBabyAge()
						+ "<img src=\"2130838260\" />";
				break;
			case 1:
				babyAge = communication.getBabyAge()
						+ "<img src=\"2130838259\" />";
				break;
			default:
				babyAge = communication.getBabyAge();
			}

			// Html.fromHtml calls imadGetter for the img tag to turn the id into a drawable placed
			// inline after the age.
			holder.babyAgeTV.setText(Html.fromHtml(babyAge, imadGetter, null));

			// 为回复个数及点击跳转函数
			holder.commentsCountTV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					UIHelper.startCommuCommentActivityRefresh(activity,
							communication);
				}
			});

			// Each tap toggles the popup and hands it this row's post, which the choose callback
			// receives as commun.
			holder.moreIV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					rowPW.toggleWindow();
					rowPW.setPopWindowData(communication);
				}
			});

			// Resets the big image index for each bind, so a recycled row does not open the viewer
			// at the previous post's position.
			holder.CurrentPostion = 0;
			// The image field is a comma-separated list, e.g. "a.jpg,b.jpg" gives two entries; an
			// empty string gives one empty entry.
			final String[] images = communication.getImage().split(",");

			if (!TextUtils.isEmpty(communication.getImage())) {
				// 动态更新imageview的大小
				android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
						width, width * 3 / 4);
				// The big image takes the given width and three quarters of it in height, e.g. 400
				// by 300.
				holder.bigLogo.setLayoutParams(layoutParams);
				holder.bigLogo.setVisibility(View.VISIBLE);
				for (int i = 0; i < images.length; i++) {
					if (!images[i].startsWith("http://")) {
						images[i] = Constants.UPED_IMG_ROOT
								+ images[i];
					}
				}

				// The same listener object is passed as both loading and progress listener and is
				// given this row's progress bar.
				MyImageLoadingListener imloadingListener = new MyImageLoadingListener(
						holder.firstBar);
				imageLoader.displayImage(images[0], holder.bigLogo, options2,
						imloadingListener, imloadingListener);

				// Opens the full viewer over all images, starting at whichever one the thumbnails
				// last put in the big view.
				holder.bigLogo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						UIHelper.startImageViewAcitity(activity, images,
								holder1.CurrentPostion);
					}
				});
			} else {
				// With no images, both the big view and its progress bar are hidden.
				holder.firstBar.setVisibility(View.GONE);
				holder.bigLogo.setVisibility(View.GONE);
			}
			// A single entry, including the one empty entry from an empty field, needs no strip,
			// so thumbnails appear only for two or more images.
			if (images.length == 1) {
				holder.imagesLayout.setVisibility(View.GONE);
			} else {
				holder.imagesLayout.setVisibility(View.VISIBLE);
				// Recycled rows still hold the last post's thumbnails, so they are cleared before
				// new ones are added.
				holder.imagesLayout.removeAllViews();
				int screenWidth = ActivitysManagement.getManagement()
						.displayMetrics(activity).widthPixels;
				int lRMargin = DensityUtil.dipToPx(context, 10);
				int iLMargin = DensityUtil.dipToPx(context, 2);
				// Four thumbnails fit across, each with a margin on both sides, hence 8 margins;
				// e.g. with a width of 1080, lRMargin 30 and iLMargin 6, the size is (1080 - 30 -
				// 48) / 4 = 250 after integer division.
				int imageSize = (screenWidth - lRMargin - 8 * iLMargin) / 4;

				for (int i = 0; i < images.length; i++) {
					ImageView imageview = new ImageView(context);
					imageview.setScaleType(ScaleType.CENTER_CROP);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							imageSize, imageSize);
					params.setMargins(iLMargin, 0, iLMargin, 0);
					imageview.setLayoutParams(params);
					holder.imagesLayout.addView(imageview);
					imageLoader.displayImage(images[i], imageview, options2);
					// Each thumbnail knows its own index and this row's holder, so a tap can swap
					// the big image and set the viewer's starting index.
					imageview.setOnClickListener(new OnImageItemClick(i,
							images, holder));
				}
			}

			holder.shareIV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Shares the post's content and first image with a link built from WEB_URL and
					// the post's tid; the first entry is an empty string when the post has no
					// images.
					OplatformUtil.showShareSDKModle(
							context,
							activity.getString(R.string.app_name),
							communication.getContent(),
							images[0],
							Constants.WEB_URL + "comment.html?talkId=" + communication.getTid(),
							String.valueOf(communication.getTid()),
							10);
				}
			});
		} catch (Exception e) {
			// Any exception during binding is only printed, and the row is returned partly bound.
			e.printStackTrace();
		}

		return convertView;
	}
	/**
	 * Holds one row's views plus CurrentPostion, the index of the image shown in the big view,
	 * which is shared by the thumbnail clicks and the big view's click.
	 */
	private class ViewHolder {
		private AvatarImage headRL;// 头像
		private TextView nicknameTV;// 昵称
		private EmojiconTextView contentTV;// 内容
		private TextView timeTV;// 时间
		private TextView babyAgeTV;// 宝宝的年龄，性别
		private LinearLayout fourButton;
		private DrawableLeftCenterTextView shareIV;// 分享
		private ImageView moreIV;// 更多
		private DrawableLeftCenterTextView commentsCountTV;// 回复个数
		private ImageView bigLogo;// 大的logo
		private ProgressBar firstBar;

		private TextView followTV;
		private DrawableLeftCenterTextView likeTV;
		private int CurrentPostion = 0;
		private LinearLayout imagesLayout;
		private TextView editTV;
	}

	
	
	/**
	 * Shared by every request from this adapter; the code each request is queued with arrives as
	 * what.
	 */
	RequestListener<String> listener = new RequestListener<String>() {

		@Override
		protected void onSuccess(int what, String response) {
			// A reply that parses to null leaves reason null and status 0, so nothing is shown and
			// no branch acts.
			JSONObject resultObj = (JSONObject) JSON.parse(response);
			String reason = null;
			int status = 0;
			if (resultObj != null) {
				reason = resultObj.getString("reason");
				status = resultObj.getInteger("status");
			}

			// Any non-empty reason is shown whether the call succeeded or not.
			if (!TextUtils.isEmpty(reason)) {
				UIHelper.showToastShort(activity, reason);
			}
			// The codes are 1001 follow, 1002 unfollow, 1003 collect, 1004 uncollect, 1005 favour,
			// 1006 unfavour, 1007 report and 1008 delete, matching the addRequestQueue calls
			// below; status -2 logs the user out and opens login in each case.
			switch (what) {
			case 1001:
				if (status == -2) {
					app.logout();
					UIHelper.startLoginActivity(activity);
				}
				break;
			case 1002:
				if (status == -2) {
					app.logout();
					UIHelper.startLoginActivity(activity);
				}
				break;
			case 1003:
				if (status == -2) {
					app.logout();
					UIHelper.startLoginActivity(activity);
				}
				break;
			case 1004:
				if (status == -2) {
					app.logout();
					UIHelper.startLoginActivity(activity);
				}
				break;
			case 1005:
				if (status == -2) {
					app.logout();
					UIHelper.startLoginActivity(activity);
				}
				break;
			case 1006:
				if (status == -2) {
					app.logout();
					UIHelper.startLoginActivity(activity);
				}
				break;
			case 1007:
				if (status == -2) {
					app.logout();
					UIHelper.startLoginActivity(activity);
				}
				break;
			case 1008:
				// After a delete with status 1, the pull-to-refresh tool is reset, when one was
				// supplied.
				if (status == 1 && pullRefreshTool != null) {
					pullRefreshTool.resetRefreshing();
				}

				if (status == -2) {
					app.logout();
					UIHelper.startLoginActivity(activity);
				}
				break;
			}
		}

		@Override
		protected void onError(int what, int code, String e) {
			// Only network errors show a toast; other error codes pass silently, and rows already
			// flipped in memory are not reverted.
			if (code == ERROR_NETWORK) {
				UIHelper.showToastLong(app, "网络不给力啊");
			}
		}
	};


	/******************************** 请求相关接口 **********************************************/
	
	public void favour(Communication commun) {
		if (commun != null) {
			// The same URL builder serves like and unlike, told apart by the action string "favor"
			// here and "unfavor" in unFavour.
			String url = UserApi.getFavourUrl(commun.getUid(), "favor", commun.getTid());
			StringRequest request = new StringRequest(0, url,
					listener);
			// Queued under code 1005 with this adapter as the third argument to addRequestQueue.
			app.addRequestQueue(1005,
					request, this);
		}
	}

	/**
	 * Mirrors favour with action "unfavor" and code 1006.
	 */
	public void unFavour(Communication commun) {
		if (commun != null) {
			String url = UserApi.getFavourUrl(commun.getUid(), "unfavor", commun.getTid());
			StringRequest request = new StringRequest(0, url,
					listener);
			app.addRequestQueue(1006,
					request, this);
		}
	}

	/**
	 * Follows the post's author by uid, queued under code 1001; unfollow uses action "unfollow"
	 * and code 1002.
	 */
	public void follow(Communication commun) {
		if (commun != null) {
			String url = UserApi.getFollowUrl(commun.getUid(), "follow");
			StringRequest request = new StringRequest(0, url,
					listener);
			app.addRequestQueue(1001, request,
					this);
		}
	}

	private void unfollow(Communication commun) {
		if (commun != null) {
			String url = UserApi.getFollowUrl(commun.getUid(), "unfollow");
			StringRequest request = new StringRequest(0, url,
					listener);
			app.addRequestQueue(1002,
					request, this);
		}
	}

	/**
	 * Builds the collect URL from the tid as a string, the number 2 and the action "act", queued
	 * under code 1003.
	 */
	public void collect(int tid) {
		String url = UserApi.getHasCollectUrl(app, String.valueOf(tid), 2, "act");
		StringRequest request = new StringRequest(0, url,
				listener);
		app.addRequestQueue(1003, request,
				this);
	}

	/**
	 * Unlike the other requests, this one is built with method code 3 instead of 0, and it is
	 * queued under code 1004.
	 */
	private void unCollect(int tid) {
		String url = UserApi.getUnCollectUrl(app, String.valueOf(tid), 2);
		StringRequest request = new StringRequest(3, url,
				listener);
		app.addRequestQueue(1004, request,
				this);
	}

	/**
	 * The whole of converStr becomes one clickable span that opens the conversation with id cid,
	 * and text is appended after it as plain text.
	 */
	private void clickableText(TextView textView, String converStr,
			String text, final Long cid) {
		SpannableString spannableString = new SpannableString(converStr);
		spannableString.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Conversation conver = new Conversation();
				conver.setId(cid);
				UIHelper.startConverDetailActivity(activity, conver, false);
			}
		}, 0, converStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spannableString);
		textView.append(text);
		// Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, and
		// the span never fires.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Reports the post by tid under code 1007; there is no confirmation step.
	 */
	private void report(Communication commun) {
		if (commun != null) {
			String url = CommuApi.getReportUrl(app, commun.getTid());
			StringRequest request = new StringRequest(0, url,
					listener);
			app.addRequestQueue(1007, request,
					this);
		}
	}

	/**
	 * Reached only after the confirmation dialog in the popup; queued under code 1008, whose
	 * success also resets pull-to-refresh.
	 */
	private void delete(Communication commun) {
		if (commun != null) {
			String url = CommuApi.getDeleteTopicUrl(app, commun.getTid());
			StringRequest request = new StringRequest(0, url,
					listener);
			app.addRequestQueue(1008, request,
					this);
		}
	}

	/*****************************************************************************/

	private class OnImageItemClick implements OnClickListener {
		private ViewHolder holder;
		private String[] images;
		private int currentItem;
		private ImageView imageView;

		public OnImageItemClick(int currentItem, String[] images,
				ViewHolder holder) {
			this.currentItem = currentItem;
			this.holder = holder;
			this.images = images;
		}

		@Override
		public void onClick(View v) {
			// Records the tapped index first, so a later tap on the big view opens the viewer at
			// this image.
			holder.CurrentPostion = currentItem;
			imageView = holder.bigLogo;
			imageLoader
					.displayImage(images[currentItem], imageView, options2);
		}
	}

	/**
	 * Used for avatars: loading, empty and failed states all show the default avatar, cached in
	 * memory and on disk, decoded as RGB_565.
	 */
	private DisplayImageOptions options1 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_default_avatar)
			// 加载图片时显示的图片
			.showImageForEmptyUri(R.drawable.icon_default_avatar)
			// 加载图片中Uri为空或者为null所显示的图片
			.showImageOnFail(R.drawable.icon_default_avatar) // 加载图片失败时显示的图片
			.cacheInMemory(true) // 设置下载图片是否缓存在内存中
			.cacheOnDisk(true) // 设置下载图片是否缓存在SD卡中
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Used for post images, both big and thumbnail: the default picture covers loading, empty and
	 * failed states, with the same caching and RGB_565 decoding as options1.
	 */
	private DisplayImageOptions options2 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_default_img_h)
			// 加载图片时显示的图片
			.showImageForEmptyUri(R.drawable.icon_default_img_h)
			// 加载图片中Uri为空或者为null所显示的图片
			.showImageOnFail(R.drawable.icon_default_img_h) // 加载图片失败时显示的图片
			.cacheInMemory(true) // 设置下载图片是否缓存在内存中
			.cacheOnDisk(true) // 设置下载图片是否缓存在SD卡中
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.bitmapConfig(Bitmap.Config.RGB_565).build();

}
