/*
 * Shows one trip's comments, with the trip id and comment count taken from the arguments and the
 * page URLs built by CommentApi. Each refresh response resets the adapter's comment count and
 * caches the comments under a per-trip key, which showCacheData reads back.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.os.Bundle;

import com.renvavo.zhima.bean.Comment;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.CommentApi;

import java.util.List;

public class CommentListFragment extends AbCommentListFragment {

	private String cacheKey = "ConverList";
	private Long tid;
	private int commentCount;
	
	private CacheHelper<List<Comment>> conversCacheHelper = new CacheHelper<List<Comment>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle arg = getArguments();
		tid = arg != null ? arg.getLong("Tid") : tid;
		commentCount = arg != null ? arg.getInt("CommentCount") : commentCount;
		// With tid 42 the key is "ConverList42"; with no arguments tid stays null and the key
		// becomes "ConverListnull".
		cacheKey += tid;
	}
	
	@Override
	protected void initData() {
		super.initData();
		
		adapter.setCommentCountToReset(commentCount);
	}
	
	@Override
	protected List<Comment> parseCommunications(String json) {
		return ParseUtils.parseTripComments(json);
	}
	
	@Override
	public void showCacheData() {
		conversCacheHelper.openObject(cacheKey, new CacheHelper.CacheListener<List<Comment>>() {
			@Override
			public void onRead(List<Comment> object) {
				initRefreshViews(object);
			}
		});
	}
	
	@Override
	public void showDefaultData() {
	}

	@Override
	public String resetData() {
		// A refresh always asks for page 1.
		return CommentApi.getTripsCommentUrl(tid, 1, pageSize);
	}

	@Override
	public String loadMoreData(int pageIndex) {
		return CommentApi.getTripsCommentUrl(tid, pageIndex, pageSize);
	}
	
	@Override
	public void onSuccess(int what, String response) {
		super.onSuccess(what, response);
		
		switch (what) {
		// What 1001 is the refresh response; load-more results fall to default and are not cached.
		case 1001:
			// 更新列表以及缓存
			adapter.setCommentCountToReset(commentCount);
			conversCacheHelper.saveObject(cacheKey, comments);
			break;
		default:
			break;
		}
	}
	
}
