/*
 * Lets the user write a text comment or reply on a topic and posts it off the main thread.
 * onCreate reads the Type, Tid and Cid extras, then builds the views and listeners. Tapping the
 * right action-bar area runs sendCommentToTopic, which checks the network, login and content,
 * builds a Comment and hands it to postComment. postComment calls CommuApi on a MyThreadPool
 * worker and sends the parsed status and reason as message 2001 to handler, which on the main
 * thread closes the loading dialog and then stays, finishes, or sends the user to login.
 */
package com.renvavo.zhima.ui.activity.commu;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.AppException;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Comment;
import com.renvavo.zhima.common.MyThreadPool;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.net.CommuApi;
import com.renvavo.zhima.ui.activity.BaseImgSelectorActivity;
import com.renvavo.zhima.ui.widget.AddPhotoHorizontalScrollView;
import com.renvavo.zhima.ui.widget.EmojiconImageView;
import com.renvavo.zhima.ui.widget.LoadingDialog;
import com.renvavo.zhima.ui.widget.PhotoPickImageView;

import github.ankushsachdeva.emojicon.EmojiconEditText;

/**
 * 话题评论（或回复）页面，type参数决定按钮显示为评论还是回复
 */
public class CommuReplyPostActivity extends BaseImgSelectorActivity implements
		View.OnClickListener {
	/**
	 * Picks the send label in initView: 0 shows 评论 and 1 shows 回复; any other value leaves the
	 * label from the layout; 0 when the extra is absent.
	 */
	private int type;
	/**
	 * Topic id set on every outgoing Comment; 0 when the Tid extra is missing.
	 */
	private Long tid;
	/**
	 * Id of the comment being replied to, attached only when StringUtils.isEmpty reports it
	 * non-empty.
	 */
	private String cid;
	private EditText rootView;
	private EmojiconImageView emojiIV;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private EmojiconEditText communicationET;
	private PhotoPickImageView photoPickIV;
	private AddPhotoHorizontalScrollView imageHSV;
	private LoadingDialog loadDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.widget_activity_post_reply_commu);
		type = getIntent().getIntExtra("Type", 0);
		tid = getIntent().getLongExtra("Tid", 0);
		cid = getIntent().getStringExtra("Cid");
		sendToTopic = false;//发送到话题主题
		// One dialog is reused for each send; it is cancelled by handler on message 2001 and by
		// onDestroy.
		loadDialog = new LoadingDialog(this, R.style.loading_dialog);
		initView();
		initListener();
	}

	private void initView() {
		initActionBar();
		leftIV.setVisibility(View.VISIBLE);

		rightParent.setClickable(true);
		rightParent.setVisibility(View.VISIBLE);
		rightTV.setVisibility(View.VISIBLE);
		switch (type) {
		case 0:
			rightTV.setText("评论");
			break;
		case 1:
			rightTV.setText("回复");
			break;
		}

		// rootView and communicationET are the same widget; the EditText-typed reference is what
		// EmojiconImageView inserts into.
		rootView = (EditText) findViewById(R.id.communication_et);
		communicationET = (EmojiconEditText) findViewById(R.id.communication_et);
		communicationET.requestFocus();

		
		imageHSV = (AddPhotoHorizontalScrollView)findViewById(R.id.image_hsv);
		// The photo row and the picker button are both hidden, so this screen gives no visible way
		// to attach images, though their listeners are still wired in initListener.
		imageHSV.setVisibility(View.GONE);
		
		emojiIV = new EmojiconImageView(this);
		emojiIV = (EmojiconImageView) findViewById(R.id.emoji_iv);
		emojiIV.setEmojiIV(this, rootView, null);

		photoPickIV = (PhotoPickImageView) findViewById(R.id.photo_iv);
		photoPickIV.setVisibility(View.GONE);
		
	}

	private void initListener() {
		photoPickIV.setOnPhotoPickListener(new PhotoPickImageView.PhotoPickListener() {
			
			@Override
			public void onPhotoPick() {
				showImageOptionDialog(imageHSV.getPickedPhotoNum());
				
			}
		});
		rightParent.setOnClickListener(this);
		communicationET.setOnClickListener(this);
		// Any focus change, gained or lost, closes the emoji panel.
		communicationET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				emojiIV.dissmissEmoji();
				
			}
		});
		
		imageHSV.setOnToAddListener(new AddPhotoHorizontalScrollView.OnToAddListener() {
			@Override
			public void onDelete(int imageIndex) {
				deleteImage(imageIndex);
			}
			
			@Override
			public void onAdd(int index) {
			}
		});

	}
	
	/**
	 * Callback from the base image selector when a picked image is ready; the bitmap joins the
	 * hidden photo row.
	 */
	@Override
	protected void onImageAdded(Bitmap imageBitmap) {
		imageHSV.addPhoto(imageBitmap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_parent:
			sendCommentToTopic();
			break;
		case R.id.communication_et:
			emojiIV.dissmissEmoji();
			break;
		case R.id.communication_title_et:
			emojiIV.dissmissEmoji();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Checks run in order network, login, content; when isLogin returns false this method does
	 * nothing further, and the dialog is only shown once all three pass.
	 */
	private void sendCommentToTopic(){
		if (!app.isNetworkConnected()) {
			UIHelper.showToastShort(this, getString(R.string.network_not_connected));
		} else if (app.isLogin(this)) {
			if (StringUtils.isEmpty(communicationET.getText()
					.toString())) {
				UIHelper.showToastShort(this, "内容不能全为空格哟！");
			} else {
				// Shown before the background post starts so the user sees progress; handler
				// cancels it whatever the status.
				loadDialog.show();
				loadDialog.setText("正在发表...");
				Comment commentSend = new Comment();
				commentSend.setContent(communicationET.getText().toString());
				commentSend.setTid(tid);
				if (!StringUtils.isEmpty(cid)) {
					commentSend.setCid(cid);
				}
				
				postComment(commentSend);
			}
		}
	}
	
	/**
	 * Created without a Looper argument, so it binds to the thread that builds the activity, the
	 * main thread, and the toasts, setResult and finish below run on the UI thread. For example
	 * arg1 2 logs out, 3 keeps the page, 0 finishes with RESULT_OK.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2001:
				loadDialog.cancel();
				int status = msg.arg1;
				String reason = (String) msg.obj;
				// Status 2 shows the server reason, clears the login state and opens the login
				// screen.
				if (status == 2) {
					UIHelper.showToastShort(app, reason);
					app.logout();
					UIHelper.startLoginActivity(CommuReplyPostActivity.this);
				} else if (status == 3) {
					UIHelper.showToastShort(app, "发送失败");
					return;
				} else {
					UIHelper.showToastShort(app, reason);
					setResult(RESULT_OK);
					finishAfterBack();
				}

				break;
			}
		};
	};
		
	/**
	 * The network call and JSON parse run on a pool thread; the result travels back only through
	 * handler as message 2001.
	 */
	private void postComment(final Comment commentSend) {
		Runnable tast = new Runnable() {
			@Override
			public void run() {
				String json = CommuApi.postCommentToTopic(commentSend, imagePathMap);
				JSONObject resultObj = null;
				try {
					resultObj = (JSONObject) JSON.parse(json);
				} catch (Exception e) {
					AppException.json(e);
				}

				// If the response could not be parsed, arg1 is set to 3 and obj stays null, so the
				// handler keeps the page open for a resend.
				Message msg = new Message();
				if (resultObj != null) {
					msg.arg1 = resultObj.getInteger("status");
					msg.obj = resultObj.getString("reason");
				} else {
					msg.arg1 = 3;
				}
				msg.what = 2001;
				handler.sendMessage(msg);
			}
		};

		MyThreadPool.getInstance().execute(tast);
	}

	/**
	 * Back Event
	 */
	@Override
	public void onBackPressed() {
		// Only when dissmissEmoji returns true is onBack called, with whether the text is empty
		// and the discard prompt.
		if (emojiIV.dissmissEmoji()) {
			onBack(
					TextUtils.isEmpty(communicationET.getText()),
					"是否放弃发送？");
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling here keeps the dialog window from staying attached after the activity is
		// destroyed.
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.cancel();
		}
		super.onDestroy();
	}
}
