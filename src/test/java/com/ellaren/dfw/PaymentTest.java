/*
 * Robolectric tests that run the app's Payment plugin end to end against a local pay server
 * started once for the class. Static fields of the Alipay and WeChat SDK classes pick the answer
 * each payment gets. Each payment goes through PaymentExample.pay, which starts MainActivity and
 * feeds the results of activities started for result back to it. The test then checks the first
 * status other than NO_RESULT and that status's message. The static fields are shared by all
 * tests, so unpaid resets them after each one.
 */
package com.ellaren.dfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private static HttpServer server;
	private static String baseUrl;

	@BeforeClass
	public static void startPayServer() throws Exception {
		// Port 0 lets the system pick a free port, and baseUrl is then built from the port
		// actually bound.
		server = PayServer.start(0);
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/pay";
	}

	@AfterClass
	public static void stopPayServer() {
		server.stop(0);
	}

	@After
	public void unpaid() {
		// Restores the unpaid defaults, so a status set by one test cannot leak into the next;
		// JUnit does not fix the order of tests.
		PayTask.resultStatus = "6001";
		PayTask.lastOrderInfo = null;
		WXAPIFactory.errCode = -2;
	}

	private static PluginResult pay(String action, String... args) throws Exception {
		List<PluginResult> sent = new CopyOnWriteArrayList<>();
		// Fails the test if execute refused the action. The outcome can still be null when only
		// NO_RESULT arrived within 20 s.
		assertTrue(PaymentExample.pay(sent, action, args));
		return PaymentExample.outcome(sent);
	}

	private static void assertOutcome(PluginResult.Status status, String message, PluginResult outcome) {
		// Statuses are compared by ordinal because getStatus returns an int.
		assertEquals(status.ordinal(), outcome.getStatus());
		assertEquals(message, outcome.getStrMessage());
	}

	@Test
	public void aliPayAnswersByPayTaskStatus() throws Exception {
		PayTask.resultStatus = "9000";
		assertOutcome(PluginResult.Status.OK, "SUCCESS", pay("ALI_PAY", "APP", baseUrl, "1001"));
		// Also checks the order string handed to PayTask: the server's fields in order and quoted,
		// with the Base64 signature's +, / and = percent-encoded.
		assertTrue(PayTask.lastOrderInfo, PayTask.lastOrderInfo.matches("partner=.+&seller_id=.+&out_trade_no=\"1001\"&subject=\"Coffee beans\""
				+ "&body=\"Roasted beans\"&total_fee=\"0.01\"&notify_url=.+&service=.+&payment_type=.+&_input_charset=.+"
				+ "&it_b_pay=.+&return_url=.+&sign=\"([A-Za-z0-9]|%2B|%2F|%3D)+\"&sign_type=\"RSA\""));
		PayTask.resultStatus = "8000";
		// Status 8000 is expected to be OK with the message LOAD, not SUCCESS.
		assertOutcome(PluginResult.Status.OK, "LOAD", pay("ALI_PAY", "APP", baseUrl, "1001"));
		PayTask.resultStatus = "6001";
		assertOutcome(PluginResult.Status.ERROR, "FAIL", pay("ALI_PAY", "APP", baseUrl, "1001"));
	}

	@Test
	public void wxPayAnswersThroughEntryActivity() throws Exception {
		WXAPIFactory.errCode = 0;
		assertOutcome(PluginResult.Status.OK, "SUCCESS", pay("WX_APP", "APP", baseUrl, "1002"));
		WXAPIFactory.errCode = -2;
		assertOutcome(PluginResult.Status.ERROR, "FAIL", pay("WX_APP", "APP", baseUrl, "1002"));
	}

	@Test
	public void appStartsAndRefusesUnknownActionWithNothingSent() throws Exception {
		List<PluginResult> sent = new CopyOnWriteArrayList<>();
		assertFalse(PaymentExample.pay(sent, "REFUND", "APP", baseUrl, "1001"));
		assertTrue(sent.isEmpty());
	}

	@Test
	public void errorPaths() throws Exception {
		// The expected error for order 9999 comes before PayTask is reached, since lastOrderInfo
		// stays null.
		assertOutcome(PluginResult.Status.ERROR, "系统异常", pay("ALI_PAY", "APP", baseUrl, "9999"));
		assertNull(PayTask.lastOrderInfo);
		assertOutcome(PluginResult.Status.ERROR, "系统异常", pay("WX_APP", "APP", baseUrl, "9999"));
		// A path other than /pay has no handler, so the server replies 404 instead of 200.
		assertOutcome(PluginResult.Status.ERROR, "链接服务器异常", pay("ALI_PAY", "APP", baseUrl.replace("/pay", "/shop"), "1001"));
		int closedPort;
		// Binding port 0 and closing the socket at once gives a port that nothing is listening on,
		// so the connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		assertOutcome(PluginResult.Status.ERROR, "Connection refused", pay("WX_APP", "APP", "http://127.0.0.1:" + closedPort + "/pay", "1001"));
		// With the orderId argument left out, only the ERROR status is checked, not the message.
		assertEquals(PluginResult.Status.ERROR.ordinal(), pay("ALI_PAY", "APP", baseUrl).getStatus());
	}
}
