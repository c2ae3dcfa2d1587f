/*
 * Stand-in for the au Market licence library's Base64, which no registry serves: it hands on to
 * android.util.Base64, whose flags have the same meaning (2 is NO_WRAP).
 */
package com.kddi.market.alml.util;

public class Base64 {

	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}
}
