/*
 * Downloads a URL into a local file and never uses the cache. doNetworkRunning first delivers a
 * zero-progress result. On a 2xx response it recreates the target file and streams the entity into
 * it in 25600-byte chunks, delivering progress after each chunk, then calls the optional filter.
 * An error is delivered for a missing response, a failure to create the file, a non-2xx status
 * (carrying its code and reason), or an IO failure while copying, which also deletes the partial
 * file. Identity (request ID and equals) is the URI plus the save path, while compareTo orders
 * file requests by the order they were created.
 */
package com.renvavo.zhima.test.xrequest.sample1;

import android.text.TextUtils;

import com.renvavo.zhima.test.util.MD5;
import com.renvavo.zhima.test.xrequest.base.FileDeliveryObj;
import com.renvavo.zhima.test.xrequest.base.XError;
import com.renvavo.zhima.test.xrequest.base.XRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class HttpFileRequest extends HttpRequest<FileDeliveryObj> {

	public String mLocalSavePath = null;
	private static AtomicInteger mAtomicInteger = new AtomicInteger(0);
	/**
	 * Each instance takes the next value of a shared counter at construction; compareTo uses it
	 * for first-created-first ordering.
	 */
	private int mPriorityInteger = mAtomicInteger.getAndIncrement();
	private FileDownloadActionFilter mFileDownloadActionFilter = null;
	
	/**
	 * The callback runs on the same thread as doNetworkRunning, after the copy loop.
	 */
	public interface FileDownloadActionFilter{
		
		public void doSomethingInSubThreadAfterDownloadSuccessfully(HttpFileRequest hfr);
		
	}
	
	public String mContentType = null;

	public HttpFileRequest(String uri, String localSavePath) {
		this(Method.GET, uri, localSavePath);
	}
	
	public HttpFileRequest(HttpStack httpStack, int method, String uri, String localSavePath) {
		super(httpStack, method, uri);
		this.mLocalSavePath = localSavePath;
	}

	public HttpFileRequest(int method, String uri, String localSavePath) {
		this(HttpStack.getInstance(), method, uri, localSavePath);
	}
	
	public void setActionFilter(FileDownloadActionFilter fdaf){
		mFileDownloadActionFilter = fdaf;
	}

	@Override
	public String getRequestID(){
		// Including the save path means the same URL downloaded to two paths gives two distinct
		// IDs. If either part is empty, the ID falls back to mAutoRandomID.
		return (!TextUtils.isEmpty(getUri()) && !TextUtils.isEmpty(mLocalSavePath)) ? MD5.Encrypt(getUri()+mLocalSavePath) : mAutoRandomID;
	}
	
	@Override
	protected boolean doCacheRunning() {
		// If this ever runs from a cache engine, returning false makes HttpRequest.runImpl hand
		// the request to the network engine.
		return false;//不使用缓存，这里要小心哦
	}

	@Override
	protected void doNetworkRunning() {
		FileDeliveryObj fdo = new FileDeliveryObj();//正在下载时，首先传回进度，为０
		fdo.bytesReceived = 0;
		fdo.bytesTotal = 0;
		
		HttpResponse hr = null;
		
		try{			
			deliverResult(fdo, 0);//首次做0进度回调，标记当前请求开始下载了，这样会，客户端可以保存些html头信息等
			
			// An IOException is swallowed here, leaving hr null, so the check below reports it as
			// "unknown error".
			hr = mHttpStack.performRequest(this, null);
		}catch(IOException e){
			
		}
		if(hr == null || hr.getStatusLine() == null || hr.getEntity() == null){
			this.deliverError(new XError<String>(-1, "unknown error"));
		}else{
			if(hr.getStatusLine().getStatusCode() >= 200 && hr.getStatusLine().getStatusCode() <= 299){			
				File file = createSaveFile();
				if(file == null){
					XError<String> err = new XError<String>(-1, "io exception. local file create fail.");
					this.deliverError(err);					
				}else{					
					HttpEntity entity = hr.getEntity();
					
					InputStream is = null;
					FileOutputStream fileout = null;
					
					Header contentType = entity.getContentType();
					if(contentType != null){
						// Set before the body is read, so the filter callback can read it from the
						// request.
						mContentType = contentType.getValue();
					}
					
					try {
						is = entity.getContent();
						fileout = new FileOutputStream(file);

					 	// HttpEntity reports a negative length when the size is unknown, and this
					 	// value is passed to getProgress unchanged.
					 	fdo.bytesTotal = entity.getContentLength();
					 	
					 	byte[] buffer = new byte[25600];
					 	int ch = -1;
					 	
					 	while((ch = is.read(buffer)) != -1){
					 		fileout.write(buffer, 0, ch);//直接写文件了。
					 		
					 		fdo.bytesReceived += ch;
					 		deliverResult(fdo, fdo.getProgress());
					 	}
					 	
					 	// When the reported length is 0, an explicit 100 result is delivered after
					 	// the loop.
					 	if(fdo.bytesTotal == 0){
					 		deliverResult(fdo, 100);
					 	}						 	
						 	
						// This runs inside the try block, so the output stream has not yet been
						// flushed or closed by the finally below.
						if(mFileDownloadActionFilter != null){
							mFileDownloadActionFilter.doSomethingInSubThreadAfterDownloadSuccessfully(this);
						}
					} catch (IOException e) {
						// Deleting the file ensures a failed download does not leave a truncated
						// file at the save path.
						deleteFile(file);

						deliverError(new XError<String>(-1, e.getMessage()));
					}finally{
						// The nested finally blocks make sure the flush and the close each run
						// even if an earlier step throws.
						try {
							if(is != null){
								is.close();
							}
						} catch (IOException e) {
							
						}finally{
							try {
								if(fileout != null){
									fileout.flush();
								}
							} catch (IOException e) {
								
							}finally{
								try {
									if(fileout != null){
										fileout.close();
									}
								} catch (IOException e) {
									
								}
							}
						}
					}
				}
			}else{
				this.deliverError(new XError<String>(hr.getStatusLine().getStatusCode(), hr.getStatusLine().getReasonPhrase()));
			}
		}		
	}
	
	private File createSaveFile(){
		File file = null;
		
		try{
			file = new File(this.mLocalSavePath);
			// The parent directory must exist or be creatable. Any existing file is then deleted
			// and an empty one created. If the directory cannot be made, null is returned.
			if(file.getParentFile().exists() || file.getParentFile().mkdirs()){
				deleteFile(file);
				
				file.createNewFile();
			}else{
				file = null;
			}
		}catch(IOException e){
			file = null;
		}
		
		return file;
	}	

	private void deleteFile(File file){
		if(file != null && file.isFile() && file.exists()){
			file.delete();				
		}
	}	
	
	/*
	 * 判断两个请求集合是否相等，只考虑url和保存文件的绝对路径地址。如果两个请求的ID相同，那么他们就相等。
	 * 根本上改变了原有的Object对象equals方法，不知道真正使用时有多大坑。
	 * @param obj 要比较的另外请求
	 * @return 两个请求是否相等
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        HttpFileRequest other = (HttpFileRequest) obj;
        
        String url1 = this.getUri();
        // Null URIs and paths are compared as empty strings, so two requests with null fields are
        // equal.
        url1 = url1 == null ? "" : url1;
         
        String path1 = this.mLocalSavePath;
        path1 = path1 == null ? "" : path1;
        
        String url2 = other.getUri();
        url2 = url2 == null ? "" : url2;
        
        String path2 = other.mLocalSavePath;
        path2 = path2 == null ? "" : path2;
        
        if(url1.equals(url2) && path1.equals(path2)){
        	return true;
        }
        
        return false;
    }	
	
	@Override
	public int compareTo(XRequest request) {
		if(request == null){
			// A null argument ranks this request ahead of it.
			return -1;
		}
		
		if(!(request instanceof HttpFileRequest)){
			return super.compareTo(request);
		}else{
			HttpFileRequest hfr = (HttpFileRequest)request;
			// Example: requests created third and fifth carry counters 2 and 4. Then 2 − 4 = −2,
			// so the earlier one comes first.
			return this.mPriorityInteger - hfr.mPriorityInteger;//返回的结果大于0，表示前者比后者优先级较低；返回的结果小于0表示前者比后者优先级较高
		}		
	}
}
