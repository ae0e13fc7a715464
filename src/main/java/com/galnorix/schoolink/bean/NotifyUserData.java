/*
 * Represents one contact-list row with plain accessors plus a clone method that returns a separate
 * copy callers can change without altering the original.
 */
package com.galnorix.schoolink.bean;

public class NotifyUserData implements Cloneable{
	int UserID; // 用户ID
	int Popem;// 权限 0或3 不显示弹框 1 显示弹框
	String CardName; // 卡片名称 长度不超过 80
	String Mobile; // 手机号码
	/**
	 * Checked is a boxed Boolean with no initializer, so it starts as null, not false; unboxing it
	 * before setChecked runs throws NullPointerException.
	 */
	Boolean  Checked;//默认为false 。
	int Type;//分类 0-卡片 1-字母
	String PYF;
	String THeaderUrl ;
   
	
	
	public String getTHeaderUrl() {
		return THeaderUrl;
	}
	public void setTHeaderUrl(String tHeaderUrl) {
		THeaderUrl = tHeaderUrl;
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
    /**
     * super.clone copies each field reference; the fields are ints, Strings and a Boolean, all
     * immutable, so setters on the copy never affect the original. The catch cannot fire because
     * the class implements Cloneable.
     */
    @Override
    public NotifyUserData clone() {
    	NotifyUserData o = null;
          try {
               o = (NotifyUserData) super.clone();
          } catch (CloneNotSupportedException e) {
              e.printStackTrace();
          }
          return o;
     }
}
