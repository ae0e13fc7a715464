/*
 * Holds the counters and flags for one ArticleID: comment count, badge count, read flag and state,
 * plus a ReadStat text, with only getters and setters.
 */
package com.galnorix.schoolink.bean;

public class NotifyCacheDataNum {
	
	/*  {"BadgeCommentCount":1,"ArticleID":157,"IsRead":0,
			"CommentCount":0,"State":1} 
	*/
	
	int ArticleID;
	int CommentCount;
	/**
	 * BadgeCommentCount is an int here but a String in NotifyIndexData and NotifyIndexDataS, so
	 * copying it between them needs a conversion.
	 */
	int BadgeCommentCount;
	int IsRead;
	int State;
	/**
	 * ReadStat is never initialised, so until it is set it is null, not the text "0".
	 */
	String ReadStat;//是否是提问 1 者提问  2者回复,默认为0
	
	public int getState() {
		return State;
	}
	public void setState(int state) {
		State = state;
	}
	public int getIsRead() {
		return IsRead;
	}
	public void setIsRead(int isRead) {
		IsRead = isRead;
	}
	public int getArticleID() {
		return ArticleID;
	}
	public void setArticleID(int articleID) {
		ArticleID = articleID;
	}
	public int getCommentCount() {
		return CommentCount;
	}
	public void setCommentCount(int commentCount) {
		CommentCount = commentCount;
	}
	public int getBadgeCommentCount() {
		return BadgeCommentCount;
	}
	public void setBadgeCommentCount(int badgeCommentCount) {
		BadgeCommentCount = badgeCommentCount;
	}
	public String getReadStat() {
		return ReadStat;
	}
	public void setReadStat(String readStat) {
		ReadStat = readStat;
	}
	
	
	
	
	

}
