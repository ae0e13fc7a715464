/*
 * Holds one notification message for a class chat list as plain fields with getter and setter
 * pairs and no logic of its own. Each setter stores its argument as given and each getter returns
 * the stored value, so no field is checked, trimmed or derived from another. Being Serializable, a
 * whole instance can be passed or stored as one object, with its share and score data carried
 * along. Numeric fields default to 0 and string fields to null until set.
 */
package com.galnorix.schoolink.bean;

import java.io.Serializable;

/**
 * 聊天消息实体类
 * @Title: NotifyMessageData.java
 */
public class NotifyMessageData implements Serializable {
    /**
     * Fields have no access modifier, so other classes in this package can read and write them
     * directly without going through the setters.
     */
    int ClassID; // 班级ID
    int Respond;// 是否响应
    int RespondValue;//答复项目值
    int RelateUserID;// 相关用户ID
    String Name;// 用户名称或标题
    String RelateUserName;// 填写人姓名
    String RelateUserMobile;// 填写人手机
    String Remark;// “我要知道/我要提交”返回结果描述
    /**
     * Nothing in this class checks Type against the listed codes, so setType accepts any int and
     * getType returns it unchanged.
     */
    int Type;// 1-成长评语 2-德育评语 3-生日相册 4-阅读点评 5-六一定制评语 6-评礼节 7-评得体 8-评体能 9-教师访谈 10-勤学非常棒 11-家校一致 12-特色活动 13-回执报名 14-通知 15-我要知道 16-我要提交
//            17-我要投票 18-考勤请假 19-接送服务 20-生日插画 21-家长园地 22-写字表现 23-电子家长期 24-上品阅读之星 25-新版发报入口 26-微课堂	27-我的小课堂
    String TRelateUserHeaderUrl; // 填写人头像
    int MessageID; // 消息ID
    String Time; // 格式化时间
    String MessageUrl; //成绩单地址
    int MessageScore;//总成绩
    /**
     * IsCanShare is an int flag rather than a boolean, so callers compare it to a number; the
     * three Share fields after it are stored whatever its value.
     */
    int IsCanShare; // 是否允许分享
    String ShareUrl;
    String ShareIcon;
    String ShareTitle;


    public String getShareIcon() {
        return ShareIcon;
    }

    public void setShareIcon(String shareIcon) {
        ShareIcon = shareIcon;
    }

    public String getShareTitle() {
        return ShareTitle;
    }

    public void setShareTitle(String shareTitle) {
        ShareTitle = shareTitle;
    }


    public String getMessageUrl() {
        return MessageUrl;
    }

    public void setMessageUrl(String messageUrl) {
        MessageUrl = messageUrl;
    }

    public int getMessageID() {
        return MessageID;
    }

    public void setMessageID(int messageID) {
        MessageID = messageID;
    }

    public int getMessageScore() {
        return MessageScore;
    }

    public void setMessageScore(int messageScore) {
        MessageScore = messageScore;
    }

    public int getIsCanShare() {
        return IsCanShare;
    }

    public void setIsCanShare(int isCanShare) {
        IsCanShare = isCanShare;
    }

    public String getShareUrl() {
        return ShareUrl;
    }

    public void setShareUrl(String shareUrl) {
        ShareUrl = shareUrl;
    }

    public int getTeamID() {
        return TeamID;
    }

    public void setTeamID(int teamID) {
        TeamID = teamID;
    }

    /**
     * TeamID is declared after its accessors; a Java field is visible throughout its class
     * whatever its declaration order, so this placement has no effect.
     */
    int TeamID;// 教师组ID

    public int getClassID() {
        return ClassID;
    }

    public void setClassID(int classID) {
        ClassID = classID;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getRelateUserID() {
        return RelateUserID;
    }

    public void setRelateUserID(int relateUserID) {
        RelateUserID = relateUserID;
    }

    public int getRespond() {
        return Respond;
    }

    public void setRespond(int respond) {
        Respond = respond;
    }

    public int getRespondValue() {
        return RespondValue;
    }

    public void setRespondValue(int respondValue) {
        RespondValue = respondValue;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getRelateUserName() {
        return RelateUserName;
    }

    public void setRelateUserName(String relateUserName) {
        RelateUserName = relateUserName;
    }

    public String getRelateUserMobile() {
        return RelateUserMobile;
    }

    public void setRelateUserMobile(String relateUserMobile) {
        RelateUserMobile = relateUserMobile;
    }

    public String getTRelateUserHeaderUrl() {
        return TRelateUserHeaderUrl;
    }

    public void setTRelateUserHeaderUrl(String tRelateUserHeaderUrl) {
        TRelateUserHeaderUrl = tRelateUserHeaderUrl;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

}
