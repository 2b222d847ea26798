/*
 * Holds app-wide state on the Application object: whether a thread has started, plus the current
 * user's ID and name, each read and set through its own accessor pair.
 */
package com.garnetor.jinblog;

import android.app.Application;

public class GlobalApp extends Application
{
	private Boolean IsThreadStart=false;// 是否已经开始线程
	public Boolean getIsThreadStart(){
		return IsThreadStart;
	}
	public void setIsThreadStart(Boolean is){
		IsThreadStart=is;
	}
	private int UserID;
	private String UserName;
	public int getUserID(){
		return UserID;
	}
	public void setgetUserID(int uid){
		UserID=uid;
	}
	public String getUserName(){
		return UserName;
	}
	public void setgetUserName(String uname){
		UserName=uname;
	}
}
