/*
 * Lets a logged-in user write a comment on the article passed in the intent, with emoji input,
 * optional photos and, for one article type, a rating bar. onCreate reads the article and creates
 * the loading dialog, sets the layout, and finds contentEditText before initViews, because
 * initViews passes that field to the emoji icon. On submit, a Comment is built from the session
 * user and the entered text, the article's comment count is increased, and SubmitCommentRunnable
 * runs on the ThreadPool with this activity and the comment. When the comment-share setting is on,
 * the text is also shared automatically to QZone.
 */
package com.renvavo.zhima.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.sharesdk.tencent.qzone.QZone;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.ApiConfig;
import com.renvavo.zhima.CommentConfig;
import com.renvavo.zhima.Navigator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.b.SessionManager;
import com.renvavo.zhima.b.StringUtils;
import com.renvavo.zhima.b.ThreadPool;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Comment;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.oplatform.ShareHelper;
import com.renvavo.zhima.ui.widget.AddPhotoHorizontalScrollView;
import com.renvavo.zhima.ui.widget.EmojiconImageView;
import com.renvavo.zhima.ui.widget.LoadingDialog;
import com.renvavo.zhima.ui.widget.PhotoPickImageView;

import github.ankushsachdeva.emojicon.EmojiconEditText;

import java.util.Date;

public class CommentPostActivity extends BaseImgSelectorActivity implements
		OnClickListener {

	TextView titleView;
	AddPhotoHorizontalScrollView photoScrollView;

	LoadingDialog loadingDialog;
	EmojiconImageView emojiImageView;

	// 图片选择和内容输入框
	private PhotoPickImageView photoPickView;
	private EditText contentEditText;
	EmojiconEditText emojiEditText;

	Article article;
	RatingBar ratingBar;

	Object[] failedMessage = { 3, "评论失败" };
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	Handler handler = new PostHandler(this);

	/**
	 * 发表评论
	 * 
	 * @param comment
	 */
	private void submitComment(Comment comment) {
		// Sends the comment off the UI thread; the runnable holds this activity.
		SubmitCommentRunnable commentImgPostTask = new SubmitCommentRunnable(
				this, comment);
		ThreadPool.getInstance().execute(commentImgPostTask);
	}

	/**
	 * 初始化界面控件
	 */
	private void initViews() {
		setupTitleBar();

		titleText.setText("发表评论");
		leftButton.setClickable(true);
		leftButton.setVisibility(View.VISIBLE);
		rightIcon.setVisibility(View.VISIBLE);
		sendButton.setClickable(true);
		sendButton.setVisibility(View.VISIBLE);
		sendText.setVisibility(View.VISIBLE);
		sendText.setText("提交");

		titleView = (TextView) findViewById(R.id.tip_txt);
		photoScrollView = (AddPhotoHorizontalScrollView) findViewById(R.id.addphoto_scrollview);
		ratingBar = (RatingBar) this.findViewById(R.id.comment_score_ratingBar);
		emojiEditText = (EmojiconEditText) this
				.findViewById(R.id.filter_editText);
		// Focus starts in the text field so the user can type right away.
		emojiEditText.requestFocus();
		// The rating bar is shown only when the article type equals this exact string; every other
		// type hides it.
		if("周边景点".equals(this.article.getAtype())){
			ratingBar.setVisibility(View.VISIBLE);
		}else{
			ratingBar.setVisibility(View.GONE);
		}
		emojiImageView = new EmojiconImageView(this);
		// Both this icon and emojiEditText are taken from the layout; the emoji icon writes into
		// contentEditText, which was found by the same filter_editText id as emojiEditText.
		emojiImageView = (EmojiconImageView) findViewById(R.id.emoji_Icon);
		emojiImageView.setEmojiIV(this, contentEditText);
		photoPickView = (PhotoPickImageView) findViewById(R.id.photo_pick_imageView);
	}

	/**
	 * 绑定控件事件
	 */
	private void bindListeners() {
		// All listener helpers receive this activity so they can reach its views and fields.
		photoPickView.setOnPhotoPickListener(new PhotoPickListener(this));
		sendButton.setOnClickListener(this);
		emojiEditText.setOnClickListener(this);
		emojiEditText.setOnFocusChangeListener(new ContentFocusListener(this) );
		emojiEditText.addTextChangedListener(new ContentTextWatcher(this));
		photoScrollView.setOnToAddListener(new AddPhotoListener(this));
	}
	
	/**
	 * Each bitmap chosen through the base selector class is added to the photo strip.
	 */
	@Override
	protected void onBitmapSelected(Bitmap bmp) {
		this.photoScrollView.addPhoto(bmp);
	}

	@Override
	public void onBackPressed() { 
		// Continues to the confirm dialog only when dissmissEmoji returns true.
		if (emojiImageView.dissmissEmoji()) {
			boolean isEmpty = TextUtils.isEmpty(emojiEditText.getText());
			boolean hasPhoto = photoScrollView.hasPhotoes();
			// The first argument is true only for empty text and no photos; for example, empty
			// text with one photo gives false.
			showConfirmDialog(isEmpty & (!hasPhoto), "是否放弃发送？");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_send_layout:
			// Only sending needs a login; a tap on the text field skips this check.
			if (!app.isLogin()) {
				Navigator.showToastShort(app, "您的操作需要先登录！");
				Navigator.startLoginActivity(CommentPostActivity.this);
				return;
			}
			// An empty comment is stopped here with an inline error, before the dialog is shown.
			if (TextUtils.isEmpty(emojiEditText.getText())) {
				emojiEditText.setError("评论内容不能为空！");
				return;
			}
			// The dialog is shown before the comment is built and stays up while the background
			// submit runs.
			loadingDialog.show();
			loadingDialog.setText("正在发表...");
			User user = SessionManager.getUser();
			Comment poi = new Comment();
			poi.setAid(this.article.getAid());
			poi.setContent(emojiEditText.getText().toString());
			poi.setOwnerAvatar(user.getAvatar());
			poi.setOwnerNick(user.getNickname());
			poi.setOwnerUid(user.getUserId());
			// The creation time is taken from the device clock when Send is tapped.
			poi.setCrtTimeStr(StringUtils.toString(new Date()));
			// The in-memory article's count goes up at once, before the background submit
			// finishes.
			article.setCommentCount(article.getCommentCount()+1);
			submitComment(poi);
			
			// The share uses the article title, the comment text with a fixed suffix, the logo URL
			// and a web URL built from the article id plus ".do".
			if(CommentConfig.getConfCommentShare()){
				ShareHelper.autoShareSDKShare(this,
						article.getTitle(), //标题
						poi.getContent() + "（分享自@示例应用）", //分享内容
						ApiConfig.logoUrlPrefix + article.getLogo(), //图标地址
						ApiConfig.webBaseUrl + "web/article/" + article.getAid() + ".do" ,//网址地址
						QZone.NAME
						);  
			} 
			
			break;
		case R.id.filter_editText:
			// Tapping the text field closes the emoji panel.
			emojiImageView.dissmissEmoji();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.article = (Article) this.getIntent().getExtras().get("article");
		// Created before the layout is set; onClick and onDestroy both use this field.
		loadingDialog = new LoadingDialog(this, R.style.Dialog);
		setContentView(R.layout.activity_comment_post);
		contentEditText = (EditText) this.findViewById(R.id.filter_editText);

		initViews();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		if ((loadingDialog != null) & loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
		super.onDestroy();
	}
}
