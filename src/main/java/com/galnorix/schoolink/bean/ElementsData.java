/*
 * Describes one media element of a notice by its ID, an int type and its URLs. It is Serializable,
 * so a notice that holds a list of these can be serialized as a whole.
 */
package com.galnorix.schoolink.bean;

import java.io.Serializable;

public class ElementsData implements Serializable{
	
	/*"ElementID":217,"Type":0,"FileUrl":"",
	"TThumbUrl":""
	*/
	
	int ElementID;//元素ID
	int Type;//元素类型
	String FileUrl;//原图
	String TThumbUrl;//有音频时为音频长度
	/**
	 * The sample above has no SoundUrl, so for records like it this field stays null.
	 */
	String SoundUrl;//音频地址
	
	
	public String getSoundUrl() {
		return SoundUrl;
	}
	public void setSoundUrl(String soundUrl) {
		SoundUrl = soundUrl;
	}
	public int getElementID() {
		return ElementID;
	}
	public void setElementID(int elementID) {
		ElementID = elementID;
	}
	public int getType() {
		return Type;
	}
	public void setType(int type) {
		Type = type;
	}
	public String getFileUrl() {
		return FileUrl;
	}
	public void setFileUrl(String fileUrl) {
		FileUrl = fileUrl;
	}
	public String getTThumbUrl() {
		return TThumbUrl;
	}
	public void setTThumbUrl(String tThumbUrl) {
		TThumbUrl = tThumbUrl;
	}

	
	
	
	

}
