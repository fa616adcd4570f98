/*
 * Static helpers that escape text for XML and round money amounts to two decimals.
 */
package com.lannezo.mobidines;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Utils {

	/**
	 * Escapes the five XML special characters; null gives "".
	 */
	public static String encodeXmlString(String value) {
		if (value == null)
			return "";
		// The capacity is only a starting size. Each escape turns one character into up to six, so
		// the builder grows as needed.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Two decimals, half up: 1.005 gives 1.01.
	 */
	public static BigDecimal round(BigDecimal value) {
		// HALF_UP rounds a tie away from zero, so -2.345 gives -2.35, while 2.344 gives 2.34. A
		// value with fewer decimals is padded, so 3 becomes 3.00.
		return value.setScale(2, RoundingMode.HALF_UP);
	}
}
