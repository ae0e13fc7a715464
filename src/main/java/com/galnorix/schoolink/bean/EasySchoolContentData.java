/*
 * Serializable title and content pair with plain accessors; the fields are package-private, so
 * code in the bean package can also set them directly.
 */
package com.galnorix.schoolink.bean;

import java.io.Serializable;

/**
 * 智云校园卡片中的一项
 */
public class EasySchoolContentData implements Serializable {

	String Title;// 名称
	String Content;// 内容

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

}
