/*
 * Lets a logged-in user write a text reply to a topic, or to one of its comments, and hands it to
 * a background task. onCreate reads the reply target and the poster name from the Intent extras.
 * It then wires the header send button, the emoji picker, the photo picker and the photo strip.
 * The send button goes through setCidAndPost when a comment is the target, so that cid is stored
 * before sendReply builds the Communication. sendReply then shows the loading dialog and runs a
 * ReplyPostTask on the shared ThreadPool. handler holds a ReplyHandler bound to this Activity.
 */
package com.renvavo.zhima.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.Navigator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.ui.widget.AddPhotoHorizontalScrollView;
import com.renvavo.zhima.ui.widget.EmojiconImageView;
import com.renvavo.zhima.ui.widget.LoadingDialog;
import com.renvavo.zhima.ui.widget.PhotoPickImageView;
import com.renvavo.zhima.util.StringUtils;
import com.renvavo.zhima.util.ThreadPool;

import github.ankushsachdeva.emojicon.EmojiconEditText;

/**
 * 回贴页面
 * 
 */
public class CommuReplyPostActivity extends BaseImgSelectorActivity implements View.OnClickListener {


	private PhotoPickImageView photoPickView;

	EmojiconImageView emojiImageView;

	/** 编辑框 */
	private EditText editText;

	LoadingDialog loadingDialog;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private String sendName;// 发贴的用户名

	private Communication fmComment;// 被回复的评论

	private EmojiconEditText contentEdit;// 内容

	AddPhotoHorizontalScrollView photoScrollView;

	/** 被回复评论的cid */
	private int cid = 0;

	/** 失败状态的标识 */
	Object[] failInfo = {3, "跟帖失败"};

	Communication communication;

	Communication replyCommunication;

	/**
	 * Read with a default of true, so an Intent without the flag is treated as a topic reply and
	 * fmComment stays null.
	 */
	boolean isReplyToTopic;

	private void postCommunication(Communication newCommu){


		ReplyPostTask task=new ReplyPostTask(this, newCommu);

		ThreadPool.getInstance().execute(task);


	}


	/**
	 * 失败&成功
	 */
	Handler handler = new ReplyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commu_reply_send);

		editText = (EditText)findViewById(R.id.reply_content);

		isReplyToTopic = getIntent().getBooleanExtra("isReplyToTopic", true);

		// Both branches read communication, whose tid sendReply copies into the new reply; only
		// the comment branch also needs fmComment, because onClick reads its cid.
		if(isReplyToTopic){
			communication = (Communication) getIntent().getExtras().get("communication");
		}else{
			communication = (Communication) getIntent().getExtras().get("communication");//接收数据
			fmComment = (Communication) getIntent().getExtras().get("fmComment");//接收被回复的评论
		}

		sendName = getIntent().getStringExtra("sendName");

		// Unlike CommuTopicPostActivity, which sets this true and uploads in onBitmapSelected,
		// here onBitmapSelected only adds the picked bitmap to the photo strip.
		uploadOnPick = false;

		loadingDialog = new LoadingDialog(this, R.style.Theme_Dialog);

		initViews();

		bindListeners();

	}

	/**
	 * 初始化View
	 */
	private void initViews() {


		initHeader();

		//显示右侧发送按钮
		headerRightLayout.setVisibility(View.VISIBLE);
		headerRightBtn.setClickable(true);
		headerRightBtn.setVisibility(View.VISIBLE);

		headerLeftText.setVisibility(View.VISIBLE);
		headerLeftText.setText(sendName);
		
		contentEdit = (EmojiconEditText) findViewById(R.id.reply_content);
		contentEdit.requestFocus();

		photoScrollView = (AddPhotoHorizontalScrollView) findViewById(R.id.reply_photo_horizontal_scroll);

		emojiImageView = new EmojiconImageView(this);
		emojiImageView = (EmojiconImageView) findViewById(R.id.tv_emoji);
		emojiImageView.setEmojiIV(this, editText);

		photoPickView = (PhotoPickImageView) findViewById(R.id.view_photo_pick);


	}

	private void bindListeners(){

		// 图片选择监听  
		photoPickView.setOnPhotoPickListener(new ReplyPhotoPickListener(this));

		headerRightBtn.setOnClickListener(this);

		contentEdit.setOnClickListener(this);

		contentEdit.setOnFocusChangeListener(new ReplyContentFocusListener(this));

		photoScrollView.setOnToAddListener(new ReplyPhotoAddListener(this));
	}

	/**
	 * The checks run in order. With no network it toasts and returns; when not logged in it toasts
	 * and opens the login screen without posting; with empty content it toasts and returns. Only
	 * after all three pass is the dialog shown and a Communication posted, carrying the content,
	 * the topic's tid and the current cid.
	 */
	private void sendReply(){
		if(!appContext.isNetworkConnected()){
			Navigator.showToastShort(this, getString(R.string.network_not_connected));
			return;
		}
		if(!appContext.isLogin()){
			Navigator.showToastShort(appContext, "您的操作需要先登录！");
			Navigator.startLoginActivity(this);
		}else{
			if(StringUtils.isEmpty(contentEdit.getText().toString())){
				Navigator.showToastShort(this, "内容不能全为空格哟！");
				return;
			}

			loadingDialog.show();
			loadingDialog.setText("正在发表...");

			Communication c = new Communication();
			c.setContent(contentEdit.getText().toString());
			c.setTid(communication.getTid());
			c.setCid(cid);
			postCommunication(c);
			//发送回帖所需的参数
		}

	}


	@Override
	protected void onBitmapSelected(Bitmap bitmap) {
		photoScrollView.addPhoto(bitmap);
	}
	@Override
	public void onBackPressed() {
		// Back goes on to confirmBack only when dissmissEmoji() returns true; checkEmpty is true
		// only when the editor is empty and the strip holds no photo.
		if(emojiImageView.dissmissEmoji()){

			boolean checkEmpty = TextUtils.isEmpty(contentEdit.getText()) && !photoScrollView.hasPhotoes();

			confirmBack(checkEmpty, "是否放弃发送？");

		}
	}

	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.header_right_btn:
			// A topic reply is sent with cid still 0; a comment reply goes through setCidAndPost
			// so the comment's cid is stored first.
			if(isReplyToTopic){
				sendReply();
			}else{
				CommuReplyPostActivity.this.setCidAndPost(fmComment.getCid());
			}
			break;
		case R.id.reply_content:
			emojiImageView.dissmissEmoji();
			break;
		case R.id.title_view:
			emojiImageView.dissmissEmoji();
			break;
		}

	}

	/**
	 * The order matters, because sendReply takes the cid from the field rather than from a
	 * parameter.
	 */
	private void setCidAndPost(int cid) {

		this.cid = cid;
		sendReply();
	}

	@Override
	protected void onDestroy() {
		// Cancels a dialog that is still showing so it does not outlive the Activity's window.
		if (loadingDialog != null & loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
		super.onDestroy();
	}
}
