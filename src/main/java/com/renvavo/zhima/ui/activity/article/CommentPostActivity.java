/*
 * Compose screen for commenting on the article passed as the "article" extra, with a 150-character
 * countdown, emoji panel and attached photos. A rating bar is shown and sent only for articles
 * whose type is "周边景点". Submitting checks login and that the text is not empty. It then shows a
 * loading dialog, builds a Comment from the current user and raises the article's comment count
 * before the result is known. The post runs on a thread pool, stores its outcome in the shared
 * result array and posts message 1001 to the main-thread handler. The handler undoes the count on
 * codes -2 and 3, and on any other code opens the refreshed comment list and finishes. Sharing to
 * QZone, when enabled by config, starts right after the post is queued without waiting for its
 * outcome.
 */
package com.renvavo.zhima.ui.activity.article;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.sharesdk.tencent.qzone.QZone;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.AppConfig;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Comment;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.MyThreadPool;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.CommentApi;
import com.renvavo.zhima.oplatform.OplatformUtil;
import com.renvavo.zhima.ui.activity.BaseImgSelectorActivity;
import com.renvavo.zhima.ui.widget.AddPhotoHorizontalScrollView;
import com.renvavo.zhima.ui.widget.EmojiconImageView;
import com.renvavo.zhima.ui.widget.LoadingDialog;
import com.renvavo.zhima.ui.widget.PhotoPickImageView;

import github.ankushsachdeva.emojicon.EmojiconEditText;

import java.util.Date;

/**
 * 发表评论
 *
 */
public class CommentPostActivity extends BaseImgSelectorActivity implements
		View.OnClickListener {

	private PhotoPickImageView photoPickIV;
	private EmojiconEditText commentET;
	private AddPhotoHorizontalScrollView imageHSV;
	private Article article;
	private TextView commentLengthTV;
	/**
	 * Index 0 is a status code and index 1 a message for a toast; it starts as failure code 3, and
	 * the worker thread replaces it before signalling the handler.
	 */
	private Object[] result = { 3, "评论失败" };
	private RatingBar ratingBar;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Same view id as commentET, held as a plain EditText for the emoji widget to insert into.
	 */
	private EditText rootView;
	private EmojiconImageView emojiIV;
	private LoadingDialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.article = (Article) this.getIntent().getExtras().get("article");
		loadDialog = new LoadingDialog(this, R.style.loading_dialog);
		setContentView(R.layout.widget_activity_post_comment);
		rootView = (EditText) this.findViewById(R.id.communication_et);
		initView();
		initListener();
	}

	private void initView() {
		initActionBar();
		actionbarTitle.setText("发表评论");
		leftParent.setClickable(true);
		leftParent.setVisibility(View.VISIBLE);
		leftIV.setVisibility(View.VISIBLE);
		rightParent.setClickable(true);
		rightParent.setVisibility(View.VISIBLE);
		rightTV.setVisibility(View.VISIBLE);
		rightTV.setText("提交");
		commentLengthTV = (TextView) this.findViewById(R.id.commentlength_tv);
		imageHSV = (AddPhotoHorizontalScrollView) findViewById(R.id.image_hsv);
		ratingBar = (RatingBar) this.findViewById(R.id.rating);
		commentET = (EmojiconEditText) this
				.findViewById(R.id.communication_et);
		commentET.requestFocus();
		// The same type test in postComment decides whether the rating is sent, so the bar is only
		// read when it is visible.
		if ("周边景点".equals(article.getAtype())) {
			ratingBar.setVisibility(View.VISIBLE);
		} else {
			ratingBar.setVisibility(View.GONE);
		}
		emojiIV = new EmojiconImageView(this);
		emojiIV = (EmojiconImageView) this.findViewById(R.id.emoji_iv);
		emojiIV.setEmojiIV(this, rootView, null);
		photoPickIV = (PhotoPickImageView) findViewById(R.id.photo_iv);
	}

	private void initListener() {
		photoPickIV
				.setOnPhotoPickListener(new PhotoPickImageView.PhotoPickListener() {
					@Override
					public void onPhotoPick() {
						// The dialog is told how many photos are already picked in the strip.
						showImageOptionDialog(imageHSV.getPickedPhotoNum());
					}
				});
		rightParent.setOnClickListener(this);
		commentET.setOnClickListener(this);
		commentET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				emojiIV.dissmissEmoji();
			}
		});
		commentET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts down from 150: 20 characters show 130, and an empty field (150 left)
				// clears the text instead of showing 150.
				int remandlength = 150 - commentET.length();
				if (remandlength == 150) {
					commentLengthTV.setText("");
				} else {
					commentLengthTV.setVisibility(View.VISIBLE);
					String lengthhint = String.valueOf(remandlength);
					commentLengthTV.setText(lengthhint);
				}
			}
		});
		imageHSV.setOnToAddListener(new AddPhotoHorizontalScrollView.OnToAddListener() {
			@Override
			public void onDelete(int imageIndex) {
				// Removing a photo from the strip also drops it through the inherited deleteImage.
				deleteImage(imageIndex);
			}

			@Override
			public void onAdd(int index) {
			}
		});
	}

	@Override
	protected void onImageAdded(Bitmap imageBitmap) {
		imageHSV.addPhoto(imageBitmap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.communication_et:
			emojiIV.dissmissEmoji();
			break;
		case R.id.right_parent:
			if (app.isLogin(this)) {
				// An empty comment gets an inline error and no request is made; text with photos
				// is still required.
				if (TextUtils.isEmpty(commentET.getText())) {
					commentET.setError("评论内容不能为空！");
				} else {
					loadDialog.show();
					loadDialog.setText("正在发表...");
					User user = TokenUtils.getUser();
					final Comment commentSend = new Comment();
					commentSend.setAid(article.getAid());
					commentSend.setContent(commentET.getText().toString());
					commentSend.setOwnerAvatar(user.getAvatar());
					commentSend.setOwnerNick(user.getNickname());
					commentSend.setOwnerUid(user.getUserId());
					commentSend.setCrtTimeStr(StringUtils.toString(new Date()));
					// The count is raised before the server answers; the handler lowers it again
					// on codes -2 and 3.
					article.setCommentCount(article.getCommentCount() + 1);
					postComment(commentSend);
					// The share uses the typed text plus the app's sharing string and the
					// article's web address, built from the article id.
					if (AppConfig.getConfCommentShare()) {
						OplatformUtil.autoShareSDKShare(this,
								article.getTitle(), commentSend.getContent()
										+ getString(R.string.app_sharing),
								Constants.IMG_ROOT + article.getLogo(),
								Constants.OPEN_URL + "web/article/"
										+ article.getAid() + ".do",
								QZone.NAME);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	private void postComment(final Comment commentSend) {
		// Runs off the main thread, so the views are not touched except for reading the rating;
		// the outcome is handed over through the result field and message 1001.
		Runnable tast = new Runnable() {
			@Override
			public void run() {
				if ("周边景点".equals(article.getAtype())) {
					result = CommentApi.postComment(app, CommentPostActivity.this,
							commentSend, imagePathMap, ratingBar.getRating());
					handler.sendEmptyMessage(1001);
				} else {
					result = CommentApi.postComment(app, CommentPostActivity.this,
							commentSend, imagePathMap, null);
					handler.sendEmptyMessage(1001);
				}
			}
		};
		MyThreadPool.getInstance().execute(tast);
	}

	@Override
	public void onBackPressed() {
		if (emojiIV.dissmissEmoji()) {
			boolean isCommentAllNull = TextUtils.isEmpty(commentET.getText());
			// dissmissEmoji must return true before leaving is considered; the first argument is
			// true only when there is no text and no photo.
			onBack(isCommentAllNull & !imageHSV.hasPhotoes(), "是否放弃发送？");
		}
	};

	/**
	 * Created during construction on the main thread, so handleMessage runs where dialogs, toasts
	 * and activity starts are allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				// On -2 the user is logged out and sent to login, and the loading dialog is closed.
				if ((Integer) result[0] == -2) {
					loadDialog.cancel();
					article.setCommentCount(article.getCommentCount() - 1);
					UIHelper.showToastShort(app, (String) result[1]);
					app.logout();
					UIHelper.startLoginActivity(CommentPostActivity.this);
				} else {
					loadDialog.cancel();
					// Code 3 is a plain failure that keeps the user on the screen to retry; any
					// code other than -2 and 3 counts as success.
					if ((Integer) result[0] == 3) {
						article.setCommentCount(article.getCommentCount() - 1);
						UIHelper.showToastShort(app, (String) result[1]);
					} else {
						UIHelper.showToastShort(app, (String) result[1]);
						UIHelper.startCommentActivityRefresh(CommentPostActivity.this,
								article, true);
						// The comment list is opened with its refresh flag set before this screen
						// closes, so the new comment shows there.
						finishAfterBack();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// cancelled before super.onDestroy.
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.cancel();
		}
		super.onDestroy();
	}
}
