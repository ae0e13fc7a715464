package com.galnorix.schoolink.helper;

/** Not yet written (see README). */
public class PingYinUtil {
	public static String getFirstUpper(String name) {
		return "";
	}
}
