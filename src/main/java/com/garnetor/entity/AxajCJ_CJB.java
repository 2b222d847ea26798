/*
 * Bundles one response or session: a user id, name and password, an integral count, an error code
 * and message, one CJ_CJB record and a list of CJ_JPB records. Callers fill it through setters and
 * read the nested objects back as the same references.
 */
package com.garnetor.entity;

import java.util.List;

public class AxajCJ_CJB {
    public int getIntegral() {
        return integral;
    }
    public void setIntegral(int integral) {
        this.integral = integral;
    }
    public int getUserID() {
        return UserID;
    }
    public void setUserID(int userID) {
        UserID = userID;
    }

    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getPwd() {
        return pwd;
    }
    public void setPwd(String pwd) {
        // The value is stored as the plain string passed in, with no transformation.
        this.pwd = pwd;
    }
    public int get_ErrCode() {
        return _ErrCode;
    }
    public void set_ErrCode(int _ErrCode) {
        this._ErrCode = _ErrCode;
    }
    public String getMsg() {
        return Msg;
    }
    public void setMsg(String msg) {
        Msg = msg;
    }
    public CJ_CJB getCjb() {
        return cjb;
    }
    /**
     * Stores the given object's reference, so later changes to it are visible here.
     */
    public void setCjb(CJ_CJB cjb) {
        this.cjb = cjb;
    }
    public List<CJ_JPB> get_jPBList() {
        return _jPBList;
    }
    /**
     * The list is kept by reference and is null until set, so callers must check for null before
     * iterating.
     */
    public void set_jPBList(List<CJ_JPB> _jPBList) {
        this._jPBList = _jPBList;
    }
    /**
     * Explicit 0 defaults; the Java default for an int field is the same.
     */
    private int integral = 0;
    private int  UserID = 0;
    private String userName;
    private String pwd;
    private  int _ErrCode;
    private String Msg;
    private CJ_CJB cjb;
    private List<CJ_JPB> _jPBList;
}
