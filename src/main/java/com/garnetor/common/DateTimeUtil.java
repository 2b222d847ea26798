/*
 * Converts date and time strings between formats: it reduces a value to yyyy-MM-dd, trims
 * T-separated timestamps, zero-pads slash-separated date-times, and builds a string for the
 * current moment. Each method is static and independent and creates its own formatter or Calendar
 * on each call.
 */
package com.garnetor.common;

import android.annotation.SuppressLint;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {
	
	/***
	 * 公共的字符串转换成特定的日期
	 * @param strDate
	 */
	@SuppressLint("SimpleDateFormat")
	public static String strToDate(String strDate){
		// Parsing from a ParsePosition ignores text after the date, so a full timestamp comes back
		// as only its yyyy-MM-dd part.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		ParsePosition pos = new ParsePosition(0);
		Date strtodate = formatter.parse(strDate, pos);
		String dateString = formatter.format(strtodate);
		return dateString;
	}
	
	/****
	 * 公共字符串类型切换成标准的
	 * @param strDate
	 * @return
	 */
	public static String strToDateTime(String strDate){
		String dateString=strDate;
		// Cuts at the first dot, which drops fractional seconds, then turns the T separator into a
		// space. For example, a value ending "T12:30:45.120" ends " 12:30:45".
		if (dateString.indexOf(".")>=0) {
			dateString=dateString.substring(0, dateString.indexOf("."));
		}
		if (dateString.indexOf("T")>=0) {
			dateString=dateString.replace("T", " ");
		}
		
		return dateString;
	}
	/**
	 * 时间格式,带0 类型为:yyyy-MM-dd HH:mm:ss
	 * @param str
	 * @return
	 */
	public static String formatTimeStr(String str){
		// Expects date parts split by "/", time parts split by ":", and one space between them.
		// Each part is parsed as an integer and padded to two digits, so date parts 3 and 5 with
		// time 9:7:2 give 03-05 and 09:07:02.
		String[] arr1 = str.split(" ");
		String[] ymd = arr1[0].split("/");
		String[] time = arr1[1].split(":");
		String newstr = "";
		for (int i = 0; i < ymd.length; i++) {
			int v = Integer.valueOf(ymd[i]);
			if(v<10){
				ymd[i] ="0"+v+"-";
			}else{
				ymd[i] =v+"-";
			}
			newstr +=ymd[i];
		}
		// Drops the trailing "-" added after the last date part.
		newstr = newstr.substring(0, newstr.length()-1);
		newstr = newstr + " ";
		for (int i = 0; i < time.length; i++) {
			int v = Integer.valueOf(time[i]);
			if(v<10){
				time[i] ="0"+v+":";
			}else{
				time[i] =v+":";
			}
			newstr +=time[i];
		}
		return newstr.substring(0, newstr.length()-1);
	}
	
	public static String getLocalDate(){
		 // Parts are not zero-padded and seconds are left out; the month gets +1 because Calendar
		 // months start at 0.
		 Calendar c = Calendar.getInstance();  
         String year = String.valueOf(c.get(Calendar.YEAR));  
         String month = String.valueOf(c.get(Calendar.MONTH) + 1);  
         String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));  
         String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));  
         String mins = String.valueOf(c.get(Calendar.MINUTE));  
	        StringBuffer sbBuffer = new StringBuffer();  
	        sbBuffer.append(year + "-" + month + "-" + day +" "+ hour +":"+ mins );   
	        return sbBuffer.toString();  
	}
}
