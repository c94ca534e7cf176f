/*
 * Lets the user write a text post with images attached, either as a new post or as an edit of an
 * existing Communication. A new post uses the local image paths and the already uploaded image
 * URLs from the launching intent; an edit loads the post's server images and content into the
 * editor. The right action bar button sends the text as a POST request tagged 1001 (new) or 1002
 * (edit), and the shared listener reads the JSON status. On success it either finishes with
 * RESULT_OK or, when a share box is ticked, calls showShare, whose callback finishes the screen. A
 * #topic# picked on another screen comes back through onActivityResult and is drawn as an image
 * span at the start of the text.
 */
package com.renvavo.zhima.ui.activity.commu;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.utdid2.android.utils.StringUtils;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.AppConfig;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.bean.PostImage;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.adapter.PostImagesAdapter;
import com.renvavo.zhima.ui.widget.EmojiconImageView;
import com.renvavo.zhima.ui.widget.LoadingDialog;
import com.renvavo.zhima.ui.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图片发送
 * 
 */
public class ImagePostActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private EditText shareET;
	private TextView leftTextNum;
	private CheckBox weiboCB;
	private CheckBox qZoneCB;
	private CheckBox weChatCB;
	private View replaceView;
	private EmojiconImageView emojiIV;
	private LoadingDialog loadDialog;
	private String photoPath;
	/**
	 * Share target chosen by the checkboxes: 0 means no sharing, 1 Sina Weibo, 2 QZone, 3 WeChat
	 * Moments; written by onCheckedChanged and read by the listener and showShare.
	 */
	private int sharePostion = 0;
	/**
	 * Edit mode flag; it picks the initData branch, postEdit over postShare, and imageUrl over
	 * photoPath as the shared image.
	 */
	private boolean isModify;
	/**
	 * First image of the edited post after the host prefix is added; used as the share image in
	 * edit mode only.
	 */
	private String imageUrl;
	/**
	 * Sent unchanged to the server as the imageUrls parameter of a new post.
	 */
	private String imageUrls;
	private Communication communication;
	private NoScrollGridView noScrollGridView;
	/**
	 * Replaced by the intent extra in onCreate; the new-post branch of initData iterates it, so
	 * the extra must be present in that mode.
	 */
	private List<String> imagePathList = new ArrayList<String>();
	private List<PostImage> postImages = new ArrayList<PostImage>();
	private PostImagesAdapter postImagesAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// 初始化分享SDK,实际需要填写自己的AppKey.
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APPKEY");
		setContentView(R.layout.activity_share_release);
		// Every extra is read from getExtras(), so the launching intent must carry a bundle;
		// photoPath serves only as the share image of a new post.
		photoPath = getIntent().getExtras().getString("photoPath");
		imagePathList = getIntent().getExtras().getStringArrayList("imagePathList");
		communication = (Communication) getIntent().getExtras().getSerializable("communication");
		isModify = getIntent().getExtras().getBoolean("isModify");
		imageUrls = getIntent().getExtras().getString("imageUrls");
		loadDialog = new LoadingDialog(this, R.style.loading_dialog);
		initView();
		initListener();
		// initListener runs before initData, so the setText in edit mode reaches the text watcher
		// and the remaining-character counter matches the loaded content.
		initData();
	}

	private void initView() {
		initActionBar();
		loadDialog = new LoadingDialog(this, R.style.loading_dialog);
		leftIV.setVisibility(View.VISIBLE);
		rightParent.setClickable(true);
		rightParent.setVisibility(View.VISIBLE);
		rightTV.setVisibility(View.VISIBLE);
		rightTV.setText("发布");
		shareET = (EditText) findViewById(R.id.share_et);
		shareET.requestFocus();
		leftTextNum = (TextView) findViewById(R.id.left_text_num);
		weiboCB = (CheckBox) findViewById(R.id.weibo_rb);
		qZoneCB = (CheckBox) findViewById(R.id.qzone_rb);
		weChatCB = (CheckBox) findViewById(R.id.weixin_rb);
		replaceView = findViewById(R.id.replace_view);
		emojiIV = new EmojiconImageView(this);
		emojiIV = (EmojiconImageView) findViewById(R.id.emoji_iv);
		// Binds the emoji panel to the editor it inserts into and to replaceView.
		emojiIV.setEmojiIV(this, shareET, replaceView);
		noScrollGridView = (NoScrollGridView) findViewById(R.id.image_post_gv);

	}

	private void initListener() {
		leftParent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		rightParent.setOnClickListener(this);
		weiboCB.setOnCheckedChangeListener(this);
		qZoneCB.setOnCheckedChangeListener(this);
		weChatCB.setOnCheckedChangeListener(this);
		shareET.setOnClickListener(this);
		shareET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Remaining count is 480 minus the current length, so 30 characters show 450; the
				// watcher only displays the number and does not limit input, so longer text shows
				// a negative count.
				int remandlength = 480 - shareET.length();
				if (remandlength == 480) {
					leftTextNum.setText("480");
				} else {
					leftTextNum.setText("" + remandlength);
				}
			}
		});
		shareET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on both gaining and losing focus, closing the emoji panel either way.
				emojiIV.dissmissEmoji();
			}
		});
	}

	private void initData() {
		if (isModify) {
			// Content is loaded into the editor only when the post has images; a post without
			// images opens with an empty editor and an empty grid.
			if (!StringUtils.isEmpty(communication.getImage())) {
				String[] images = communication.getImage().split(",");
				for (int i = 0; i < images.length; i++) {
					if (!images[i].startsWith("http://")) {
						images[i] = Constants.UPED_IMG_ROOT + images[i];
					}
					PostImage postImage = new PostImage();
					postImage.setImageUrl(images[i]);
					postImages.add(postImage);
				}
				imageUrl = images[0];
				Pattern pattern = Pattern.compile("#(\\w+?)#");
				Matcher m = pattern.matcher(communication.getContent());
				SpannableString spanString = new SpannableString(communication.getContent());
				// Only the first #tag# match becomes an image: for "#food# nice #trip#" only
				// "#food#" is replaced. By default \w covers only ASCII letters, digits and
				// underscore, so a tag with other characters stays plain text.
				if (m.find()) {
					String converStr = m.group(0);
					ImageSpan imageSpan = converImageSpan(converStr);
					spanString.setSpan(imageSpan, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				shareET.setText(spanString);
			}
		} else {

			for (String imageString : imagePathList) {
				PostImage postImage = new PostImage();
				postImage.setImagePath(imageString);
				postImages.add(postImage);
			}
		}
		int screenWidth = ActivitysManagement.getManagement().displayMetrics(this).widthPixels;
		// Each grid item gets the screen width less a 0 dp margin.
		int itemWidth = screenWidth - DensityUtil.dipToPx(app, 0);
		postImagesAdapter = new PostImagesAdapter(ImagePostActivity.this, postImages, itemWidth);
		noScrollGridView.setAdapter(postImagesAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_parent:
			// isFastDoubleClick drops rapid repeat taps so that one press sends one request.
			if (!UIHelper.isFastDoubleClick()) {
				if (StringUtils.isEmpty(shareET.getText().toString())) {
					UIHelper.showToastShort(this, "内容不能为空哟");
					return;
				}
				// The dialog stays up until the listener cancels it, or until showShare cancels it
				// after opening the share screen.
				loadDialog.setText("正在发送...");
				loadDialog.show();
				if (isModify) {
					postEdit();
				} else {
					postShare();
				}
			}
			break;
		case R.id.share_et:
			emojiIV.dissmissEmoji();
			break;
		default:
			break;
		}
	}

	/**
	 * 发布分享
	 * 
	 */
	private void postShare() {
		// New posts go to the image upload host, while edits go to Constants.API_ROOT.
		String url = AppConfig.getUpImgHost() + "talk.do";
		Map<String, String> params = new HashMap<String, String>();
		SharedPreferences locationShp = app.getLocationPreference();
		// Coordinates are stored as floats with a 0 default; both must be positive to be sent, so
		// a missing location is left out, and so is any negative value.
		Double lat = Double.valueOf(locationShp.getFloat("USER_LAT", 0));
		Double lng = Double.valueOf(locationShp.getFloat("USER_LNG", 0));
		if (lat > 0 && lng > 0) {
			params.put("lat", String.valueOf(lat));
			params.put("lng", String.valueOf(lng));
		}
		params.put("rid", TokenUtils.getUser().getRid());
		params.put("title", "1");
		params.put("catid", String.valueOf(0));
		params.put("imageUrls", imageUrls);
		params.put("content", shareET.getText().toString());
		// 1 = POST
		StringRequest request = new StringRequest(1, url, listener);
		request.putParams(params);
		// 1001 sends the response to the new-post branch of listener.
		app.addRequestQueue(1001, request, this);
	}

	/**
	 * 编辑发布
	 * 
	 */
	private void postEdit() {
		User user = TokenUtils.getUser();
		String url = Constants.API_ROOT + "pyapi/talk/edit.do";
		Map<String, String> params = new HashMap<String, String>();
		// An edit sends only the post id, user id and text; the images are not changed.
		params.put("tid", String.valueOf(communication.getTid()));
		params.put("uid", user.getUserId());
		params.put("content", shareET.getText().toString());
		StringRequest request = new StringRequest(1, url, listener);
		request.putParams(params);
		// 1002 sends the response to the edit branch of listener.
		app.addRequestQueue(1002, request, this);
	}

	@Override
	protected void onDestroy() {
		if (loadDialog != null & loadDialog.isShowing()) {
			loadDialog.cancel();
		}
		// Pairs with the initSDK call in onCreate.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The checkboxes act as a single choice. Unchecking a checked box fires this method again
		// with isChecked false, which sets sharePostion to 0, so each case assigns its own value
		// only after unchecking the others. For example, ticking Weibo while QZone is checked
		// gives 0 and then 1.
		switch (buttonView.getId()) {
		case R.id.weibo_rb:
			if (isChecked) {
				qZoneCB.setChecked(false);
				weChatCB.setChecked(false);
				sharePostion = 1;
			} else {
				sharePostion = 0;
			}
			break;
		case R.id.qzone_rb:
			if (isChecked) {
				weChatCB.setChecked(false);
				weiboCB.setChecked(false);
				sharePostion = 2;
			} else {
				sharePostion = 0;
			}
			break;
		case R.id.weixin_rb:
			if (isChecked) {
				qZoneCB.setChecked(false);
				weiboCB.setChecked(false);
				sharePostion = 3;
			} else {
				sharePostion = 0;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The discard dialog only appears when dissmissEmoji returns true; confirming it finishes
		// the activity without a result.
		if (emojiIV.dissmissEmoji()) {
			UIHelper.showSimpleDialog(this, "是否放弃发送？", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					ImagePostActivity.this.finish();
				}
			}, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 101 with RESULT_OK is handled, and its extras must hold
		// "conversation".
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 101:
				String conversation = data.getExtras().getString("conversation");
				// Wrapped in # so that the topic pattern matches it on the next pick.
				conversation = "#" + conversation + "#";
				ImageSpan imageSpan = converImageSpan(conversation);
				SpannableString spanString = new SpannableString(conversation);
				spanString.setSpan(imageSpan, 0, conversation.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				Pattern pattern = Pattern.compile("#(\\w+?)#");
				Matcher m = pattern.matcher(shareET.getText().toString());
				String oldText = shareET.getText().toString();
				String str = null;
				// If a tag already exists it is replaced. For "#food#great meal" and a new pick
				// "trip", the split gives ["", "great meal"], so the editor becomes the #trip#
				// image plus "great meal". Text before the old tag (leftText[0]) is not kept. With
				// no tag, the new one is put in front of the whole old text.
				if (m.find()) {
					str = m.group(0);
				}
				if (!StringUtils.isEmpty(str)) {
					String[] leftText = oldText.split(str);
					shareET.setText(spanString);
					if (leftText.length > 1) {
						shareET.append(leftText[1]);
					}
				} else {
					shareET.setText(spanString);
					shareET.append(oldText);
				}
				break;
			}
		}
	}

	/**
	 * Draws the tag as blue 14sp centred text into a bitmap and wraps it in an ImageSpan.
	 * Measuring with UNSPECIFIED gives the text its natural size, and the 14 px bottom padding
	 * raises the text inside the image.
	 */
	private ImageSpan converImageSpan(String conversation) {
		TextView mTextView = new TextView(this);
		mTextView.setText(conversation);
		mTextView.setPadding(0, 0, 0, 14);
		mTextView.setTextSize(14);
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setTextColor(getResources().getColor(R.color.text_blue));
		mTextView.setDrawingCacheEnabled(true);
		// 这里的要运行到textview的onLayout,是View.getMeasuredWidth将返回0
		mTextView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mTextView.layout(0, 0, mTextView.getMeasuredWidth(), mTextView.getMeasuredHeight());
		// 通过该方法,获取到Bitmap对象
		Bitmap newBitmap = mTextView.getDrawingCache();
		ImageSpan imageSpan = new ImageSpan(this, newBitmap);
		return imageSpan;

	}

	/**
	 * 分享发布的内容到选中的平台
	 */
	private void showShare(int tid) {
		// Sets the target platform from sharePostion. The post already exists on the server at
		// this point, so error, completion and cancel all set RESULT_OK and finish.
		try {
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();
			oks.setSilent(true);
			String text = shareET.getText().toString();
			String url = Constants.WEB_URL + "comment.html?talkId=" + tid;
			switch (sharePostion) {
			case 1:
				oks.setPlatform(SinaWeibo.NAME);
				// Keeps Weibo text plus link within 140 characters. With a 40-character url and
				// 120 characters of text (160 > 140), 96 characters are kept, then "..." and the
				// url, for 139 in total.
				if (text.length() + url.length() > 140) {
					text = text.substring(0, 140 - 4 - url.length()) + "...";
				}
				oks.setText(text + url);
				break;
			case 2:
				oks.setPlatform(QZone.NAME);
				oks.setText(text);
				break;
			case 3:
				oks.setPlatform(WechatMoments.NAME);
				oks.setText(text);
				break;
			default:
				break;
			}
			oks.setTitle(getString(R.string.app_name));
			oks.setTitleUrl(url);
			// Edit mode shares the first server image URL, and a new post shares the local
			// photoPath.
			if (isModify) {
				oks.setImageUrl(imageUrl);
			} else {
				oks.setImagePath(photoPath);

			}
			oks.setUrl(url);
			oks.setSite(getString(R.string.app_name));
			oks.setSiteUrl("http://www.sharesite.example");
			oks.setCallback(new PlatformActionListener() {

				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					ImagePostActivity.this.setResult(RESULT_OK);
					ImagePostActivity.this.finish();
				}

				@Override
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
					ImagePostActivity.this.setResult(RESULT_OK);
					ImagePostActivity.this.finish();
				}

				@Override
				public void onCancel(Platform arg0, int arg1) {
					ImagePostActivity.this.setResult(RESULT_OK);
					ImagePostActivity.this.finish();
				}
			});
			oks.show(this);
			// The loading dialog is closed only once the share screen has been requested.
			if (loadDialog != null & loadDialog.isShowing()) {
				loadDialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles both submit requests: what 1001 is a new post and 1002 is an edit.
	 */
	RequestListener<String> listener = new RequestListener<String>() {
		@Override
		protected void onSuccess(int what, String response) {
			String reason = "";
			// Status defaults to 3, so a response that parses to null reaches the "发布失败" branch.
			int status = 3;
			int tid = 0;
			switch (what) {
			case 1001:
				try {
					JSONObject resultObj = (JSONObject) JSON.parse(response);
					if (resultObj != null) {
						// If the status key is missing, getInteger gives null, which throws on
						// unboxing; the catch then shows "发布失败".
						status = resultObj.getInteger("status");
						reason = resultObj.getString("reason");
					}
					// Status 1 matches none of the if-chain that follows, so success runs only
					// this block.
					if (status == 1) {
						tid = resultObj.getInteger("tid");
						UIHelper.showToastShort(app, reason);
						if (sharePostion != 0) {
							showShare(tid);
						} else {
							loadDialog.cancel();
							setResult(RESULT_OK);
							finish();
						}
					}
					if (status == -2) {// TOKEN失效
						UIHelper.showToastShort(app, reason);
						loadDialog.cancel();
						app.logout();
						UIHelper.startLoginActivity(ImagePostActivity.this);
					} else if (status == 0) {
						UIHelper.showToastShort(app, reason);
						loadDialog.cancel();
					} else if (status == 3) {
						UIHelper.showToastShort(app, "发布失败");
						loadDialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
					UIHelper.showToastShort(app, "发布失败");
					loadDialog.cancel();
				}
				break;
			case 1002:
				try {
					// Unlike 1001, any status other than 1, -2 or 3 shows the server reason and
					// closes the screen.
					JSONObject resultEditObj = (JSONObject) JSON.parse(response);
					if (resultEditObj != null) {
						reason = resultEditObj.getString("reason");
						status = resultEditObj.getInteger("status");
					}
					if (status == 1) {
						if (sharePostion != 0) {
							// The tid of the edited post is also the one used in the share link.
							showShare(Integer.parseInt(String.valueOf(communication.getTid())));
						} else {
							loadDialog.cancel();
							setResult(RESULT_OK);
							finish();
						}
					} else if (status == -2) {// TOKEN失效
						UIHelper.showToastShort(app, reason);
						loadDialog.cancel();
						app.logout();
						UIHelper.startLoginActivity(ImagePostActivity.this);

					} else if (status == 3) {
						UIHelper.showToastShort(app, "发布失败");
						loadDialog.cancel();
					} else {
						UIHelper.showToastShort(app, reason);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					UIHelper.showToastShort(app, "发布失败");
					loadDialog.cancel();
				}
				break;

			default:
				break;
			}
		}

		@Override
		protected void onError(int what, int code, String message) {
			// The dialog closes on every error, but only network errors show a toast.
			loadDialog.cancel();
			// 请求数据异常时显示提示信息
			if (code == ERROR_NETWORK) {
				UIHelper.showToastLong(app, "网络不给力啊");
			}
		};
	};

}
