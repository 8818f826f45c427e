/*
 * Fetches signed WeChat Pay parameters from a server and passes them to the WeChat SDK. start()
 * runs the HTTP request on the Cordova thread pool, stores the response text in wxPayParams, and
 * posts PAY_START to mHandler. The handler calls wxPay(), which parses that stored JSON into a
 * PayReq, registers the app id and sends the request. Empty responses and exceptions are reported
 * as errors through the shared callback context, and wxPay depends on start() having filled
 * wxPayParams first.
 */
package org.apache.cordova.payment.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ellaren.dfw.wxapi.WXPayEntryActivity;
import com.ta.utdid2.android.utils.StringUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.payment.PayHttpHandler;
import org.apache.cordova.payment.beans.PayBaseBean;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信
 *
 */
public class WxpayHandler {

    /**
     * Message code that mHandler maps to wxPay(); any other code is ignored.
     */
    private static final int PAY_START = 0;

    private CordovaPlugin plugin;
    private Activity activity;
    private CallbackContext callBackContext;
    private PayBaseBean bean;
    private IWXAPI api;

    /**
     * Raw JSON response text, written by start()'s worker and read by getWxPayParams(); it stays
     * null until a non-empty response arrives.
     */
    private String wxPayParams = null;

    public WxpayHandler(CordovaPlugin plugin, PayBaseBean bean, CallbackContext callBackContext){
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
                    String result = PayHttpHandler.httpRequest(bean);
                    System.out.println("微信返回签名--" + result);
                    // An empty response ends the payment here with an error, so PAY_START is never
                    // posted.
                    if(StringUtils.isEmpty(result)){
                        callBackContext.error("链接服务器异常");
                    }else {
                        wxPayParams = result;
                        // Hands off through mHandler, which runs on the looper of the thread that
                        // constructed this object.
                        mHandler.sendEmptyMessage(PAY_START);
                    }

                } catch (Exception e) {
                    callBackContext.error(e.getMessage());
                }
            }
        });
    }

    private void wxPay() {
        plugin.cordova.getThreadPool().execute(new Runnable(){
            @Override
            public void run(){
                try {
                    PayReq req = getWxPayParams();
                    // The app id comes from the server response, so the SDK api is created and
                    // registered again for each payment.
                    api = WXAPIFactory.createWXAPI(activity, req.appId);
                    api.registerApp(req.appId);
                    boolean result = api.sendReq(req);
                    if(!result){
                        Log.d("WX","微信支付异常");
                        callBackContext.error("系统异常");
                    }else{
                        Log.d("WX","微信支付.....");
                        Intent intent = new Intent(plugin.cordova.getActivity(), WXPayEntryActivity.class);
                        // Request code 0 with plugin as the receiver, so the activity result is
                        // delivered back to the plugin.
                        plugin.cordova.startActivityForResult(plugin, intent, 0);
                    }
                } catch (Exception e) {
                    callBackContext.error("系统异常");
                }
            }
        });
    }

    private PayReq getWxPayParams() throws JSONException {
        JSONObject ob = new JSONObject(wxPayParams);
        PayReq request = null;
        // The request is filled only when resultStatus is true, with each field read from the
        // nested data object; for example, data.prepayid becomes prepayId.
        if(ob.has("resultStatus") && ob.getBoolean("resultStatus")){
            ob = ob.getJSONObject("data");
            request = new PayReq();
            request.appId = ob.getString("appid");
            request.partnerId = ob.getString("partnerid");
            request.prepayId = ob.getString("prepayid");
            request.nonceStr = ob.getString("noncestr");
            request.timeStamp = ob.getString("timestamp");
            request.packageValue = ob.getString("package");
            request.sign = ob.getString("sign");
        }

        // checkArgs only prints its outcome, and the request is returned either way.
        if (request.checkArgs()) {
            System.out.println("-----true");
        } else {
            System.out.println("-------false");
        }
        return request;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAY_START:
                    wxPay();
                    break;
                default:
                    break;
            }
        }
    };

}
