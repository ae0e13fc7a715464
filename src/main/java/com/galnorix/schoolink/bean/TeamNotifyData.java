/*
 * Carries one teacher-group message: sender and title text, the message body in two forms, counts
 * of praise, comments and reads, several yes/no int flags and an article ID. Each setter stores
 * its argument as given and each getter returns it, so counts and flags change only through these
 * calls and none is derived from another. Because the type is Serializable, serializing an
 * instance also serializes the Elements list it holds.
 */
package com.galnorix.schoolink.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 老师组消息
 *
 * @Title: TeamNotifyData.java
 */
public class TeamNotifyData implements Serializable {
    String Title;//老师组名称	可能变更
    int Type;//老师组消息类型 	1-校园公告 2-研讨交流
    String Sender;// 发送人	可能变更
    String TSenderHeader;// 发送人头像	可能变更
    String Text;// 文字内容
    String Time;//创建时间(格式化好的时间)	
    /**
     * Elements has no initializer and starts null. setElements stores the caller's list reference
     * and getElements returns it, so edits made through either side show in both. Serializing this
     * object succeeds only if every ElementsData it holds is serializable.
     */
    ArrayList<ElementsData> Elements;//消息内容	
    /**
     * Element is a single string separate from Elements, and nothing here keeps the two in step.
     */
    String Element;//文本内容	示例1：空格分割“成绩单生成中..” 示例2：空格分割“SCS8000000263741 1”
    int TeamID;// 老师组Id
    /**
     * The count fields are plain ints with no increment method, so raising a praise count from 4
     * to 5 means calling setPraiseCount(5).
     */
    int PraiseCount;// 点赞数	
    int CommentCount;// 评论数		
    int ReadCount;// 阅读数
    /**
     * The 1/0 flags are ints and their setters accept any value, so codes other than 1 and 0 pass
     * through unchanged.
     */
    int IsComment;// 是否可评论	1-是 0-否
    int IsJoin;//是否可参与	1-是 0-否
    int IsPraise;// 是否点过赞	1-是 0-否
    int ArticleID;// 文章编号	后续操作校验来源
    int QuestionCount;// 问题数量
    int Identify;//标识功能	
    int   AttentionState;//关注状态	
    String Review;//澄清点评内容	返回编辑的点评内容
    public int getAttentionState() {
        return AttentionState;
    }
    public void setAttentionState(int attentionState) {
        AttentionState = attentionState;
    }
    public int getIdentify() {
        return Identify;
    }
    public void setIdentify(int identify) {
        Identify = identify;
    }
    public String getReview() {
        return Review;
    }
    public void setReview(String review) {
        Review = review;
    }
    public int getQuestionCount() {
        return QuestionCount;
    }
    public void setQuestionCount(int questionCount) {
        QuestionCount = questionCount;
    }
    public int getArticleID() {
        return ArticleID;
    }
    public void setArticleID(int articleID) {
        ArticleID = articleID;
    }
    public int getTeamID() {
        return TeamID;
    }
    public void setTeamID(int teamID) {
        TeamID = teamID;
    }
    public int getPraiseCount() {
        return PraiseCount;
    }
    public void setPraiseCount(int praiseCount) {
        PraiseCount = praiseCount;
    }
    public int getCommentCount() {
        return CommentCount;
    }
    public void setCommentCount(int commentCount) {
        CommentCount = commentCount;
    }
    public int getReadCount() {
        return ReadCount;
    }
    public void setReadCount(int readCount) {
        ReadCount = readCount;
    }
    public int getIsComment() {
        return IsComment;
    }
    public void setIsComment(int isComment) {
        IsComment = isComment;
    }
    public int getIsJoin() {
        return IsJoin;
    }
    public void setIsJoin(int isJoin) {
        IsJoin = isJoin;
    }
    public int getIsPraise() {
        return IsPraise;
    }
    public void setIsPraise(int isPraise) {
        IsPraise = isPraise;
    }
    public int getType() {
        return Type;
    }
    public void setType(int type) {
        Type = type;
    }
    public String getTitle() {
        return Title;
    }
    public void setTitle(String title) {
        Title = title;
    }
    public String getSender() {
        return Sender;
    }
    public void setSender(String sender) {
        Sender = sender;
    }
    public String getTSenderHeader() {
        return TSenderHeader;
    }
    public void setTSenderHeader(String tSenderHeader) {
        TSenderHeader = tSenderHeader;
    }
    public String getText() {
        return Text;
    }
    public void setText(String text) {
        Text = text;
    }
    public String getTime() {
        return Time;
    }
    public void setTime(String time) {
        Time = time;
    }
    public String getElement() {
        return Element;
    }
    public void setElement(String element) {
        Element = element;
    }
    public ArrayList<ElementsData> getElements() {
        return Elements;
    }
    public void setElements(ArrayList<ElementsData> elements) {
        Elements = elements;
    }
   
   
}
