/*
 * Models one survey question with its title, image URL, answer, type and a list of options. The
 * option list starts as an empty ArrayList, so getList returns a usable list on a fresh object.
 */
package com.galnorix.schoolink.bean;

import java.util.ArrayList;
import java.util.List;

public class SeeSurvey {

    /** 问题id */
    int QuestionID;

    public int getQuestionID() {
        return QuestionID;
    }

    public void setQuestionID(int questionID) {
        QuestionID = questionID;
    }

    /**
     * getList returns the stored list itself, so adding to it changes this question's options, and
     * setList can replace it with null.
     */
    public List<SurveyOption> getList() {
        return list;
    }

    public void setList(List<SurveyOption> list) {
        this.list = list;
    }

    /** 问题标题 */
    String Title;
    /** 问题标题图片 */
    String TFileUrl;
    /** 问题回答 */
    String Answer;
    /** 问题类型 */
    int Type;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getTFileUrl() {
        return TFileUrl;
    }

    public void setTFileUrl(String tFileUrl) {
        TFileUrl = tFileUrl;
    }

    public String getAnswer() {
        return Answer;
    }

    public void setAnswer(String answer) {
        Answer = answer;
    }


    List<SurveyOption>list=new ArrayList<SurveyOption>();

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }
}
