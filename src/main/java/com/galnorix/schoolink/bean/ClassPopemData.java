/*
 * Holds one class member's entry in a Serializable object: user ID, phone, picture, relation name
 * and the two ints Popem and PopemType, with plain getters and setters.
 */
package com.galnorix.schoolink.bean;

import java.io.Serializable;

public class ClassPopemData implements Serializable{
	
//	{"THeaderUrl":"null","PopemType":0,"UserID":94,"Mobile":"","Popem":3,"CardName":"爸爸"}
	
	String THeaderUrl;//头像
	int PopemType;//角色
	int UserID;//用户ID
	String Mobile;//电话
	int Popem;//权限
	String CardName;//关系名称
	
	

	public int getPopemType() {
		return PopemType;
	}

	public void setPopemType(int popemType) {
		PopemType = popemType;
	}

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public int getPopem() {
		return Popem;
	}

	public void setPopem(int popem) {
		Popem = popem;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getTHeaderUrl() {
		return THeaderUrl;
	}

	public void setTHeaderUrl(String tHeaderUrl) {
		THeaderUrl = tHeaderUrl;
	}

	public String getCardName() {
		return CardName;
	}

	public void setCardName(String cardName) {
		CardName = cardName;
	}

	
	
	
	
	
	

}
