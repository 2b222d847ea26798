/*
 * Mutable holder for one CJ_JPB record: an id, a name, a post time, an ip string, two counts, a
 * CJ_CJB id and a comment, set and read only through plain accessors.
 */
package com.garnetor.entity;

public class CJ_JPB {
    private int _id;
    private String _name;
    private String _posttime;
    /**
     * Stored as a free-form string; no address format is checked.
     */
    private String _ip;
    private int _counts;
    /**
     * Starts at 0 and nothing here ties it to _counts, so it can exceed it if a caller sets it so.
     */
    private int _hadcounts = 0;
    /**
     * A plain int with an explicit 0 default; nothing here checks that it refers to an existing
     * record.
     */
    private int _CJBID = 0;
    private String _comment;
    public int get_id() {
        return _id;
    }
    public void set_id(int _id) {
        this._id = _id;
    }
    public String get_name() {
        return _name;
    }
    public void set_name(String _name) {
        this._name = _name;
    }
    public String get_posttime() {
        return _posttime;
    }
    public void set_posttime(String _posttime) {
        this._posttime = _posttime;
    }
    public String get_ip() {
        return _ip;
    }
    public void set_ip(String _ip) {
        this._ip = _ip;
    }
    public int get_counts() {
        return _counts;
    }
    public void set_counts(int _counts) {
        this._counts = _counts;
    }
    public int get_hadcounts() {
        return _hadcounts;
    }
    public void set_hadcounts(int _hadcounts) {
        this._hadcounts = _hadcounts;
    }
    public int get_CJBID() {
        return _CJBID;
    }
    public void set_CJBID(int _CJBID) {
        this._CJBID = _CJBID;
    }
    public String get_comment() {
        return _comment;
    }
    public void set_comment(String _comment) {
        this._comment = _comment;
    }
}
