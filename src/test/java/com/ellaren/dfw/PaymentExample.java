package com.ellaren.dfw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The start that a person runs (README): the Payment plugin called as the page's cordova.exec would. */
@RunWith(RobolectricTestRunner.class)
public class PaymentExample {
	@Test
	public void run() throws Exception {
		// Inputs come from -D system properties; a missing one is null.
		String action = System.getProperty("action");
		String orderId = System.getProperty("orderId");
		List<PluginResult> sent = new CopyOnWriteArrayList<>();
		boolean executed = pay(sent, action, System.getProperty("payType"), System.getProperty("baseUrl"), orderId);
		System.out.println(action + ", order " + orderId + ": " + (executed ? describe(outcome(sent)) : "invalid action"));
	}

	static String describe(PluginResult result) {
		// Status ordinals index Status.values(), so the printed name depends on the enum's order.
		return result == null ? "no answer" : PluginResult.Status.values()[result.getStatus()] + " " + result.getStrMessage();
	}

	/**
	 * Starts MainActivity, executes action with args on its Payment plugin, and plays Android's part (the main
	 * looper, an activity started for result) until an outcome is sent, 20 s at most. False when execute is.
	 */
	static boolean pay(List<PluginResult> sent, String action, String... args) throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		CordovaWebView webView = ((SystemWebView) activity.findViewById(100)).getCordovaWebView();
		// Keeps results instead of sending them to the page; a copy-on-write list, because plugin
		// threads add while the loop below reads.
		CallbackContext callback = new CallbackContext("Payment1", webView) {
			@Override
			public void sendPluginResult(PluginResult result) {
				System.out.println("callback: " + describe(result));
				sent.add(result);
			}
		};
		// A false execute means the action was refused; nothing is polled then, and sent stays
		// empty.
		if (!webView.getPluginManager().getPlugin("Payment").execute(action, new JSONArray(Arrays.asList(args)), callback)) {
			return false;
		}
		ShadowActivity main = shadowOf(activity);
		// Polls every 10 ms for 20 s at most; on timeout it still returns true, and outcome gives
		// null.
		for (long end = System.currentTimeMillis() + 20000; outcome(sent) == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
			// Runs work posted to the main thread, where plugin callbacks and
			// startActivityForResult land.
			shadowOf(Looper.getMainLooper()).idle();
			// Robolectric only records an activity started for result; this builds it, runs it
			// through setup and hands its result back to MainActivity, as Android would.
			ShadowActivity.IntentForResult asked = main.getNextStartedActivityForResult();
			if (asked != null) {
				Class<? extends Activity> type = Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class);
				ShadowActivity started = shadowOf(Robolectric.buildActivity(type, asked.intent).setup().get());
				main.receiveResult(asked.intent, started.getResultCode(), started.getResultIntent());
			}
		}
		return true;
	}

	/** The first result other than NO_RESULT, or null. */
	static PluginResult outcome(List<PluginResult> sent) {
		// NO_RESULT only keeps the callback open, so it is skipped.
		return sent.stream().filter(result -> result.getStatus() != PluginResult.Status.NO_RESULT.ordinal()).findFirst().orElse(null);
	}
}
