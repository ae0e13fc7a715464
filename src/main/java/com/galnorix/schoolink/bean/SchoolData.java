/*
 * Serializable description of one school as shown in a selection list: ID, class count, name,
 * address and icon, each with a getter and setter and no validation.
 */
package com.galnorix.schoolink.bean;

import java.io.Serializable;

/**
 * 学校（选择学校列表的一行）
 */
public class SchoolData implements Serializable {

	int SchoolID;// 学校ID
	int ClassCount;// 班级数
	String SchoolName;// 学校名称
	/**
	 * The accessor names copy this field's spelling: getSchoolAdress and setSchoolAdress.
	 */
	String SchoolAdress;// 地址
	/**
	 * Stored as given; callers decide how to turn it into a loadable image address.
	 */
	String SchoolImage;// 学校图标 TLogoUrl

	public int getSchoolID() {
		return SchoolID;
	}

	public void setSchoolID(int schoolID) {
		this.SchoolID = schoolID;
	}

	public int getClassCount() {
		return ClassCount;
	}

	public void setClassCount(int classCount) {
		this.ClassCount = classCount;
	}

	public String getSchoolName() {
		return SchoolName;
	}

	public void setSchoolName(String schoolName) {
		this.SchoolName = schoolName;
	}

	public String getSchoolAdress() {
		return SchoolAdress;
	}

	public void setSchoolAdress(String schoolAdress) {
		this.SchoolAdress = schoolAdress;
	}

	public String getSchoolImage() {
		return SchoolImage;
	}

	public void setSchoolImage(String schoolImage) {
		this.SchoolImage = schoolImage;
	}

}
