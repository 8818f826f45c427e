// Stand-in for WeChat's old SDK, a billing service.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;

	@Override
	public boolean checkArgs() {
		for (String arg : new String[] {appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign}) {
			if (arg == null || arg.isEmpty()) {
				return false;
			}
		}
		return true;
	}
}
