/*
 * All four fields are static, so every screen in the process shares the same lists and counter; no
 * code here keeps them in step.
 */
package com.galnorix.schoolink.bean;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在编写的通知所选的照片：drr 为原图路径，bmp 为对应的缩略图（与 NotifyPhotoList.photodata
 * 下标一致），max 为已选数量；nrr 与它们一起清空。
 */
public class Bimp {
	public static int max = 0;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();
	public static List<String> nrr = new ArrayList<String>();
}
