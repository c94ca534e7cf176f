/*
 * Shows the user's wallet: a header with the available balance and a voucher link, above a
 * pull-to-refresh list of wallet entries paged 15 at a time. The balance comes from the launching
 * Intent. The rows come through ListRequestManager, which is given the adapter and
 * PullRefreshTool, with this activity supplying page URLs as a ListRequest. A refresh (1001)
 * replaces the rows and caches them under "Walltet", while a load-more (1002) appends. A failed
 * refresh with no rows falls back to the cache, and a network failure also shows a toast.
 */
package com.renvavo.zhima.ui.activity.personal;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Walltet;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.listtool.ListRequest;
import com.renvavo.zhima.net.listtool.ListRequestManager;
import com.renvavo.zhima.net.listtool.PullRefreshTool;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.adapter.BasicAdapter;

import java.util.ArrayList;
import java.util.List;

/**我的钱包页*/
public class MyWalletActivity  extends BaseActivity implements ListRequest, AdapterView.OnItemClickListener, View.OnClickListener{
	
	private int pageSize = 15;

	protected ListRequestManager manager;
	private PullRefreshTool pullRefreshTool;
	protected PullToRefreshListView pullToRefreshView;
	private TextView nodataView;
	private WalletAdapter adapter;
	/**
	 * Available balance shown in the header; set only in onCreate.
	 */
	private Double walletBalance;//可用金额
	private ListView list;
	private TextView hearderTV;
	private CacheHelper<List<Walltet>> nearMyWallet = new CacheHelper<List<Walltet>>();

	private List<Walltet> walltetlist = new ArrayList<Walltet>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_content_list_nodata);
		// Needs an Intent with extras, since getExtras() is dereferenced directly; a missing key
		// yields 0.0.
		walletBalance = getIntent().getExtras().getDouble("WalletPiace");
		initActionBar();
		// Order matters: initView creates pullRefreshTool and sets its views, which initListener
		// reads and initData hands to the manager.
		initView();
		initListener();
		initData();
	}
	private void initView() {
		actionbarTitle.setText("我的钱包");
		leftIV.setVisibility(View.VISIBLE);
		leftParent.setClickable(true);
		
		nodataView = (TextView) findViewById(R.id.nodata);
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.list_article);
		if(pullRefreshTool == null){
			pullRefreshTool = new PullRefreshTool(1, pageSize);
		}
		View view = LayoutInflater.from(this).inflate(R.layout.header_wallet, null);
		hearderTV = (TextView) view.findViewById(R.id.wallet_valid);
		View voucher = view.findViewById(R.id.wallet_voucher);
		// Handled in onClick, which opens the voucher page for this id.
		voucher.setOnClickListener(this);
		list = pullToRefreshView.getRefreshableView();
		list.addHeaderView(view);
		pullRefreshTool.setPrimeViews(nodataView, pullToRefreshView);
		// Concatenating a Double prints Java's decimal form, e.g. 12.5 gives "12.5 元可使用" and 20
		// gives "20.0 元可使用".
		hearderTV.setText(walletBalance+" 元可使用");
	}
	
	private void initData(){
		if(adapter == null){
			adapter = new WalletAdapter(MyWalletActivity.this, walltetlist);
		}
		if(manager == null){
			manager = new ListRequestManager(this);
		}
		// On entry walltetlist is empty, so false is passed.
		manager.handle(CollectionUtils.isNonempty(walltetlist), pullRefreshTool, adapter);
		
	}
	
	private void initListener() {
		((AbsListView) pullRefreshTool.getPullToRefreshAdapterViewBase().getRefreshableView()).setOnItemClickListener(this);
	}
	
	@Override
	public String resetData() {
		return UserApi.getMyWalletUrl(1, pageSize, TokenUtils.getUser().getUserId());
	}

	@Override
	public String loadMoreData(int pageIndex) {
		return UserApi.getMyWalletUrl(pageIndex, pageSize, TokenUtils.getUser().getUserId());
	}
	
	@Override
	public void showCacheData() {
		// Key matches the one saved on refresh in onSuccess.
		nearMyWallet.openObject("Walltet",
				new CacheHelper.CacheListener<List<Walltet>>() {

					@Override
					public void onRead(List<Walltet> users) {
						if (adapter != null) {
							adapter.resetData(users);
						}
						pullRefreshTool.initRefreshViews();
					}
				});
	}

	@Override
	public void showDefaultData() {}

	@Override
	public void onSuccess(int what, String response) {
		// Replaced only by a refresh; the adapter appends load-more pages to this same list, so
		// the check in onError below sees every shown row.
		switch (what) {
		case 1001:
			walltetlist = ParseUtils.parseWalltet(response);
			adapter.resetData(walltetlist);
			pullRefreshTool.finishRefresh();
			nearMyWallet.saveObject("Walltet", walltetlist);
			break;
		case 1002:
			adapter.addData(ParseUtils.parseWalltet(response));
			pullRefreshTool.finishLoadMore();
			break;
		}
	}

	@Override
	public void onError(int what, int code, String message) {
		pullRefreshTool.setTimeOut();
		// Only a failed refresh with no rows on hand falls back to the cache; a failed load-more,
		// or a refresh after data arrived, keeps the current rows.
		if (what == 1001
				&& !CollectionUtils.isNonempty(walltetlist)) {
			showCacheData();
		}
		// A network-type failure also shows a long toast with the app's HTTP error text; other
		// codes only end the refresh state.
		if (code == RequestListener.ERROR_NETWORK) {
			UIHelper.showToastLong(app,
					app.getString(R.string.http_exception_error));
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Row adapter using the view-holder pattern: a new row inflates item_wallet and stores its
	 * three TextViews in a tag, and a recycled row reuses them.
	 */
	class WalletAdapter extends BasicAdapter<Walltet>{
        
        public WalletAdapter(Context context, List<Walltet> list){
            super(context, list);
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHold hold = null;
            if(convertView == null){
            	hold = new ViewHold();
            	convertView = LayoutInflater.from(context).inflate(R.layout.item_wallet, null);
            	hold.dataTV = (TextView) convertView.findViewById(R.id.item_date);
            	hold.moneyTV = (TextView) convertView.findViewById(R.id.item_money);
            	hold.stateTV = (TextView) convertView.findViewById(R.id.item_state);
            	convertView.setTag(hold);
            }else{
            	hold = (ViewHold) convertView.getTag();
            }
            
            Walltet walltet = getItem(position);
            // Concatenating with "" turns any value into text, so a null time or price shows as
            // "null".
            hold.dataTV.setText(""+walltet.getCrtTime());
            hold.moneyTV.setText(""+walltet.getPrice());
            // TextUtils.isEmpty is true for null or "", so a row without a status shows its expiry
            // time followed by "到期" instead.
            if(TextUtils.isEmpty(walltet.getStatus())){
            	hold.stateTV.setText(walltet.getExpireTime()+"到期");
            }else{
            	hold.stateTV.setText(walltet.getStatus());
            }
            
            return convertView;
        }
        
        class ViewHold{
        	TextView dataTV;
        	TextView moneyTV;
        	TextView stateTV;
        	
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 钱包不能点击
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wallet_voucher:// 进入代金券页
			UIHelper.startMyVoucherActivity(this);
			break;

		default:
			break;
		}
	}
	
}
