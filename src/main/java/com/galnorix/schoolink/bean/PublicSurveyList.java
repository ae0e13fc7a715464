/*
 * Keeps one static, process-wide list of survey questions that all callers share.
 */
package com.galnorix.schoolink.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 问卷调查静态存储
 *
 */

public class PublicSurveyList {

    public static List<SeeSurvey> list = new ArrayList<SeeSurvey>();
}
