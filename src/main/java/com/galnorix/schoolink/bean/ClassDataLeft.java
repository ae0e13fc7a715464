/*
 * Carries one class or team entry in a single Serializable object that holds two record shapes.
 * One is the team group, the other is the class group, and each group has its sample record just
 * above it. A field left unfilled for a given record keeps the Java default, 0 for an int and null
 * for a String. Getters and setters only read and write fields, so no value is checked or derived
 * here.
 */
package com.galnorix.schoolink.bean;

import java.io.Serializable;

public class ClassDataLeft implements Serializable{
	
//	{"TeamLogoUrl":"","TeamReview":"班级简介","TeamName":"团队名称","IsCreate":1,"TeamID":0,"TeamCount":2}
	
	String TeamLogoUrl;//班级团队Logo
	String TeamReview;//团队简介
	String TeamName;//名称
	int IsCreate;//是否是自己创建的 1为自己创建
	int TeamID;//团队ID
	int TeamCount;//班级成员
	
//	{"Popem":3,"ClassID":13,"Name":"三年级一班","TLogoUrl":"",
//		"UserCount":0,"OwnerName":"","IsCreate":1,"CardName":"爸爸","CreateTime":"2014-12-10 00:12:33"}
	
	int ClassID;//班级ID
	int Popem;//权限
	int UserCount;//班级用户数
	int CreateUserID;//创建用户ID
	String Name;//班级名称
	String TLogoUrl;//班级Logo
	String OwnerName;//班主任名称
	String CardName;//宝贝的关系 比如爸爸
	/**
	 * CreateTime is kept as the server's text in year-month-day hour:minute:second form, as the
	 * sample shows, and is never parsed here.
	 */
	String CreateTime;//创建时间 
	int PopemType;//角色
	int SchoolID;//学校ID
	String SchoolName;//学校名称
	
	
	public int getTeamID() {
		return TeamID;
	}
	public void setTeamID(int teamID) {
		TeamID = teamID;
	}
	public int getTeamCount() {
		return TeamCount;
	}
	public void setTeamCount(int teamCount) {
		TeamCount = teamCount;
	}
	public String getTeamName() {
		return TeamName;
	}
	public void setTeamName(String teamName) {
		TeamName = teamName;
	}
	public String getTeamLogoUrl() {
		return TeamLogoUrl;
	}
	public void setTeamLogoUrl(String teamLogoUrl) {
		TeamLogoUrl = teamLogoUrl;
	}
	public String getTeamReview() {
		return TeamReview;
	}
	public void setTeamReview(String teamReview) {
		TeamReview = teamReview;
	}
	public int getPopemType() {
		return PopemType;
	}
	public void setPopemType(int popemType) {
		PopemType = popemType;
	}
	public int getIsCreate() {
		return IsCreate;
	}
	public void setIsCreate(int isCreate) {
		IsCreate = isCreate;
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
	public int getUserCount() {
		return UserCount;
	}
	public void setUserCount(int userCount) {
		UserCount = userCount;
	}
	public int getCreateUserID() {
		return CreateUserID;
	}
	public void setCreateUserID(int createUserID) {
		CreateUserID = createUserID;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getTLogoUrl() {
		return TLogoUrl;
	}
	public void setTLogoUrl(String tLogoUrl) {
		TLogoUrl = tLogoUrl;
	}
	public String getOwnerName() {
		return OwnerName;
	}
	public void setOwnerName(String ownerName) {
		OwnerName = ownerName;
	}
	public String getCardName() {
		return CardName;
	}
	public void setCardName(String cardName) {
		CardName = cardName;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public int getSchoolID() {
		return SchoolID;
	}
	public void setSchoolID(int schoolID) {
		SchoolID = schoolID;
	}
	public String getSchoolName() {
		return SchoolName;
	}
	public void setSchoolName(String schoolName) {
		SchoolName = schoolName;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	

}
