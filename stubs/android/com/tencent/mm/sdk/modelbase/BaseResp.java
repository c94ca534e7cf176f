// Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase), which is not served:
// WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/** WeChat's result codes. */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
	public String errStr;
	public String transaction;

	/** The command type of the request answered (ConstantsAPI.COMMAND_*). */
	public abstract int getType();
}
