/*
 * Lets the user compose a topic post with a title and a body that can hold uploaded images.
 * onCreate reads the launch extras, and initView and initListener wire the action bar, text
 * watchers and emoji panel. A picked image goes to onImageAdded, which saves it and uploads it on
 * MyThreadPool; handler message 2001 then inserts an image tag at the cursor. The send button runs
 * sendTopic and then postTopic on the pool, and message 2002 routes on the returned status. The
 * worker threads write imageUrl and result, and the handler reads them only after the matching
 * message arrives.
 */
package com.renvavo.zhima.ui.activity.commu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.common.FileUtils;
import com.renvavo.zhima.common.ImageUtils;
import com.renvavo.zhima.common.MyThreadPool;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.net.CommuApi;
import com.renvavo.zhima.ui.activity.BaseImgSelectorActivity;
import com.renvavo.zhima.ui.widget.EmojiconImageView;
import com.renvavo.zhima.ui.widget.LoadingDialog;
import com.renvavo.zhima.ui.widget.PhotoPickImageView;

import github.ankushsachdeva.emojicon.EmojiconEditText;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 发表话题
 */
public class CommuTopicPostActivity extends BaseImgSelectorActivity implements View.OnClickListener {

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private String actionBarTitle;
    private String sendName;
    private PhotoPickImageView photoPickIV;
    private EmojiconImageView emojiIV;
    private EmojiconEditText communicationET;
    private TextView communicationTitleET;
    /**
     * Found by the same id as communicationET, so the emoji panel inserts into the body field.
     */
    private EditText rootView;   //表情监听器 root
    private TextView communicationlengthTV;
    /**
     * Element 0 is an Integer status and element 1 is the message to toast; this default takes the
     * failure branch (status 3) until postTopic replaces the whole array.
     */
    private Object result[] = new Object[] {3, "发帖失败"};
    private int catid;       //区分板块
    private String aid;      //区分发活动评论
    private int aidType;     //区分发活动评论的类型
    private boolean isActPostCommu;  // true 从活动发帖
    private LoadingDialog loadDialog;
    private String imageUrl;
    private Bitmap imageBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE shrinks the layout above the keyboard, and STATE_HIDDEN keeps the keyboard
        // closed at launch.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.widget_activity_post_topic_commu);
        rootView = (EditText) findViewById(R.id.communication_et); //监听器的root
        actionBarTitle = getIntent().getExtras().getString("actionBarTitle");
        catid = getIntent().getExtras().getInt("catid");
        sendName = getIntent().getStringExtra("sendName");
        isActPostCommu = getIntent().getExtras().getBoolean("isActPostCommu");
        aid = getIntent().getExtras().getString("aid");
        aidType = getIntent().getExtras().getInt("aidType");
        loadDialog = new LoadingDialog(this, R.style.loading_dialog);
        sendToTopic = true;
        initView();
        initListener();
    }

    private void initView() {
        initActionBar();
        actionbarTitle.setText(actionBarTitle);
        leftIV.setVisibility(View.VISIBLE);
        rightParent.setClickable(true);
        rightParent.setVisibility(View.VISIBLE);
        rightTV.setVisibility(View.VISIBLE);
        rightTV.setText(sendName);
        communicationET = (EmojiconEditText) findViewById(R.id.communication_et);
        communicationET.requestFocus();
        communicationlengthTV = (TextView) findViewById(R.id.commu_title_length_tv);
        communicationTitleET = (TextView) findViewById(R.id.communication_title_et);
        // Requested after the body's focus, so the title field is the one left focused.
        communicationTitleET.requestFocus();
        emojiIV = new EmojiconImageView(CommuTopicPostActivity.this);
        emojiIV = (EmojiconImageView) findViewById(R.id.emoji_iv);
        emojiIV.setEmojiIV(CommuTopicPostActivity.this, rootView, null);
        photoPickIV = (PhotoPickImageView) findViewById(R.id.photo_iv);
    }

    private void initListener() {
        photoPickIV.setOnPhotoPickListener(new PhotoPickImageView.PhotoPickListener() {
            @Override
            public void onPhotoPick() {
                showImageOptionDialog(0);
            }
        });

        rightParent.setOnClickListener(this);
        communicationTitleET.setOnClickListener(this);
        communicationTitleET.setOnFocusChangeListener(new View.OnFocusChangeListener() {  //标题焦点
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                emojiIV.dissmissEmoji();
            }
        });

        communicationTitleET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counter example: an empty title gives 40 and a blank label; 3 characters give 37
                // but show the five-character hint; 12 characters show "28".
                int remandlength = 40 - communicationTitleET.length();
                if (remandlength == 40) {
                    communicationlengthTV.setText("");
                } else if (communicationTitleET.length() >= 5) {
                    communicationlengthTV.setText("" + remandlength);
                } else {
                    communicationlengthTV.setText("标题至少输入5个字哟");
                }
            }
        });

        communicationET.setOnClickListener(this);
        communicationET.setOnFocusChangeListener(new View.OnFocusChangeListener() {  //内容焦点
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                emojiIV.dissmissEmoji();
            }
        });
        communicationET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once the title reaches five characters, typing in the body clears any leftover
                // hint or counter.
                if (communicationTitleET.length() >= 5) {
                    communicationlengthTV.setText("");
                }
            }
        });
    }

    /**
     * Created during activity construction on the main thread, so messages posted by pool threads
     * run here, where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 2001:  // 图片上传完成
                // The dialog is closed before the upload check, so a failed upload only leaves the
                // toast.
                loadDialog.cancel();
                communicationET.requestFocus();
                Editable et = communicationET.getText();  // 先获取Edittext中的内容
                int index = communicationET.getSelectionStart();
                SpannableString mLineSpan = new SpannableString("\n");
                // postImage stores whatever postSingleImg returned; an empty value means the
                // upload failed and nothing is inserted.
                if (StringUtils.isEmpty(imageUrl)) {
                    UIHelper.showToastShort(CommuTopicPostActivity.this, "上传图片失败");
                    return;
                }
                SpannableString ss = getBitmapMime(imageBitmap, imageUrl);
                // Mid-text insert example: with the cursor at 10 and a span of length L, a newline
                // goes at 10, the span at 11 to 11+L, another newline at 11+L, and the cursor ends
                // at 12+L. At position 0 the leading newline is skipped and the cursor ends at
                // L+1.
                if (index != 0) {
                    et.insert(index, mLineSpan);
                    et.insert(index + 1, ss);
                    et.insert(index + 1 + ss.length(), mLineSpan);
                    communicationET.setText(et);
                    communicationET.setSelection(index + ss.length() + 2);  //设置光标位置
                } else {
                    et.insert(index, ss);
                    et.insert(index + ss.length(), mLineSpan);
                    communicationET.setText(et);
                    communicationET.setSelection(index + ss.length() + 1);
                }
                break;
            case 2002:  // 发帖完成
                loadDialog.cancel();
                // Status -2 logs the user out and opens login, status 3 only toasts the failure
                // message, and any other status is treated as success.
                if ((Integer) result[0] == -2) {
                    UIHelper.showToastShort(app, (String) result[1]);
                    app.logout();
                    UIHelper.startLoginActivity(CommuTopicPostActivity.this);
                } else if ((Integer) result[0] == 3) {
                    UIHelper.showToastShort(app, (String) result[1]);
                } else {
                    // Posts from a board restart the topic list with a refresh, while posts from
                    // an activity return RESULT_OK to the caller.
                    if (!isActPostCommu) {
                        UIHelper.startCommunListActivityRefresh(CommuTopicPostActivity.this, catid, actionBarTitle, true);
                    } else {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                    }
                    UIHelper.showToastShort(app, (String) result[1]);
                    finishAfterBack();
                }
                break;
            default:
                break;
            }
        }
    };
    
    @Override
    protected void onImageAdded(Bitmap imageBitmap) {
        // The dialog is shown before the upload starts and is closed by message 2001.
        loadDialog.show();
        loadDialog.setText("正在上传图片");
        // Kept so the handler can build the thumbnail span once the upload returns a URL.
        this.imageBitmap = imageBitmap;
        HashMap<String, File> imageSinglePathMap = new HashMap<String, File>();
        // The bitmap is written to a temporary file at quality 100, and the map is keyed by that
        // file's absolute path.
        File tempFiles = FileUtils.saveImage(ImageUtils.getTempFileName(), imageBitmap, 100, false);
        imageSinglePathMap.put(tempFiles.getAbsolutePath(), tempFiles);
        postImage(imageSinglePathMap);
    }

    /**
     * Builds the text that goes into the body: an HTML img tag for the uploaded path, covered by
     * an ImageSpan so the editor shows a thumbnail instead of the tag. toString() on the body
     * still yields the raw tag, and that is what sendTopic posts as content.
     */
    private SpannableString getBitmapMime(Bitmap pic, String path) {
        int width = pic.getWidth();
        int height = pic.getHeight();
        int newWidth = 100;
        int newHeight = 100;
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBitmap = Bitmap.createBitmap(pic, 0, 0, width, height, matrix, true);

        String tempUrl = "";
        // Images wider than 200 pixels get width="100%" in the tag; narrower ones keep their
        // natural size.
        if (width > 200) {
            tempUrl = "<img src=\"" + path + "\"" + " width=\"100%\">";
        } else {
            tempUrl = "<img src=\"" + path + "\"" + ">";
        }
        SpannableString spannable = new SpannableString(tempUrl);
        ImageSpan span = new ImageSpan(this, newBitmap);
        // The span covers the entire tag, so the tag is drawn as one image.
        spannable.setSpan(span, 0, tempUrl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.right_parent:
            sendTopic();
            break;
        case R.id.communication_et:
            emojiIV.dissmissEmoji();
            break;
        case R.id.communication_title_et:
            emojiIV.dissmissEmoji();
            break;
        }

    }

    /**
     * Checks run in order: network, then login, then empty title or body, then a title of at least
     * five characters. Only when all of them pass is the dialog shown and the post started.
     */
    private void sendTopic() {
        if (!app.isNetworkConnected()) {
            UIHelper.showToastShort(this, getString(R.string.network_not_connected));
        } else if (app.isLogin(this)) {
            if (StringUtils.isEmpty(communicationTitleET.getText().toString()) || StringUtils.isEmpty(communicationET.getText().toString())) {
                UIHelper.showToastShort(this, "标题和内容不能全为空格哟！");
            } else {
                if (communicationTitleET.getText().length() < 5) {
                    UIHelper.showToastLong(this, "标题至少5个字哟！");
                } else {
                    loadDialog.show();
                    loadDialog.setText("正在发表...");
                    Communication communicationSend = new Communication();
                    communicationSend.setContent(communicationET.getText().toString());
                    communicationSend.setTitle(communicationTitleET.getText().toString());
                    postTopic(communicationSend);
                }
            }
        }
    }

    private void postTopic(final Communication communSend) {
        Runnable tast = new Runnable() {
            @Override
            public void run() {
                // The returned array replaces result wholesale; the handler reads it only after
                // message 2002.
                result = CommuApi.postTopic(app, CommuTopicPostActivity.this, communSend, null, catid, aid, aidType, isActPostCommu);
                handler.sendEmptyMessage(2002);
            }
        };
        MyThreadPool.getInstance().execute(tast);
    }
    
    private void postImage(final Map<String, File> files) {
        Runnable tast = new Runnable() {
            @Override
            public void run() {
                // Written on the pool thread; message 2001 is sent whether the upload succeeded or
                // not.
                imageUrl = CommuApi.postSingleImg(app, CommuTopicPostActivity.this, files);
                handler.sendEmptyMessage(2001);
            }
        };
        MyThreadPool.getInstance().execute(tast);
    }

    @Override
    public void onBackPressed() {
        // Back handling continues to onBack only when dissmissEmoji returns true. onBack receives
        // whether both the body and the title are empty, along with the discard prompt.
        if (emojiIV.dissmissEmoji()) {
            onBack(TextUtils.isEmpty(communicationET.getText()) && TextUtils.isEmpty(communicationTitleET.getText()), "是否放弃发送？");
        }
    }

    @Override
    protected void onDestroy() {
        // Closes a still-showing loading dialog before the activity is torn down.
        if (loadDialog != null & loadDialog.isShowing()) {
            loadDialog.cancel();
        }
        super.onDestroy();
    }
}
