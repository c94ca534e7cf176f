/*
 * Lets the user build a conversation from ordered text and photo nodes kept in the first trip of
 * tripList, shown as tiles in a draggable grid, then uploads local photos and posts the whole
 * conversation as JSON, or deletes an existing one. A serialized Conversation in the intent extras
 * switches to edit mode, where the action bar shows a menu with publish and delete instead of a
 * publish button. Publishing queues local photos, uploads them with postImage on a pool thread and
 * sends message 2002 to the handler. The handler gives the returned URLs to the nodes and calls
 * postShare, whose response comes back through listener under tag 1001. Child screens return
 * through onActivityResult to add, edit or remove nodes, and nodeList must stay index-aligned with
 * the grid's child views because drag, click, edit and delete all use the same position.
 */
package com.renvavo.zhima.ui.activity.commu;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.common.ImageUtils;
import com.renvavo.zhima.AppConfig;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Conversation;
import com.renvavo.zhima.bean.Node;
import com.renvavo.zhima.bean.Photo;
import com.renvavo.zhima.bean.Trip;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.FileUtils;
import com.renvavo.zhima.common.MyThreadPool;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.CommuApi;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.widget.LoadingDialog;
import com.renvavo.zhima.ui.widget.MenuPopupWindow;
import com.renvavo.zhima.ui.widget.MenuPopupWindow.MenuOnClickListener;
import com.renvavo.zhima.ui.widget.PopTipsWindow;
import com.renvavo.zhima.ui.widget.draggablegridview.DraggableGridView;
import com.renvavo.zhima.ui.widget.draggablegridview.OnRearrangeListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConverEditActivity extends BaseActivity implements OnClickListener {
	private TextView relateActTV;
	private TextView textTV;
	private TextView photoView;
	private EditText titleET;
	/**
	 * Restored from saved instance state when present; only index 0 is edited, but queueing, URL
	 * assignment and the images parameter walk every trip.
	 */
	private ArrayList<Trip> tripList;
	private Article article;
	private Conversation converFrom;
	private DraggableGridView draggableGridView;
	private MenuPopupWindow menuPopupWindow;
	private LoadingDialog loadDialog;
	private TextView nodataTV;
	private String tripsJson;
	/**
	 * Maps the local path of each photo that still has no URL to its file; it is rebuilt on every
	 * publish attempt, and insertion order keeps upload results in the same order as the node walk
	 * in the 2002 handler.
	 */
	private Map<String, File> imgaesMap = new LinkedHashMap<String, File>();
	/**
	 * Set to false in onCreate when the intent carries a conversation; it picks the action bar
	 * mode, whether exiting deletes local copies, whether tiles may load remote URLs, and whether
	 * tid is sent.
	 */
	private boolean isNewconver = true;
	private List<Node> nodeList = new ArrayList<Node>();
	/**
	 * Holds only the nodes made by the latest addImageNodes batch, so handler message 2001 adds
	 * tiles for that batch alone.
	 */
	private List<Node> tempPhotoNodeList = new ArrayList<Node>();
	private PopTipsWindow popTipsWindow;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Filled by the postImage worker thread and read by the 2002 handler on the main thread.
	 */
	private List<String> imageUrlList = new ArrayList<>();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conver_edit);

		// initData prefers a non-empty restored list over the conversation's own trips, so edits
		// survive recreation of the activity.
		if (savedInstanceState != null) {
			tripList = (ArrayList<Trip>) savedInstanceState.getSerializable("SaveTripList");
		} else {
			tripList = new ArrayList<Trip>();
		}
		// getExtras() must be non-null here; with no "conversation" entry the screen edits a new
		// conversation.
		converFrom = (Conversation) getIntent().getExtras().getSerializable("conversation");
		
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_avatar)
				.showImageForEmptyUri(R.drawable.icon_default_avatar)
				.showImageOnFail(R.drawable.icon_default_avatar)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		if (converFrom != null) {
			isNewconver = false;
		}

		// Order matters: isNewconver is set first for initView, and initView creates the title
		// field, grid, popup menu and dialog that initData and initListener use.
		initView();
		initData();
		initListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the trip list is saved; the title and linked article are rebuilt from views and the
		// intent.
		outState.putSerializable("SaveTripList", tripList);
		super.onSaveInstanceState(outState);
	}

	private void initView() {
		initActionBar();
		leftIV.setVisibility(View.VISIBLE);
		if (isNewconver) {
			rightTV.setVisibility(View.VISIBLE);
			rightTV.setText("发布");
			rightParent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each photo with an empty URL exists only locally and is queued by its path;
					// a path seen twice is queued once.
					imgaesMap.clear();
					for (Trip trip : tripList) {
						for (Node node : trip.getNodes()) {
							if (node.getPhoto() != null && TextUtils.isEmpty(node.getPhoto().getUrl())) {
								String imageLocalPath = node.getPhoto().getLocalPhotoPath();
								File file = new File(imageLocalPath);
								imgaesMap.put(imageLocalPath, file);
							}
						}
					}
					// The queue is rebuilt before the title check, so an empty title still
					// refreshes imgaesMap but uploads nothing.
					if (StringUtils.isEmpty(titleET.getText().toString())) {
						UIHelper.showToastShort(ConverEditActivity.this, "标题不能为空哟");
					} else{
						loadDialog.show();
						loadDialog.setText("正在发布...");
						postImage(imgaesMap);
					}
				}
			});
		} else {
			rightIV.setVisibility(View.VISIBLE);
			rightIV.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_moreoverflow_holo_light));
			rightParent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showMenu();
				}
			});
		}
		actionbarTitle.setText("发布话题");
		titleET = (EditText) findViewById(R.id.conver_title_et);
		relateActTV = (TextView) findViewById(R.id.conver_relate_act_tv);
		textTV = (TextView) findViewById(R.id.conver_text_tv);
		photoView = (TextView) findViewById(R.id.conver_photo_tv);
		nodataTV = (TextView) findViewById(R.id.conver_nodata_tv);
		draggableGridView = (DraggableGridView) findViewById(R.id.conver_lv);
		draggableGridView.setParent(null);
		menuPopupWindow = new MenuPopupWindow(this, R.layout.menu_strategy_edit);
		loadDialog = new LoadingDialog(this, R.style.loading_dialog);
	}

	private void initData() {
		// Edit mode: fills the title, takes nodes from the restored or supplied trips, and adds a
		// tile per node in list order with isNewNode false so photos that already have a URL load
		// remotely.
		if (converFrom != null) {
			titleET.setText(converFrom.getTitle());
			if (!CollectionUtils.isNonempty(tripList)) {
				tripList = (ArrayList<Trip>) converFrom.getTrips();
			}
			nodataTV.setVisibility(View.GONE);
			// tripList must hold at least one trip here, or get(0) throws.
			nodeList = tripList.get(0).getNodes();
			for (Node node : nodeList) {
				addGridview(node, false, -1);
			}
			// The linked article is rebuilt from aid and atitle alone, and atitle is both the
			// shown text and the title sent back by postShare.
			if (!TextUtils.isEmpty(converFrom.getAtitle())) {
				String actContent = converFrom.getAtitle();
				String actId = converFrom.getAid();
				String actTitle = converFrom.getAtitle();
				article = new Article();
				article.setAid(actId);
				article.setTitle(actTitle);
				relateActTV.setText(actTitle);
			}
		} else {
			// A new, empty draft gets one blank Trip so later get(0) calls have a target; its
			// nodes stay unset until a node is added and setNodes is called.
			if (!CollectionUtils.isNonempty(tripList)) {
				Trip trip = new Trip();
				tripList.add(trip);
			} else if (tripList.get(0).getNodes() != null) {
				nodeList = tripList.get(0).getNodes();
				for (Node node : nodeList) {
					addGridview(node, false, -1);
				}
				// The empty-state text is hidden only when the restored first trip actually has
				// nodes.
				if (!nodeList.isEmpty()) {
					nodataTV.setVisibility(View.GONE);
				}
			}
		}
	}

	private void initListener() {
		relateActTV.setOnClickListener(this);
		textTV.setOnClickListener(this);
		photoView.setOnClickListener(this);
		// 拖动
		draggableGridView.setOnRearrangeListener(new OnRearrangeListener() {
			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				// Keeps nodeList in grid order after a drag: remove, then insert at newIndex, e.g.
				// [A, B, C] moved from 0 to 2 becomes [B, C, A].
				Node node = nodeList.remove(oldIndex);
				if (oldIndex < newIndex) {
					nodeList.add(newIndex, node);
				} else {
					nodeList.add(newIndex, node);
				}
			}
		});
		// item 点击
		draggableGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int itemPostion, long arg3) {
				// The click position indexes both the grid and nodeList; text nodes open the text
				// editor and photo nodes the image editor, both with request code 103, trip index
				// 0 and the position, which come back in onActivityResult.
				Node node = nodeList.get(itemPostion);
				if (node.getPhoto() == null) {
					UIHelper.startConverTextEditForResultActivity(ConverEditActivity.this, 103, tripList.get(0), 0, itemPostion);
				} else {
					UIHelper.startConverImageEditForResultActivity(ConverEditActivity.this, 103, tripList.get(0), 0, itemPostion);
				}
			}
		});
		// 弹出菜单选项
		menuPopupWindow.setOnMenuClickListener(new MenuOnClickListener() {
			@Override
			public void OnMenuClick(int clickMenuId) {
				// Menu id 1 repeats the new-mode publish flow; id 2 asks for confirmation and then
				// deletes.
				switch (clickMenuId) {
				case 1:
					imgaesMap.clear();
					for (Trip trip : tripList) {
						for (Node node : trip.getNodes()) {
							if (node.getPhoto() != null && TextUtils.isEmpty(node.getPhoto().getUrl())) {
								String imageLocalPath = node.getPhoto().getLocalPhotoPath();
								File file = new File(imageLocalPath);
								imgaesMap.put(imageLocalPath, file);
							}
						}
					}
					if (StringUtils.isEmpty(titleET.getText().toString())) {
						UIHelper.showToastShort(ConverEditActivity.this, "标题不能为空哟");
					}else{
						loadDialog.show();
						loadDialog.setText("正在发布...");
						postImage(imgaesMap);
					}
					break;
				case 2:
					UIHelper.showSimpleDialog(ConverEditActivity.this, "是否要删除", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteConver();
						}
					}, null);
					break;
				default:
					break;
				}
			}
		});
	}

	// 菜单事件
	private void showMenu() {
		menuPopupWindow.toggle(rightParent);
	}

	// 删除
	private void deleteConver() {
		// Reached only from the edit-mode menu, so converFrom is non-null; the request is tagged
		// 1002 so its response takes the delete branch of listener.
		String url = AppConfig.getUpImgHost() + "pyapi/trips/del.do";
		loadDialog.show();
		loadDialog.setText("正在删除...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("tid", String.valueOf(converFrom.getId()));
		params.put("uid", TokenUtils.getUser().getUserId());
		StringRequest request = new StringRequest(1, url, listener);
		request.putParams(params);
		app.addRequestQueue(1002, request, this);
	}

	@Override
	protected String getAnalytics() {
		// Reports the action bar title text as the screen name.
		return actionbarTitle.getText().toString();
	}

	@Override
	public void onClick(View view) {
		// Each button opens a child screen whose result is handled in onActivityResult.
		switch (view.getId()) {
		case R.id.conver_relate_act_tv:
			UIHelper.startConverActActivityForResult(this);		
			break;
		case R.id.conver_text_tv:
			UIHelper.startConverTextEditForResultActivity(this);
			break;
		case R.id.conver_photo_tv:
			UIHelper.startShowImageFolderActivity(this, 0, false,true);
			break;
		}
	}

	/**
	 * 多张图片
	 */
	private void addImageNodes(final Intent data) {
		// Runs on a new thread so copying files and reading EXIF stay off the main thread; nodes
		// join nodeList here, while tiles are added later by handler message 2001 on the main
		// thread.
		Runnable mRunnable = new Runnable() {
			@Override
			public void run() {
				// Cleared first so message 2001 shows only this batch.
				tempPhotoNodeList.clear();
				List<String> imageList = data.getExtras().getStringArrayList("images");
				if (CollectionUtils.isNonempty(imageList)) {
					for (int i = 0; i < imageList.size(); i++) {
						// The node keeps the path of this saved copy, which clearImages and the
						// 103 delete branch later remove.
						File file = FileUtils.saveImageToData(ConverEditActivity.this, imageList.get(i));
						ExifInterface exif;
						try {
							exif = new ExifInterface(file.getAbsolutePath());
							String phoneDate = exif.getAttribute(ExifInterface.TAG_DATETIME);
							String height = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
							String width = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
							// 没有 EXIF 尺寸时从图片本身读取
							if (height == null || width == null) {
								// A bounds-only decode fills outHeight and outWidth without
								// allocating pixels.
								BitmapFactory.Options bounds = new BitmapFactory.Options();
								bounds.inJustDecodeBounds = true;
								BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
								height = String.valueOf(bounds.outHeight);
								width = String.valueOf(bounds.outWidth);
							}
							Node node = new Node();
							Photo photo = new Photo();
							photo.setLocalPhotoPath(file.getAbsolutePath());
							photo.setHeight(Integer.valueOf(height));
							photo.setWidth(Integer.valueOf(width));
							node.setDesc("");
							node.setPhoto(photo);
							nodeList.add(node);
							tempPhotoNodeList.add(node);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					tripList.get(0).setNodes(nodeList);
					// No message is sent when the returned list is empty, so the handler does not
					// run for that result.
					Message msg = new Message();
					msg.what = 2001;
					handler.sendMessage(msg);
				}
			}
		};
		Thread thread = new Thread(mRunnable);
		thread.start();
	}

	/**
	 * 单个节点
	 */
	private void addSingleNode(Intent data, Photo photo) {
		// With a null photo, as request 102 passes, the node is text only; its tile is added at
		// once since this runs on the main thread.
		String desc = data.getExtras().getString("desc");
		Node node = new Node();
		node.setDesc(desc);
		node.setPhoto(photo);
		nodeList.add(node);
		tripList.get(0).setNodes(nodeList);
		addGridview(node, true, -1);
		// The drag hint appears once at least two nodes exist and the guide preference is not
		// "read"; message 2001 applies the same check.
		if (nodeList.size() > 1 && !AppContext.getInstance().getPublicPreference().getString("APP_GUIDE_VIEW_DRAGITEM", "no").equals("read")) {
			popTipsWindow = new PopTipsWindow(activity, draggableGridView, R.layout.popup_dragitem, 5);
			popTipsWindow.toggleWindow();
		}
	}

	// 添加显示的内容
	@SuppressWarnings("deprecation")
	private void addGridview(Node node, boolean isNewNode, int postion) {
		// Text nodes become a centered white TextView of up to six lines, photos a center-cropped
		// ImageView; only one of the two views is added, appended when postion is -1, otherwise
		// inserted at that index to replace an edited tile.
		ImageView view = new ImageView(this);
		TextView viewText = new TextView(this);
		if (node.getPhoto() == null) {
			viewText.setMaxLines(6);
			viewText.setGravity(Gravity.CENTER);
			viewText.setBackgroundColor(getResources().getColor(android.R.color.white));
			viewText.setTextColor(getResources().getColor(android.R.color.black));
			viewText.setText(node.getDesc());
			if (postion != -1){
				draggableGridView.addView(viewText,postion);
			}else{
				draggableGridView.addView(viewText);
			}
		} else {
			if (!isNewNode) {
				// A remote URL is used only for nodes that are not new; new nodes and URL-less
				// photos show a local thumbnail.
				if(!TextUtils.isEmpty(node.getPhoto().getUrl())){
					view.setScaleType(ScaleType.CENTER_CROP);
					imageLoader.displayImage(node.getPhoto().getUrl(), view, options);
				}else{
					view.setScaleType(ScaleType.CENTER_CROP);
					view.setImageBitmap(getImageThumb(node.getPhoto().getLocalPhotoPath()));
				}
			} else {
				view.setScaleType(ScaleType.CENTER_CROP);
				view.setImageBitmap(getImageThumb(node.getPhoto().getLocalPhotoPath()));
			}
			if (postion != -1) {
				draggableGridView.addView(view, postion);
			} else {
				draggableGridView.addView(view);
			}
		}
	}

	/**
	 * Decodes the file at 2 bytes per pixel, scaled down by a power of two while both sides stay at
	 * least 150.
	 */
	private Bitmap getImageThumb(String imagePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.outHeight = 150;
		opts.outWidth = 150;
		// ImageUtils.sampleSize picks the reduction factor from the file and the 150 by 150
		// target.
		opts.inSampleSize = ImageUtils.sampleSize(imagePath, 150, 150);
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opts);
		return bitmap;
	}

	/**
	 * Created with the activity on the main thread, so these cases may touch views that the worker
	 * threads cannot.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2001:
				if (nodeList.size() > 1 && !AppContext.getInstance().getPublicPreference().getString("APP_GUIDE_VIEW_DRAGITEM", "no").equals("read")) {
					popTipsWindow = new PopTipsWindow(activity, draggableGridView, R.layout.popup_dragitem, 5);
					popTipsWindow.toggleWindow();
				}
				if (CollectionUtils.isNonempty(tempPhotoNodeList)) {
					for (Node node : tempPhotoNodeList) {
						addGridview(node, true, -1);
					}
				}
				// Also closes the loading dialog opened in onActivityResult for cases 2 and 101.
				nodataTV.setVisibility(View.GONE);
				loadDialog.cancel();
				break;
			case 2002: // 图片上传成功，页面的图片获取网络地址
				// Proceeds when nothing needed uploading or every upload returned a URL. URLs are
				// handed out in the same trip and node order used to queue files, e.g. nodes
				// [photo A, text, photo B] with URLs [uA, uB] give A uA and B uB.
				if (!CollectionUtils.isNonempty(imgaesMap) || imageUrlList.size() == imgaesMap.size()) {
					// j counts only nodes still lacking a URL, the same filter used to build
					// imgaesMap, so the j-th URL goes to the j-th queued photo.
					int j = 0;
					for (Trip trip : tripList) {
						for (Node node : trip.getNodes()) {
							if (node.getPhoto() != null && TextUtils.isEmpty(node.getPhoto().getUrl())) {
								node.getPhoto().setUrl(imageUrlList.get(j));
								j++;
							}
						}
					}
					// Posts only if the first trip has at least one node; otherwise shows a toast
					// and closes the dialog.
					if (CollectionUtils.isNonempty(tripList.get(0).getNodes())) {
						postShare();
					}else{
						UIHelper.showToastShort(ConverEditActivity.this, "请至少添加一段文字或选择一张图片");
						loadDialog.cancel();
					}
				} else{
					// Reached when some uploads returned no URL, leaving imageUrlList shorter than
					// the queue.
					loadDialog.cancel();
					UIHelper.showToastShort(ConverEditActivity.this, "上传图片失败");
				}
				break;
			}
		}
	};

	RequestListener<String> listener = new RequestListener<String>() {
		@Override
		protected void onSuccess(int what, String response) {
			// Status stays 3 when the response parses to null, which leads to the failure toast.
			int status = 3;
			String reason = "";
			switch (what) {
			case 1001:// 同步
				try {
					JSONObject resultObj = (JSONObject) JSON.parse(response);
					if (resultObj != null) {
						status = resultObj.getInteger("status");
						reason = resultObj.getString("reason");
					}
					// Success returns RESULT_OK with isConverDelete false to the caller and closes
					// the screen.
					if (status == 1) { // 同步成功
						resultObj.getLong("tid").longValue();
						UIHelper.showToastShort(app, reason);
						loadDialog.cancel();
						Intent intent = new Intent();
						intent.putExtra("isConverDelete", false);
						setResult(RESULT_OK, intent);
						finish();
					}
					// Status -2 logs the user out and opens login; status 0 shows the server's
					// reason.
					if (status == -2) {
						UIHelper.showToastShort(app, reason);
						loadDialog.cancel();
						app.logout();
						UIHelper.startLoginActivity(ConverEditActivity.this);
					} else if (status == 0) {
						UIHelper.showToastShort(app, reason);
						loadDialog.cancel();
					} else if (status == 3) {
						UIHelper.showToastShort(app, "同步失败");
						loadDialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
					UIHelper.showToastShort(app, "同步失败");
					loadDialog.cancel();
				}
				break;
			case 1002:
				try {
					JSONObject resultObj = (JSONObject) JSON.parse(response);
					if (resultObj != null) {
						status = resultObj.getInteger("status");
						reason = resultObj.getString("reason");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Delete success returns RESULT_OK with isConverDelete true.
				if (status == 1) {
					UIHelper.showToastShort(app, reason);
					loadDialog.cancel();
					Intent intent = new Intent();
					intent.putExtra("isConverDelete", true);
					setResult(RESULT_OK, intent);
					finish();
				} if (status == 0) {
					UIHelper.showToastShort(app, reason);
					loadDialog.cancel();
				} else if (status == -2) {
					UIHelper.showToastShort(app, reason);
					loadDialog.cancel();
					app.logout();
					UIHelper.startLoginActivity(ConverEditActivity.this);
				} else if (status != 1) {
					UIHelper.showToastShort(app, "删除失败");
					loadDialog.cancel();
				}
				break;
			}
		}

		@Override
		protected void onError(int what, int errorNo, String message) {
			// Every error closes the dialog, but only errorNo -3 shows a toast.
			loadDialog.cancel();
			if (errorNo == -3) {
				UIHelper.showToastLong(app, "网络不给力啊");
			} 
		}
	};

	private void postShare() {
		// The whole conversation goes into trips_json: a fresh Conversation for a new draft, or
		// converFrom changed in place when editing.
		if (isNewconver) {
			if (CollectionUtils.isNonempty(tripList)) {
				Conversation tempconver = new Conversation();
				tempconver.setTrips(tripList);
				tempconver.setTitle(titleET.getText().toString());
				tripsJson = JSON.toJSONString(tempconver);
			}
		} else {
			converFrom.setTrips(tripList);
			converFrom.setTitle(titleET.getText().toString());
			tripsJson = JSON.toJSONString(converFrom);

		}

		// An empty string is sent when no current city was stored.
		String city = app.getLocationPreference().getString("USER_CURRENT_CITY", "");
		String url = AppConfig.getUpImgHost() + "pyapi/trips/manage.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("title", titleET.getText().toString());
		// Uploaded URLs are joined with a trailing comma, e.g. uA and uB give "uA,uB,".
		StringBuilder images = new StringBuilder();
		for (Trip trip : tripList) {
			for (Node node : trip.getNodes()) {
				if (node.getPhoto() != null && !TextUtils.isEmpty(node.getPhoto().getUrl())) {
					images.append(node.getPhoto().getUrl());
					images.append(",");
				}
			}
		}
		// With no uploaded photos, images is sent as an empty string.
		if (!TextUtils.isEmpty(images)) {
			params.put("images", images.toString());
		} else {
			params.put("images", "");
		}
		params.put("trips_json", tripsJson);
		params.put("type", String.valueOf(1));
		params.put("city", city);
		params.put("uid", TokenUtils.getUser().getUserId());
		if (article != null) {
			params.put("aid", article.getAid());
			params.put("atitle", article.getTitle());
		}
		// tid is sent only when editing a conversation whose id is nonzero.
		if (!isNewconver && converFrom.getId() != 0) {
			params.put("tid", String.valueOf(converFrom.getId()));
		}
		StringRequest request = new StringRequest(1, url, listener);
		request.putParams(params);
		// Tag 1001 routes the response to the publish branch of listener.
		app.addRequestQueue(1001, request, this);
	}

	/**
	 * Uploads one file at a time, in map order, on a pool thread. Empty results are dropped from
	 * imageUrlList. An exception ends the run and still sends 2002, which reports the failed upload.
	 */
	private void postImage(final Map<String, File> files) {
		// 后台线程执行
		Runnable tast = new Runnable() {
			@Override
			public void run() {
				try {
					// Clears URLs from any earlier attempt before this run.
					imageUrlList.clear();
					// One slot per queued file, filled in map order with one upload call per file.
					String[] urls = new String[files.size()];
					Set<String> keys = files.keySet();
					int i = 0;
					for (String key : keys) {
						HashMap<String, File> singleImage = new HashMap<String, File>();
						singleImage.put(key, files.get(key));
						String imageUrl = CommuApi.postSingleImg(app, ConverEditActivity.this, singleImage);
						urls[i] = imageUrl;
						i++;
					}
					// Empty or null results are skipped, so the list shrinks and the 2002 handler
					// treats the size mismatch as a failed upload.
					for (int m = 0; m < urls.length; m++) {
						String url = urls[m];
						if (!TextUtils.isEmpty(url)) {
							imageUrlList.add(url);
						}
					}
					handler.sendEmptyMessage(2002);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2002);
				}
			}
		};
		MyThreadPool.getInstance().execute(tast);
	}

	/**
	 * Leaves at once when the title is empty and no nodes exist; otherwise asks before discarding.
	 */
	@Override
	public void onBackPressed() {
		// 没有编辑内容
		if (TextUtils.isEmpty(titleET.getText().toString()) && !CollectionUtils.isNonempty(nodeList)) {
			finishAfterBack();
		} else {
			UIHelper.showSimpleDialog(this, "是否要放弃编辑", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finishAfterBack();
				}
			}, null);
		}
	}

	/**
	 * Only a new conversation deletes its local copies, and only the paths queued by the latest
	 * publish attempt.
	 */
	private void finishAfterBack() {
		finish();
		if (isNewconver) {
			clearImages();
		}
	}

	// 清除暂存的本地图片
	private void clearImages() {
		// Deletes the files at the queued paths and then empties the queue.
		Set<String> keySet = imgaesMap.keySet();
		for (String path : keySet) {
			FileUtils.deleteFile(new File(path));
		}
		imgaesMap.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Cases 2 and 101 both carry an "images" list; the dialog stays open until handler
			// message 2001 closes it.
			case 2:
				loadDialog.show();
				loadDialog.setText("图片加载中...");
				addImageNodes(data);
				break;
			case 101:
				loadDialog.show();
				loadDialog.setText("图片加载中...");
				addImageNodes(data);
				break;
			case 102:
				addSingleNode(data, null);
				// 有纯文字
				nodataTV.setVisibility(View.INVISIBLE);
				break;
			// 编辑item
			case 103:
				// Only the first trip is edited, since postion stays 0; itemPostion is the clicked
				// position sent with request 103.
				boolean isDelete = data.getExtras().getBoolean("isDelete");
				int postion = 0;
				int itemPostion = data.getExtras().getInt("itemPostion");
				if (isDelete) { // 删除修改后的item
					// Deleting a photo node also deletes its local file when it exists.
					if (tripList.get(postion).getNodes().get(itemPostion).getPhoto() != null) {
						String imagePath = tripList.get(postion).getNodes().get(itemPostion).getPhoto().getLocalPhotoPath();
						File file = new File(imagePath);
						if (file.exists()) {
							file.delete();
						}
					}
					// The node and the grid child are removed at the same index to keep them
					// aligned.
					tripList.get(postion).getNodes().remove(itemPostion);
					draggableGridView.removeViewAt(itemPostion);
				} else {
					String desc = data.getExtras().getString("desc");
					Photo photo = (Photo) data.getExtras().getSerializable("photo");
					// The node is updated in place and its tile is rebuilt at the same index; new
					// drafts always show the local thumbnail, while edit mode may reload from the
					// URL.
					tripList.get(postion).getNodes().get(itemPostion).setDesc(desc);
					tripList.get(postion).getNodes().get(itemPostion).setPhoto(photo);
					draggableGridView.removeViewAt(itemPostion);
					if (isNewconver) {
						addGridview(tripList.get(0).getNodes().get(itemPostion), true, itemPostion);
					} else {
						addGridview(tripList.get(0).getNodes().get(itemPostion), false, itemPostion);
					}
				}
				break;
			case 104: // 活动
				// The chosen article's aid and title are sent with the next publish.
				article = (Article) data.getExtras().getSerializable("article");
				relateActTV.setText("已关联活动："+article.getTitle());
				break;
			}
		}
	}
}
