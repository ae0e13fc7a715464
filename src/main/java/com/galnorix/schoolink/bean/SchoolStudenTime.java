/*
 * Holds one day's school entry and exit times, each kept both as a display string and as an int,
 * together with a day string and a weekday string.
 */
package com.galnorix.schoolink.bean;

/**
 * 学期设置状态
 *
 */

public class SchoolStudenTime {
    /** 入校时间 */
    String InSchoolTime;
    String Day;
    /** 星期几 */
    String DayWeek;
    /** 出校时间 */
    String OutSchoolTime;
    /** 出校时间int */
    int OutSchoolTimeInt;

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

    /**
     * The string and int forms are set independently and no setter updates the other form, so the
     * two agree only if callers set both.
     */
    public void setOutSchoolTimeInt(int outSchoolTimeInt) {
        OutSchoolTimeInt = outSchoolTimeInt;
    }

    /**
     * InSchoolTimeInt is declared at the end of the class, which Java allows since field order
     * does not affect access.
     */
    public int getInSchoolTimeInt() {
        return InSchoolTimeInt;
    }

    public void setInSchoolTimeInt(int inSchoolTimeInt) {
        InSchoolTimeInt = inSchoolTimeInt;
    }

    /** 入校时间int */
    int InSchoolTimeInt;
}
