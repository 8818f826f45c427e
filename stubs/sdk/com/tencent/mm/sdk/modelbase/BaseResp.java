// Stand-in for WeChat's old SDK, a billing service.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;
}
