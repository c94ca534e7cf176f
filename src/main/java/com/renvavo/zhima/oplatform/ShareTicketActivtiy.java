/*
 * Shows the share dialog for an article's ticket and reports each share to the server. onCreate
 * reads the Article from the intent extra "article" and checks its ticket count before initView
 * runs, because initView reads the resulting flag to decide whether the share buttons show. A tap
 * on a share button runs the inherited share method and then ayncLoadNews, which sends a request
 * tagged 1001 whose reply goes to listener.
 */
package com.renvavo.zhima.oplatform;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.rank;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.adapter.RankingAdapter;

import java.util.List;

public class ShareTicketActivtiy extends ShareBaseActivity implements View.OnClickListener {
	private ImageView shareCircleFriend;
	private ImageView shareMessageFriend;
	private ImageView shareQQFriend;
	private ImageView shareWxFriend;
	private RankingAdapter adapter;
	private List<rank> data;
	private View cancelView;
	private TextView ruleTV;
	private String flag;
	private Article article;
	protected AppContext app = AppContext.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_ticket_dialog);
		// The extra must be present: a missing "article" gives null, and the next line then
		// throws.
		article = (Article) getIntent().getSerializableExtra("article");
		data = article.getRanks();
		// This is an exact string match, and it also copes with a null count: "0" sets the flag,
		// while null, "00" or "1" leave it null.
		if("0".equals(article.getTicketCount())){
			flag = "Robbed";
		}
		initView();
		initListener();
		
	}
	
	public void initView(){
		shareQQFriend = (ImageView)findViewById(R.id.share_qq);
		shareWxFriend = (ImageView)findViewById(R.id.share_weixin);
		shareCircleFriend = (ImageView)findViewById(R.id.share_friend_circle);
		shareMessageFriend = (ImageView)findViewById(R.id.share_message);
		cancelView = findViewById(R.id.share_view_cancel);
		
		// INVISIBLE hides the buttons but keeps their space in the layout; equalsIgnoreCase on a
		// null flag returns false, so the buttons stay visible.
		if("Robbed".equalsIgnoreCase(flag)){
			shareQQFriend.setVisibility(View.INVISIBLE);
			shareWxFriend.setVisibility(View.INVISIBLE);
			shareCircleFriend.setVisibility(View.INVISIBLE);
			shareMessageFriend.setVisibility(View.INVISIBLE);
		}
		
		adapter = new RankingAdapter(this, 90);
		adapter.resetData(data);
	}
	
	public void initListener(){
		shareCircleFriend.setOnClickListener(this);
		shareWxFriend.setOnClickListener(this);
		shareQQFriend.setOnClickListener(this);
		shareMessageFriend.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}
	
	
	public void ayncLoadNews() {
		// For aid 12 and user id 34 the URL ends in grab/share.do?aid=12&uid=34; a user must be
		// available from TokenUtils.getUser().
		String url = Constants.API_ROOT + "grab/share.do?"
				+ "aid=" + article.getAid() + "&uid=" 
				+ TokenUtils.getUser().getUserId();

		StringRequest request = new StringRequest(0, url, listener);
		// 1001 is the what value handed back to listener and matched by its switch.
		app.addRequestQueue(1001, request, false, this);
	}
	
	private RequestListener<String> listener = new RequestListener<String>() {

		@Override
		protected void onSuccess(int what, String response) {
			switch (what) {
			case 1001:

				break;
			}
		}

		@Override
		protected void onError(int what, int code, String error) {
			// Only network errors produce a toast; other error codes are ignored.
			if (code == ERROR_NETWORK) {
				UIHelper.showToastLong(app, "网络不给力啊");
			}
		}
	};
	

	@Override
	public void onClick(View view) {
		// Cleared before each share so that earlier entries do not carry into it.
		if (map.size() != 0) {
			map.clear();
		}
		switch (view.getId()) {
		case R.id.share_view_cancel: //取消弹出层
			ShareSDK.logDemoEvent(2, null);			
			finish();
			break;
		case R.id.share_weixin: // 分享到微信好友
			share_WxFriend();		
			ayncLoadNews();
			break;
		case R.id.share_qq: // 分享到QQ好友
			share_QQFriend();		
			ayncLoadNews();
			break;
		case R.id.share_friend_circle: // 分享到微信朋友圈
			share_CircleFriend();
			ayncLoadNews();
			break;
		case R.id.share_message:  //发到短信好友
			share_ShortMessage();
			ayncLoadNews();
			break;
		}
			
		
	}
	
}
