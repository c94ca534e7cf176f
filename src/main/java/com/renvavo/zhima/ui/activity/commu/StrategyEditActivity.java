/*
 * Lets the user compose a travel strategy as a list of trips, where each trip groups photo or text
 * nodes under a date-and-part-of-day label, and then publish it, delete it or keep it as a local
 * draft. All editing works on tripList, which the drag list adapter displays and which survives
 * activity recreation through the saved instance state. Publishing is a chain: the action button
 * or menu item 1 collects photos without a URL into imgaesMap, postImage uploads them on a pool
 * thread, the handler's 2002 case writes the returned URLs into the nodes, and postShare sends
 * request 1001, whose reply the listener turns into a saved draft and a finished activity. Image
 * import runs on its own thread, merges each new trip on the main thread and ends with message
 * 2001. Drafts live as a JSON list under SavedStrategy in the private preferences, written by
 * saveToLocal and pruned by deleteLocalStrategy.
 */
package com.renvavo.zhima.ui.activity.commu;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.AppConfig;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Node;
import com.renvavo.zhima.bean.Photo;
import com.renvavo.zhima.bean.Strategy;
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
import com.renvavo.zhima.ui.widget.PopTipsWindow;
import com.renvavo.zhima.ui.widget.draggablegridview.DragListAdapter;
import com.renvavo.zhima.ui.widget.draggablegridview.DragListview;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 编辑攻略&发布攻略activity
 */
public class StrategyEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tapping it starts the activity picker; after result 104 it shows the chosen title behind the
     * 已关联活动 prefix.
     */
    private TextView relateActTV;
    private DragListview nodeListView;
    /**
     * Built once in initData over tripList, so every later change to tripList needs
     * notifyDataSetChanged on the main thread to show.
     */
    private DragListAdapter dragListAdapter;
    /**
     * Filled by the upload thread in postImage and read by the handler's 2002 case; index i holds
     * the URL for the i-th key of imgaesMap.
     */
    private List<String> imageUrlList = new ArrayList<String>();
    /**
     * Keys are local paths of photos that have no URL yet. A LinkedHashMap keeps them in the order
     * the trips were walked, which the 2002 case relies on to pair URLs with photos. A path that
     * appears twice is stored once.
     */
    private Map<String, File> imgaesMap = new LinkedHashMap<String, File>();
    /**
     * Null for a new strategy until saveToLocal or onBackPressed creates one; for an existing
     * strategy it comes from the launching intent and is updated in place.
     */
    private Strategy strategyFrom;
    private String actionString;
    /**
     * Set to false in onCreate when the intent carries a strategy; it picks the publish button or
     * the overflow menu, and whether saveToLocal prepends a new draft or only updates stored ones.
     */
    private boolean isNewStrategy = true;
    private LoadingDialog loadDialog;
    /**
     * Taken from the saved state first, otherwise from strategyFrom, otherwise empty.
     */
    private ArrayList<Trip> tripList;
    /**
     * JSON of the whole strategy, sent as trips_json by postShare and rebuilt by saveToLocal.
     */
    private String tripsJson;
    private TextView textTV;
    private TextView photoView;
    private TextView nodataTV;
    private EditText titleET;
    /**
     * The linked activity, set from result 104 or rebuilt in initData from the strategy's aid and
     * atitle; null when none is linked.
     */
    private Article article;
    private PopTipsWindow popTipsWindow;
    /**
     * Counts nodes added in this session, not those loaded with the strategy; the drag tip can
     * appear once it exceeds 1.
     */
    private int nodeCount;
    private MenuPopupWindow menuPopupWindow;

    /**
     * Created with the no-argument constructor on the main thread, so both cases run there: 2001
     * ends an image import and 2002 continues publishing after the upload.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2001:
                	nodataTV.setVisibility(View.GONE);
                    dragListAdapter.notifyDataSetChanged();
                    // The drag tip shows only after at least two nodes were added and while the
                    // APP_GUIDE_VIEW_DRAGITEM preference is not "read".
                    if (nodeCount>1) {
                    	SharedPreferences appsharedPreferences = AppContext.getInstance().getPublicPreference();
                    	String appGuide = appsharedPreferences.getString("APP_GUIDE_VIEW_DRAGITEM", "no");
                    	if (!appGuide.equals("read")) {
                            popTipsWindow = new PopTipsWindow(activity,
                                    nodeListView, R.layout.popup_dragitem, 5);
                            popTipsWindow.toggleWindow();
						}
					}
                    loadDialog.cancel();
                    break;
                case 2002:
                    // If there were photos to upload but no URL came back, publishing stops with
                    // the upload-failed toast; with an empty map it goes straight on to postShare.
                    if (CollectionUtils.isNonempty(imgaesMap)) {
                        if (!CollectionUtils.isNonempty(imageUrlList)) {

                            loadDialog.cancel();
                            UIHelper.showToastShort(StrategyEditActivity.this,
                                    "上传图片失败");
                            break;
                        }
                    }
                    // Walks the trips in the same order the click handler filled imgaesMap, so the
                    // i-th photo without a URL gets imageUrlList entry i. For example photos p1
                    // (no URL), q (has URL), p2 (no URL) give map keys p1, p2 and URLs u1, u2; p1
                    // gets u1, p2 gets u2 and q is skipped.
                    int i = 0;
                    for (Trip trip : tripList) {
                        for (Node node : trip.getNodes()) {
                            if (node.getPhoto() != null) {
                                if (TextUtils
                                        .isEmpty(node.getPhoto().getUrl())) {
                                    node.getPhoto().setUrl(
                                            imageUrlList.get(i));
                                    i++;
                                }
                            }
                        }
                    }
                    // With the photos now holding URLs, postShare can pick the cover image and
                    // send the request.
                    postShare();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles replies to request 1001 (publish) and 1002 (delete); the status field of the JSON
     * body picks the outcome, and the handled statuses 1, 0, -2 and the fallback each close the
     * loading dialog.
     */
    RequestListener<String> listener = new RequestListener<String>() {

        @Override
        protected void onSuccess(int what, String response) {

            // 3 is the fallback when the response parses to null. It leads to the "同步失败" toast
            // (the "删除失败" toast for a delete).
            int status = 3;
            String reason = "";
            switch (what) {
                case 1001:
                    try {
                        JSONObject resultObj = (JSONObject) JSON
                                .parse(response);
                        if (resultObj != null) {
                            status = resultObj.getInteger("status");
                            reason = resultObj.getString("reason");
                        }
                        // Success stores the draft with the server's tid and noUploaded false,
                        // then hands RESULT_OK to the caller and closes the editor.
                        if (status == 1) {
                            long tid = resultObj.getLong("tid");
                            saveToLocal(tid, false);
                            UIHelper.showToastShort(app, reason);
                            loadDialog.cancel();
                            setResult(RESULT_OK);
                            finish();
                        }
                        // Status -2 logs the user out and opens the login screen.
                        if (status == -2) {
                            UIHelper.showToastShort(app, reason);
                            loadDialog.cancel();
                            app.logout();
                            UIHelper.startLoginActivity(StrategyEditActivity.this);
                        }
                        // Status 0 shows the server's reason and leaves the editor open so the
                        // user can try again.
                        if (status == 0) {
                            UIHelper.showToastShort(app, reason);
                            loadDialog.cancel();
                        }
                        if (status == 3) {
                            UIHelper.showToastShort(app, "同步失败");
                            loadDialog.cancel();
                        }
                    } catch (Exception e) {
                        // A parse error or a missing field lands here and is reported as a sync
                        // failure.
                        e.printStackTrace();
                        UIHelper.showToastShort(app, "同步失败");
                        loadDialog.cancel();
                    }
                    break;
                // Parse errors are only logged here; status then stays 3 and falls into the 删除失败
                // branch below.
                case 1002:
                    try {
                        JSONObject resultObj = (JSONObject) JSON
                                .parse(response);
                        if (resultObj != null) {
                            status = resultObj.getInteger("status");
                            reason = resultObj.getString("reason");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Success also drops the matching local draft before finishing with RESULT_OK.
                    if (status == 1) {
                        UIHelper.showToastShort(app, reason);
                        deleteLocalStrategy();
                        loadDialog.cancel();
                        setResult(RESULT_OK);
                        finish();
                    }
                    if (status == 0) {
                        UIHelper.showToastShort(app, reason);
                        loadDialog.cancel();
                    }
                    if (status == -2) {
                        UIHelper.showToastShort(app, reason);
                        loadDialog.cancel();
                        app.logout();
                        UIHelper.startLoginActivity(StrategyEditActivity.this);
                    }
                    // Any other status, including the fallback 3, reports a delete failure.
                    if (status != 1 && status != 0 && status != -2) {
                        UIHelper.showToastShort(app, "删除失败");
                        loadDialog.cancel();
                    }
                    break;

            }
        }

        @Override
        protected void onError(int what, int code, String message) {
            // Every error closes the dialog, but only ERROR_NETWORK shows a toast; other errors
            // end without a message.
            loadDialog.cancel();
            if (code == ERROR_NETWORK) {
                UIHelper.showToastLong(app,
                        "网络不给力啊");
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: tripList must exist before initData may replace it, and initData needs
        // the views found in initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strategy_edit);
        // A restored list takes precedence, because initData copies the strategy's trips only when
        // this list is empty.
        if (savedInstanceState != null) {
            tripList = (ArrayList<Trip>) savedInstanceState.getSerializable("SaveTripList");
        } else {
            tripList = new ArrayList<Trip>();
        }
        // getExtras must be non-null, so the launching intent needs extras even for a new
        // strategy; a missing "strategy" entry marks the editor as new.
        strategyFrom = (Strategy) getIntent().getExtras().getSerializable("strategy");
        if (strategyFrom != null) {
            isNewStrategy = false;
        }
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps unsaved trip edits across recreation; the trips and everything they hold must be
        // Serializable for the bundle to store them.
        outState.putSerializable("SaveTripList", tripList);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        initActionBar();
        leftIV.setVisibility(View.VISIBLE);
        rightTV.setVisibility(View.VISIBLE);
        // A new strategy gets a 发布 (publish) text button; an existing one gets an overflow icon
        // that opens the menu created below.
        if (isNewStrategy) {
            rightTV.setVisibility(View.VISIBLE);
            rightTV.setText("发布");
        } else {
            rightIV.setVisibility(View.VISIBLE);
            rightIV.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_menu_moreoverflow_holo_light));
        }
        actionbarTitle.setText("发布攻略");
        titleET = (EditText) findViewById(R.id.strategy_title_et);
        relateActTV = (TextView) findViewById(R.id.strategy_relate_act_tv);
        textTV = (TextView) findViewById(R.id.strategy_text_tv);
        photoView = (TextView) findViewById(R.id.strategy_photo_tv);
        nodataTV = (TextView) findViewById(R.id.stragery_nodata_tv);
        nodeListView = (DragListview) findViewById(R.id.strategy_lv);
        // Its items 1 and 2 are handled in initListener.
        menuPopupWindow = new MenuPopupWindow(this,R.layout.menu_strategy_edit);
        loadDialog = new LoadingDialog(this, R.style.loading_dialog);
    }

    private void initData() {
        if (strategyFrom != null) {
            titleET.setText(strategyFrom.getTitle());
            // Trips from the intent are used only when no saved list was restored.
            if (!CollectionUtils.isNonempty(tripList)) {
                tripList = (ArrayList<Trip>) strategyFrom.getTrips();
            }
            nodataTV.setVisibility(View.GONE);
            String actTitle = strategyFrom.getAtitle();
            String aid = strategyFrom.getAid();
            // A link is rebuilt only when the strategy has an activity title; an aid without
            // atitle is dropped.
            if (!TextUtils.isEmpty(actTitle)) {
                article = new Article();
                article.setAid(aid);
                article.setTitle(actTitle);
                relateActTV.setText("已关联活动：" + actTitle);
            }
        }
        // The adapter holds tripList by reference, so the list view sees later edits once
        // notified.
        dragListAdapter = new DragListAdapter(this, tripList, nodeListView);
        nodeListView.setAdapter(dragListAdapter);
    }

    private void initListener() {
        // For a new strategy this button publishes; for an existing one it opens the menu, whose
        // item 1 runs the same publish steps.
        rightParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNewStrategy) {
                    // Rebuilt on every attempt so photos already uploaded, which now carry a URL,
                    // are not sent again.
                    imgaesMap.clear();
                    for (Trip trip : tripList) {
                        for (Node node : trip.getNodes()) {
                            if (node.getPhoto() != null) {
                                if (TextUtils
                                        .isEmpty(node.getPhoto().getUrl())) {
                                    String imageLocalPath = node.getPhoto()
                                            .getLocalPhotoPath();
                                    File file = new File(imageLocalPath);
                                    imgaesMap.put(imageLocalPath, file);
                                }
                            }
                        }
                    }
                    // The title is checked after the map is built; an empty title stops before any
                    // upload.
                    if (StringUtils.isEmpty(titleET.getText().toString())) {
                        UIHelper.showToastShort(StrategyEditActivity.this, "标题不能为空哟");
                    } else {
                        loadDialog.show();
                        loadDialog.setText("正在发布...");
                        // The upload runs off the main thread and continues in the handler's 2002
                        // case.
                        postImage(imgaesMap);
                    }
                } else {
                    showMenu();
                }
            }
        });
        relateActTV.setOnClickListener(this);
        textTV.setOnClickListener(this);
        photoView.setOnClickListener(this);
        menuPopupWindow.setOnMenuClickListener(new MenuPopupWindow.MenuOnClickListener() {
			
			@Override
			public void OnMenuClick(int clickMenuId) {
                switch (clickMenuId) {
				// Item 1 repeats the publish steps for an existing strategy, which postShare then
				// sends with its tid when it has one.
				case 1:
					imgaesMap.clear();
					for (Trip trip : tripList) {
	                    for (Node node : trip.getNodes()) {
	                        if (node.getPhoto() != null) {
	                            if (TextUtils
	                                    .isEmpty(node.getPhoto().getUrl())) {
	                                String imageLocalPath = node.getPhoto()
	                                        .getLocalPhotoPath();
	                                File file = new File(imageLocalPath);
	                                imgaesMap.put(imageLocalPath, file);
	                            }
	                        }
	                    }
	                }
	                if (StringUtils.isEmpty(titleET.getText().toString())) {
	                    UIHelper.showToastShort(StrategyEditActivity.this,
	                            "标题不能为空哟");
	                } else {
	                    loadDialog.show();
	                    loadDialog.setText("正在发布...");
	                    postImage(imgaesMap);
	                }
					break;
				case 2:
					// Item 2 asks for confirmation first; only the positive button deletes.
					UIHelper.showSimpleDialog(
			                StrategyEditActivity.this, "是否要删除",
			                new DialogInterface.OnClickListener() {
			                    @Override
			                    public void onClick(DialogInterface dialog,
			                            int which) {
			                        deleteStrategy();
			                    }
			                }, null);
					break;
				default:
					break;
				} 
			}
		});
    }

    private void showMenu() {
    	// Shows or hides the menu anchored to the right action area.
    	menuPopupWindow.toggle(rightParent);
    }

    @Override
    protected String getAnalytics() {
        // Reports the action bar title, which initView sets to 发布攻略 in both modes.
        return actionbarTitle.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Each of the three entries opens a screen for a result; the replies arrive in
        // onActivityResult.
        switch (v.getId()) {
            case R.id.strategy_relate_act_tv:
                UIHelper.startStrategyActActivityForResult(this);
                break;
            case R.id.strategy_text_tv:
                UIHelper.startStrategyTextEditForResultActivity(this);
                break;
            case R.id.strategy_photo_tv:
                UIHelper.startShowImageFolderActivity(
                        this, 0, false, true);
                break;

            default:
                break;
        }
    }

    /**
     * Used for results 2 and 101 while the loading dialog shows; each picked image is copied into
     * app storage and turned into a one-node trip.
     */
    private void addImageNodes(Intent data) {
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                // This runs on a plain background thread. Each image's trip is merged into tripList
                // on the main thread, and message 2001 ends the load there.
                List<String> imageList = data.getExtras().getStringArrayList(
                        "images");
                // Both the loop and the closing 2001 message run only when the result carries an
                // image list.
                if (imageList != null) {
                    for (int i = 0; i < imageList.size(); i++) {
                        File file = FileUtils.saveImageToData(
                                StrategyEditActivity.this, imageList.get(i));
                        try {
                            // EXIF supplies the shot time and size; an IOException or
                            // ParseException skips this image without adding a node.
                            ExifInterface exif = new ExifInterface(file
                                    .getAbsolutePath());
                            // 获取图片的时间
                            String time = exif
                                    .getAttribute(ExifInterface.TAG_DATETIME);
                            String length = exif
                                    .getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                            String width = exif
                                    .getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                            SimpleDateFormat simpleDateFormatFrom = new SimpleDateFormat(
                                    "yyyy:MM:dd HH:mm:ss");
                            SimpleDateFormat simpleDateFormatTo = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss");
                            // 从图片信息获得Date
                            Date newDate = time != null ? simpleDateFormatFrom.parse(time) : new Date();
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(newDate);
                            String timeTo = simpleDateFormatTo.format(newDate);
                            // timeStr is the grouping key: the date plus a part of day, so photos
                            // from the same day and part share one trip.
                            String timeStr = calendar.get(Calendar.YEAR) + "年";
                            timeStr += (calendar.get(Calendar.MONTH) + 1) + "月";
                            timeStr += calendar.get(Calendar.DATE) + "日";
                            String partOfDay = null;

                            // getHours runs from 0 to 23, so hours 0 to 12 give 上午, 13 to 18 give
                            // 下午 and 19 onward give 晚上; a 12:45 shot is 上午 and an 18:30 shot is
                            // 下午.
                            if (newDate.getHours() <= 12) {
                                partOfDay = " 上午";
                            } else if (newDate.getHours() <= 18) {
                                partOfDay = " 下午";
                            } else if (newDate.getHours() <= 24) {
                                partOfDay = " 晚上";
                            }
                            timeStr = timeStr + partOfDay;
                            // 创建新的trip
                            List<Node> listNode = new ArrayList<Node>();
                            Trip trip = new Trip();
                            Node node = new Node();
                            Photo photo = new Photo();
                            photo.setLocalPhotoPath(file.getAbsolutePath());
                            // Missing EXIF size is read by decoding only the bounds, without
                            // loading the pixels; outHeight fills length.
                            if (length == null || width == null) {
                                BitmapFactory.Options bounds = new BitmapFactory.Options();
                                bounds.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
                                length = String.valueOf(bounds.outHeight);
                                width = String.valueOf(bounds.outWidth);
                            }
                            photo.setHeight(Integer.valueOf(length));
                            photo.setWidth(Integer.valueOf(width));
                            node.setDesc("");
                            node.setPhoto(photo);
                            listNode.add(node);
                            trip.setNodes(listNode);

                            // 设置时间
                            trip.setTimeStr(timeStr);
                            trip.setTime(timeTo);
                            // Counted on the worker thread; the main thread reads it later in the
                            // 2001 case.
                            ++nodeCount;
                            // The merge runs on the main thread, where the adapter reads tripList, and
                            // tells the adapter at once.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Each existing trip earlier than the new image moves the
                                        // insert point to just after it, so trips at T1 < T3 and a
                                        // new image at T2 give position 1. A trip with the same
                                        // timeStr takes the node instead and no trip is added.
                                        int insertPostion = 0;
                                        boolean isNewTrip = true;
                                        // 同一时段的图片并入已有trip，否则按时间插入
                                        if (CollectionUtils.isNonempty(tripList)) {
                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                                                    "yyyy-MM-dd HH:mm:ss");
                                            for (int j = 0; j < tripList.size(); j++) {
                                                Date date = new Date();
                                                date = simpleDateFormat.parse(tripList
                                                        .get(j).getTime());
                                                if (tripList.get(j).getTimeStr()
                                                        .equals(trip.getTimeStr())) {
                                                    tripList.get(j).getNodes().add(node);
                                                    isNewTrip = false;
                                                } else if (newDate.getTime() > date
                                                        .getTime()) {
                                                    insertPostion = j + 1;
                                                }
                                            }
                                        }
                                        if (isNewTrip) {
                                            tripList.add(insertPostion, trip);
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    dragListAdapter.notifyDataSetChanged();
                                }
                            });

                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // 2001 is queued after every merge runnable on the same main looper, so the
                    // list is complete when the 2001 case refreshes it.
                    Message msg = new Message();
                    msg.what = 2001;
                    handler.sendMessage(msg);
                }
            }
        };
        // A plain thread, separate from the pool that postImage uses.
        Thread thread = new Thread(mRunnable);
        thread.start();
    }

    /**
     * Used for text results (photo null) and for nodes whose time was edited; the extras carry
     * time in yyyy-MM-dd HH:mm:ss, timeStr as the grouping key, and desc.
     */
    private void addSingleNode(Intent data, Photo photo) {
        String time = data.getExtras().getString("time");
        String timeStr = data.getExtras().getString("timeStr");
        String desc = data.getExtras().getString("desc");
        // 创建单张图片trip
        Node node = new Node();
        node.setDesc(desc);
        node.setPhoto(photo);
        List<Node> listNode = new ArrayList<Node>();
        listNode.add(node);
        Trip trip = new Trip();
        trip.setNodes(listNode);
        // 设置时间
        trip.setTimeStr(timeStr);
        trip.setTime(time);
        int insertPostion = 0;
        boolean isNewTrip = true;
        // Same rule as the image import: a trip with the same timeStr takes the node, otherwise
        // the node goes after the last earlier trip.
        if (CollectionUtils.isNonempty(tripList)) {
            for (int i = 0; i < tripList.size(); i++) {
                Trip tempTrip = tripList.get(i);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                try {
                    // A parse failure leaves out only that trip from the comparison.
                    Date date = simpleDateFormat.parse(tempTrip.getTime());
                    Date newDate = simpleDateFormat.parse(time);
                    if (tempTrip.getTimeStr().equals(timeStr)) {
                        isNewTrip = false;
                        tempTrip.getNodes().add(node);
                    } else if (newDate.getTime() > date.getTime()) {
                        insertPostion = i + 1;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        if (isNewTrip) {
            tripList.add(insertPostion, trip);
        }


    	// The drag tip is shown here directly, since this runs on the main thread from
    	// onActivityResult.
    	++nodeCount;
		if (nodeCount>1) {
			SharedPreferences appsharedPreferences = AppContext.getInstance().getPublicPreference();
			String appGuide = appsharedPreferences.getString("APP_GUIDE_VIEW_DRAGITEM", "no");	
			if (!appGuide.equals("read")) {
	            popTipsWindow = new PopTipsWindow(activity,
                        nodeListView, R.layout.popup_dragitem, 5);
                popTipsWindow.toggleWindow();
			}		

		}
        
    }

    /**
     * Builds the publish request from the current tripList once every photo has a URL.
     */
    private void postShare() {
        String logo = "";
        boolean findLogo = false;
        // The cover image (logo) is the first photo URL in list order; both breaks stop the walks
        // as soon as one is found.
        for (Trip trip : tripList) {
            for (Node node : trip.getNodes()) {
                if (node.getPhoto() != null) {
                    if (!TextUtils.isEmpty(node.getPhoto().getUrl())) {
                        logo = node.getPhoto().getUrl();
                        findLogo = true;
                    }
                }
                if (findLogo) {
                    break;
                }
            }
            if (findLogo) {
                break;
            }
        }
        // A new strategy is wrapped in a fresh Strategy that carries only trips and title; an
        // existing one is updated in place, so its other fields go along in the JSON. An empty
        // list leaves tripsJson unchanged for a new strategy, but the missing cover then stops the
        // request.
        if (isNewStrategy) {
            if (CollectionUtils.isNonempty(tripList)) {
                Strategy tempStrategy = new Strategy();
                tempStrategy.setTrips(tripList);
                tempStrategy.setTitle(titleET.getText()
                        .toString());
                tripsJson = JSON.toJSONString(tempStrategy);
            }
        } else {
            strategyFrom.setTrips(tripList);
            strategyFrom.setTitle(titleET.getText()
                    .toString());
            tripsJson = JSON.toJSONString(strategyFrom);
        }
        // The city comes from the saved location preference and is empty when none is stored.
        String city = app.getLocationPreference().getString("USER_CURRENT_CITY", "");
        String url = AppConfig.getUpImgHost() + "pyapi/trips/manage.do";
        Map<String, String> params = new HashMap<String, String>();
        params.put("title", titleET.getText().toString());
        // At least one photo is required: without a cover the request is not sent and the dialog
        // closes.
        if (TextUtils.isEmpty(logo)) {
            UIHelper.showToastShort(StrategyEditActivity.this, "请至少选择一张图片");
            loadDialog.cancel();
        } else {
            params.put("images",logo);
            params.put("trips_json", tripsJson);
            params.put("type", String.valueOf(0));
            params.put("city", city);
            params.put("uid", TokenUtils.getUser().getUserId());
            if (article != null) {
                params.put("aid", article.getAid());
                params.put("atitle", article.getTitle());
            }
            // A tid is sent only for a strategy the server already knows, which has a non-zero id.
            if (!isNewStrategy) {
                if (strategyFrom.getId() != 0) {
                    params.put("tid", String.valueOf(strategyFrom.getId()));
                }
            }

            StringRequest request = new StringRequest(1, url, listener);
            request.putParams(params);
            // The reply goes to listener with what 1001.
            app.addRequestQueue(1001, request, this);
        }
    }

    private void deleteStrategy() {
        String url = AppConfig.getUpImgHost() + "pyapi/trips/del.do";
        // 网络删除
        if (strategyFrom.getId() != 0) {
            loadDialog.show();
            loadDialog.setText("正在删除...");
            Map<String, String> params = new HashMap<String, String>();
            params.put("tid", String.valueOf(strategyFrom.getId()));
            params.put("uid", TokenUtils.getUser().getUserId());
            StringRequest request = new StringRequest(1, url, listener);
            request.putParams(params);
            app.addRequestQueue(1002, request, this);
        } else {
            deleteLocalStrategy();
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Rewrites the SavedStrategy list without the entry for strategyFrom.
     */
    private void deleteLocalStrategy() {
        // 本地草稿删除
        if (strategyFrom != null) {
            // 获取保存在本地的攻略草稿
            String localJson = app.getPrivatePreference().getString(
                    "SavedStrategy", "");
            if (!TextUtils.isEmpty(localJson)) {
                List<Strategy> localStrategys = JSON.parseArray(
                        localJson, Strategy.class);
                if (CollectionUtils.isNonempty(localStrategys)) {
                    List<Strategy> temp = new ArrayList<Strategy>();
                    // Every stored draft whose id differs, or whose localId differs when the id is
                    // 0, is kept. If none remain, an empty string
                    // is stored, which readers of SavedStrategy treat as no drafts.
                    long targetID = strategyFrom.getId();
                    for (int i = 0; i < localStrategys.size(); i++) {
                        Strategy s = localStrategys.get(i);
                        long id = s.getId();
                        // Matching is by id when it is non-zero, else by localId; deleting id 0
                        // with localId 4 keeps every draft that has a non-zero id or a different
                        // localId.
                        if (targetID != id || (targetID == 0
                                && !s.getLocalId().equals(strategyFrom.getLocalId()))) {
                            temp.add(s);
                        }
                    }
                    String savingJSON;
                    if (temp.size() <= 0) {
                        savingJSON = "";
                    } else {
                        savingJSON = JSON.toJSON(temp).toString();
                    }
                    app.getPrivatePreference().edit()
                            .putString("SavedStrategy", savingJSON).commit();
                }
            }
        }
    }

    /**
     * Runs on MyThreadPool and posts 2002 both when it completes and when it throws an Exception.
     */
    private void postImage(final Map<String, File> files) {
        Runnable tast = new Runnable() {
            @Override
            public void run() {
                try {
                    // Files are uploaded one per request, in map key order. Each result goes into
                    // the slot of the same index, and all slots are copied into imageUrlList, in
                    // place, only when at least one result is non-empty.
                    String[] urls = new String[files.size()];
                    Set<String> keys = files.keySet();
                    int i = 0;
                    for (String key : keys) {
                        HashMap<String, File> singleImage = new HashMap<>();
                        singleImage.put(key, files.get(key));
                        String imageUrl = CommuApi.postSingleImg(app,
                                StrategyEditActivity.this, singleImage);
                        urls[i] = imageUrl;
                        i++;
                    }
                    imageUrlList.clear();
                    for (int m = 0; m < urls.length; m++) {
                        String url = urls[m];
                        if (!TextUtils.isEmpty(url)) {
                            // The whole array, empty entries included, is kept so positions still
                            // line up with the photos.
                            imageUrlList.addAll(Arrays.asList(urls));
                            break;
                        }
                    }
                    // This message is also sent, with imageUrlList emptied, if the loop throws.
                    // handleMessage then runs on the main thread, because the handler was created
                    // there.
                    handler.sendEmptyMessage(2002);
                } catch (Exception e) {
                    e.printStackTrace();
                    imageUrlList.clear();
                    handler.sendEmptyMessage(2002);
                }
            }
        };
        MyThreadPool.getInstance().execute(tast);
    }

    @Override
    public void onBackPressed() {
        // Back finishes with RESULT_OK and the strategy as an extra in both branches; a draft is
        // saved only when there is a title or at least one trip.
        if (isNewStrategy) {
            // A new strategy gets a blank Strategy here so the result extra and getId have an
            // object; saveToLocal builds its own new object for the draft.
            strategyFrom = new Strategy();
        }
        if (!StringUtils.isEmpty(titleET.getText().toString())
                || CollectionUtils.isNonempty(tripList)) {
            Intent intent = new Intent();
            intent.putExtra("strategy", strategyFrom);
            setResult(RESULT_OK, intent);
            // noUploaded true marks the draft as holding changes not yet published.
            saveToLocal(strategyFrom.getId(), true);
        }else {
            Intent intent = new Intent();
            intent.putExtra("strategy", strategyFrom);
            setResult(RESULT_OK, intent);
        }
        finish();

    }

    /**
     * tid is the server id, with 0 meaning none yet. Loads the stored drafts, updates or adds the
     * entry for strategyFrom, and writes the list back.
     */
    private void saveToLocal(Long tid, boolean noUploaded) {
        String localStrategyString = app
                .getPrivatePreference().getString("SavedStrategy", "");
        List<Strategy> localStrategyList;
        if (!TextUtils.isEmpty(localStrategyString)) {
            localStrategyList = JSON.parseArray(localStrategyString,
                    Strategy.class);
        } else {
            localStrategyList = new ArrayList<Strategy>();
        }
        // A new strategy starts as a fresh object with localId = largest stored localId + 1. For
        // example, if the largest stored localId is 3 it gets localId 4, and it is then put at the
        // head of the list.
        if (isNewStrategy) {
            strategyFrom = new Strategy();

            strategyFrom.setDownloaded(true);
            int maxLocalId = 0;
            for (Strategy s : localStrategyList) {
                if (s.getLocalId().intValue() > maxLocalId) {
                    maxLocalId = s.getLocalId().intValue();
                }
            }
            strategyFrom
                    .setLocalId(maxLocalId + 1);
        }
        strategyFrom.setTrips(tripList);
        strategyFrom.setNouploaded(noUploaded);
        strategyFrom.setTitle(titleET.getText().toString());
        if (article != null) {
            strategyFrom.setAid(article.getAid());
            strategyFrom.setAtitle(article.getTitle());
        }
        // With a server id, stored drafts match either by the same non-zero localId or by the same
        // id, so a draft first saved offline takes on its new server id.
        if (tid != 0) {
            strategyFrom.setId(tid);
            for (Strategy tempStrategy : localStrategyList) {
                if (tempStrategy.getLocalId().equals(strategyFrom.getLocalId())) {
                    if (strategyFrom.getLocalId() != 0) {
                        tempStrategy.setTrips(strategyFrom.getTrips());
                        tempStrategy.setTitle(strategyFrom.getTitle());
                        tempStrategy.setId(strategyFrom.getId());
                        if (!TextUtils.isEmpty(strategyFrom.getAtitle())) {
                            tempStrategy.setAtitle(strategyFrom.getAtitle());
                            tempStrategy.setAid(strategyFrom.getAid());
                        }
                    }
                }
                if (tempStrategy.getId().equals(strategyFrom.getId())) {
                    tempStrategy.setTrips(strategyFrom.getTrips());
                    tempStrategy.setTitle(strategyFrom.getTitle());
                    tempStrategy.setNouploaded(strategyFrom.isNouploaded());
                    if (!TextUtils.isEmpty(strategyFrom.getAid())) {
                        tempStrategy.setAtitle(strategyFrom.getAtitle());
                        tempStrategy.setAid(strategyFrom.getAid());
                    }
                }
            }

        } else {
            // Without a server id, only the draft with the same localId is updated.
            for (Strategy tempStrategy : localStrategyList) {
                if (tempStrategy.getLocalId().equals(strategyFrom.getLocalId())) {
                    tempStrategy.setTrips(strategyFrom.getTrips());
                    tempStrategy.setTitle(strategyFrom.getTitle());
                    if (!TextUtils.isEmpty(strategyFrom.getAtitle())) {
                        tempStrategy.setAtitle(strategyFrom.getAtitle());
                        tempStrategy.setAid(strategyFrom.getAid());
                    }
                }
            }
        }
        tripsJson = JSON.toJSONString(strategyFrom);
        // Only a new strategy is added; for an existing one only entries already in the list
        // change.
        if (isNewStrategy) {
            localStrategyList.add(0, strategyFrom);
        }
        // The stored list is what gets written; tripsJson only gates the write.
        localStrategyString = JSON.toJSON(localStrategyList).toString();
        if (tripsJson != null) {
            app.getPrivatePreference()
                    .edit()
                    .putString("SavedStrategy", localStrategyString)
                    .commit();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancel, change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 104 carries the chosen Article; its title replaces the link text.
                case 104:
                    article = (Article) data.getExtras().getSerializable(
                            "article");
                    relateActTV.setText("已关联活动：" + article.getTitle());
                    break;
                // 102 carries a text node, added without a photo.
                case 102:
                    addSingleNode(data, null);
                    dragListAdapter.notifyDataSetChanged();
                    nodataTV.setVisibility(View.INVISIBLE);
                    break;
                // Both 2 and 101 carry picked images and share the background import, which closes
                // the dialog through message 2001.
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
                // 103 reports an edit of the node at postion and itemPostion: either a delete or a
                // new desc and photo, possibly with a new time.
                case 103:
                    boolean isDelete = data.getExtras()
                            .getBoolean("isDelete");
                    int postion = data.getExtras().getInt("postion");
                    int itemPostion = data.getExtras().getInt("itemPostion");
                    if (isDelete) {
                        // Removing a trip's last node removes the trip itself, so no empty trip
                        // stays in the list.
                        if (tripList.get(postion).getNodes().size() == 1) {
                            tripList.remove(postion);
                        } else {
                            if ((tripList.get(postion).getNodes()
                                    .get(itemPostion).getPhoto()) != null) {
                                // 如果是图片，则删除本地图片
                                String imagePath = (tripList.get(postion)
                                        .getNodes().get(itemPostion)).getPhoto()
                                        .getLocalPhotoPath();
                                File file = new File(imagePath);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            tripList.get(postion).getNodes()
                                    .remove(itemPostion);
                        }
                        dragListAdapter.notifyDataSetChanged();
                    } else {
                        String desc = data.getExtras().getString("desc");
                        Photo photo = (Photo) data.getExtras().getSerializable(
                                "photo");
                        boolean isTimeModify = data.getExtras().getBoolean(
                                "isTimeModify");
                        // A changed time can move the node into another group, so it is removed
                        // and re-added through addSingleNode, which regroups it by the new
                        // timeStr; otherwise it is updated where it stands.
                        if (isTimeModify) {
                            if (tripList.get(postion).getNodes().size() == 1) {
                                tripList.remove(postion);
                            } else {
                                tripList.get(postion).getNodes()
                                        .remove(itemPostion);
                            }
                            addSingleNode(data, photo);
                        } else {
                            tripList.get(postion).getNodes().get(itemPostion)
                                    .setDesc(desc);
                            tripList.get(postion).getNodes().get(itemPostion)
                                    .setPhoto(photo);
                        }
                        dragListAdapter.notifyDataSetChanged();
                    }

                    break;

            }
        }
    }


}
