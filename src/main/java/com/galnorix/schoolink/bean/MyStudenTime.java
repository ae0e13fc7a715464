/*
 * Holds one day's school entry and exit times, each as display text and as an int, plus the day
 * name in two forms; it has only getters and setters.
 */
package com.galnorix.schoolink.bean;

public class MyStudenTime {

	/*
	 * "OutSchoolTime":"AM 11:00","InSchoolTime":"AM 09:00","Day":"Tuesday",
	 * "DayWeek":"星期二", "OutSchoolTimeInt":1100, "InSchoolTimeInt":900
	 */

	String OutSchoolTime;// 出校时间
	String InSchoolTime;// 进校时间
	String Day;// 时间
	String DayWeek;// 星期
	/**
	 * In the sample, each int form is the clock digits without the colon: "AM 09:00" gives 900 and
	 * "AM 11:00" gives 1100. Comparing the ints therefore orders the times, and 900 < 1100 puts
	 * entry before exit.
	 */
	int OutSchoolTimeInt;// 出校时间int
	int InSchoolTimeInt;// 进校时间int

	public String getOutSchoolTime() {
		return OutSchoolTime;
	}

	public void setOutSchoolTime(String outSchoolTime) {
		OutSchoolTime = outSchoolTime;
	}

	public String getInSchoolTime() {
		return InSchoolTime;
	}

	public void setInSchoolTime(String inSchoolTime) {
		InSchoolTime = inSchoolTime;
	}

	public String getDay() {
		return Day;
	}

	public void setDay(String day) {
		Day = day;
	}

	public String getDayWeek() {
		return DayWeek;
	}

	public void setDayWeek(String dayWeek) {
		DayWeek = dayWeek;
	}

	public int getOutSchoolTimeInt() {
		return OutSchoolTimeInt;
	}

	public void setOutSchoolTimeInt(int outSchoolTimeInt) {
		OutSchoolTimeInt = outSchoolTimeInt;
	}

	public int getInSchoolTimeInt() {
		return InSchoolTimeInt;
	}

	public void setInSchoolTimeInt(int inSchoolTimeInt) {
		InSchoolTimeInt = inSchoolTimeInt;
	}

}
