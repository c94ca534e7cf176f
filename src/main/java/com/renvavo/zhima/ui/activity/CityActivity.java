/*
 * City picker. It shows cached, then fetched, city names in an alphabetical list with a hot-city
 * section, a letter bar on the right and the located current city at the top. On create it starts
 * location, builds the views and an empty adapter, reads the cache and, if online, requests the
 * list from the server. Each time data arrives, initIndexData rebuilds the sorted list and the
 * adapter is reset. A chosen name goes back in the "city" extra with RESULT_OK; location results
 * are written to the top label, which the click handler later parses.
 */
package com.renvavo.zhima.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.City;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.location.LocationManager;
import com.renvavo.zhima.location.MapLocationListener;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.widget.cityindex.CityIndexListAdapter;
import com.renvavo.zhima.ui.widget.cityindex.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 此类为城市索引列表界面
 * 
 */
public class CityActivity extends BaseActivity implements View.OnClickListener {
	private ListView listView; // 主页listView
	private LinearLayout layoutIndex; // 索引布局
	private TextView currentCityTV; // 顶部当前城市
	private HashMap<String, Integer> selector; // 快速索引
	private int height; // 每个索引的高度
	private TextView tv_show; // 中间显示正在点击的索引字母
	private CityIndexListAdapter adapter; // 适配器
	private View headView; // 第一行view
	private LocationManager locationManager; // 定位Manager类
	private CacheHelper<List<String>> cacheHelper = new CacheHelper<List<String>>();
	private List<String> cityStringList = new ArrayList<String>(0), hotCityStringList = new ArrayList<String>(0);
	/**
	 * Index letters in bar order. "#" comes first and stands for the hot section, and the array
	 * length sets how many equal slots the bar is split into.
	 */
	private String[] indexStr = { "#", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };
	private List<City> beforeSortCitys = null; // 拼音排序前的城市列表
	private List<City> afterSortCitys = new ArrayList<City>(0); // 拼音排序后的城市列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_index);
		locationManager = new LocationManager(this, new LocationListener());
		locationManager.startLbs(); // 开启LBS服务
		initView(); // 初始化界面
		initListener(); // 监听器
		initData(); // 初始化相关数据
		// afterSortCitys was just created empty and nothing has filled it yet, so the cache read
		// and the network request run on every create.
		if (!CollectionUtils.isNonempty(afterSortCitys)) {
			showCacheData();
			if (app.isNetworkConnected()) {
				ayncLoadCity();
			}
		}
	}

	/** 异步加载城市 */
	private void ayncLoadCity() {
		String url = Constants.API_ROOT+"city/list.do";
		StringRequest request = new StringRequest(0, url, listener); // 0 = GET
		// 1001 comes back as what in the listener's onSuccess, which uses it to pick the city-list
		// branch.
		app.addRequestQueue(1001, request, false, this);
	}

	/** 初始化界面 */
	private void initView() {
		initActionBar();
		leftIV.setVisibility(View.VISIBLE);
		leftIV.setBackgroundResource(R.drawable.icon_back_gray);
		layoutIndex = (LinearLayout) findViewById(R.id.layout); // 右侧索引界面Layout
		listView = (ListView) findViewById(R.id.listView); // 主页listView
		tv_show = (TextView) findViewById(R.id.tv); // 中间显示正在点击的索引字母
		tv_show.setVisibility(View.GONE);
		headView = LayoutInflater.from(this).inflate(
				R.layout.item_city_index_head, null); // 将自定义的头部文件转换为View对象
		listView.addHeaderView(headView); // 将顶部第一行加入listView中
		currentCityTV = (TextView) findViewById(R.id.current_city); // 顶部当前城市
	}

	/** 初始化监听器 */
	private void initListener() {
		currentCityTV.setOnClickListener(this); // 当前城市点击事件
		listView.setOnItemClickListener(itemListener); // 城市列表点击事件
		leftIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/** 初始化数据 */
	private void initData() {
		/** 实例化适配器 */
		adapter = new CityIndexListAdapter(this, afterSortCitys);
		listView.setAdapter(adapter);
		actionbarTitle.setText("选择城市");
	}

	/** 初始化索引数据与设置索引listener */
	private void initIndexData() {
		// Rebuilt from scratch on every call, so cache and network results do not pile up.
		beforeSortCitys=new ArrayList<City>(0);
		for (String cityName : cityStringList) {
			City city = new City(cityName);
			beforeSortCitys.add(city);
		}
		for (String hotCityName : hotCityStringList) {
			StringBuilder strSB = new StringBuilder(hotCityName.length() + 1);
			strSB.append("#").append(hotCityName);
			City city = new City(strSB.toString()); // 此处添加#是为了对索引进行排序时把热门排在前面按首字母排序
			beforeSortCitys.add(city);
		}
		String[] allNames = StringHelper.sortIndex(beforeSortCitys); // 对城市列表数据进行按首字母排序
		// allNames holds both pinyin names and single-letter headings; sortList turns it into the
		// list the adapter shows.
		sortList(allNames); // 把排序号的城市列表赋给afterSortCitys
		/** 设置城市索引 */
		// 先从afterSortCitys列表中把索引字母存入selector
		selector = new HashMap<String, Integer>();
		// Records, for each letter, the list position of its heading row. A letter with no heading
		// gets no entry, so touching it in the bar does nothing.
		for (int j = 0; j < indexStr.length; j++) { // 循环字母表，找出afterSortCitys中对应字母的位置
			for (int i = 0; i < afterSortCitys.size(); i++) {
				if (afterSortCitys.get(i).getName().equals(indexStr[j])) {
					selector.put(indexStr[j], i);
				}
			}
		}
		/** 设置右侧地址索引栏 */
		layoutIndex.postDelayed(new Runnable() {	// 注意，不能立即调用,否则得不到高度
			@Override
			public void run() {
				// Example: a 540 px bar split over 27 slots gives 20 px per letter.
				height = layoutIndex.getMeasuredHeight() / indexStr.length; // 获取每个字母应该占的高度
				layoutIndex.removeAllViews();	// 避免多次postDelayed生成多次索引按钮
				getIndexView(); // 把索引字母加入到右侧索引中
			}
		}, 100);
	}

	@Override
	public void onBackPressed() {
		String city = app.getLocationPreference().getString(
				"USER_CURRENT_CITY", "");
		// With no stored current city, the result is RESULT_OK without a city extra, and a toast
		// names the default city.
		if (TextUtils.isEmpty(city)) {
			setResult(RESULT_OK, null);
			UIHelper.showToastShort(app, "默认城市为杭州");
		}
		super.onBackPressed();
	};

	@Override
	protected void onDestroy() {
		// Stops the location service started in onCreate.
		locationManager.stopLbs();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.current_city: // 当前城市，如果未开通城市则不能选取
			// The label only has the 市 suffix after a successful fix. Any other text, including
			// the failure message, shows the still-locating toast.
			if (currentCityTV.getText().toString().contains("市")) {
				// The suffix is removed before the check, so a located "X市" is accepted only if
				// "X" is in the served city list.
				if (cityStringList.contains(currentCityTV.getText().toString()
						.replace("市", ""))) {
					intent.putExtra(
							"city",
							currentCityTV.getText().toString()
									.replace("市", ""));
					setResult(RESULT_OK, intent);
					finish();
				} else {
					UIHelper.showToastShort(this, "此城市暂未开通，敬请期待");
				}
			} else {
				UIHelper.showToastShort(this, "正在定位中，请稍候");
			}
			break;
		}
	}

	/** 城市列表点击事件 */
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			City cityToSet = (City) adapterView.getItemAtPosition(position); // 获取所点击的城市项
			if (cityToSet != null) { // 如果不是列表头
				if (!app.isNetworkConnected()) {
					UIHelper.showToastShort(CityActivity.this,
							getString(R.string.network_not_connected));
				} else {
					Intent intentToSet = new Intent();
					String city = cityToSet.getName();
					// Hot entries carry the "#" added in initIndexData, and it is stripped before
					// the name is returned.
					if (city.substring(0, 1).equals("#")) {
						intentToSet.putExtra("city",
								city.substring(1));
					} else {
						// 去掉名称前多余的首字
						if (city.substring(0, 1).equals("场")) {
							city = city.substring(1);
						}
						if (city.substring(0, 1).equals("虫")) {
							city = city.substring(1);
						}
						if (city.substring(0, 1).equals("虾")) {
							city = city.substring(1);
						}
						intentToSet.putExtra("city", city);
					}
					setResult(RESULT_OK, intentToSet);
					finish(); // 结束本activity
				}
			}
		}

	};

	/** 城市定位Listener */
	class LocationListener extends MapLocationListener {
		@Override
		public void onSuccess(String city) {
			currentCityTV.setText(city);
		}

		@Override
		public void onFail() {
			currentCityTV.setText("定位失败");
		}
	}

	/** 显示缓存数据 */
	private void showCacheData() {
		cacheHelper.openObject("HotCityList", new CacheHelper.CacheListener<List<String>>() {
			@Override
			public void onRead(List<String> object) {
				// null when nothing is cached yet: the empty lists stay until the server answers
				if (object != null) {
					hotCityStringList = object;
				}
			}
		});
		cacheHelper.openObject("CityList", new CacheHelper.CacheListener<List<String>>() {
			@Override
			public void onRead(List<String> object) {
				// Without a cached city list nothing is rebuilt, even if hot cities were read.
				if (object == null) {
					return;
				}
				cityStringList = object;
				initIndexData();
				adapter.resetData(afterSortCitys);
			}
		});
	}

	public void getIndexView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, height);
		for (int i = 0; i < indexStr.length; i++) { // 循环创建索引
			final TextView tv = new TextView(this);
			tv.setLayoutParams(params);
			if (i == 0) { // 第一个索引 # 显示为热门
				tv.setText("热门");
			} else {
				tv.setText(indexStr[i]);
			}
			tv.setTextSize(16);
			tv.setPadding(10, 0, 10, 0);
			layoutIndex.addView(tv);
			layoutIndex.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					final float y = event.getY();//注意，这里的高度不准
					// Example with 20 px slots: a touch at y=130 gives 130/20 = 6.5, truncated to
					// 6, the letter "F". A drag below the bar gives an index past the last letter,
					// which the check below ignores.
					final int index = (int) (y / height);//所以除出来的结果有可能越界
					// 从按钮列表中根据当前拖动的高度找出按钮
					if (index > -1 && index < indexStr.length) {
						String key = indexStr[index];
						if (selector.containsKey(key)) {
							int pos = selector.get(key);
							if (key.equals("#")) {
								// 如果当前拖动到 # ，那么让列表滚动到首位
								listView.setSelection(0);
							} else {
								if (listView.getHeaderViewsCount() > 0) {
									// Heading positions count only adapter rows, so the header
									// count is added to land on the heading row itself.
									listView.setSelectionFromTop(
											listView.getHeaderViewsCount() + pos, 0);
								} else {
									listView.setSelectionFromTop(pos, 0);// 定位到指定的字母索引的记录
								}
							}
							tv_show.setVisibility(View.VISIBLE);
							if (index==0) {
								tv_show.setText("热门");
							} else {
								tv_show.setText(indexStr[index]);
							}
						}
					}
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						tv_show.postDelayed(new Runnable() {
							@Override
							public void run() {
								tv_show.setVisibility(View.GONE);
							}
						}, 800); // 设定中间字母间隔0.8秒后隐藏
						break;
					}
					// Returning true keeps the whole drag coming to this listener, so the list
					// follows the finger letter by letter.
					return true;
				}
			});
		}
	}

	/**
	 * 按排序后的名称生成城市列表
	 * 
	 * @param allNames 排序后的名称
	 */
	private void sortList(String[] allNames) {
		afterSortCitys.clear();
		for (int i = 0; i < allNames.length; i++) {
			// Single-character entries are headings added as rows of their own; longer entries are
			// matched to cities by pinyin name.
			if (allNames[i].length() != 1) {
				for (int j = 0; j < beforeSortCitys.size(); j++) {
					if (allNames[i].equals(beforeSortCitys.get(j).getPinYinName())) {
						City p = new City(beforeSortCitys.get(j).getName(), beforeSortCitys.get(j).getPinYinName());
						afterSortCitys.add(p);
						// Removing the matched city stops it from being added again for a later
						// identical pinyin name.
						beforeSortCitys.remove(j);
					}
				}
			} else {
				afterSortCitys.add(new City(allNames[i]));
			}
		}
	}

	/** Request Listener */
	private RequestListener<String> listener = new RequestListener<String>() {
		protected void onSuccess(int what, String response) {
			switch (what) {
			case 1001:
				// Parsed lists replace the current ones and are rebuilt into the index. They are
				// then saved so the next launch can show them before the network answers.
				cityStringList = ParseUtils.parseCitys(response);
				hotCityStringList = ParseUtils.parseHotCitys(response);
				initIndexData();
				adapter.resetData(afterSortCitys);
				cacheHelper.saveObject("HotCityList", hotCityStringList);
				cacheHelper.saveObject("CityList", cityStringList);
				break;
			}
		};

		protected void onError(int what, int code, String message) {
			// After a failed request the cache is read again only when beforeSortCitys is null or
			// empty.
			if (!CollectionUtils.isNonempty(beforeSortCitys)) {
				showCacheData();
			}
		};
	};
}
