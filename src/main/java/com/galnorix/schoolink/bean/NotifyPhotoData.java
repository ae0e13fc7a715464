/*
 * Carries one element of a growth-album page, an address, a percentage position, a content kind
 * code and an element ID, each set and read through plain accessors with no checks.
 */
package com.galnorix.schoolink.bean;

/**
 * 成长相册请求数据分装类
 * @Title: NotifyPhotoData.java
 * @Package com.galnorix.schoolink.bean
 */
public class NotifyPhotoData {
	String PhotoAddress;// photo地址
	int PhotoPro;// 点的固定百分比 0-49 
	int ProType;// 0 文本 1图片 2 语音
	int ElementID;

	public int getPhotoPro() {
		return PhotoPro;
	}

	/**
	 * The setter does not enforce the 0-49 range noted on the field; any int is stored.
	 */
	public void setPhotoPro(int photoPro) {
		PhotoPro = photoPro;
	}

	public String getPhotoAddress() {
		return PhotoAddress;
	}

	public void setPhotoAddress(String photoAddress) {
		PhotoAddress = photoAddress;
	}

	public int getProType() {
		return ProType;
	}

	public void setProType(int proType) {
		ProType = proType;
	}

	public int getElementID() {
		return ElementID;
	}

	public void setElementID(int elementID) {
		ElementID = elementID;
	}
	
}
