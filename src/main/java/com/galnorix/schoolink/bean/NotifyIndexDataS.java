/*
 * Holds a reduced notice. For each of the twenty fields it keeps, the name and type match
 * NotifyIndexData, and it has plain getters and setters in a Serializable object. It lacks
 * ArticleUrl, CanReport, Element, IsOpen and ForwardCount, so those values do not survive a copy
 * into it.
 */
package com.galnorix.schoolink.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class NotifyIndexDataS implements Serializable {
	
	/*
	 * {"Title":"数据撒","Elements":[],"Type":1,"IsRead":0,"IsComment":0,"IsSender":1,
	 * "ArticleID":2,"IsOpen":0,"IsAnnex":0,"CommentNum":0,"Time":"2014-11-25 11:08:36"}
	 * 
	 * {"Title":"测试学校学号","Elements":[],"Type":0,"IsRead":0,"IsComment":0,"IsSender":1,
	 * "ArticleID":1,"IsOpen":0,"IsAnnex":0,"CommentNum":0,"Time":"2014-11-18 18:14:29"}
	 */

//		 Save Cache Data
	String Title;// 标题
	/**
	 * The list is held by reference, so if both notice objects share one list they change
	 * together.
	 */
	ArrayList<ElementsData> Elements;//资源ID和资源类型
	int Type;// 0:文字类型 1:图片类型 2:文件类型
	int IsAnnex;// 0:无文件 1:有文件
	int IsComment;// 0:无评论 1:有评论
	int IsSender;// 0:我不是发送者 1:我是发送者
	int IsRead;// 0:未读 1:已读
	int ArticleID;// 通知文章ID
	int CommentCount;// 评论数量
	/**
	 * Time is the server's date-time text and is stored unparsed.
	 */
	String Time;// 创建时间
	int CanDelete;// 是否删除
	/**
	 * BadgeCommentCount is text here as in NotifyIndexData, so copying it between the two needs no
	 * conversion.
	 */
	String BadgeCommentCount;// 评论红点数量
	String ReadStat;// 是否是提问 1 者提问 2 者回复,默认为0
	String TurnText;// 转发描述
	/**
	 * ElementsCount is set on its own and is not kept equal to Elements.size().
	 */
	int ElementsCount;// 资源数量
	String Text;//内容
	String Sender;// 发送人
	int TeamID;// 班级ID
	String TSenderHeader;// 发送人头像
	
	
	/**
	 * CanTurn is an int flag. No sample above includes it, so records like those leave it at 0.
	 */
	int CanTurn;//是否为转发
	
	

	public int getCanTurn() {
		return CanTurn;
	}

	public void setCanTurn(int canTurn) {
		CanTurn = canTurn;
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

	public int getIsComment() {
		return IsComment;
	}

	public void setIsComment(int isComment) {
		IsComment = isComment;
	}

	public int getIsRead() {
		return IsRead;
	}

	public void setIsRead(int isRead) {
		IsRead = isRead;
	}

	public int getIsAnnex() {
		return IsAnnex;
	}

	public void setIsAnnex(int isAnnex) {
		IsAnnex = isAnnex;
	}

	public int getCanDelete() {
		return CanDelete;
	}

	public void setCanDelete(int canDelete) {
		CanDelete = canDelete;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}



	public int getElementsCount() {
		return ElementsCount;
	}

	public void setElementsCount(int elementsCount) {
		ElementsCount = elementsCount;
	}

	public int getTeamID() {
		return TeamID;
	}

	public void setTeamID(int teamID) {
		TeamID = teamID;
	}

	public int getIsSender() {
		return IsSender;
	}

	public void setIsSender(int isSender) {
		IsSender = isSender;
	}

	public String getSender() {
		return Sender;
	}

	public void setSender(String sender) {
		Sender = sender;
	}

	public String getTSenderHeader() {
		return TSenderHeader;
	}

	public void setTSenderHeader(String tSenderHeader) {
		TSenderHeader = tSenderHeader;
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		Text = text;
	}

	public String getBadgeCommentCount() {
		return BadgeCommentCount;
	}

	public void setBadgeCommentCount(String badgeCommentCount) {
		BadgeCommentCount = badgeCommentCount;
	}

	public String getReadStat() {
		return ReadStat;
	}

	public void setReadStat(String readStat) {
		ReadStat = readStat;
	}

	

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

	public String getTurnText() {
		return TurnText;
	}

	public void setTurnText(String turnText) {
		TurnText = turnText;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	/**
	 * Returns the stored list, not a copy.
	 */
	public ArrayList<ElementsData> getElements() {
		return Elements;
	}

	/**
	 * Keeps the caller's list reference, so later edits to that list show here.
	 */
	public void setElements(ArrayList<ElementsData> elements) {
		Elements = elements;
	}


}
