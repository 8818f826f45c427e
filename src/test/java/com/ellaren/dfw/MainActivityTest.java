package com.ellaren.dfw;

import static org.junit.Assert.assertTrue;

import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.payment.Payment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startsAndRegistersPaymentFromConfig() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		SystemWebView webView = (SystemWebView) activity.findViewById(100);
		assertTrue(webView.getCordovaWebView().getPluginManager().getPlugin("Payment") instanceof Payment);
	}
}
