/*
 * Describes one class found by a search: its ID, name, creator details, logo path and a
 * join-button state code, each stored and returned unchanged by paired accessors.
 */
package com.galnorix.schoolink.bean;

/**
 * 班好搜索列表
 *
 */

public class SearchClassData {
    int ClassID; // 班级ID
    String Name; // 班级名称
    /**
     * CreateUserID is a String, unlike the int ClassID, and the setters enforce none of the length
     * limits noted on these fields.
     */
    String CreateUserID; // 班级创建者用户ID 长度不超过 80
    String CreateUserNick; // 班级创建者用户昵称 长度不超过 80
    String Mobile; // 班级创建者手机号码 长度不超过 16
    String TLogoUrl; // 班级图标地址 提供160X160、80X80图标（保存路径+文件名 不包含后续参数）
    /**
     * setSendState accepts any int; values outside the three listed codes pass through unchanged.
     */
    int SendState;//被申请入群按钮状态	0:显示邀请成员 	1:显示申请加入 	2:显示已申请

    public int getSendState() {
        return SendState;
    }

    public void setSendState(int sendState) {
        SendState = sendState;
    }

    public int getClassID() {
        return ClassID;
    }

    public void setClassID(int classID) {
        ClassID = classID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getCreateUserID() {
        return CreateUserID;
    }

    public void setCreateUserID(String createUserID) {
        CreateUserID = createUserID;
    }

    public String getCreateUserNick() {
        return CreateUserNick;
    }

    public void setCreateUserNick(String createUserNick) {
        CreateUserNick = createUserNick;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getTLogoUrl() {
        return TLogoUrl;
    }

    public void setTLogoUrl(String tLogoUrl) {
        TLogoUrl = tLogoUrl;
    }
}
