/*
 * Plain mutable holder for one activity listing: the poster's identity and avatar, the title and
 * text, an image path, area, address, start and end times, the review state, the head count and a
 * sign-up reminder. Every field is written and read only through its setter and getter, which
 * store and return values as given, with no checks or conversions. Times are kept as strings, so
 * any parsing or formatting happens in the code that fills or reads the object.
 */
package com.garnetor.entity;

public class ActiveAllEntity {
    /**
     * The numeric ids default to 0 until set, so 0 cannot be told apart from an id that was never
     * assigned.
     */
    private int InfoId;
    private int UserId;
    private String UserPic;//用户头像
    private String UserName;//昵称
    private String PostTime;//显示时间
    /**
     * Held as a string, unlike the integer reply count below, so arithmetic on it needs parsing
     * first.
     */
    private String Clicks; //点击率
    private int Comments; //回复数
    private String Title; //活动标题
    private String Summary; //描述
    private String Content;
    private String ContentImage; //活动图片路径
    private String ContentType; //认证类型
    private String ServerArea; //活动区域
    private String StartTime; //活动开始时间
    /**
     * Unlike the other fields this name starts lower-case, but its accessors still follow the
     * usual getEndTime and setEndTime pattern.
     */
    private String endTime;//活动结束时间
    private String AddRess;//活动地址
    /**
     * Stored as a raw int with no defined set of values here; an unset object reports 0.
     */
    private int IsChecks;//审核状态
    /**
     * Nothing here bounds this count, so negative or zero values are stored unchanged.
     */
    private int PersionNumber;//人员名额
    private String baomingTime;//报名提醒


    public int getInfoId() {
        return InfoId;
    }

    public void setInfoId(int infoId) {
        InfoId = infoId;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getUserPic() {
        return UserPic;
    }

    public void setUserPic(String userPic) {
        UserPic = userPic;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getPostTime() {
        return PostTime;
    }

    public void setPostTime(String postTime) {
        PostTime = postTime;
    }

    public String getClicks() {
        return Clicks;
    }

    public void setClicks(String clicks) {
        Clicks = clicks;
    }

    public int getComments() {
        return Comments;
    }

    public void setComments(int comments) {
        Comments = comments;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getSummary() {
        return Summary;
    }

    public void setSummary(String summary) {
        Summary = summary;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getContentImage() {
        return ContentImage;
    }

    public void setContentImage(String contentImage) {
        ContentImage = contentImage;
    }

    public String getContentType() {
        return ContentType;
    }

    public void setContentType(String contentType) {
        ContentType = contentType;
    }

    public String getServerArea() {
        return ServerArea;
    }

    public void setServerArea(String serverArea) {
        ServerArea = serverArea;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns null until the setter is called, since the field has no initial value.
     */
    public String getBaomingTime() {
        return baomingTime;
    }

    public void setBaomingTime(String baomingTime) {
        this.baomingTime = baomingTime;
    }

    public String getAddRess() {
        return AddRess;
    }

    public void setAddRess(String addRess) {
        AddRess = addRess;
    }

    public int getIsChecks() {
        return IsChecks;
    }

    public void setIsChecks(int isChecks) {
        IsChecks = isChecks;
    }

    public int getPersionNumber() {
        return PersionNumber;
    }

    public void setPersionNumber(int persionNumber) {
        PersionNumber = persionNumber;
    }
}
