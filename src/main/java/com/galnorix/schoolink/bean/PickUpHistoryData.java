/*
 * Holds one pick-up history row as two strings, a request time and a request type, set and read
 * through plain accessors that store values unchanged.
 */
package com.galnorix.schoolink.bean;

/**
 * @Title: PickUpHistoryData.java
 * @Description: 接送历史(绑定内容)
 */
public class PickUpHistoryData {
    /** 申请时间 */
    private String txt_time;
    /** 申请类型 */
    private String remark;

    public String getTxt_time() {
        return txt_time;
    }

    public void setTxt_time(String txt_time) {
        this.txt_time = txt_time;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
