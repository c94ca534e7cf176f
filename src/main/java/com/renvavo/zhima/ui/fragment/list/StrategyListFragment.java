/*
 * Lists strategies in one of three modes chosen by the "ComeFrom" argument: the hot list, the
 * user's own strategies, or a default list with no type. Each mode has its own cache key, which
 * showCacheData reads and which is written after a 1001 reply. In the user's mode, each server
 * page is merged into the JSON saved in the private preference "SavedStrategy". Tapping a strategy
 * that is not yet downloaded fetches its node photos on a pool thread, then posts 2001 to handler,
 * which maps the paths back and opens the editor.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Node;
import com.renvavo.zhima.bean.Strategy;
import com.renvavo.zhima.bean.Trip;
import com.renvavo.zhima.common.ApiClient;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.MyThreadPool;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.net.CommuApi;
import com.renvavo.zhima.ui.activity.personal.MyStrategyListActivity;
import com.renvavo.zhima.ui.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 攻略列表(个人或创建者)
 */
public class StrategyListFragment extends AbStrategyListFragment {

	private CacheHelper<List<Strategy>> stratCacheHelper;
	private String cacheKey = "StrategyList";
	/**
	 * List type sent to the server: "hot" in hot mode, otherwise left null.
	 */
	private String ctype;
	private String comeFrom;
	private LoadingDialog loadDialog;
	/**
	 * Filled by the download thread and read by handler, in the same order as the photo URLs
	 * collected in onItemClick.
	 */
	private List<String> imageLocalPathList = new ArrayList<String>();

	private MyStrategyListActivity myActivity;
	/**
	 * Page of the latest request; onSuccess uses it to tell page 1 from later pages in the user's
	 * mode.
	 */
	private int tempPageIndex = 1;
	/**
	 * One shared instance is created when the class loads and is returned by getInstance.
	 */
	private static StrategyListFragment instance = new StrategyListFragment();

	public static StrategyListFragment getInstance() {
		return instance;
	}

	/**
	 * 攻略 编辑前先在本地缓存的攻略
	 */
	private Strategy strategyModify;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		comeFrom = arg != null ? arg.getString("ComeFrom") : null;
		if (!TextUtils.isEmpty(comeFrom)) {
			if (comeFrom.equals("StrategyHotListActivity")) {
				ctype = "hot";
				cacheKey = "HotStrategies";
				stratCacheHelper = new CacheHelper<List<Strategy>>();
			} else if (comeFrom.equals("MyStrategyListActivity")) {
				cacheKey = "MyStrategyList";
				stratCacheHelper = new CacheHelper<List<Strategy>>(
						true);
				myActivity = (MyStrategyListActivity) activity;
				// When the activity reports a result, the list is reloaded from the saved JSON
				// alone, so edits written there show without a network call; an empty saved value
				// clears the list.
				myActivity.setOnResultDataListener(new MyStrategyListActivity.onResultData() {

					@Override
					public void onResultData() {
						String localJson = app.getPrivatePreference().getString(
								"SavedStrategy", "");
						if (!StringUtils.isEmpty(localJson)) {
							List<Strategy> localStrategys = JSON.parseArray(
									localJson, Strategy.class);
							strategies = localStrategys;
						}else{
							strategies.clear();
						}
						adapter.resetData(strategies);
						adapter.notifyDataSetChanged();
					}
				});
			}
		} else {
			stratCacheHelper = new CacheHelper<List<Strategy>>();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		loadDialog = new LoadingDialog(activity, R.style.loading_dialog);
		return super.onCreateView(inflater, container, savedInstanceState);

	}

	@Override
	public void showCacheData() {
		stratCacheHelper.openObject(cacheKey,
				new CacheHelper.CacheListener<List<Strategy>>() {

					@Override
					public void onRead(List<Strategy> object) {
						initRefreshViews(object);
					}
				});

	}

	@Override
	public void showDefaultData() {

	}

	@Override
	public String resetData() {
		tempPageIndex = 1;
		// The user's mode asks for 100 items per page instead of pageSize, with an empty type.
		return cacheKey.equals("MyStrategyList") ? CommuApi.getMyNewCommuListUrl(
				0, "", 1,100) : CommuApi.getNewCommuListUrl(0, ctype, 1, pageSize);
	}

	@Override
	public String loadMoreData(int nextPageIndex) {
		tempPageIndex = nextPageIndex;
		return cacheKey.equals("MyStrategyList") ? CommuApi.getMyNewCommuListUrl(
				0, "", nextPageIndex,100) : CommuApi.getNewCommuListUrl(0, ctype, nextPageIndex,
				pageSize);

	}

	@Override
	public void onSuccess(int what, String json) {
		if ("MyStrategyListActivity".equals(comeFrom)) {
			// merge the server list into the locally saved strategies
			List<Strategy> localStrategys = new ArrayList<Strategy>();
			// This local list shadows the field of the same name, so the merged result reaches the
			// cache and adapter below but not the field.
			List<Strategy> strategies = parseStrategys(json);
			String localJson = app.getPrivatePreference().getString(
					"SavedStrategy", "");
			if (!StringUtils.isEmpty(localJson)) {
				localStrategys = JSON.parseArray(localJson, Strategy.class);
			}
			// Example: saved [A, B] and server [B2, C], where B2 has B's id; B takes B2's images,
			// C is appended, and [A, B, C] is saved and shown. Saved ids must be non-null for
			// equals.
			if (CollectionUtils.isNonempty(strategies)) {
				for (Strategy strategy : strategies) {
					boolean matching = false;
					for (Strategy localStrategy : localStrategys) {
						if (localStrategy.getId().equals(strategy.getId())) {
							localStrategy.setImages(strategy.getImages());
							matching = true;
						}

					}
					if (!matching)
						localStrategys.add(strategy);
				}

				localJson = JSON.toJSON(localStrategys).toString();
				app.getPrivatePreference().edit()
						.putString("SavedStrategy", localJson).commit();
				strategies = localStrategys;
			} else if (tempPageIndex < 2) {
				strategies = localStrategys;
			}
			switch (what) {
			case 1001:
				stratCacheHelper.saveObject(cacheKey, strategies);
				adapter.resetData(strategies);
				pullRefreshTool.finishRefresh();
				break;

			case 1002:
				// A merged page holds the whole saved list, so it replaces the shown rows.
				if (CollectionUtils.isNonempty(strategies)) {
					adapter.resetData(strategies);
				}
				pullRefreshTool.finishLoadMore();
				break;
			default:
			}
		} else {
			// Other modes let the base class handle the page, then cache the list after a 1001
			// reply.
			super.onSuccess(what, json);
			switch (what) {
			case 1001:
				stratCacheHelper.saveObject(cacheKey, strategies);
				break;
			}
		}

	}

	@Override
	protected List<Strategy> parseStrategys(String json) {
		return ParseUtils.parseStrategies(json);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the user's mode edits: an undownloaded strategy goes through downLoadImages first,
		// a downloaded one opens the editor at once.
		Strategy strategy = (Strategy) parent.getItemAtPosition(position);
		if (strategy != null) {
			if (cacheKey.equals("MyStrategyList")) {
				if (!strategy.isDownloaded()) {
					loadDialog.show();
					loadDialog.setText("正在下载中");
					strategyModify = strategy;
					imageLocalPathList.clear();
					List<String> imageUrlList = new ArrayList<String>();
					List<Trip> tripList = strategy.getTrips();
					// URLs are collected trip by trip and node by node, skipping nodes without a
					// photo; handler walks the same order to map paths back.
					for (Trip trip : tripList) {
						for (Node node : trip.getNodes()) {
							if (node.getPhoto() != null) {
								imageUrlList.add(node.getPhoto().getUrl());
							}
						}
					}
					downLoadImages(imageUrlList);
				} else {
					UIHelper.startStrategyEditActivityForResult(activity,
							strategy);
				}
			} else {
				UIHelper.startStrategyDetailActivity(activity, strategy);
			}
		}

	}

	private void downLoadImages(final List<String> imageUrlList) {

		Runnable downloadRunnable = new Runnable() {

			@Override
			public void run() {

				// Downloads run one after another on the pool thread, and the message is sent only
				// after the last one returns.
				for (String imageUrl : imageUrlList) {
					String localImagePath = ApiClient.downSingleImage(activity,
							imageUrl);
					// One entry per URL, even when empty, so indexes stay aligned.
					imageLocalPathList.add(localImagePath);
				}
				handler.sendEmptyMessage(2001);
			}
		};
		MyThreadPool.getInstance().execute(downloadRunnable);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2001:
				try {
					// i counts only nodes with a photo, so it matches the URL index: nodes [photo,
					// none, photo] then [photo] give 0, 1, 2, and an empty path at 1 leaves that
					// photo without a local path.
					int i = 0;
					List<Trip> tripList = strategyModify.getTrips();
					for (Trip trip : tripList) {
						for (Node node : trip.getNodes()) {
							if (node.getPhoto() != null) {
								if (i < imageLocalPathList.size()
										&& !StringUtils.isEmpty(imageLocalPathList.get(i))) {
									node.getPhoto().setLocalPhotoPath(
											imageLocalPathList.get(i));
								}
								i++;
							}
						}
					}
					// The strategy object from the list is marked downloaded and copied into its
					// saved JSON entry, so a later tap on it opens the editor directly.
					strategyModify.setDownloaded(true);
					// 当前的攻略赋值给从本地拿的list
					String localStrategyString = app.getPrivatePreference()
							.getString("SavedStrategy", "");
					if (!StringUtils.isEmpty(localStrategyString)) {
						List<Strategy> localStrategyList = JSON.parseArray(
								localStrategyString, Strategy.class);
						for (Strategy tempStrategy : localStrategyList) {
							if (tempStrategy.getId().equals(
									strategyModify.getId())) {
								tempStrategy.setDownloaded(strategyModify
										.isDownloaded());
								tempStrategy
										.setTrips(strategyModify.getTrips());
							}
						}
						String localStrategyString1 = JSON
								.toJSON(localStrategyList).toString();
						app.getPrivatePreference().edit()
								.putString("SavedStrategy", localStrategyString1)
								.commit();
						strategies = localStrategyList;
					}

					loadDialog.dismiss();
					UIHelper.startStrategyEditActivityForResult(activity,
							strategyModify);
				} catch (Exception e) {
					// Any exception just closes the dialog without opening the editor.
					e.printStackTrace();
					loadDialog.dismiss();
				}
			}
		}
	};
}
