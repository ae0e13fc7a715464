/*
 * Holds one class notice: title, text, sender and sender picture, a list of ElementsData, counts,
 * and 0/1 flags for read, comment, sender, attachment, forwarding, reporting and deletion. It is
 * Serializable together with its ElementsData list, so a notice can be passed on or stored as one
 * object. Getters and setters only read and write fields, and none of them validates or derives a
 * value.
 */
package com.galnorix.schoolink.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class NotifyIndexData implements Serializable {

	/*
	 * {"Title":"数据撒","Elements":[],"Type":1,"IsRead":0,"IsComment":0,"IsSender":1,
	 * "ArticleID":2,"IsOpen":0,"IsAnnex":0,"CommentNum":0,"Time":"2014-11-25 11:08:36"}
	 * 
	 * {"Title":"测试学校学号","Elements":[],"Type":0,"IsRead":0,"IsComment":0,"IsSender":1,
	 * "ArticleID":1,"IsOpen":0,"IsAnnex":0,"CommentNum":0,"Time":"2014-11-18 18:14:29"}
	 */

//	{"CanReport":0,"TeamID":1000129,"CanTurn":1,"Element":"",
//		"TSenderHeader":"","Title":"啦啦啦",
//		"Elements":[],"Type":2,"IsAnnex":0,"CanDelete":0,"ForwardCount":0,"IsComment":0,"IsSender":1,
//		"Text":"11111111111","ArticleID":1006,"Sender":"","IsOpen":0,"ElementsCount":0,"CommentCount":0,
//		"Time":"2014-12-10 17:11:50","IsRead":0,"ArticleUrl":""}
	
	String ArticleUrl;//文章Url
	int CanReport;//是否可以举报
	int TeamID;//班级ID
	/**
	 * CanTurn and TurnText are separate fields, and nothing here sets one from the other.
	 */
	int CanTurn;//是否为转发
	String Element;//备注
	String TSenderHeader;// 发送人头像
	String Title;// 标题
	/**
	 * Elements and ElementsCount are set independently, so ElementsCount need not equal
	 * Elements.size(). The samples send an empty list, and a list that is never filled stays null.
	 */
	ArrayList<ElementsData> Elements;//资源ID和资源类型
	int Type;// 0:文字类型 1:图片类型 2:文件类型
	int IsAnnex;// 0:无文件 1:有文件
	int IsComment;// 0:无评论 1:有评论
	int IsSender;// 0:我不是发送者 1:我是发送者
	int IsRead;// 0:未读 1:已读
	int ArticleID;// 通知文章ID
	int IsOpen;// 是否为开放班级 0:不开放 1:开放班级
	int CommentCount;// 评论数量
	int ForwardCount;//转发数量
	/**
	 * Time holds the server's date-time text, not a parsed value.
	 */
	String Time;// 创建时间
	int CanDelete;// 是否删除
	/**
	 * BadgeCommentCount and ReadStat are Strings here, while NotifyCacheDataNum keeps the badge
	 * count as an int, so moving the count between them needs a parse.
	 */
	String BadgeCommentCount;// 评论红点数量
	String ReadStat;// 是否是提问 1 者提问 2 者回复,默认为0
	String TurnText;// 转发描述
	int ElementsCount;// 资源数量
	String Text;//内容
	String Sender;// 发送人
	
	public int getForwardCount() {
		return ForwardCount;
	}

	public void setForwardCount(int forwardCount) {
		ForwardCount = forwardCount;
	}

	public int getIsSender() {
		return IsSender;
	}

	public void setIsSender(int isSender) {
		IsSender = isSender;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public int getTeamID() {
		return TeamID;
	}

	public void setTeamID(int teamID) {
		TeamID = teamID;
	}

	public String getTurnText() {
		return TurnText;
	}

	public void setTurnText(String turnText) {
		TurnText = turnText;
	}

	public int getElementsCount() {
		return ElementsCount;
	}

	public void setElementsCount(int elementsCount) {
		ElementsCount = elementsCount;
	}


	public int getIsOpen() {
		return IsOpen;
	}

	public void setIsOpen(int isOpen) {
		IsOpen = isOpen;
	}

	public String getArticleUrl() {
		return ArticleUrl;
	}

	public void setArticleUrl(String articleUrl) {
		ArticleUrl = articleUrl;
	}

	public int getCanReport() {
		return CanReport;
	}

	public void setCanReport(int canReport) {
		CanReport = canReport;
	}

	public String getElement() {
		return Element;
	}

	public void setElement(String element) {
		Element = element;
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

	public int getCanTurn() {
		return CanTurn;
	}

	public void setCanTurn(int canTurn) {
		CanTurn = canTurn;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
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

	/**
	 * Returns the stored list itself, not a copy, so any change made through it alters this
	 * notice.
	 */
	public ArrayList<ElementsData> getElements() {
		return Elements;
	}

	/**
	 * Stores the given list reference as it is, so a caller that still holds the list can change
	 * this notice later.
	 */
	public void setElements(ArrayList<ElementsData> elements) {
		Elements = elements;
	}








}
