/*
 * Keeps static answer entries and an article ID shared by all callers; ArticleID starts at 0.
 */
package com.galnorix.schoolink.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 判断是回复是单选还是多选 总list
 * @Title: QuestionList.java
 *
 */

public class QuestionList {

    public static List<QuestionRes> questionList = new ArrayList<QuestionRes>();
    public static int ArticleID=0;
}
