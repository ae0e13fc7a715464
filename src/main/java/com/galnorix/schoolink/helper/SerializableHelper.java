/*
 * Writes one object to a file with Java serialization and reads it back. Write first calls
 * createSDCardDir, which calls initCacheDirPath to make four fixed Schoolink folders on external
 * storage and then makes the target folder. Read opens the path directly and creates nothing. Both
 * methods catch and print their errors instead of throwing them, so callers see a failure only as
 * a null result or in the log.
 */
package com.galnorix.schoolink.helper;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializableHelper {

	/**
	 * 
	 * @param obj 要写入的对象
	 * @param filePath 路径 需要斜杠结尾，如：/sdcard/spare/
	 * @param fileName 文件名 不需要斜杠开头，如：texts.cac
	 */
	public void Write(Object obj, String filePath, String fileName) {
		createSDCardDir(filePath);
		ObjectOutputStream oos = null;
		try {
			// The path is plain concatenation, so a filePath without a trailing slash merges with
			// the name: "/a/b" + "c" opens "/a/bc".
			oos = new ObjectOutputStream(new FileOutputStream(filePath + fileName));
			oos.writeObject(obj);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// If opening the stream failed, oos is still null and this call throws, which the
				// catch below absorbs and prints.
				oos.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		System.out.println("Info:对象被写入" + filePath);
	}

	public Object Read(String fileUrl) {
		Object obj = null;
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(fileUrl));
			obj = ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("反序列化一级错误");
		} finally {
			try {
				ois.close();
			} catch (Exception e2) {
				System.out.println("反序列化二级错误");
				e2.printStackTrace();
			}
		}
		// Null on any failure, since the catch leaves obj unset; the caller must cast a non-null
		// result itself.
		return obj;
	}

	/**
	 * 创建可写缓存文件夹，先由{@link #initCacheDirPath()}初始化缓存文件夹
	 * 
	 * @param path
	 *            文件夹路径
	 */
	private void createSDCardDir(String path) {
		initCacheDirPath();
		// When external storage is not mounted nothing is created here, and the write relies on
		// the folder already existing.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			System.out.println("创建"+path);
			File pathfile = new File(path);
			if (!pathfile.exists()) {
				pathfile.mkdirs();
			}
		}
	}

	/**
	 * 初始化缓存文件夹路径
	 */
	private void initCacheDirPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File sdCardDir = Environment.getExternalStorageDirectory();// 获取SDCard根目录
			String pathi = sdCardDir.getPath() + "/Schoolink/image/";
			File pathifile = new File(pathi);
			if (!pathifile.exists()) {
				pathifile.mkdirs();
			}
			String pathd = sdCardDir.getPath() + "/Schoolink/download/";
			File pathdfile = new File(pathd);
			if (!pathdfile.exists()) {
				pathdfile.mkdirs();
			}
			String pathr = sdCardDir.getPath() + "/Schoolink/recording/";
			File pathrfile = new File(pathr);
			if (!pathrfile.exists()) {
				pathrfile.mkdirs();
			}
			String pathc = sdCardDir.getPath() + "/Schoolink/cache/";
			File pathcfile = new File(pathc);
			if (!pathcfile.exists()) {
				pathcfile.mkdirs();
			}
		}
	}

}
