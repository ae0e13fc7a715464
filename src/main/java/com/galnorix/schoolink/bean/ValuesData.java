/*
 * Holds one point of stroke-order animation data for a Chinese character: the character, its
 * pinyin, an ID, point coordinates and start-end values, exposed through plain accessors.
 */
package com.galnorix.schoolink.bean;

import java.io.Serializable;

/**
 * 笔顺动画接口数据
 */

public class ValuesData implements Serializable {
	String Chinese;// 汉字
	String PinYin;// 汉字拼音
	int StrokeId;// 汉字编号
	int PointX;
	int PointY;
	/**
	 * StartEnd, StartendX and StartendY are stored independently of PointX and PointY, and no
	 * accessor derives one from another.
	 */
	int StartEnd;
	int StartendX;
	int StartendY;
	public int getStartendX() {
		return StartendX;
	}
	public void setStartendX(int startendX) {
		StartendX = startendX;
	}
	public int getStartendY() {
		return StartendY;
	}
	public void setStartendY(int startendY) {
		StartendY = startendY;
	}
	public int getStartEnd() {
		return StartEnd;
	}
	public void setStartEnd(int startEnd) {
		StartEnd = startEnd;
	}
	public String getChinese() {
		return Chinese;
	}
	public void setChinese(String chinese) {
		Chinese = chinese;
	}
	public String getPinYin() {
		return PinYin;
	}
	public void setPinYin(String pinYin) {
		PinYin = pinYin;
	}
	public int getPointX() {
		return PointX;
	}
	public void setPointX(int pointX) {
		PointX = pointX;
	}
	public int getPointY() {
		return PointY;
	}
	public void setPointY(int pointY) {
		PointY = pointY;
	}
	public int getStrokeId() {
		return StrokeId;
	}
	public void setStrokeId(int strokeId) {
		StrokeId = strokeId;
	}
	
	
	
	
	
}
