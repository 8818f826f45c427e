/*
 * Mutable holder for one payment request. action, payType and orderId become PayHttpHandler's form
 * fields, and baseUrl is the address it posts to. Every field starts null, and nothing is
 * validated here.
 */
package org.apache.cordova.payment.beans;

public class PayBaseBean {
	private String action;
	private String payType;
	private String baseUrl;
	private String orderId;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
