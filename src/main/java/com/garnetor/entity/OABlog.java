/*
 * Data holder for one blog post. It covers authorship, classification, text, publishing metadata,
 * counters, recommendation and formatting flags, visibility level, media, and the department,
 * company and employee ids of the latest poster. Each field has a matching getter and setter and
 * nothing else, so the class enforces none of the ranges or formats the field notes describe.
 * Yes/no values are split between real booleans (lock, no-delete) and int flags (recommend, draft,
 * close, bold, italic), and callers must use the matching type.
 */
package com.garnetor.entity;

public class OABlog {

	private int id;// AutoID
	private int userId;// 博客所有者
	private int sysClassId;// 系统信息分类
	/**
	 * The accessors are getSGood and setSGood. Under JavaBean naming, two leading capitals keep
	 * the property name as SGood rather than sGood, which matters to code that binds by property
	 * name. The same applies to getMType and setMType.
	 */
	private int sGood;//顶一下
	private int myClassId;// 自定义分类ID
	private String title;// 标题
	private String content;// 内容
	private int top;// 头条
	/**
	 * Every time field in this class is a String, so ordering posts by time relies on the format
	 * callers store.
	 */
	private String postTime;// 发布时间
	private String postIP;// 发布时IP
	private boolean isLock;// 是否锁定
	private boolean isNoDelete;// 是否不能删除
	private int comments;// 点评数量
	private int reads;// 浏览量
	private int isRec;// 是否推荐
	private int isDraft;// 是否草稿
	/**
	 * The int is not range-checked, so a value outside 0 to 5 is stored as given; a new object
	 * starts at 0, the self-only level.
	 */
	private int privacy;// 查看权限：0只对自己可见 1对企业全员可见 2对群组成员可见 3对关注我的人可见 4对登录用户可见 5对所有人可见
	/**
	 * One string carries several paths joined by "||", so reading a single path requires splitting
	 * on that separator.
	 */
	private String picPath;// （多个上传）路径，||隔开
	private String media;// 多媒体文件
	private int attNumber;
	private String lastModTime;// 最后更新时间
	private String editTime;//修改时间
	private int editorId;//修改人员
	private int click;// 点击量
	private int shareNumber;// 分享次数
	/**
	 * Paired with media; nothing here checks that this type string matches the stored media.
	 */
	private String mType;// 多媒体类型
	private int first;// 首发推荐
	private int center;// 中心推荐
	private int bold;// 加粗
	private int italic;// 添加斜体
	/**
	 * The colour is free text, while bold and italic are int flags, so the display style is read
	 * from three separate fields.
	 */
	private String color;// 字体颜色
	private String commentTime;// 点评时间
	private String employeeName;//员工姓名
	private int isClose;//是否关闭微社区
	private String comUserName;// 所属人
	private int comUserId;// 所属人ID
	private int webSite;
	/**
	 * These three ids are plain fields with no link to userId or comUserId, so nothing here keeps
	 * them matching the post's owner.
	 */
	private int deparId;//最新发表该博客的同事所在部门ID
	private int companyId;//最新发表该博客的同事所在公司ID
	private int employId;//最新发表该博客的同事所在公司的人员ID
	
	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUserId() {
		return userId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostIP(String postIP) {
		this.postIP = postIP;
	}

	public String getPostIP() {
		return postIP;
	}

	public void setIsLock(boolean isLock) {
		this.isLock = isLock;
	}

	public boolean getIsLock() {
		return isLock;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public int getComments() {
		return comments;
	}

	public void setPrivacy(int privacy) {
		this.privacy = privacy;
	}

	public int getPrivacy() {
		return privacy;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setLastModTime(String lastModTime) {
		this.lastModTime = lastModTime;
	}

	public String getLastModTime() {
		return lastModTime;
	}

	public void setReads(int reads) {
		this.reads = reads;
	}

	public int getReads() {
		return reads;
	}

	public void setIsRec(int isRec) {
		this.isRec = isRec;
	}

	public int getIsRec() {
		return isRec;
	}

	public void setIsDraft(int isDraft) {
		this.isDraft = isDraft;
	}

	public int getIsDraft() {
		return isDraft;
	}

	public void setAttNumber(int attNumber) {
		this.attNumber = attNumber;
	}

	public int getAttNumber() {
		return attNumber;
	}

	public void setClick(int click) {
		this.click = click;
	}

	public int getClick() {
		return click;
	}

	public void setShareNumber(int shareNumber) {
		this.shareNumber = shareNumber;
	}

	public int getShareNumber() {
		return shareNumber;
	}

	public void setMyClassId(int myClassId) {
		this.myClassId = myClassId;
	}

	public int getMyClassId() {
		return myClassId;
	}

	public void setSysClassId(int sysClassId) {
		this.sysClassId = sysClassId;
	}

	public int getSysClassId() {
		return sysClassId;
	}

	public void setMType(String mType) {
		this.mType = mType;
	}

	public String getMType() {
		return mType;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public String getMedia() {
		return media;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getTop() {
		return top;
	}

	public void setFirst(int first) {
		this.first = first;
	}

	public int getFirst() {
		return first;
	}

	public void setCenter(int center) {
		this.center = center;
	}

	public int getCenter() {
		return center;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getColor() {
		return color;
	}

	public void setBold(int bold) {
		this.bold = bold;
	}

	public int getBold() {
		return bold;
	}

	public void setItalic(int italic) {
		this.italic = italic;
	}

	public int getItalic() {
		return italic;
	}

	public void setEditorId(int editorId) {
		this.editorId = editorId;
	}

	public int getEditorId() {
		return editorId;
	}

	public void setEditTime(String editTime) {
		this.editTime = editTime;
	}

	public String getEditTime() {
		return editTime;
	}

	/**
	 * Assigns without "this." because the parameter is named good and does not shadow the field.
	 */
	public void setSGood(int good) {
		sGood = good;
	}

	public int getSGood() {
		return sGood;
	}
	public void setIsClose(int isClose) {
		this.isClose = isClose;
	}

	public int getIsClose() {
		return isClose;
	}

	public void setComUserName(String comUserName) {
		this.comUserName = comUserName;
	}

	public String getComUserName() {
		return comUserName;
	}

	public void setComUserId(int comUserId) {
		this.comUserId = comUserId;
	}

	public int getComUserId() {
		return comUserId;
	}

	/**
	 * Stored as a boolean like isLock, unlike the int flags around it, so callers pass true or
	 * false here.
	 */
	public void setIsNoDelete(boolean isNoDelete) {
		this.isNoDelete = isNoDelete;
	}

	public boolean getIsNoDelete() {
		return isNoDelete;
	}

	public void setWebSite(int webSite) {
		this.webSite = webSite;
	}

	public int getWebSite() {
		return webSite;
	}

	public void setDeparId(int deparId) {
		this.deparId = deparId;
	}

	public int getDeparId() {
		return deparId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setEmployId(int employId) {
		this.employId = employId;
	}

	public int getEmployId() {
		return employId;
	}
}
