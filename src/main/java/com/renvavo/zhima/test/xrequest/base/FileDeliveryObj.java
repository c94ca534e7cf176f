/*
 * Byte counts of a download and the percent complete derived from them.
 */
package com.renvavo.zhima.test.xrequest.base;

public class FileDeliveryObj {

	
	/**
	 * 已读取的字节
	 */
	public long bytesReceived ;
	/**
	 * 总共的字节
	 */
	public long bytesTotal;
	
	/**
	 * 获取下载进度
	 * @return 
	 */
	public int getProgress(){
		if(bytesTotal == 0){
			return 0;
		}
		
		if(bytesReceived == bytesTotal && bytesReceived > 0){
			return 100;
		}
		else{
			// Truncates: 999 of 1000 gives 99.
			return (int)((double)bytesReceived/bytesTotal* 100);
		}
	}
}
