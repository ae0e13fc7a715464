/*
 * Stores compressed photos as JPEG files in one folder under external storage, and deletes them
 * one at a time by name or all at once.
 */
package com.galnorix.schoolink.helper;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 发通知时选取的照片压缩后保存为 &lt;名字&gt;.JPEG，放在自己的文件夹中，发送或取消后删除。
 */
public class FileUtils {

	/**
	 * Computed once when the class loads. It ends with '/', so delFile can append a bare file name
	 * to it.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/Schoolink/photo/";

	/** 保存压缩后的照片，返回文件路径 */
	public static String saveBitmap(Bitmap bm, String picName) throws IOException {
		File dir = new File(SDPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The ".JPEG" suffix is added here, and an existing file with the same name is
		// overwritten. The bitmap is written at quality 80.
		File f = new File(SDPATH, picName + ".JPEG");
		FileOutputStream out = new FileOutputStream(f);
		bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.flush();
		out.close();
		return f.getPath();
	}

	public static void delFile(String fileName) {
		// fileName must include the ".JPEG" extension that saveBitmap added.
		File file = new File(SDPATH + fileName);
		if (file.isFile()) {
			file.delete();
		}
	}

	/** 删除保存照片的文件夹中的全部文件 */
	public static void deleteDirs() {
		File dir = new File(SDPATH);
		// listFiles returns null when the folder is missing. A subfolder that is not empty stays,
		// because File.delete does not remove non-empty folders. The photo folder itself is kept.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
