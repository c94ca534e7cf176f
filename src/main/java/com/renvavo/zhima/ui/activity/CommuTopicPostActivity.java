/*
 * Lets a logged-in user compose a new topic with a title, body text and images, and posts it in
 * the background. onCreate reads the header title, category, poster name and activity-related ids
 * from the Intent extras. It keeps the soft keyboard hidden at start and resizes the window for
 * it, then wires the send button, the emoji picker, the photo picker and the text and focus
 * listeners. Each picked image is uploaded at once: onBitmapSelected saves it to a temporary file,
 * keeps the bitmap in pendingBitmap and runs a TopicImageUploadTask. The send button runs
 * sendPost, which validates the title and body and runs a TopicPostTask on the shared ThreadPool.
 */
package com.renvavo.zhima.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.Navigator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.ui.widget.EmojiconImageView;
import com.renvavo.zhima.ui.widget.LoadingDialog;
import com.renvavo.zhima.ui.widget.PhotoPickImageView;
import com.renvavo.zhima.util.ImageSaver;
import com.renvavo.zhima.util.PhotoPicker;
import com.renvavo.zhima.util.StringUtils;
import com.renvavo.zhima.util.ThreadPool;

import github.ankushsachdeva.emojicon.EmojiconEditText;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 发帖页面
 * 
 */
public class CommuTopicPostActivity extends BaseImgSelectorActivity implements View.OnClickListener {

	private PhotoPickImageView photoPickView;

	EmojiconImageView emojiImageView;

	/** 编辑框 */
	private EditText editText;

	LoadingDialog loadingDialog;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private String sendName;// 发贴的用户名;

	EmojiconEditText contentEdit;

	TextView titleView;
	TextView infoView;

	/** 失败状态的标识 */
	Object[] failInfo = {3, "发帖失败"};

	String tag;

	String aid;

	int aidType;

	String actionBarTitle;

	int catid;

	/**
	 * Read from the "isActPostCommu" extra; getBoolean yields false when the key is absent.
	 */
	boolean isActPostCommu = false;//是否由活动发贴跳转过来		

	/** 成功&失败 */
	Handler handler = new TopicPostHandler(this);

	/**
	 * 把图片缩放后包装成带img标签的SpannableString
	 */
	private SpannableString buildImageSpan(Bitmap b, String img){
		// Scales to exactly 100x100 whatever the aspect ratio. For example, a 400x300 bitmap gets
		// factors 0.25 and 0.333, giving a 100x100 thumbnail.
		int width = b.getWidth();
		int height = b.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale((float) 100 / width, (float) 100 / height);
		Bitmap bitmap = Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);

		String imgStr;
		// The tag gets width="100%" only when the original is wider than 200 pixels: a 400-wide
		// picture gets it, a 150-wide one does not.
		if(width > 200){
			imgStr = "<img src=\"" + img + "\" width=\"100%\">";
		}else{
			imgStr = "<img src=\"" + img + "\">";
		}
		SpannableString spannableString = new SpannableString(imgStr);
		ImageSpan span = new ImageSpan(this, bitmap);
		// The span covers the whole tag text, so the editor shows the thumbnail in place of the
		// tag while the underlying text keeps the img markup.
		spannableString.setSpan(span, 0, imgStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	private void postCommunication(Communication newCommu){

		TopicPostTask task=new TopicPostTask(this, newCommu);

		ThreadPool.getInstance().execute(task);


	}


	private void uploadImages(Map<String, File> files){
		TopicImageUploadTask task=new TopicImageUploadTask(this, files);

		ThreadPool.getInstance().execute(task);

	}


	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
		setContentView(R.layout.activity_commu_topic_send);

		editText = (EditText)findViewById(R.id.reply_content);

		// Every read here goes through getExtras(), so the Intent must carry extras. A missing key
		// gives null, 0 or false.
		actionBarTitle = getIntent().getExtras().getString("actionBarTitle");
		catid = getIntent().getExtras().getInt("catid");
		sendName = getIntent().getStringExtra("sendName");
		isActPostCommu = getIntent().getExtras().getBoolean("isActPostCommu");
		aid = getIntent().getExtras().getString("aid");
		aidType = getIntent().getExtras().getInt("aidType");
		
		loadingDialog = new LoadingDialog(this, R.style.Theme_Dialog);

		// Paired with onBitmapSelected below, which uploads each picked image straight away
		// instead of holding it until send.
		uploadOnPick = true;

		initViews();

		bindListeners();

	}

	private void initViews() {

		initHeader();

		//显示标题
		headerTitle.setText(actionBarTitle);
		//显示右侧发送按钮
		headerRightLayout.setVisibility(View.VISIBLE);
		headerRightBtn.setClickable(true);
		headerRightBtn.setVisibility(View.VISIBLE);

		headerLeftText.setVisibility(View.VISIBLE);
		headerLeftText.setText(sendName);

		contentEdit = (EmojiconEditText) findViewById(R.id.reply_content);
		contentEdit.requestFocus();
		infoView = (TextView) findViewById(R.id.info_view);

		titleView = (TextView) findViewById(R.id.title_view);
		// Requested after contentEdit, so the title field is the one left holding focus when the
		// screen opens.
		titleView.requestFocus();


		emojiImageView = new EmojiconImageView(this);
		emojiImageView = (EmojiconImageView) findViewById(R.id.tv_emoji);
		emojiImageView.setEmojiIV(this, editText);

		photoPickView = (PhotoPickImageView) findViewById(R.id.view_photo_pick);

	}

	private void bindListeners(){
		// 图片选择监听  
		photoPickView.setOnPhotoPickListener(new TopicPhotoPickListener(this));

		headerRightBtn.setOnClickListener(this);
		titleView.setOnClickListener(this);
		titleView.setOnFocusChangeListener(new TopicTitleFocusListener(this));
		titleView.addTextChangedListener(new TopicTitleWatcher(this));

		contentEdit.setOnClickListener(this);
		contentEdit.setOnFocusChangeListener(new TopicContentFocusListener(this));
		contentEdit.addTextChangedListener(new TopicContentWatcher(this));
	}


	private void sendPost(){

		if(!appContext.isNetworkConnected()){
			Navigator.showToastShort(this, getString(R.string.network_not_connected));
			return;
		}
		if(!appContext.isLogin()){
			Navigator.showToastShort(appContext, "您的操作需要先登录！");
			Navigator.startLoginActivity(this);
		} else{
			// Both fields must pass StringUtils.isEmpty before the length check runs.
			if(StringUtils.isEmpty(titleView.getText().toString()) || StringUtils.isEmpty(contentEdit.getText().toString())){
				Navigator.showToastShort(this, "标题和内容不能全为空格哟！");
				return;
			}

			// Counts every character, spaces included: "abcd" (4) is rejected, "abcde" (5) passes.
			if(titleView.getText().length() < 5){
				Navigator.showToastLong(this, "标题至少5个字哟！");
				return;
			}
			loadingDialog.show();
			loadingDialog.setText("正在发表...");

			Communication c = new Communication();
			c.setContent(contentEdit.getText().toString());
			c.setTitle(titleView.getText().toString());
			postCommunication(c);
		}
	}


	/**
	 * 重写父类的方法：选择图片返回
	 */
	@Override
	protected void onBitmapSelected(Bitmap bitmap) {

		// The dialog is shown before the upload task starts; the task runs on the pool, so this
		// method returns at once.
		loadingDialog.show();
		loadingDialog.setText("正在上传图片");

		this.pendingBitmap=bitmap;

		Map<String,File> files=new HashMap<String,File>();
		// The map is keyed by the file's absolute path, giving one entry per file; here it always
		// holds exactly one.
		File file=ImageSaver.saveImage(PhotoPicker.getTempFileName(), bitmap,100, false);
		files.put(file.getAbsolutePath(), file);

		uploadImages(files);		

	}

	Bitmap pendingBitmap;



	@Override
	public void onBackPressed() {
		if(emojiImageView.dissmissEmoji()){
			// Unlike the reply screen, photos are not considered: checkEmpty is true only when
			// both title and body are empty.
			boolean checkEmpty = TextUtils.isEmpty(contentEdit.getText()) && TextUtils.isEmpty(titleView.getText());
			confirmBack(checkEmpty, "是否放弃发送？");
		}
	}

	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.header_right_btn:
			sendPost();
			break;
		case R.id.reply_content:
			emojiImageView.dissmissEmoji();
			break;
		case R.id.title_view:
			emojiImageView.dissmissEmoji();
			break;
		}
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
