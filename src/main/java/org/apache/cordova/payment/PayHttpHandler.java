/*
 * Sends a payment bean's action, payType and orderId as a URL-encoded form POST to the bean's
 * baseUrl, then reads the whole reply as UTF-8 text.
 */
package org.apache.cordova.payment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.cordova.payment.beans.PayBaseBean;

public class PayHttpHandler {

	/** POSTs the bean to its baseUrl; the reply body on HTTP 200, null otherwise. */
	public static String httpRequest(PayBaseBean bean) throws IOException {
		// URLEncoder.encode throws NullPointerException on a null value, so all three fields must
		// be set before the call.
		String form = "action=" + URLEncoder.encode(bean.getAction(), "UTF-8")
				+ "&payType=" + URLEncoder.encode(bean.getPayType(), "UTF-8")
				+ "&orderId=" + URLEncoder.encode(bean.getOrderId(), "UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(bean.getBaseUrl()).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
			// Any status other than 200 gives null, while failures to connect or write still
			// propagate as IOException.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// read returns -1 only at end of stream, and each pass copies only the n bytes it
				// actually read.
				for (int n; (n = in.read(buffer)) != -1; ) {
					body.write(buffer, 0, n);
				}
				return body.toString("UTF-8");
			}
		} finally {
			// disconnect runs on every path, including the early null return and thrown
			// exceptions.
			conn.disconnect();
		}
	}
}
