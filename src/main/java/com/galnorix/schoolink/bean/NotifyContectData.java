/*
 * Holds one selectable contact: its name, phone, check state, user ID, Popem, PYF and type. It can
 * produce a field-by-field copy of itself through clone.
 */
package com.galnorix.schoolink.bean;

public class NotifyContectData implements Cloneable {

	String CardName;
	String Mobile;
	/**
	 * Checked is a boxed Boolean that stays null until set, so unboxing it in a boolean test
	 * before then throws NullPointerException.
	 */
	Boolean Checked;
	
	int UserID;//用户ID
	int Popem;//权限
	String PYF;
	int Type;

	public int getPopem() {
		return Popem;
	}

	public void setPopem(int popem) {
		Popem = popem;
	}

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public String getPYF() {
		return PYF;
	}

	public void setPYF(String pYF) {
		PYF = pYF;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}
	
	

	public String getCardName() {
		return CardName;
	}

	public void setCardName(String cardName) {
		CardName = cardName;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public Boolean getChecked() {
		return Checked;
	}

	public void setChecked(Boolean checked) {
		Checked = checked;
	}
	
	/**
	 * Object.clone copies each field as it is. Every field is an int, a String or a Boolean, so a
	 * copy can change its fields without touching the original. Because the class implements
	 * Cloneable, the branch that returns null is not reached.
	 */
	public NotifyContectData clone() {
		NotifyContectData o = null;
		try {
			o = (NotifyContectData) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}

	

}
