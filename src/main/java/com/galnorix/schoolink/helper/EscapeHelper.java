/*
 * Escapes each character in turn: ASCII letters, ASCII digits and the listed symbols pass through,
 * chars below 256 become %XX, and others become %uXXXX. For example, "a b" becomes "a%20b" and '€'
 * becomes "%u20AC".
 */
package com.galnorix.schoolink.helper;

/**
 * 与 JavaScript 的 escape() 相同的编码：字母、数字和 @*_+-./ 不变，其他字符编码为 %XX 或 %uXXXX。
 */
public class EscapeHelper {

	public static String Escape(String src) {
		StringBuilder out = new StringBuilder(src.length() * 3);
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			// Character.isLetterOrDigit also accepts non-ASCII letters; the c < 128 check excludes
			// them.
			if (Character.isLetterOrDigit(c) && c < 128 || "@*_+-./".indexOf(c) >= 0) {
				out.append(c);
			} else if (c < 256) {
				out.append(String.format("%%%02X", (int) c));
			} else {
				out.append(String.format("%%u%04X", (int) c));
			}
		}
		return out.toString();
	}
}
