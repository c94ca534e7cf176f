/*
 * Lists comments on one guide, identified by the "Tid" extra, and lets the user post a new comment
 * or reply to an existing one. On first show it displays the comments cached for this tid and, if
 * the network is up, starts a pull refresh. Requests share one listener keyed by request code:
 * 1001 replaces the list and refreshes the cache, 1002 appends a page, and 1003 is the comment
 * post. Tapping a row sets cid, the id of the comment being replied to. A successful post or a
 * back press clears cid again. The cache is also the fallback when the first page fails and
 * nothing is loaded.
 */
package com.renvavo.zhima.ui.activity.commu;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Comment;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.CommentApi;
import com.renvavo.zhima.net.listtool.PullRefreshTool;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.adapter.StrategyCommentAdapter;
import com.renvavo.zhima.ui.widget.EmojiconImageView;
import com.renvavo.zhima.ui.widget.LoadingDialog;

import github.ankushsachdeva.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 攻略评论列表Activity.
 */
public class StrategyCommentActivity extends BaseActivity implements
        View.OnClickListener,AdapterView.OnItemClickListener {

    /** 下拉刷新 */
    private PullRefreshTool pullRefreshTool;

    /** 可以刷新的ListView */
    private PullToRefreshListView pullToRefreshView;

    /** 适配器　*/
    private StrategyCommentAdapter adapter;

    /** 一页显示的条数 */
    private int pageSize = 15;

    /** 正在加载样式View */
    private LoadingDialog loadingDialog;

    /** 评论输入框 */
    private EmojiconEditText commentET;
    /** 发送按钮 */
    private Button sendBTN;
    /** 没有评论显示图片 */
    private View noCommentIV;
    /**攻略Id**/
    private Long tid;
    /**
     * Empty or null means a top-level comment; otherwise it is sent as "cid" with the post.
     */
    private String cid;
   private View replaceView;
    private EmojiconImageView emojiIV;
    /**
     * 图片加载
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options2;
    
    
    // 用于保存评论列表
    private List<Comment> fmComments = new ArrayList<Comment>(0);

    // 缓存处理
    CacheHelper<List<Comment>> cacheHelper = new CacheHelper<List<Comment>>();

    RequestListener<String> listener = new RequestListener<String>() {
        @Override
        protected void onSuccess(int what, String response) {
        	// When parsing yields null, reason stays null and status stays 0, so a 1003 response
        	// then matches neither the success nor the logout branch.
        	JSONObject resultObj = (JSONObject) JSON.parse(response);
        	String reason = null;
        	int status=0;
        	if(resultObj!=null){
        		reason = resultObj.getString("reason");
        		status = resultObj.getInteger("status");
        	}
        	// Server reasons are shown only for the comment post, never for list loads.
        	if (!TextUtils.isEmpty(reason)&&what!=1001&&what!=1002) {
        		UIHelper.showToastShort(StrategyCommentActivity.this, reason);
        	}
            switch (what) {
                case 1001:
                    fmComments = ParseUtils.parseTripComments(response);
                    adapter.resetData(fmComments);
                    // The key matches the one read in showCacheData, e.g. tid 42 gives
                    // "StrategyCommentList42" in both places, so the next visit can show this page
                    // offline.
                    cacheHelper.saveObject("StrategyCommentList" + String.valueOf(tid), fmComments);
                    pullRefreshTool.finishRefresh();
                    break;
                case 1002:
                    adapter.addData(ParseUtils.parseTripComments(response));
                    pullRefreshTool.finishLoadMore();
                    break;
                case 1003:
                	
                	if(status==1){
                		// Status 1 means the post succeeded. The list refresh is reset, and the
                		// input, hint and reply target are cleared so the next send is a top-level
                		// comment.
                		pullRefreshTool.resetRefreshing();
                		commentET.setHint("");
                		commentET.setText("");
                		cid = "";
                	}else if(status==-2){
    					app.logout();
    					UIHelper.startLoginActivity(StrategyCommentActivity.this);
                	}
                	// The dialog created in postComment is cancelled whatever the status, so a
                	// finished post never leaves it showing.
                	loadingDialog.cancel();
                	break;
            }
        }

        @Override
        protected void onError(int what, int code, String message) {
            // The refresh tool is put into its timeout state for every failed request code,
            // including the comment post.
            pullRefreshTool.setTimeOut();
            // 显示缓存的评论列表
            if(what == 1001 && !CollectionUtils.isNonempty(fmComments)){
            	showCacheData();
            }
			if(code==ERROR_NETWORK){
	            UIHelper.showToastLong(app, "网络不给力啊");
			}
			
			if(what==1003){
            	// Without this cancel a failed post would leave the loading dialog on screen.
            	loadingDialog.cancel();
			}
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commu_comment_list);
        
		// A missing extra gives tid 0, which is then used for the cache key and every request.
		tid = getIntent().getLongExtra("Tid", 0);
        
        // 图片显示设置
        int widthPixels = ActivitysManagement.getManagement()
                .displayMetrics(this).widthPixels;
        options2 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_img_h) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.icon_default_img_h) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.icon_default_img_h) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        initView();
        initListener();
        initData();
        // 判断是否第一次加载列表，如果是，则异步加载
        if(!CollectionUtils.isNonempty(fmComments)){
        	showCacheData();
        	if (app.isNetworkConnected()) {
        		pullRefreshTool.doPullRefreshing();
			}
        }
    }

    /**
     * 初始化View控件.
     */
    private void initView() {
        initActionBar();
        leftIV = (ImageView) findViewById(R.id.left);
        leftIV.setVisibility(View.VISIBLE);
        actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
        actionbarTitle.setText("攻略评论");
        leftParent = findViewById(R.id.left_parent);
        leftParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

        pullToRefreshView = (PullToRefreshListView) findViewById(R.id.list_comment);
        noCommentIV = findViewById(R.id.no_comment);// 没有评论时显示的图片

        if (pullRefreshTool == null) {
            pullRefreshTool = new PullRefreshTool(1, pageSize);
        }
        // noCommentIV is handed to the tool together with the list.
        pullRefreshTool.setPrimeViews(noCommentIV, pullToRefreshView);
        commentET = (EmojiconEditText) findViewById(R.id.comment_et);
        sendBTN = (Button) findViewById(R.id.send_btn);
        replaceView = findViewById(R.id.replace_view);
        emojiIV = new EmojiconImageView(this);
        emojiIV = (EmojiconImageView) findViewById(R.id.emoji_iv);
        // The emoji panel is tied to the comment box and to replaceView, which it shows or hides.
        emojiIV.setEmojiIV(this,commentET,replaceView);
        
    }

    /**
     * 添加逻辑处理.
     */
    private void initListener() {
        sendBTN.setOnClickListener(this);
        ((AbsListView) pullRefreshTool.getPullToRefreshAdapterViewBase().getRefreshableView()).setOnItemClickListener(this);
        pullRefreshTool
                .setRefreshListener(new PullRefreshTool.OnPullRefreshListener() {
                    @Override
                    public void onRefresh() {
                        resetData();
                    }
                    @Override
                    public void onLoadMore(int pageIndex) {
                    	// Page 1 belongs to refresh, so a load-more reporting page 1 asks for page
                    	// 2. Page 3 stays 3.
                    	pageIndex=pageIndex==1?2:pageIndex;
                        loadMoreData(pageIndex);
                    }
                });
        
        commentET.setOnClickListener(this);
        // 当输入框获得焦点时,取消表情键盘
        commentET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				emojiIV.dissmissEmoji();
			}
		});
    }

    /**
     * 初始化数据.
     */
    private void initData() {
        if (adapter == null) {
			// The adapter starts with the same list object as fmComments; later resets give it new
			// lists.
			adapter = new StrategyCommentAdapter(this, fmComments);
		}

        pullRefreshTool.setAdapter(adapter);
    }

    /**
     * 显示缓存的评论列表
     * */
    private void showCacheData() {
        cacheHelper.openObject("StrategyCommentList" + tid, new CacheHelper.CacheListener<List<Comment>>() {
            @Override
            public void onRead(List<Comment> fmComment) {
                // Only the adapter gets the cached list; fmComments stays as it was, so a later
                // first-page failure can show the cache again.
                adapter.resetData(fmComment);
                pullRefreshTool.initRefreshViews();
            }
        });
    }

    /**
     * 加载新的评论数据
     */
    public void resetData() {
    	 // Offline, the refresh is finished at once and no request is queued, leaving the shown
    	 // list unchanged.
    	 if (!app.isNetworkConnected()){
    	   	UIHelper.showToastShort(this,getString(R.string.network_not_connected));
    	   	pullRefreshTool.finishRefresh();
    	}else {
    		String url = CommentApi.getTripsCommentUrl(tid, 1, pageSize);
    		StringRequest request = new StringRequest(
    			0, url,
    			listener);
    		app.addRequestQueue(1001, request, false,this);
    	}
    }

    /**
     * 加载更多的评论数据
     *
     * @param pageIndex 当前第几页
     */
    private void loadMoreData(int pageIndex) {
        if (!app.isNetworkConnected()) {
            UIHelper.showToastShort(this, getString(R.string.network_not_connected));
            // Offline load-more ends in the timeout state rather than a normal finish.
            pullRefreshTool.setTimeOut();
        } else {
        	String url = CommentApi.getTripsCommentUrl(tid, pageIndex, pageSize);
        	StringRequest request = new StringRequest(
                    0, url,
        			listener);
            app.addRequestQueue(1002, request, false,this);
        }
    }

    /**
     * 提交评论
     */
    private void postComment(String comT) {
		// A new dialog is made for each post. It is cancelled by the 1003 success or error path.
		loadingDialog = new LoadingDialog(this,
				R.style.loading_dialog);
		loadingDialog.show();
		
    	// postComment is reached only after app.isLogin succeeded in onClick, so a user is
    	// expected here.
    	User user = TokenUtils.getUser();
    	
		String url = Constants.API_ROOT +"pyapi/trips/comment.do";
		Map<String, String> params = new HashMap<String,String>();
		// cid is added only when replying, so an empty reply target produces a top-level comment.
		if(!TextUtils.isEmpty(cid))
		params.put("cid",cid);
		params.put("tid",String.valueOf(tid));
		params.put("uid",user.getUserId());
		params.put("content",comT);
		
		// Method 1 with the params map carries the fields in the request body, unlike the list
		// loads, which use method 0 with everything in the URL.
		StringRequest request= new StringRequest(1,
				url, listener);
		request.putParams(params);
		app.addRequestQueue(1003, request,
				false, this);
	}

    /** Called when a view has been clicked.*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_btn:
            	// When isLogin returns false nothing is posted and the typed text stays in the
            	// box.
            	if(app.isLogin(this)){
            		//关闭键盘
            		UIHelper.dismisInputMethod(this);
            		String content = commentET.getText().toString();
            		// Content that StringUtils.isEmpty rejects gets a toast and no request is
            		// made.
            		if (StringUtils.isEmpty(content)) {
            			UIHelper.showToastShort(this, "评论不能全为空格哟！");
            			break;
            		}
            		postComment(content);
            	}
            	break;
            case R.id.comment_et:
            	emojiIV.dissmissEmoji();
            	break;
            default:
            	break;
    }
    }

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long item) {
		// The tapped comment becomes the reply target, and the hint shows "回复" plus its nickname
		// until a post succeeds or back is pressed.
		Comment commu = (Comment) adapterView.getItemAtPosition(position);
		if(commu!=null){
			cid = commu.getCid();
			commentET.setHint("回复"+commu.getNickname()+":");
		}
	}
    @Override
    public void onBackPressed() {
    	UIHelper.dismisInputMethod(this);//关闭键盘
        // Back acts only when dissmissEmoji returns true. A pending reply target is then cleared
        // first, so the screen closes only when back is pressed with no reply target set.
        if (emojiIV.dissmissEmoji()){
        	   if (!TextUtils.isEmpty(cid)) {
               		commentET.setHint("");
               		commentET.setText("");
               		cid = "";
           		} else {
           	        super.onBackPressed();
           		}
        }
    }
}
