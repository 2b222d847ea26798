/*
 * Mutable holder for one friend-request or contact entry: the ids of the users involved, the
 * contact's name, account, phone, avatar, signature, sex and area, a sort letter, a post time and
 * a verification state, plus an optional decoded icon. It has getters and setters only, with no
 * logic between them.
 */
package com.garnetor.entity;

import android.graphics.Bitmap;

public class AddFriendMsgInfo {
    /**
     * Holds a reference to the decoded image itself rather than a path, so the object keeps that
     * bitmap's memory alive for as long as it is referenced.
     */
    private Bitmap appIcon;
    /**
     * These ids use the Integer wrapper and start as null, so unboxing an unset value into an int
     * throws a NullPointerException.
     */
    private Integer UserID;
    private Integer fID;
    private Integer CurrentuserID;
    private String letter;
    /**
     * Unlike the wrapper ids above, this is a primitive and reads 0 when unset.
     */
    private int contactId;
    private String contactName;
    private String contactAccount;
    private String contactPhone;
    private String contactHead;
    private String contactHeadName;
    private String contactSign;
    private String contactSex;
    private String contactArea;
    private String Posttime;
    /**
     * Also an Integer, so callers comparing it to an int literal must set it first or handle null.
     */
    private Integer isdone;//验证状态
    public Bitmap getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Bitmap appIcon) {
        // The reference is stored as is, so later changes to the passed bitmap show through this
        // object.
        this.appIcon = appIcon;
    }
    public Integer getUserID() {
        return UserID;
    }

    public void setUserID(Integer userID) {
        UserID = userID;
    }

    /**
     * The accessor keeps the field's lower-case f, giving getfID and setfID rather than getFID.
     */
    public Integer getfID() {
        return fID;
    }

    public void setfID(Integer fID) {
        this.fID = fID;
    }

    public Integer getCurrentuserID() {
        return CurrentuserID;
    }

    public void setCurrentuserID(Integer currentuserID) {
        CurrentuserID = currentuserID;
    }

    /**
     * Stored exactly as given; nothing checks that it is a single character or matches the contact
     * name.
     */
    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactAccount() {
        return contactAccount;
    }

    public void setContactAccount(String contactAccount) {
        this.contactAccount = contactAccount;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getContactHead() {
        return contactHead;
    }

    public void setContactHead(String contactHead) {
        this.contactHead = contactHead;
    }

    public String getContactHeadName() {
        return contactHeadName;
    }

    public void setContactHeadName(String contactHeadName) {
        this.contactHeadName = contactHeadName;
    }

    public String getContactSign() {
        return contactSign;
    }

    public void setContactSign(String contactSign) {
        this.contactSign = contactSign;
    }

    public String getContactSex() {
        return contactSex;
    }

    public void setContactSex(String contactSex) {
        this.contactSex = contactSex;
    }

    public String getContactArea() {
        return contactArea;
    }

    public void setContactArea(String contactArea) {
        this.contactArea = contactArea;
    }

    public String getPosttime() {
        return Posttime;
    }

    public void setPosttime(String posttime) {
        Posttime = posttime;
    }

    public Integer getIsdone() {
        return isdone;
    }

    public void setIsdone(Integer isdone) {
        this.isdone = isdone;
    }
}
