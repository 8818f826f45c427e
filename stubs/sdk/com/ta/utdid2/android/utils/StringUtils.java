// Stand-in for StringUtils of the utdid jar that shipped with Alipay's old SDK (no registry serves it).
package com.ta.utdid2.android.utils;

public class StringUtils {
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
