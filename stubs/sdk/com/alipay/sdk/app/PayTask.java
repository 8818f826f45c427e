// Stand-in for Alipay's PayTask, a billing service: it answers unpaid (6001, cancelled) unless a
// test's own call sets another status, and keeps the order string it was handed.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public static String resultStatus = "6001";
	public static String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	/**
	 * Returns at once with no payment screen, unlike Alipay's, which blocks while the user pays.
	 */
	public String pay(String orderInfo) {
		lastOrderInfo = orderInfo;
		return "resultStatus={" + resultStatus + "};memo={stand-in};result={}";
	}
}
