/*
 * Wraps a single option string for one question, with a getter and setter that store it unchanged.
 */
package com.galnorix.schoolink.bean;

/**
 * @ClassName:       QuestionOptionsData.java
 * @Description      每个问题的多个选项
 */


public class QuestionOptionsData {
    private String questOptions;

    public String getQuestOptions() {
        return questOptions;
    }

    public void setQuestOptions(String questOptions) {
        this.questOptions = questOptions;
    }
}
