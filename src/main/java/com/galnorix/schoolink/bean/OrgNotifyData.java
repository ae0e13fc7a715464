/*
 * Serializable record of one organization notice, with an ID, title, summary, detail URL, picture,
 * read count and time, each exposed through a plain getter and setter pair with no checks.
 */
package com.galnorix.schoolink.bean;

import java.io.Serializable;

/**
 * 组织的一条通知
 */
public class OrgNotifyData implements Serializable {

	int ArticleID;// 通知ID
	String Title;// 标题
	String Content;// 摘要
	String DetailUrl;// 详情页
	/**
	 * Picture reference stored as given; nothing here checks whether it is a full address.
	 */
	String TPicture;// 图片
	int ReadCount;// 阅读数
	/**
	 * Kept as the raw string; this class does no parsing or formatting of the time.
	 */
	String CreateTime;// 时间

	public int getArticleID() {
		return ArticleID;
	}

	public void setArticleID(int articleID) {
		this.ArticleID = articleID;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		this.Title = title;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		this.Content = content;
	}

	public String getDetailUrl() {
		return DetailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.DetailUrl = detailUrl;
	}

	public String getTPicture() {
		return TPicture;
	}

	public void setTPicture(String tPicture) {
		this.TPicture = tPicture;
	}

	public int getReadCount() {
		return ReadCount;
	}

	public void setReadCount(int readCount) {
		this.ReadCount = readCount;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		this.CreateTime = createTime;
	}

}
