// Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase), which is not served: a
// request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;

	/** The command type (ConstantsAPI.COMMAND_*). */
	public abstract int getType();

	/** True when the request carries every field WeChat needs. */
	public abstract boolean checkArgs();
}
