/*
 * Keeps the text between the braces of the first resultStatus={...} in the raw answer; if nothing
 * matches, getResultStatus gives null.
 */
package org.apache.cordova.payment.ali;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads PayTask.pay's answer, resultStatus={...};memo={...};result={...}. */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		Matcher m = Pattern.compile("resultStatus=\\{([^}]*)\\}").matcher(rawResult);
		if (m.find()) {
			resultStatus = m.group(1);
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
