/*
 * Holds one comment on a class notice: its text, the author's nick and picture, an optional
 * mention of another user, and int flags for whether the viewer wrote it, is mentioned, may reply
 * or may delete. The samples give each flag as 0 or 1.
 */
package com.galnorix.schoolink.bean;

public class ClassNotifyCommentBean {
	
	// {"AtContent":null,"Content":"11111","CommentID":1008,"IsMe":0,"AtUserID":0,"IsAtMe":0,"CanReply":0,"CanDelete":0,"UserNick":"","TUserHeaderUrl":"null","AtUserNick":null}
	
//	{"AtContent":null,"Content":"再次宝再次宝","CommentID":1061,"IsMe":0,"AtUserID":0,"IsAtMe":1,"CanReply":1,"CanDelete":0,"UserNick":"","CreateTime":"2014-12-11 16:22:51","TUserHeaderUrl":"null","AtUserNick":null}
	
	String AtContent;//@人内容
	String Content;//评论内容
	int CommentID;//评论ID
	int IsMe;//是否是我评论
	int AtUserID;//@人ID
	int IsAtMe;//是否@我
	int CanReply;//是否回复
	int CanDelete;//是否删除
	String UserNick;//评论人
	/**
	 * The samples carry the four-letter text "null" here rather than a JSON null, so a plain null
	 * check does not catch it.
	 */
	String TUserHeaderUrl;//评论小头像
	String AtUserNick;//@人昵称
	/**
	 * Only the second sample includes CreateTime, so for records like the first one it stays null.
	 */
	String CreateTime;//评论时间
	
	
	public String getAtContent() {
		return AtContent;
	}
	public void setAtContent(String atContent) {
		AtContent = atContent;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public int getCommentID() {
		return CommentID;
	}
	public void setCommentID(int commentID) {
		CommentID = commentID;
	}
	public int getIsMe() {
		return IsMe;
	}
	public void setIsMe(int isMe) {
		IsMe = isMe;
	}
	public int getAtUserID() {
		return AtUserID;
	}
	public void setAtUserID(int atUserID) {
		AtUserID = atUserID;
	}
	public int getIsAtMe() {
		return IsAtMe;
	}
	public void setIsAtMe(int isAtMe) {
		IsAtMe = isAtMe;
	}
	public int getCanReply() {
		return CanReply;
	}
	public void setCanReply(int canReply) {
		CanReply = canReply;
	}
	public int getCanDelete() {
		return CanDelete;
	}
	public void setCanDelete(int canDelete) {
		CanDelete = canDelete;
	}
	public String getUserNick() {
		return UserNick;
	}
	public void setUserNick(String userNick) {
		UserNick = userNick;
	}
	public String getTUserHeaderUrl() {
		return TUserHeaderUrl;
	}
	public void setTUserHeaderUrl(String tUserHeaderUrl) {
		TUserHeaderUrl = tUserHeaderUrl;
	}
	public String getAtUserNick() {
		return AtUserNick;
	}
	public void setAtUserNick(String atUserNick) {
		AtUserNick = atUserNick;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	
	
	
	

}
