/*
 * Runs one Alipay payment in two background steps joined by a Handler. start fetches the order
 * from the server with PayHttpHandler on Cordova's thread pool, then turns the JSON reply into the
 * quoted order string held in aliPayParams. It then posts PAY_START, which runs PayTask.pay on the
 * pool and posts PAY_FINISH with the result text. checkPayResult maps that text's resultStatus to
 * SUCCESS, LOAD or FAIL on the callback.
 */
package org.apache.cordova.payment.ali;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.ta.utdid2.android.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.payment.PayHttpHandler;
import org.apache.cordova.payment.beans.PayBaseBean;
import org.json.JSONException;
import org.json.JSONObject;

public class AlipayHandler{
	private static final int PAY_START = 0;
	private static final int PAY_FINISH = 1;
	private CallbackContext callBackContext;
	private PayBaseBean bean;
	private CordovaPlugin plugin; 
	private Activity activity;
	/**
	 * Written on a pool thread in start and read by the pay runnable; it is set before PAY_START
	 * is posted.
	 */
	private String aliPayParams = null;
	
	public AlipayHandler(CordovaPlugin plugin,PayBaseBean bean, CallbackContext callBackContext){
		this.plugin = plugin;
		this.activity = plugin.cordova.getActivity();
		this.bean = bean;
		this.callBackContext = callBackContext;
	}
	
	public void start(){
		plugin.cordova.getThreadPool().execute(new Runnable(){
			@Override
			public void run(){
				try {
					String ret = PayHttpHandler.httpRequest(bean);
					// An empty reply stops the flow with an error, and no payment is started.
					if(StringUtils.isEmpty(ret)){
						callBackContext.error("链接服务器异常");
					}else{
			    		// This is null when resultStatus is missing or false; that order is not paid.
			    		aliPayParams = getAliPayParams(ret);			    		
			    		if(aliPayParams == null){
			    			callBackContext.error("系统异常");
			    		}else{
			    			mHandler.sendEmptyMessage(PAY_START);
			    		}
			    	}				
				} catch (Exception e) {
					// This also catches the JSONException from getAliPayParams when the data
					// object lacks any expected key.
					callBackContext.error(e.getMessage());
				}
			}
		});
	}
	
	private String getAliPayParams(String ret) throws JSONException, UnsupportedEncodingException{
		JSONObject json = new JSONObject(ret);				
		String orderInfo = null;
		// Each value is wrapped in double quotes and joined with &. For example, partner P1 and
		// seller_id S1 give partner="P1"&seller_id="S1". Only sign is URL-encoded as UTF-8, so a +
		// in it becomes %2B.
		if(json.has("resultStatus") && json.getBoolean("resultStatus")){
			JSONObject content = json.getJSONObject("data");
			orderInfo = "partner=\"" + content.getString("partner") + "\"";		// 签约合作者身份ID
			orderInfo += "&seller_id=\"" + content.getString("seller_id") + "\"";	// 签约卖家支付宝账号
			orderInfo += "&out_trade_no=\"" + content.getString("out_trade_no") + "\"";	// 商户网站唯一订单号
			orderInfo += "&subject=\"" + content.getString("subject") + "\"";		// 商品名称
			orderInfo += "&body=\"" + content.getString("body") + "\"";		// 商品详情
			orderInfo += "&total_fee=\"" + content.getString("total_fee") + "\"";		// 商品金额
			orderInfo += "&notify_url=\"" + content.getString("notify_url") + "\"";	// 服务器异步通知页面路径
			orderInfo += "&service=\"" + content.getString("service") + "\"";			// 接口名称
			orderInfo += "&payment_type=\"" + content.getString("payment_type") + "\"";		// 支付类型
			orderInfo += "&_input_charset=\"" + content.getString("_input_charset") + "\"";	// 参数编码
			orderInfo += "&it_b_pay=\"" + content.getString("it_b_pay") + "\"";	// 设置未付款交易的超时时间
			orderInfo += "&return_url=\"" + content.getString("return_url") + "\"";// 支付成功后同步通知
			orderInfo += "&sign=\"" + URLEncoder.encode(content.getString("sign"),"UTF-8") + "\"";	// 签名
			orderInfo += "&sign_type=\"" + content.getString("sign_type") + "\"";				// 签名类型 
		}
		return orderInfo;		
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PAY_START:
				aliPay();
				break;
			case PAY_FINISH:
				checkPayResult((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
	private void aliPay(){
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口
				String result = alipay.pay(aliPayParams);

				// The raw result string travels in msg.obj, and checkPayResult parses it.
				Message msg = new Message();
				msg.what = PAY_FINISH;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// PayTask.pay returns only when the Alipay flow ends, so it runs on the pool rather than
		// on the handler's thread.
		plugin.cordova.getThreadPool().execute(payRunnable);
	}
	
	private void checkPayResult(String result){
		PayResult payResult = new PayResult(result);
		String resultStatus = payResult.getResultStatus();

		// 判断resultStatus 为“9000”则代表支付成功
		if (TextUtils.equals(resultStatus, "9000")) {
			callBackContext.success("SUCCESS");
		} else if(TextUtils.equals(resultStatus, "8000")){
			callBackContext.success("LOAD");
		}else{
			callBackContext.error("FAIL");
		}
	}    	
}
