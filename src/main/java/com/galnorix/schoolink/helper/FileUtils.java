package com.galnorix.schoolink.helper;

/** Not yet written (see README). */
public class FileUtils {
	public static void delFile(String fileName) {
	}

	public static void deleteDirs() {
	}
}
