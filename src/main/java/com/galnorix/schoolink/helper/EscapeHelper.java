package com.galnorix.schoolink.helper;

/** Not yet written (see README). */
public class EscapeHelper {
	public static String Escape(String src) {
		return src;
	}
}
