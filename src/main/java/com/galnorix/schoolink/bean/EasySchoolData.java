/*
 * Serializable card record holding a title, a numeric type, a detail URL and its list of content
 * entries, exposed through plain getters and setters.
 */
package com.galnorix.schoolink.bean;

import java.util.List;
import java.io.Serializable;

/**
 * 智云校园的一张卡片
 */
public class EasySchoolData implements Serializable {

	String Title;// 标题
	int Type;// 类型
	String Url;// 详情页
	/**
	 * getList returns this same reference, so changes made through it appear here.
	 */
	List<EasySchoolContentData> List;// 内容

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		this.Title = title;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		this.Type = type;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		this.Url = url;
	}

	public List<EasySchoolContentData> getList() {
		return List;
	}

	public void setList(List<EasySchoolContentData> list) {
		this.List = list;
	}

}
