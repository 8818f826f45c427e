// Stand-in for WeChat's old SDK (com.tencent.mm.sdk), a billing service: after a sent request,
// handleIntent answers errCode -2 (cancelled, unpaid) unless a test's own call sets errCode to 0.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	public static int errCode = -2;
	private static volatile boolean sent;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				sent = req.checkArgs();
				return sent;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!sent) {
					return false;
				}
				sent = false;
				BaseResp resp = new BaseResp();
				resp.errCode = errCode;
				handler.onResp(resp);
				return true;
			}
		};
	}
}
