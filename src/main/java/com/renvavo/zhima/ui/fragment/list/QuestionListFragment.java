/*
 * Shows a paged, pull-to-refresh list of questions about the article passed in the arguments, and
 * lets the user post a new question or answer an existing one from the same input box. The
 * fragment builds the list URLs in resetData and loadMoreData and handles every reply in onSuccess
 * and onError, told apart by request code (1001 full reload, 1002 next page, 1003 question post,
 * 1004 answer post). The toAnswer flag, with qid, switches the input box between asking and
 * answering. backToQuestion, the back-press listener and hiding the tab all return it to asking
 * mode. A full reload is cached per article id and shown again when a reload fails with an empty
 * list.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.AppException;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Question;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.ArticleApi;
import com.renvavo.zhima.net.listtool.ListRequest;
import com.renvavo.zhima.net.listtool.ListRequestManager;
import com.renvavo.zhima.net.listtool.PullRefreshTool;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.ui.activity.BaseTabFragmentActivity;
import com.renvavo.zhima.ui.adapter.QuestionAdapter;
import com.renvavo.zhima.ui.widget.LoadingDialog;
import com.renvavo.zhima.ui.widget.scrollvp.ObservableRelativeLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问题列表
 */
public class QuestionListFragment extends BaseScrotabListFragment implements ListRequest,View.OnClickListener {

    private Article article;
    private ListRequestManager manager;
    private QuestionAdapter adapter;
    /**
     * Starts empty and is replaced by the parsed result of each full reload (request 1001);
     * whether it is empty decides if a failed reload falls back to the cache.
     */
    private List<Question> questions = new ArrayList<Question>(0);

    /**
     * Request code for posting a question; answers use this value plus one (1004), so the two
     * replies are told apart in onSuccess and onError.
     */
    private final static int FResult_POSTQuestion = 1003;

    private int pageSize=6;
    private View noCommentIV;
    private PullRefreshTool pullRefreshTool;
    private PullToRefreshListView pullToRefreshView;
    private EditText questionET;
    private Button submitBtn;
    private LoadingDialog loadingDialog;
    /**
     * Article id last read from article; it also forms the cache key, so it must be set by
     * resetData, loadMoreData or postQuestion before showCacheData runs.
     */
    private String aid;

    /**
     * Id of the question being answered; only postAnswer reads it, and that runs only while
     * toAnswer is true.
     */
    private int qid;
    CacheHelper<List<Question>> cacheHelper = new CacheHelper<List<Question>>();
    private AppContext app= AppContext.getInstance();

    /**
     * True while the input box answers question qid instead of asking a new one; cleared once an
     * answer is sent and by backToQuestion.
     */
    private boolean toAnswer = false;


    public boolean isToAnswer() {
        return toAnswer;
    }

    public void setToAnswer(boolean toAnswer) {
        this.toAnswer = toAnswer;
    }

    public int getQid() {
        return qid;
    }

    public void setQid(int qid) {
        this.qid = qid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an "article" argument, since every URL and every post
        // reads its id.
        article= (Article) getArguments().getSerializable("article");
        // Created in onCreate rather than onCreateView, so the paging state, starting at page 1
        // with pageSize items, outlives view recreation.
        pullRefreshTool=new PullRefreshTool(1,pageSize);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contextView=inflater.inflate(R.layout.fragment_content_list_reply, container, false);
        initView();
        initListener();
        initData();
        initRLVScrollStatus(obRelativeLayout,pullToRefreshView);
        return contextView;
    }

    private void initView(){
        pullToRefreshView= (PullToRefreshListView) contextView.findViewById(R.id.list_article);
        noCommentIV=contextView.findViewById(R.id.nodata);
        pullRefreshTool.setPrimeViews(noCommentIV, pullToRefreshView, false);

        obRelativeLayout= (ObservableRelativeLayout) contextView.findViewById(R.id.layout_reply);
        questionET= (EditText) contextView.findViewById(R.id.question_et);
        submitBtn= (Button) contextView.findViewById(R.id.submit_btn);
    }

    private void initListener(){
        submitBtn.setOnClickListener(this);
    }

    private void initData(){
        if(manager==null){
            manager=new ListRequestManager(this);
        }
        if(adapter==null){
            adapter=new QuestionAdapter(this,activity,questions,questionET,submitBtn);
        }
        // Passes whether questions already holds items, which is true when the view is rebuilt for
        // a fragment that had loaded data before.
        manager.handle((CollectionUtils.isNonempty(questions)), pullRefreshTool, adapter);
        // Back press first leaves answer mode; backToQuestion returns true only when answer mode
        // was active.
        activity.setBackPressedListener(new BaseTabFragmentActivity.OnBackPressedListener() {
            @Override
            public boolean onBack() {
                return backToQuestion();
            }
        });
    }

    private void postQuestion(String title){
        // The dialog stays up until onSuccess or onError sees request code 1003 and cancels it.
        loadingDialog = new LoadingDialog(activity, R.style.loading_dialog);
        loadingDialog.show();
        aid =article.getAid();
        User user= TokenUtils.getUser();
        String url= Constants.API_ROOT+"pyapi/zx/add.do";
        Map<String,String> params=new HashMap<String, String>();
        params.put("aid",aid);
        params.put("uid",user.getUserId());
        params.put("rid",user.getRid());
        params.put("title", title);
        manager.doPost(url,params,FResult_POSTQuestion);
    }

    private void postAnswer(String title){
        loadingDialog=new LoadingDialog(activity,R.style.loading_dialog);
        loadingDialog.show();
        User user= TokenUtils.getUser();
        String url= Constants.API_ROOT+"pyapi/zxanswer/add.do";
        Map<String,String> params=new HashMap<String, String>();
        params.put("qid",String.valueOf(qid));
        params.put("uid",user.getUserId());
        params.put("rid",user.getRid());
        params.put("title", title);
        // Request code 1004 routes the reply to the answer branch of onSuccess.
        manager.doPost(url,params,FResult_POSTQuestion+1);
    }

    @Override
    public void onClick(View v) {
        // Nothing happens unless the user is logged in.
        if(app.isLogin(activity)){
            switch (v.getId()){
                case R.id.submit_btn:
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    boolean isOpen=imm.isActive();
                    // The keyboard is hidden only when the input method manager is active and some
                    // view holds focus, because the window token comes from the focused view.
                    if(isOpen&&activity.getCurrentFocus()!=null){
                        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    String title=questionET.getText().toString();
                    if(StringUtils.isEmpty(title)){
                        UIHelper.showToastShort(activity,"问题不能全为空格哟！");
                    }else{
                        // toAnswer is cleared right after sending, so the next submit posts a
                        // question even before the reply arrives; the input box and button text
                        // are reset only in onSuccess.
                        if(toAnswer){
                            postAnswer(title);
                            toAnswer=false;
                        }else{
                            postQuestion(title);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public String resetData() {
        aid=article.getAid();
        User user= TokenUtils.getUser();
        // The first page is always page 1, whatever paging state pullRefreshTool holds.
        return ArticleApi.getConsultListUrl(aid,user.getUserId(),1,pageSize);
    }

    @Override
    public String loadMoreData(int pageIndex) {
        aid=article.getAid();
        User user= TokenUtils.getUser();
        // resetData already loads page 1, so a load-more index of 1 becomes 2 and any other index
        // passes through. For example, 1 gives 2 and 3 stays 3.
        int i=pageIndex==1?pageIndex+1:pageIndex;
        return ArticleApi.getConsultListUrl(aid,user.getUserId(),i,pageSize);
    }

    @Override
    public void showCacheData() {
        // Reads the list saved under the same key that a successful full reload writes. The
        // questions field is not updated here, so a later failed reload can fall back to the cache
        // again.
        cacheHelper.openObject("Questions"+aid, new CacheHelper.CacheListener<List<Question>>() {
            @Override
            public void onRead(List<Question> questions) {
                adapter.resetData(questions);
                pullRefreshTool.initRefreshViews();
            }
        });
    }

    @Override
    public void showDefaultData() {

    }

    @Override
    public void onSuccess(int what, String response) {
        switch (what){
            case 1001:
                // A full reload replaces the list, caches it under the article id and resets the
                // adapter before ending the refresh.
                questions= ParseUtils.parseQuestions(response);
                cacheHelper.saveObject("Questions"+aid, questions);
                adapter.resetData(questions);
                pullRefreshTool.finishRefresh();
                break;
            case 1002:
                // A next page is appended through the adapter only; the questions field is not
                // reassigned.
                adapter.addData(ParseUtils.parseQuestions(response));
                pullRefreshTool.finishLoadMore();
                break;
            case FResult_POSTQuestion:
                JSONObject resultObj=null;
                try {
                    // A reply that fails to parse, or is not a JSON object, leaves resultObj null,
                    // so the generic failure toast is shown.
                    resultObj=(JSONObject) JSON.parse(response);
                } catch (Exception e) {
                    AppException.json(e);
                }
                if(resultObj!=null){
                    String reason=resultObj.getString("reason");
                    int status=resultObj.getInteger("status");
                    // Status 1 reloads the list so the new question appears; the server's reason
                    // text is shown in either case.
                    if(status==1){
                        pullRefreshTool.resetRefreshing();
                    }
                    UIHelper.showToastShort(activity,reason);
                }else{
                    UIHelper.showToastShort(activity,"提问失败");
                }
                // The input box and button go back to asking mode whatever the outcome.
                questionET.setHint("请在此描述您的问题");
                questionET.setText("");
                submitBtn.setText("我要提问");
                if(loadingDialog!=null&&loadingDialog.isShowing()){
                    loadingDialog.cancel();
                }
                break;
            // Handled the same way as a question post, but the button gets a different label and a
            // failure reads as a reply failure.
            case FResult_POSTQuestion+1:
                JSONObject answerObj=null;
                try {
                    answerObj=(JSONObject) JSON.parse(response);
                } catch (Exception e) {
                    AppException.json(e);
                }
                if(answerObj!=null){
                    String reason=answerObj.getString("reason");
                    int status=answerObj.getInteger("status");
                    if(status==1){
                        pullRefreshTool.resetRefreshing();
                    }
                    UIHelper.showToastShort(activity,reason);
                }else{
                    UIHelper.showToastShort(activity,"回复失败");
                }
                questionET.setText("");
                questionET.setHint("请在此描述您的问题");
                submitBtn.setText("提交");
                if(loadingDialog!=null&&loadingDialog.isShowing()){
                    loadingDialog.cancel();
                }
                break;
        }
    }

    @Override
    public void onError(int what, int code, String message) {
        // Every failed request ends the refresh state, including post requests.
        pullRefreshTool.setTimeOut();
        if((what==FResult_POSTQuestion||what==FResult_POSTQuestion+1)&&loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.cancel();
        }
        // Only a failed full reload with nothing loaded falls back to the cached list for this
        // article.
        if(what==1001&&!CollectionUtils.isNonempty(questions)){
            showCacheData();
        }
        if(code==RequestListener.ERROR_NETWORK){
            UIHelper.showToastLong(app,"网络不给力啊");
        }
    }

    @Override
    public void resolveActivityResult(int requestCode, Intent data) {
    }

    /**
     * Leaves answer mode. It hides the keyboard if the input method manager is active, then
     * restores the asking hint and button text, but only when toAnswer is set. Returns true only
     * in that case; any exception is printed and false is returned.
     */
    public boolean backToQuestion() {
        try {
            if (activity != null) {//如果键盘显示则先隐藏键盘
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean isOpen = false;
                if (imm != null) {
                    isOpen = imm.isActive();
                }
                if (isOpen) {
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null && activity.getCurrentFocus() != null) {
                        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
            if (toAnswer) {
                // If the views are not yet created, toAnswer stays set but true is still returned.
                if(questionET!=null&&submitBtn!=null){
                    questionET.setHint("请在此描述您的问题");
                    questionET.setText("");
                    submitBtn.setText("我要提问");
                    toAnswer = false;
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the tab drops answer mode, so the box is back in asking mode when the user
        // returns.
        if(!isVisibleToUser)
            backToQuestion();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private mChildFragmentManager field by reflection
            // after detaching; if the field is missing or cannot be written, the exception is only
            // printed.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
