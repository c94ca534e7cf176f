/*
 * Shows the download queue of a file download service as a grid of four cells per list row, and
 * lets the user pause, resume, retry or delete each entry. Creation first asks for storage-write
 * permission and only then binds the service. When the service connects, the urls passed in the
 * launching intent are queued (or parked as paused if the network setting forbids downloading).
 * The adapter is then filled from the service's waiting, failed and paused lists, and a progress
 * listener is registered. From then on, service callbacks update single cells in place, and
 * network-change callbacks rewrite the summary line above the list.
 */
package com.renvavo.zhima.ui.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.PermissionUtil;
import com.renvavo.zhima.service.FileDownloadService;
import com.renvavo.zhima.test.util.ListViewScrollListener;
import com.renvavo.zhima.test.util.receiver.NetworkStateChangeReceiver;
import com.renvavo.zhima.test.xrequest.base.RequestEngine;
import com.renvavo.zhima.test.xrequest.sample0.DynamicDiskImageView;
import com.renvavo.zhima.test.xrequest.sample1.HttpFileRequest;
import com.renvavo.zhima.ui.widget.CommonTopBar;
import com.renvavo.zhima.ui.widget.FileDownloadListItemView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileDownloadActivity extends BaseActivity implements NetworkStateChangeReceiver.INetworkStateListener{
	private static final int CODE_PERMISSIONS = 0;
	/**
	 * These state codes are negative so they can share FileDownloadProgressObj.progress with
	 * percentages from 0 to 100; the click handler treats any progress below 0 as a stopped entry.
	 */
	public static final int DOWNLOAD_WAIT = -1;
	public static final int DOWNLOAD_ERROR = -2;
	public static final int DOWNLOAD_PAUSE = -3;
	/**
	 * Shares the value 0 with CODE_PERMISSIONS without conflict, because permission results and
	 * activity results arrive through different callbacks.
	 */
	private static final int REQUEST_CODE_CONTEXT_MENU = 0;
	private CommonTopBar mTopBar = null;
	private View mContentView = null;
	private ListView mListView = null;
	private ListViewScrollListener mListViewScrollListener = new ListViewScrollListener();
	private FilesAdapter mListAdapter = null;
	private FileDownloadService mFileDownloadService = null;
	private View mTipView = null;
	private TextView mTipTextView = null;
	private TextView mNetTipTextView = null;
	/**
	 * One engine serves the image views of every cell; onDestroy stops it and drops the reference.
	 */
	private RequestEngine mLocalImagesLoadEngine = new RequestEngine(1);
	/**
	 * Set by a long press and read back in onActivityResult once the context menu reports a
	 * delete.
	 */
	private FileDownloadProgressObj mCurrentListItem = null;//用户在上下文菜单中要操作的目标
	private ServiceConnection mServiceConnection = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			hideProgressHUD();
			FileDownloadService.FileDownloadServiceBinder fdsb = (FileDownloadService.FileDownloadServiceBinder)service;
			mFileDownloadService = fdsb == null ? null : fdsb.getService();
			if(mFileDownloadService != null){
				// The extra is absent when the activity was opened only to view the queue.
				List<String> urls = (List<String>)getIntent().getSerializableExtra("urls");//要添加到下载列表中去的图片路径
				List<HttpFileRequest> requests = mFileDownloadService.urls2Requests(urls);
				for(int i = 0; requests != null && i < requests.size(); i++){
					HttpFileRequest hfr = requests.get(i);
					// Skips requests already queued or already finished, so reopening with the
					// same urls adds no duplicates.
					if(hfr != null && mFileDownloadService.isRequestNew(hfr) && !mFileDownloadService.hasRequestPerformedSuccessfully(hfr)){
						if(FileDownloadService.downloadAllowedAccordingNetworkState(FileDownloadActivity.this)){
							mFileDownloadService.addRequest(hfr);
						}
						else{
							mFileDownloadService.pauseRequestWhileNetworkNotAllow(hfr);
						}
					}
				}
				// The queue is read only after the new urls were submitted, so they appear in the
				// waiting or paused lists; rows are laid out failed first, then waiting, then
				// paused.
				if(mListAdapter != null){
					mListAdapter.init(mFileDownloadService.getRequestsInWaitingList(), 
							mFileDownloadService.getRequestsFail(), 
							mFileDownloadService.getRequestsPause());
					// With an empty queue the tip page set in onCreate stays visible.
					if(mListAdapter.getItemCount() > 0){
						setProgressTip();
						showContentPage();
						mListAdapter.refreshListView();
					}
				}
				// Registered after the adapter is filled, so early progress events find their
				// entries in setData.
				mFileDownloadService.registerProgressListener(mFileDownloadProgressListener);//注册下载进度通告器
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			if(mFileDownloadService != null){
				mFileDownloadService.unregisterProgressListener(mFileDownloadProgressListener);//解绑下载进度通告器
			}
		}
	};
	/**
	 * Translates service events into adapter states; a request the adapter does not hold is
	 * ignored by setData.
	 */
	private FileDownloadService.IFileDownloadProgressListener mFileDownloadProgressListener = new FileDownloadService.IFileDownloadProgressListener(){
		@Override
		public void onProgress(HttpFileRequest fileRequest, int progress) {
			if(mListAdapter != null){
				mListAdapter.setData(fileRequest, progress);
			}
			// A completed download changes the finished count, so the summary line is rebuilt,
			// e.g. from 2/5 to 3/5.
			if(progress >= 100){
				setProgressTip();
			}
		}

		@Override
		public void onError(HttpFileRequest fileRequest, String error) {
			if(mListAdapter != null){
				mListAdapter.setData(fileRequest, DOWNLOAD_ERROR);
			}
		}

		@Override
		public void onPause(HttpFileRequest fileRequest) {
			if(mListAdapter != null){
				mListAdapter.setData(fileRequest, DOWNLOAD_PAUSE);
			}
		}
	};
	
	
	/**
	* 打开此Activity
	* @param fragment - 父Fragment
	* @param context - 父Activity
	* @param urls - 要下载的文件的url地址；
	*         urls为空表示只是去查看
	*/
	public static void startMe(Fragment fragment, Context context, List<String> urls){
		Intent intent = new Intent(context, FileDownloadActivity.class);
		// An empty list is not attached, so the started activity sees no extra and only shows the
		// existing queue.
		if(urls != null && urls.size() > 0){
			intent.putExtra("urls", (Serializable)urls);
		}
		fragment.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_file_download);
		mTopBar = (CommonTopBar)findViewById(R.id.topbar);
		mTopBar.getMiddleTextView().setText("下载队列");
		mTopBar.setLeftClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		 });
		mTipView = findViewById(R.id.ll_tip);
		mTipTextView = (TextView)findViewById(R.id.tv_tip);
		mContentView = findViewById(R.id.ll_content);
		mNetTipTextView = (TextView)findViewById(R.id.tv_net_tip);
		mListView = (ListView)findViewById(R.id.list);
		setListViewStyle(mListView);
		mListAdapter = new FilesAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setOnScrollListener(mListViewScrollListener);
		// The tip page is shown first and replaced by the list only once the service reports at
		// least one entry.
		showProgressHUD(null, false);
		showTipPage(null);
		String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// When this returns true the service is bound at once; otherwise binding waits for the
		// result in onRequestPermissionsResult.
		if(PermissionUtil.grantPermission(this, permissions, CODE_PERMISSIONS)){
			bindDownloadService();
		}
		// Paired with unregisterListener in onDestroy.
		NetworkStateChangeReceiver.registerListener(this);
	}
	private void setListViewStyle(ListView lv){
		lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		int color = getResources().getColor(R.color.color_common_bg);
		lv.setDivider(new ColorDrawable(color));// 列表分类线
		// The height is in pixels, so the visual gap varies with screen density.
		lv.setDividerHeight(7);// 列表分类线高度“像素”

		// The empty header and footer, with their dividers enabled, put a divider gap above the
		// first row and below the last row. They also count as ListView children, which
		// refreshListViewItem tolerates because findViewById on them yields null.
		View headerView0 = new View(this);
		View footerView0 = new View(this);
		lv.addHeaderView(headerView0);
		lv.addFooterView(footerView0);
		lv.setFooterDividersEnabled(true);
		lv.setHeaderDividersEnabled(true);
		lv.setVerticalScrollBarEnabled(false);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == CODE_PERMISSIONS){
			// An empty result array (an interrupted request) is treated as a denial, and the
			// screen closes.
			if(grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
				Toast.makeText(this, R.string.permissions_tip, Toast.LENGTH_LONG).show();
				onBackPressed();
				return;
			}
			else{
				bindDownloadService();
			}
		}
		else{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The progress listener is detached before unbinding, so no callback reaches the adapter
		// after its reference is cleared below.
		Log.e("FDA", "onDestroy()");
		super.onDestroy();
		if(mLocalImagesLoadEngine != null){
			mLocalImagesLoadEngine.stopEngine();
			mLocalImagesLoadEngine = null;
		}
		if(mFileDownloadService != null){
			mFileDownloadService.unregisterProgressListener(mFileDownloadProgressListener);//解绑下载进度通告器
		}
		unbindDownloadService();
		mTopBar = null;
		mContentView = null;
		mNetTipTextView = null;
		mTipView = null;
		mTipTextView = null;
		mListView = null;
		mListAdapter = null;
		mFileDownloadService = null;
		mFileDownloadProgressListener = null;
		mServiceConnection = null;
		mListViewScrollListener = null;
		NetworkStateChangeReceiver.unregisterListener(this);
	}
	@Override
	public void onNetworkChanged(int networkType) {
		setProgressTip();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only the delete result is handled; any other menu result leaves the list unchanged.
		if(requestCode == REQUEST_CODE_CONTEXT_MENU && resultCode == ContextMenuActivity.RESULT_DELETE){
			if(mCurrentListItem != null && mFileDownloadService != null && mListAdapter != null){
				mListAdapter.remove(mCurrentListItem);
				// Finished entries are only dropped from the list, while unfinished ones are also
				// withdrawn from the service queue.
				if(mCurrentListItem.progress < 100){
					mFileDownloadService.removeRequest(mCurrentListItem.hfr);
				}
				mListAdapter.refreshListView();
				setProgressTip();
			}
		}
	}
	/**
	 * For example, 5 entries with 3 finished give "正在下载…（3/5）". When unfinished entries exist and
	 * the network state is 0, the text says the network is not Wi-Fi. If downloading is still
	 * allowed the progress is kept in front of that notice; if not, only the notice is shown.
	 */
	private void setProgressTip(){
		int total = mListAdapter == null? 0 : mListAdapter.getItemCount();
		int finished = mListAdapter == null? 0 : mListAdapter.getFinishedItemCount();
		if(total > 0){
			if(mNetTipTextView != null){
				boolean hasDownloadFinished = finished >= total ? true : false;
				String progress = hasDownloadFinished ? "下载完成" : "正在下载…（" + finished + "/" + total + "）";
				int networkstate = NetworkStateChangeReceiver.getNetworkState(this);
				if(!hasDownloadFinished && networkstate == 0){
					if(FileDownloadService.downloadAllowedAccordingNetworkState(this)){
						mNetTipTextView.setText(progress + "（当前网络非Wi-Fi，允许下载，可到个人中心—设置更改！）");
					}
					else{
						mNetTipTextView.setText("（当前网络非Wi-Fi，暂停下载，可到个人中心—设置更改！）");
					}
				}
				else{
					mNetTipTextView.setText(progress);
				}
			}
		}
		else{
			showTipPage(null);
		}
	}
	/**
	 * A null or empty tip keeps whatever text the tip view already has.
	 */
	private void showTipPage(String tip){
		if(mTipView != null && mContentView != null){
			mTipView.setVisibility(View.VISIBLE);
			mContentView.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(tip) && mTipTextView != null){
				mTipTextView.setText(tip);
			}
		}
	}
	private void showContentPage(){
		if(mTipView != null && mContentView != null){
			mTipView.setVisibility(View.GONE);
			mContentView.setVisibility(View.VISIBLE);
		}
	}
	private void bindDownloadService(){
		//绑定下载服务
		FileDownloadService.bindService(this, mServiceConnection);
	}
	private void unbindDownloadService(){
		FileDownloadService.unbindService(this, mServiceConnection);
	}
	/**
	 * progress holds either a percentage or one of the negative DOWNLOAD_ states.
	 */
	private class FileDownloadProgressObj{
		public HttpFileRequest hfr = null;
		public int progress = DOWNLOAD_WAIT;
	}
	
	/**
	 * Holds a flat list of entries and presents them as rows of COUNT_PER_ROW cells. getCount and
	 * getItem map a row position to a slice of that list.
	 */
	private class FilesAdapter extends BaseAdapter{
		public static final int COUNT_PER_ROW = 4;
		private List<FileDownloadProgressObj> data = null;
		/**
		*  删除一项数据
		*/
		public void remove(FileDownloadProgressObj fdpo){
			// FileDownloadProgressObj does not override equals, so removal matches the exact
			// object stored in the cell tag.
			if(data != null && fdpo != null && data.contains(fdpo)){
				data.remove(fdpo);
			}
		}
		/**
		*  用于初始化数据，放入不同状态的图片集
		*/
		public void init(List<HttpFileRequest> requestsInWaitingList, List<HttpFileRequest> requestsFail, List<HttpFileRequest> requestsPause){
			initRequests(requestsFail, FileDownloadActivity.DOWNLOAD_ERROR);
			initRequests(requestsInWaitingList, FileDownloadActivity.DOWNLOAD_WAIT);
			initRequests(requestsPause, FileDownloadActivity.DOWNLOAD_PAUSE);
		}
		private void initRequests(List<HttpFileRequest> list, int state){
			if(data == null){
				data = new ArrayList<FileDownloadProgressObj>();
			}
			for(int i = 0; list != null && i < list.size(); i++){
				HttpFileRequest hfr = list.get(i);
				// Cancelled requests get no cell.
				if(hfr != null && !hfr.hasCanceled()){
					FileDownloadProgressObj fdpo = new FileDownloadProgressObj();
					fdpo.hfr = hfr;
					fdpo.progress = state;
					data.add(fdpo);
				}
			}
		}
		/**
		 * Updates only the first entry whose request equals hfr. No entry is added for an unknown
		 * request, and in that case nothing is redrawn.
		 */
		public void setData(HttpFileRequest hfr, int progress){
			if(hfr == null){
				return;
			}
			if(data == null){
				data = new ArrayList<FileDownloadProgressObj>();
			}
			int size = data.size();
			int i;
			for(i = 0; i < size; i++){
				FileDownloadProgressObj fdpo = data.get(i);
				if(fdpo != null && hfr.equals(fdpo.hfr)){
					fdpo.progress = progress;
					break;
				}
			}
			if(i < size){
				refreshListViewItem(hfr);
			}
		}
		/**
		 * Redraws one cell without notifyDataSetChanged by scanning the visible rows for the cell
		 * tagged with a matching request. If the cell is scrolled out of view, nothing happens
		 * here, and the already-updated data is drawn by the next getView.
		 */
		public void refreshListViewItem(HttpFileRequest hfr){
			if(hfr == null){
				return;
			}
			int cc = FileDownloadActivity.this.mListView == null ? 0 : FileDownloadActivity.this.mListView.getChildCount();
			for(int i = 0; i < cc; i++){
				View v = FileDownloadActivity.this.mListView.getChildAt(i);
				if(v != null){
					View v0 = v.findViewById(R.id.item0);
					View v1 = v.findViewById(R.id.item1);
					View v2 = v.findViewById(R.id.item2);
					View v3 = v.findViewById(R.id.item3);
					for(int m = 0; m < COUNT_PER_ROW; m++){
						View vTmp = v0;
						if(m == 1){
							vTmp = v1;
						}
						if(m == 2){
							vTmp = v2;
						}
						if(m == 3){
							vTmp = v3;
						}
						if(vTmp != null && vTmp instanceof FileDownloadListItemView){
							FileDownloadListItemView fdliv = (FileDownloadListItemView)vTmp;
							FileDownloadProgressObj fdpo = (FileDownloadProgressObj)fdliv.getTag();
							if(fdpo != null && hfr.equals(fdpo.hfr)){
								setProgressAndImage(fdliv, fdpo, -1);
								return;
							}
						}
					}
				}
			}
		}
		public void refreshListView(){
			this.notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			// All rows report id 0.
			return 0;
		}
		/**
		 * Counts entries at 100 or more; entries in any negative state are not finished.
		 */
		public int getFinishedItemCount(){
			int ret = 0;
			for(int i = 0; data != null && i < data.size(); i++){
				FileDownloadProgressObj fdpo = data.get(i);
				if(fdpo != null && fdpo.progress >= 100){
					ret++;
				}
			}
			return ret;
		}
		/**
		 * Counts files, whereas getCount counts rows.
		 */
		public int getItemCount(){
			return data == null ? 0 : data.size();
		}

		@Override
		public int getCount() {
			// Rounds up: 9 entries give 9/4 = 2 full rows plus one partial row, 3 in total.
			int size = data == null ? 0 : data.size();
			int count = size/COUNT_PER_ROW;
			if(size%COUNT_PER_ROW > 0){
				count++;
			}
			return count;
		}

		@Override
		public List<FileDownloadProgressObj> getItem(int position) {
			int size = data == null ? 0 : data.size();
			int index = position*COUNT_PER_ROW;
			List<FileDownloadProgressObj> ret = null;
			for(int i = index; i < size && i < index+COUNT_PER_ROW; i++){
				FileDownloadProgressObj hfr = data.get(i);
				if(hfr != null){
					if(ret == null){
						ret = new ArrayList<FileDownloadProgressObj>();
					}
					ret.add(hfr);
				}
			}
			return ret;
		}

		/**
		 * Acts only on stopped entries (progress below 0); tapping a cell that is downloading does
		 * nothing. A request the service already finished is shown as 100 instead of changing
		 * state.
		 */
		private View.OnClickListener mListItemClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if(view != null && view instanceof FileDownloadListItemView){
					FileDownloadListItemView fdliv = (FileDownloadListItemView)view;
					FileDownloadProgressObj fdpo = (FileDownloadProgressObj)fdliv.getTag();
					if(fdpo != null && mFileDownloadService != null){
						if(fdpo.progress < 0){
							if(mFileDownloadService.hasRequestPerformedSuccessfully(fdpo.hfr)){
								fdpo.progress = 100;
							}
							else if(fdpo.progress == DOWNLOAD_WAIT){
								fdpo.progress = DOWNLOAD_PAUSE;
								mFileDownloadService.pauseRequest(fdpo.hfr);
							}
							else if(fdpo.progress == DOWNLOAD_ERROR){
								fdpo.progress = DOWNLOAD_WAIT;
								if(FileDownloadService.downloadAllowedAccordingNetworkState(FileDownloadActivity.this)){
									mFileDownloadService.addRequest(fdpo.hfr.getUri());
								}
							}
							else if(fdpo.progress == DOWNLOAD_PAUSE){
								fdpo.progress = DOWNLOAD_WAIT;
								if(FileDownloadService.downloadAllowedAccordingNetworkState(FileDownloadActivity.this)){
									mFileDownloadService.addRequest(fdpo.hfr.getUri());
								}
								else{//当前网络不允许下载
									// When the network forbids downloading, a user pause is turned
									// into a network pause, so the entry can resume when
									// downloading is allowed again.
									if(mFileDownloadService.hasRequestPausedByUser(fdpo.hfr)){
										mFileDownloadService.removeRequestFromUserPauseList(fdpo.hfr);
										mFileDownloadService.pauseRequestWhileNetworkNotAllow(fdpo.hfr);
									}
								}
							}
							
							// Redraws just the tapped cell from its updated state.
							FilesAdapter.this.setProgressStatus(fdliv, fdpo);
							FilesAdapter.this.showImage(fdliv.getBackgroudImageView(), fdpo, -1);
						}
					}
				}
			}
		};

		private View.OnLongClickListener mListItemLongClickListener = new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View view) {
				if(view != null && view instanceof FileDownloadListItemView){
					FileDownloadListItemView fdliv = (FileDownloadListItemView)view;
					// The tag is rebound in every getView, so it always names the entry currently
					// drawn in that cell.
					mCurrentListItem = (FileDownloadProgressObj)fdliv.getTag();
					if(mCurrentListItem != null){
						Intent i = new Intent(FileDownloadActivity.this, ContextMenuActivity.class);
						i.putExtra("menu_type", ContextMenuActivity.MENU_TYPE_DOWNLOAD);
						startActivityForResult(i, REQUEST_CODE_CONTEXT_MENU);
					}
				}
				// Returning true consumes the long press, so lifting the finger does not also
				// deliver a click to the same item.
				return true;
			}
		};
		/**
		 * Each recycled row view keeps an ItemHolder for its four cells. The image defaults,
		 * shared engine and listeners are set once at inflation, while tags and content are
		 * rebound on every call.
		 */
		@Override
		public View getView(int position, View itemView, ViewGroup parent) {
			List<FileDownloadProgressObj> row = FilesAdapter.this.getItem(position);
			if(row != null && row.size() > 0){
				ItemHolder holder;
				if(itemView == null){
					holder = new ItemHolder();
					itemView = LayoutInflater.from(FileDownloadActivity.this).inflate(R.layout.activity_file_download_list_item, null);
					holder.fdliv0 = (FileDownloadListItemView)itemView.findViewById(R.id.item0);
					holder.fdliv1 = (FileDownloadListItemView)itemView.findViewById(R.id.item1);
					holder.fdliv2 = (FileDownloadListItemView)itemView.findViewById(R.id.item2);
					holder.fdliv3 = (FileDownloadListItemView)itemView.findViewById(R.id.item3);
					
					holder.fdliv0.getBackgroudImageView().init(R.drawable.img_def, 0, false);
					holder.fdliv1.getBackgroudImageView().init(R.drawable.img_def, 0, false);
					holder.fdliv2.getBackgroudImageView().init(R.drawable.img_def, 0, false);
					holder.fdliv3.getBackgroudImageView().init(R.drawable.img_def, 0, false);
					
					holder.fdliv0.getBackgroudImageView().setRequestEngine(mLocalImagesLoadEngine);
					holder.fdliv1.getBackgroudImageView().setRequestEngine(mLocalImagesLoadEngine);
					holder.fdliv2.getBackgroudImageView().setRequestEngine(mLocalImagesLoadEngine);
					holder.fdliv3.getBackgroudImageView().setRequestEngine(mLocalImagesLoadEngine);

					holder.fdliv0.setOnClickListener(mListItemClickListener);
					holder.fdliv1.setOnClickListener(mListItemClickListener);
					holder.fdliv2.setOnClickListener(mListItemClickListener);
					holder.fdliv3.setOnClickListener(mListItemClickListener);
					
					holder.fdliv0.setOnLongClickListener(mListItemLongClickListener);
					holder.fdliv1.setOnLongClickListener(mListItemLongClickListener);
					holder.fdliv2.setOnLongClickListener(mListItemLongClickListener);
					holder.fdliv3.setOnLongClickListener(mListItemLongClickListener);
					
					itemView.setTag(holder);
				}
				else{
					holder = (ItemHolder)itemView.getTag();
				}
				// A partial last row gets null for its missing cells, which setProgressAndImage
				// hides.
				FileDownloadProgressObj fdpo0 = row.size() > 0 ? row.get(0) : null;
				FileDownloadProgressObj fdpo1 = row.size() > 1 ? row.get(1) : null;
				FileDownloadProgressObj fdpo2 = row.size() > 2 ? row.get(2) : null;
				FileDownloadProgressObj fdpo3 = row.size() > 3 ? row.get(3) : null;

				holder.fdliv0.setTag(fdpo0);
				holder.fdliv1.setTag(fdpo1);
				holder.fdliv2.setTag(fdpo2);
				holder.fdliv3.setTag(fdpo3);
				
				this.setProgressAndImage(holder.fdliv0, fdpo0, position);
				this.setProgressAndImage(holder.fdliv1, fdpo1, position);
				this.setProgressAndImage(holder.fdliv2, fdpo2, position);
				this.setProgressAndImage(holder.fdliv3, fdpo3, position);
				return itemView;
			}
			return null;
		}
		private void setProgressAndImage(FileDownloadListItemView fdliv, FileDownloadProgressObj fdpo, int rowIndex){
			if(fdpo != null){
				if(fdliv != null){
					fdliv.setVisibility(View.VISIBLE);
					this.setProgressStatus(fdliv, fdpo);
					this.showImage(fdliv.getBackgroudImageView(), fdpo, rowIndex);
				}
			}
			else{
				if(fdliv != null){
					// INVISIBLE rather than GONE keeps the empty cells' space, so a partial last
					// row stays aligned with the full rows.
					fdliv.setVisibility(View.INVISIBLE);
				}
			}
		}
		/**
		 * Non-negative progress shows status 0 with a percentage text, e.g. 42 becomes "42%".
		 */
		private void setProgressStatus(FileDownloadListItemView fdliv, FileDownloadProgressObj fdpo){
			if(fdliv != null && fdpo != null){
				if(fdpo.progress == FileDownloadActivity.DOWNLOAD_ERROR){
					fdliv.setStatus(2);//下载错误
				}
				else if(fdpo.progress == FileDownloadActivity.DOWNLOAD_WAIT){
					fdliv.setStatus(3);//下载等待
				}
				else if(fdpo.progress == FileDownloadActivity.DOWNLOAD_PAUSE){
					fdliv.setStatus(1);//下载暂停
				}
				else{
					fdliv.setStatus(0);
					fdliv.setProgress(fdpo.progress + "%");
				}
			}
		}
		private void showImage(DynamicDiskImageView ddiv, FileDownloadProgressObj fdpo, int rowIndex){
			if(ddiv != null && fdpo != null && fdpo.hfr != null){
				boolean isReady = true;
				// A local file path is given to the view only once the download reaches 100; below
				// that, null is passed instead of a path.
				if(fdpo.progress >= 100 && isReady){
					ddiv.setDiskImageUri(fdpo.hfr.mLocalSavePath, 85, 85);
				}
				else{
					ddiv.setDiskImageUri(null, 85, 85);
				}
			}
		}
	}
	/**
	 * Caches the four cell views of one inflated row, so getView can skip the findViewById lookups
	 * on recycled rows.
	 */
	private class ItemHolder{
		public FileDownloadListItemView fdliv0 = null;
		public FileDownloadListItemView fdliv1 = null;
		public FileDownloadListItemView fdliv2 = null;
		public FileDownloadListItemView fdliv3 = null;
	}
}
