/*
 * Receives WeChat's payment answer. Both onCreate and onNewIntent hand the delivering intent to a
 * WeChat API object, which calls back onResp. onResp reports errCode 0 as SUCCESS and any other
 * code as FAIL, then closes the activity.
 */
package com.ellaren.dfw.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** WeChat opens this activity with its answer; it returns PAY_RESULT to Payment.onActivityResult. */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No app id is passed, because this object is used only to decode incoming intents.
		api = WXAPIFactory.createWXAPI(this, null);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest delivery; a reused activity would
		// otherwise still return its first intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only 0 counts as paid, so a cancel (-2 in the tests) or any error code gives FAIL.
		setResult(RESULT_OK, new Intent().putExtra("PAY_RESULT", resp.errCode == 0 ? "SUCCESS" : "FAIL"));
		finish();
	}
}
