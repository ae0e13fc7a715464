package com.galnorix.schoolink.bean;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** Not yet written (see README). */
public class Bimp {
	public static int max = 0;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();
	public static List<String> nrr = new ArrayList<String>();
}
