/*
 * Lists the communication posts tied to the article passed in the arguments, parsed with the
 * "topic" kind, with pull-to-refresh paging from the base fragment. The fragment builds the
 * first-page and next-page URLs, saves each full reload under a per-article cache key and reads it
 * back in showCacheData. A tap on the share area opens the post screen for logged-in users. When
 * the activity reports an update or an activity result through the listener registered in
 * onCreateView, the list refreshes through pullRefreshTool.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.listtool.PullRefreshTool;
import com.renvavo.zhima.ui.activity.BaseTabFragmentActivity;

import java.lang.reflect.Field;
import java.util.List;

public class ShareListFragment extends AbComuScortabFragment implements View.OnClickListener {

    private String cacheKey;
    private RelativeLayout shareRL;
    private String aid;
    private Article article;
    private CacheHelper<List<Communication>> cacheHelper=new CacheHelper<List<Communication>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "article" argument is required; its id fixes aid and the cache key from here on.
        article= (Article) getArguments().getSerializable("article");
        aid=article.getAid();
        // Only a missing tool is created, starting at page 1; one already set up is kept.
        if(pullRefreshTool==null){
            pullRefreshTool=new PullRefreshTool(1,pageSize);
        }
        cacheKey="CommunicationList"+aid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered on every view creation, routing the activity's updates to updateData and its
        // results to resolveActivityResult.
        activity.setUpdateListener(new BaseTabFragmentActivity.OnUpdateListener() {
            @Override
            public void onUpdate(Object object) {
                updateData(object);
            }

            @Override
            public void onResetFragments(int requestCode, Intent data) {
                resolveActivityResult(requestCode, data);
            }
        });
        initView();
        initLinstener();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initView(){
        shareRL= (RelativeLayout) contextView.findViewById(R.id.share_rl);
    }

    private void initLinstener(){
        shareRL.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Communication communication = (Communication)parent.getItemAtPosition(position);
        if (communication != null) {
            UIHelper.startCommunicationActivity(activity,communication);
        }
    }

    @Override
    public String resetData() {
        // The first page is always page 1; the user's rid and id are read from TokenUtils on each
        // call.
        return UserApi.getActCommunListUrl(app,aid,TokenUtils.getUser().getRid(),1,pageSize,article.getAidType(), TokenUtils.getUser().getUserId(),article.getCatId());
    }

    @Override
    public String loadMoreData(int pageIndex) {
        // resetData already fetched page 1, so load-more index 1 becomes page 2. For example, 1
        // gives 2 and 4 stays 4.
        int i=pageIndex==1?pageIndex+1:pageIndex;
        return UserApi.getActCommunListUrl(app,aid,TokenUtils.getUser().getRid(),i,pageSize,article.getAidType(), TokenUtils.getUser().getUserId(),article.getCatId());
    }

    @Override
    public void showCacheData() {
        // Reads what onSuccess saved for this article and hands it to initRefreshViews.
        cacheHelper.openObject(cacheKey, new CacheHelper.CacheListener<List<Communication>>() {
            @Override
            public void onRead(List<Communication> communications) {
                initRefreshViews(communications);
            }
        });
    }

    private void updateData(Object object){
        // Replaces the article whose type, category and id the URLs and post screen use, then
        // restarts the refresh; aid and cacheKey keep the values set in onCreate.
        Article article= (Article) object;
        this.article=article;
        if(pullRefreshTool!=null){
            pullRefreshTool.resetRefreshing();
        }
    }

    @Override
    public void showDefaultData() {

    }

    @Override
    public void onSuccess(int what, String response) {
        // The base class handles the response first; after a full reload (1001), the
        // communications field it holds is written to cacheKey.
        super.onSuccess(what,response);
        switch (what) {
            case 1001:
                cacheHelper.saveObject(cacheKey,communications);
                break;
        }
    }

    @Override
    public void onError(int what, int code, String message) {
        super.onError(what,code,message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void resolveActivityResult(int requestCode, Intent data) {
        // Any result forwarded by the activity restarts the list refresh, whatever the request
        // code.
        if(pullRefreshTool!=null){
            pullRefreshTool.resetRefreshing();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child fragment manager field by reflection; a
            // missing or unwritable field only prints the exception.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected List<Communication> parseCommunications(String json) {
        return ParseUtils.parseCommunications(json,"topic");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.share_rl:
                // Only logged-in users reach the post screen; it opens for result with request
                // code 101 and the article's category, id and type.
                if(app.isLogin(activity)){
                    UIHelper.startCommuTopicPostActivityForResult(activity,"发帖",article.getCatId(),
                            "分享体验",article.getAid(),article.getAidType(),true,101);
                }
                break;
        }
    }
}
