/*
 * Cordova plugin entry that copies the pay type, base URL and order id from the call arguments
 * into a bean and passes it to an Alipay or WeChat handler chosen by action name. The callback
 * stays open so a handler can finish it later, as can an activity result with request code 0;
 * onActivityResult answers through the callback that execute stored.
 */
package org.apache.cordova.payment;

import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.payment.ali.AlipayHandler;
import org.apache.cordova.payment.beans.PayBaseBean;
import org.apache.cordova.payment.wx.WxpayHandler;
import org.json.JSONArray;

public class Payment extends CordovaPlugin {
	private static final String ALI_PAY_ACTION = "ALI_PAY";
	private static final String WX_APP_ACTION = "WX_APP";
	private CallbackContext callBackContext;
	
	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callBackContext) {
		try {
			// Saved so onActivityResult can answer this call; a newer execute call replaces it.
			this.callBackContext = callBackContext;
			PayBaseBean bean = new PayBaseBean();
			bean.setAction(action);
			// With fewer than three arguments getString throws, and the catch reports the message
			// while still returning true.
			bean.setPayType(args.getString(0));
			bean.setBaseUrl(args.getString(1));
			bean.setOrderId(args.getString(2));
			
			
			if (ALI_PAY_ACTION.equals(action)) {
				new AlipayHandler(this, bean, callBackContext).start();
			} else if(WX_APP_ACTION.equals(action)){
				new WxpayHandler(this, bean, callBackContext).start();
			}else{
				// An unknown action returns false without touching the callback.
				return false;
			}
		} catch (Exception e) {
			callBackContext.error(e.getMessage());
			return true;
		}
		
		PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
		// NO_RESULT with keepCallback leaves the JavaScript callback pending until the handler
		// sends success or error.
		pluginResult.setKeepCallback(true);
		callBackContext.sendPluginResult(pluginResult);
		return true;
	}

	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	        System.out.println("onResult"+intent.getStringExtra("PAY_RESULT"));
	        if (requestCode == 0) {
	            // 支付页面返回处理
	            String result_str = intent.getStringExtra("PAY_RESULT");
	            if ("SUCCESS".equals(result_str)) {
	            	callBackContext.success("SUCCESS");
	            } else if ("LOAD".equals(result_str)) {
	            	// 支付结果等待确认
	            	callBackContext.success("LOAD");
	            }else{
	            	callBackContext.error("FAIL");
	            }
	        }
	    }
	    
}
