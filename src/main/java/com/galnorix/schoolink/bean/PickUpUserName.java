/*
 * Holds one person in a pick-up list: a user ID, a card name and an IsCall int, all
 * package-private and exposed through plain getter and setter pairs.
 */
package com.galnorix.schoolink.bean;

/**
 * 人员列表
 *
 */

public class PickUpUserName {
    int UserID;
    String CardName;
    int IsCall;

    public String getCardName() {
        return CardName;
    }

    public void setCardName(String cardName) {
        CardName = cardName;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public int getIsCall() {
        return IsCall;
    }

    public void setIsCall(int isCall) {
        IsCall = isCall;
    }
}
