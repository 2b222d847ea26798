/*
 * Mutable holder for one CJ_CJB record: an id, a name, post, start and end times, counts, a chance
 * string, a comment, a times counter and a _jb value. It only stores and returns what its setters
 * are given.
 */
package com.garnetor.entity;

public class CJ_CJB {
    private int _id;
    private String _name;
    private String _posttime;
    /**
     * The counters are set to 0 explicitly, which matches the int default, so a fresh object
     * reports 0 for each.
     */
    private int _daycount = 0;
    private int _usercount = 0;
    /**
     * Kept as a string, so whatever format it carries must be parsed by its reader.
     */
    private String _chance;
    /**
     * Start and end times are strings with no ordering check, so an end before a start is stored
     * as given.
     */
    private String _starttime;
    private String _endtime;
    private String _comment;
    private int _times = 0;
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
    public int get_daycount() {
        return _daycount;
    }
    public void set_daycount(int _daycount) {
        // No validation, so negative counts are accepted unchanged.
        this._daycount = _daycount;
    }
    public int get_usercount() {
        return _usercount;
    }
    public void set_usercount(int _usercount) {
        this._usercount = _usercount;
    }
    public String get_chance() {
        return _chance;
    }
    public void set_chance(String _chance) {
        this._chance = _chance;
    }
    public String get_starttime() {
        return _starttime;
    }
    public void set_starttime(String _starttime) {
        this._starttime = _starttime;
    }
    public String get_endtime() {
        return _endtime;
    }
    public void set_endtime(String _endtime) {
        this._endtime = _endtime;
    }
    public String get_comment() {
        return _comment;
    }
    public void set_comment(String _comment) {
        this._comment = _comment;
    }
    public int get_times() {
        return _times;
    }
    public void set_times(int _times) {
        this._times = _times;
    }
    public int get_jb() {
        return _jb;
    }
    public void set_jb(int _jb) {
        this._jb = _jb;
    }
    /**
     * Declared after the accessors; Java field order does not affect access, and it starts at 0
     * like the other counters.
     */
    private int _jb = 0;
}
