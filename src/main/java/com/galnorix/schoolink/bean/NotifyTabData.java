/*
 * Describes one entry in a notification tab list, a class, a type, a caption, an unread count, a
 * summary line, a time string, a logo URL and a popup flag, each reached through getter and setter
 * pairs that store values unchanged.
 */
package com.galnorix.schoolink.bean;

import java.io.Serializable;

/**
 * 通知tab分类列表
 * @Title: NotifyTabData.java
 */
public class NotifyTabData implements Serializable{
	private int ClassID;
	private int Type;
	private String Caption;
	private int NotifyCount;
	private String Summary;
	private String Time;
	private String TLogoUrl;
	/**
	 * setPopem accepts any int, so values other than 0, 1 and 2 pass through unchanged.
	 */
	private int  Popem;// 0/ 2不显示 1 显示
	
	
	public String getCaption() {
		return Caption;
	}
	public int getType() {
		return Type;
	}
	public void setType(int type) {
		Type = type;
	}
	public void setCaption(String caption) {
		Caption = caption;
	}
	public int getNotifyCount() {
		return NotifyCount;
	}
	public void setNotifyCount(int notifyCount) {
		NotifyCount = notifyCount;
	}
	public String getSummary() {
		return Summary;
	}
	public void setSummary(String summary) {
		Summary = summary;
	}
	public String getTime() {
		return Time;
	}
	public void setTime(String time) {
		Time = time;
	}
	public int getClassID() {
		return ClassID;
	}
	public void setClassID(int classID) {
		ClassID = classID;
	}
	public String getTLogoUrl() {
		return TLogoUrl;
	}
	public void setTLogoUrl(String tLogoUrl) {
		TLogoUrl = tLogoUrl;
	}
	public int getPopem() {
		return Popem;
	}
	public void setPopem(int popem) {
		Popem = popem;
	}
	
	
  
}
