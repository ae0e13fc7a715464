/*
 * Serializable summary of one class offered as a notice target: ID, name, icon URL, member count
 * and the user's card name, with plain accessors.
 */
package com.galnorix.schoolink.bean;

import java.io.Serializable;

/**
 * 可发送通知的班级
 */
public class SelectClass implements Serializable {

	int ClassID;// 班级ID
	String ClassName;// 班级名称
	String TLogoUrl;// 班级图标
	/**
	 * Count as received; nothing here keeps it in step with an actual member list.
	 */
	int UserCount;// 成员数
	String CardName;// 我在班级中的身份

	public int getClassID() {
		return ClassID;
	}

	public void setClassID(int classID) {
		this.ClassID = classID;
	}

	public String getClassName() {
		return ClassName;
	}

	public void setClassName(String className) {
		this.ClassName = className;
	}

	public String getTLogoUrl() {
		return TLogoUrl;
	}

	public void setTLogoUrl(String tLogoUrl) {
		this.TLogoUrl = tLogoUrl;
	}

	public int getUserCount() {
		return UserCount;
	}

	public void setUserCount(int userCount) {
		this.UserCount = userCount;
	}

	public String getCardName() {
		return CardName;
	}

	public void setCardName(String cardName) {
		this.CardName = cardName;
	}

}
