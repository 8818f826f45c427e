// Stand-in for WeChat's old SDK, a billing service.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public abstract boolean checkArgs();
}
