/*
 * Holds process-wide static photo data and two counters that every caller shares; this class never
 * resets them.
 */
package com.galnorix.schoolink.bean;

import java.util.ArrayList;

/**
 * 成长相册(手势控制)
 *
 */

public class NotifyPhotoList {
	
	public static ArrayList<NotifyPhotoData>  photodata = new ArrayList<NotifyPhotoData>();
	public static int DataNum = 0;
	public static int DataMax = 0;
}
