/*
 * Carries one teacher group's profile: ID, name, avatar URL, title, description, counters and
 * several int flags. Every accessor stores or returns its field as given, with no validation or
 * derivation. The class is Serializable, so the whole record can be passed as one object.
 */
package com.galnorix.schoolink.bean;

import java.io.Serializable;

/**
 * 封装老师组信息
 * @Title: TeamData.java
 * @Package com.galnorix.schoolink.bean
 */
public class TeamData implements Serializable {
    private int TeamID;
    private String TeamName;
    private String TeamHeadUrl;
    private String Title;
    private String TeamContent;
    /**
     * IsAuth, IsCare and IsNew are int flags rather than booleans, and their setters accept any
     * int value.
     */
    private int IsAuth;
    private int IsCare;
    /**
     * FollowNum and KeyNum are plain ints; no accessor increments them or rejects negatives, so
     * counts change only through the setters.
     */
    private  int FollowNum;
    private  int KeyNum;
    private int IsNew;
    private int Type;

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public int getIsNew() {
        return IsNew;
    }

    public void setIsNew(int isNew) {
        IsNew = isNew;
    }

    public int getFollowNum() {
        return FollowNum;
    }

    public void setFollowNum(int followNum) {
        FollowNum = followNum;
    }

    public int getKeyNum() {
        return KeyNum;
    }

    public void setKeyNum(int keyNum) {
        KeyNum = keyNum;
    }

    public int getIsAuth() {
        return IsAuth;
    }

    public void setIsAuth(int isAuth) {
        IsAuth = isAuth;
    }

    public String getTeamName() {
        return TeamName;
    }

    public void setTeamName(String teamName) {
        TeamName = teamName;
    }

    public int getTeamID() {
        return TeamID;
    }

    public void setTeamID(int teamID) {
        TeamID = teamID;
    }

    public String getTeamHeadUrl() {
        return TeamHeadUrl;
    }

    public void setTeamHeadUrl(String teamHeadUrl) {
        TeamHeadUrl = teamHeadUrl;
    }

    public int getIsCare() {
        return IsCare;
    }

    public void setIsCare(int isCare) {
        IsCare = isCare;
    }

    public String getTeamContent() {
        return TeamContent;
    }

    public void setTeamContent(String teamContent) {
        TeamContent = teamContent;
    }
}
