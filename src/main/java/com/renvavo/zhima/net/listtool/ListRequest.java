package com.renvavo.zhima.net.listtool;

/**
 * 从服务器加载列表数据的通用接口
 *
 */
public interface ListRequest {
	/**
	 * These come back as what in onSuccess and onError, so an implementation can tell a refresh
	 * result from a load-more result.
	 */
	public static final int WHAT_RESET = 1001;
	public static final int WHAT_LOADMORE = 1002;
	
	/**
	 * 展示页面空白时获取的默认数据(比如本地初始数据和网络配置数据)；
	 * 注意：务必保证该数据正确，不能出空
	 */
	public void showDefaultData();
	/**
	 * 展示页面空白时的缓存模式，加载缓存里的数据，比如本地缓存
	 */
	public void showCacheData();
	/**
	 * 刷新的时请求的url
	 * @return
	 */
	public String resetData();
	/**
	 * 加载更多时请求的url
	 * @return
	 */
	public String loadMoreData(int pageIndex);
	/**
	 * 从服务器返回数据成功后的操作
	 * @param what
	 * @param response
	 */
	public void onSuccess(int what,String response);
	/**
	 * 从服务器返回数据失败后的操作
	 * @param what
	 * @param errorcode
	 * @param errormsg
	 */
	public void onError(int what,int errorcode, String errormsg);
	
}
