/*
 * Holds one row of a notice list for a class or school, in a Serializable object that carries two
 * record shapes. One shape has notice counters with a caption, summary, time and logo; the other
 * has team details with a user count and the team and school IDs. Fields missing from a record
 * keep Java defaults. There is no logic beyond getters and setters.
 */
package com.galnorix.schoolink.bean;

import java.io.Serializable;

public class NotifyListData implements Serializable{
	

	/*
	 * {"NotifyCount":17,"Caption":"","Time":"- 1 小时前","ClassID"
	 * :12,"Summary":"","TLogoUrl":"" } {"NotifyCount":1,"Caption":"",
	 * "Time":"- 1 天前","ClassID":11,"Summary":"年后","TLogoUrl":"" }
	 */

	int NotifyCount;// 通知数
	String Caption;// 通知消息
	/**
	 * Time is relative text that is already written out, as the samples show, not a timestamp, so
	 * it cannot be sorted or compared as a time.
	 */
	String Time;// 时间
	int ClassID;// 班级ID
	String Summary;// 匹配汉子
	String TLogoUrl;// 头像
	int Type;//类型 0 为 班级 1为学校 2 为学校闲杂人等 
	int Popem;//是否是班级管理员
	/**
	 * CardName also appears in the team sample, so either record shape can fill it.
	 */
	String CardName;//宝贝关系
	// {"UserCount":7,"TeamID":1000136,"SchoolName":"车间房间","SchoolID":1000103,"CardName":"爸爸"} 
	int UserCount;
	int TeamID;//班级团队ID
	String SchoolName;//学校名称
	int SchoolID;//学校ID

	public int getSchoolID() {
		return SchoolID;
	}


	public void setSchoolID(int schoolID) {
		SchoolID = schoolID;
	}


	public int getTeamID() {
		return TeamID;
	}


	public void setTeamID(int teamID) {
		TeamID = teamID;
	}


	public String getSchoolName() {
		return SchoolName;
	}


	public void setSchoolName(String schoolName) {
		SchoolName = schoolName;
	}


	public int getUserCount() {
		return UserCount;
	}


	public void setUserCount(int userCount) {
		UserCount = userCount;
	}


	public String getCardName() {
		return CardName;
	}


	public void setCardName(String cardName) {
		CardName = cardName;
	}


	public int getType() {
		return Type;
	}


	public void setType(int type) {
		Type = type;
	}


	public int getClassID() {
		return ClassID;
	}


	public void setClassID(int classID) {
		ClassID = classID;
	}


	public int getPopem() {
		return Popem;
	}


	public void setPopem(int popem) {
		Popem = popem;
	}


	public int getNotifyCount() {
		return NotifyCount;
	}

	public void setNotifyCount(int notifyCount) {
		NotifyCount = notifyCount;
	}

	public String getCaption() {
		return Caption;
	}

	public void setCaption(String caption) {
		Caption = caption;
	}

	public String getSummary() {
		return Summary;
	}

	public void setSummary(String summary) {
		Summary = summary;
	}

	public String getTLogoUrl() {
		return TLogoUrl;
	}

	public void setTLogoUrl(String tLogoUrl) {
		TLogoUrl = tLogoUrl;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

}
