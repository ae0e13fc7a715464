/*
 * Holds one reply to a question: a type code, content text, an ID string and two lists of
 * selections. The fields are public, so they can be written directly as well as through the
 * accessors.
 */
package com.galnorix.schoolink.bean;

import java.util.List;

/**
 * 回复内容
 *
 */

public class QuestionRes {

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int type;
    /** 问题描述 */
    public String quesContent;
    /** 问题ID */
    public String QuestionID;
    /**
     * num and singlenum start null; the setters keep the caller's list reference, so later changes
     * to that list show here.
     */
    public List<String> num;
    /** 单选 */
    public List<String> singlenum;

    public List<String> getSinglenum() {
        return singlenum;
    }

    public void setSinglenum(List<String> singlenum) {
        this.singlenum = singlenum;
    }

    public String getQuesContent() {
        return quesContent;
    }

    public void setQuesContent(String quesContent) {
        this.quesContent = quesContent;
    }

    public String getQuestionID() {
        return QuestionID;
    }

    public void setQuestionID(String questionID) {
        QuestionID = questionID;
    }

    public List<String> getNum() {
        return num;
    }

    public void setNum(List<String> num) {
        this.num = num;
    }
}
