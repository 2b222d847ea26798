/*
 * Gathers static helpers used across the app: string cleanup and case changes, hex decoding, URL
 * completion from the stored server area, a GPS upload over HTTP, HTML stripping, service and
 * network checks, and date-string arithmetic. The message and friend list builders each open a
 * DBChatManager, read rows, and copy them into new JcMessageMain or JcContactEntity objects with
 * derived fields such as a head picture path or an index letter. URLFormat and uploadGPS both read
 * the private "host" SharedPreferences, so those keys must be written before either call gives a
 * server-specific result. The class holds no fields, and every method is static and stands alone.
 */
package com.garnetor.common;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.garnetor.dbutils.DBChatManager;
import com.garnetor.dbutils.DateUtils;
import com.garnetor.entity.ChatUserRecord;
import com.garnetor.entity.JcContactEntity;
import com.garnetor.entity.JcMessageMain;
import com.garnetor.jinblog.MainJinChat;
import com.garnetor.tools.HttpUtil;
import com.garnetor.tools.PingYinUtil;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataValidityUtil {

	/**
	 * 字符串过滤
	 * 
	 * @param str
	 * @return
	 */
	public static String strValidity(String str) {
		String reStr;
		// Null and the empty string both map to ""; any other string, including whitespace, is
		// returned unchanged.
		if (str == null || str == "") {
			reStr = "";
		} else {
			reStr = str;
		}

		return reStr;

	}

	/**
	 * 反编码方法
	 * 
	 */
	public static String decode(String bytes) {
		// Reads the input two characters at a time as one byte, high nibble first, and builds a
		// String from the bytes in the platform default charset. The input must have even length,
		// because each step reads characters i and i+1, and must use lowercase hex digits, because
		// only this alphabet is searched. For example "4a" gives (4 << 4) | 10 = 74.
		String hexString = "0123456789abcdef";
		ByteArrayOutputStream baos = new ByteArrayOutputStream(
				bytes.length() / 2);
		for (int i = 0; i < bytes.length(); i += 2) {
			baos.write((hexString.indexOf(bytes.charAt(i)) << 4 | hexString
					.indexOf(bytes.charAt(i + 1))));
		}
		return new String(baos.toByteArray());
	}

	/***
	 * Java文字三大缩写规则 *小写变大写 *大写变小写 *特殊字符处理(与某URL连接使用)
	 */
	/**
	 * 小写转大写
	 * 
	 * @param paramStr
	 * @return
	 */
	public static String LowertoUpper(String paramStr) {
		char[] localChar;
		localChar = paramStr.toCharArray();
		String strUpper;
		// Only an ASCII a to z first character is changed and the rest is kept, so "abc" becomes
		// "Abc". The string must be non-empty, since index 0 is read.
		if (localChar[0] >= 'a' && localChar[0] <= 'z') {
			strUpper = String.valueOf(localChar[0]).toUpperCase()
					+ paramStr.substring(1);
		} else {
			strUpper = paramStr;
		}

		return strUpper;
	}

	/**
	 * 大写转小写
	 * 
	 * @param paramStr
	 * @return
	 */
	public static String UppertoLower(String paramStr) {
		char[] localChar;
		localChar = paramStr.toCharArray();
		String strLower;
		// Mirror of LowertoUpper: only an ASCII A to Z first character is lowered, so "Abc"
		// becomes "abc"; the string must be non-empty.
		if (localChar[0] >= 'A' && localChar[0] <= 'Z') {
			strLower = String.valueOf(localChar[0]).toLowerCase()
					+ paramStr.substring(1);
		} else {
			strLower = paramStr;
		}

		return strLower;
	}

	/**
	 * 针对外链连接完整定制
	 * 
	 * @param paramStr
	 * @return
	 */
	public static String URLFormat(String paramStr) {
		String localstr;
		Locale defloc = Locale.getDefault();
		// The whole string is lower-cased with the default locale, so the result keeps no
		// upper-case letters in its path or query either.
		localstr = paramStr.toLowerCase(defloc);
		// Only strings with neither scheme get a host prefix. It is the first area host when the
		// stored SERVER_AREA_KEY equals it, and the second area host for any other stored value,
		// including the default.
		if (localstr.indexOf("http://") < 0
				&& localstr.indexOf("https://") < 0) {
			SharedPreferences sp = MainJinChat.instance.getSharedPreferences(
					"host",  Context.MODE_PRIVATE);
			String localServer = sp.getString("SERVER_AREA_KEY",
					"http://main.portal.example");
			if (localServer.equals("http://area1.portal.example")) {
				localstr = "http://area1.portal.example" + localstr;
			} else {
				localstr = "http://area2.portal.example" + localstr;
			}
		}

		return localstr;
	}

	/**
	 * 上传GPS信息
	 * 
	 * @param context
	 * @return
	 */
	public static boolean uploadGPS(Context context, int UserID,
			LocationManager lm) {
		// Returns false with no network call while SERVER_VECTOR_KEY still holds its default.
		// Otherwise it returns true only when the server replies with exactly "1".
		boolean Flag = true;
		SharedPreferences sp = context.getSharedPreferences(
				"host", Context.MODE_PRIVATE);
		String localVector = sp.getString("SERVER_VECTOR_KEY",
				"http://main.portal.example");
		if (localVector.equals("http://main.portal.example")) {
			Flag = false;
		} else {
			String localServer = sp.getString("SERVER_AREA_KEY",
					"http://main.portal.example");
			// The stored vector value is sent as the pwd parameter next to the user id.
			String requestURL = localServer
					+ "/wap/blog/mainalllist.ashx?action=gps" + "&uid="
					+ UserID + "&pwd=" + localVector;
			// 判断GPS模块是否开启
			String val = "&gps=0,0";
			LocationManager lm1 = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			if (lm1.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// Only a cached last fix is used, so no new location request is made; the value is
				// sent as longitude, then latitude.
				String bestProvider = lm1.getBestProvider(getCriteria(), true);
				Location location = lm1.getLastKnownLocation(bestProvider);
				if (location != null) {
					val = "&gps=" + String.valueOf(location.getLongitude()) + ","
							+ String.valueOf(location.getLatitude());
				}
			}
			String localMsg = HttpUtil.connServerForResult(requestURL + val);
			if (!"1".equals(localMsg)) {
				Flag = false;
			}
		}

		return Flag;

	}

	private static Criteria getCriteria() {
		// Asks for fine accuracy at low power, with no cost, speed, bearing or altitude, which
		// getBestProvider matches against the enabled providers.
		Criteria criteria = new Criteria();
		// 设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// 设置是否要求速度
		criteria.setSpeedRequired(false);
		// 设置是否允许运营商收费
		criteria.setCostAllowed(false);
		// 设置是否需要方位信息
		criteria.setBearingRequired(false);
		// 设置是否需要海拔信息
		criteria.setAltitudeRequired(false);
		// 设置对电源的需求
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		return criteria;
	}

	/***
	 * 截取URL末尾的图片名称
	 * 
	 * @param paramImg
	 * @return
	 */
	public static String CutImageName(String paramImg) {
		int start;
		String s;
		// Keeps the text after the last slash: "a/b/c.png" gives "c.png", a string with no slash
		// is returned whole, and a string ending in a slash gives "". Null also gives "".
		if (paramImg == null) {
			s = "";
		} else {
			start = (paramImg.lastIndexOf("/")) + 1;
			if (start >= 1) {
				int end = paramImg.length();
				s = paramImg.substring(start, end);
			} else {
				s = paramImg;
			}
		}

		return s;

	}

	/**
	 * 业务定制 源码过滤非正规符号时直接截取TRING之前的字符
	 */
	public static String strCutFilter(int position, String paramstr) {
		// 需要去除的关键字 \r\n \t &nbsp 等
		String[] strarr = { "\r", "\n", "\t", "&nbsp;" };
		// Each entry is passed to replaceAll as a regex; none holds a regex metacharacter, so each
		// is removed literally.
		String newStr = paramstr;
		for (int i = 0; i < strarr.length; i++) {
			newStr = newStr.replaceAll(strarr[i], "");
		}
		// Cutting happens after the removal, so position counts characters of the cleaned text. A
		// position of zero or less, or one at or past the end, leaves the text whole. For example
		// "ab\r\ncd" with position 3 gives "abc".
		if (position > 0) {
			if (position < newStr.length()) {
				newStr = newStr.substring(0, position);
			}
		}
		return newStr;
	}

	/**
	 * 把HTML的源码转化成纯字符串的方法
	 */

	public static String Html2Text(String inputString) {
		String htmlStr = inputString;
		String textStr = "";
		try {
			// Script and style blocks are removed with their content before the generic tag
			// pattern runs. Otherwise only their tags would go, and the code or CSS between them
			// would stay in the text.
			String regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>";
			String regEx_style = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>";
			String regEx_html = "<[^>]+>";
			Pattern p_script = Pattern.compile(regEx_script,
					Pattern.CASE_INSENSITIVE);
			Matcher m_script = p_script.matcher(htmlStr);
			htmlStr = m_script.replaceAll(""); // 过滤script标签
			Pattern p_style = Pattern.compile(regEx_style,
					Pattern.CASE_INSENSITIVE);
			Matcher m_style = p_style.matcher(htmlStr);
			htmlStr = m_style.replaceAll(""); // 过滤style标签
			Pattern p_html = Pattern.compile(regEx_html,
					Pattern.CASE_INSENSITIVE);
			Matcher m_html = p_html.matcher(htmlStr);
			htmlStr = m_html.replaceAll(""); // 过滤html标签
			textStr = htmlStr;
		} catch (Exception e) {
			System.err.println("Html2Text: " + e.getMessage());
		}
		return textStr;// 返回文本字符串
	}

	/***
	 * 判断服务是否正在运行，运行中返回true
	 * 
	 * @param mContext
	 * @param className
	 * @return
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services reported by the system are searched, and a match
		// needs the fully qualified class name.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}

		return isRunning;

	}

	/***
	 * 本地SQLITE的最新消息
	 * 
	 * @param mContext
	 * @param UserId
	 * @return
	 */
	public static List<JcMessageMain> getDBMsgList(Context mContext, int UserId) {
		// Builds one JcMessageMain for each latest private record of UserId. The head picture path
		// comes from the friend entry, or from the greeting-user entry when the friend has no head
		// name. Every item gets message type 0 and a post time formatted by DateUtils.
		DBChatManager localDB = new DBChatManager(mContext);
		List<JcMessageMain> localDBMsgList = new ArrayList<JcMessageMain>();
		List<ChatUserRecord> localChatList = localDB.queryLastPrivate(UserId);
		for (int i = 0; i < localChatList.size(); i++) {
			JcMessageMain localJcMsgInfo = new JcMessageMain();
			int localUid = localChatList.get(i).UserID;
			int localToUid = localChatList.get(i).ToUserID;
			JcContactEntity contact = localDB.queryFriendInfo(localToUid);
			String localToPic;
			if (contact.getContactHeadName() == null
					|| contact.getContactHeadName().equals("")) {
				JcContactEntity localGreetingUser = localDB
						.queryGreetingUserInfo(localToUid);
				localToPic = "/data/data/com.garnetor.jinblog/images/head/y0/"
						+ localGreetingUser.getContactHeadName();		
				
			} else {
				
				localToPic = "/data/data/com.garnetor.jinblog/images/head/y0/"
						+ contact.getContactHeadName();
			}
			String localMsg = localChatList.get(i).Message;
			String localTime = DateUtils.dateToStr(localChatList.get(i).PostTime);
			String localToUname = localChatList.get(i).ToUserName;
			localJcMsgInfo.setUserId(localUid);
			localJcMsgInfo.setToUserId(localToUid);
			localJcMsgInfo.setToUserName(localToUname);
			localJcMsgInfo.setToUserHeadPic(localToPic);
			localJcMsgInfo.setMessage(localMsg);
			localJcMsgInfo.setMsgType(0);
			localJcMsgInfo.setPostTime(localTime);
			localDBMsgList.add(localJcMsgInfo);
		}
		return localDBMsgList;
	}

	public static List<JcMessageMain> getDBMsgList(Context mContext,
			int UserId, String keys) {
		// Same mapping as the single-user overload, but the rows come from queryLastPrivate
		// filtered by keys.
		DBChatManager localDB = new DBChatManager(mContext);
		List<JcMessageMain> localDBMsgList = new ArrayList<JcMessageMain>();
		List<ChatUserRecord> localChatList = localDB.queryLastPrivate(UserId,
				keys);
		for (int i = 0; i < localChatList.size(); i++) {
			JcMessageMain localJcMsgInfo = new JcMessageMain();
			int localUid = localChatList.get(i).UserID;
			int localToUid = localChatList.get(i).ToUserID;
			JcContactEntity contact = localDB.queryFriendInfo(localToUid);
			String localToPic;
			if (contact.getContactHeadName() == null
					|| contact.getContactHeadName().equals("")) {
				JcContactEntity localGreetingUser = localDB
						.queryGreetingUserInfo(localToUid);
				localToPic = "/data/data/com.garnetor.jinblog/images/head/y0/" + localGreetingUser.getContactHeadName();
						
			} else {
				localToPic = "/data/data/com.garnetor.jinblog/images/head/y0/" + contact.getContactHeadName();
						
			}
			String localMsg = localChatList.get(i).Message;
			String localTime = DateUtils.dateToStr(localChatList.get(i).PostTime);
			String localToUname = localChatList.get(i).ToUserName;
			localJcMsgInfo.setUserId(localUid);
			localJcMsgInfo.setToUserId(localToUid);
			localJcMsgInfo.setToUserName(localToUname);
			localJcMsgInfo.setToUserHeadPic(localToPic);
			localJcMsgInfo.setMessage(localMsg);
			localJcMsgInfo.setMsgType(0);
			localJcMsgInfo.setPostTime(localTime);
			localDBMsgList.add(localJcMsgInfo);
		}
		return localDBMsgList;
	}

	/***
	 * 删除好友列表
	 * 
	 * @param mContext
	 */
	public static void delFriendList(Context mContext) {
		DBChatManager localDB = new DBChatManager(mContext);
		localDB.deleteFriendList();
	}

	/***
	 * 获取好友列表，进行分类
	 * 
	 * @param mContext
	 * @param count
	 * @return
	 */
	public static List<JcContactEntity> getFriendList(Context mContext,
			int count) {
		// Copies each friend row into a new entity and adds an index letter. The first character
		// of the name goes through PingYinUtil.converterToFirstSpell and then LowertoUpper, so
		// every name must be non-empty.
		DBChatManager localDB = new DBChatManager(mContext);
		List<JcContactEntity> localDBMsgList = new ArrayList<JcContactEntity>();
		List<JcContactEntity> localChatList = localDB.queryFriendsList(count);
		for (int i = 0; i < localChatList.size(); i++) {
			String uname = localChatList.get(i).getContactName();
			String headname = localChatList.get(i).getContactHeadName();
			String head = localChatList.get(i).getContactHead();
			String sign = localChatList.get(i).getContactSign();
			JcContactEntity cInfo = new JcContactEntity();
			String firstLetter = uname.substring(0, 1);
			String localLetter = LowertoUpper(PingYinUtil
					.converterToFirstSpell(firstLetter));
			cInfo.setContactId(localChatList.get(i).getContactId());
			cInfo.setContactName(uname);
			cInfo.setContactHeadName(headname);
			cInfo.setContactHead(head);
			cInfo.setContactSign(sign);
			cInfo.setLetter(localLetter);
			localDBMsgList.add(cInfo);
		}
		return localDBMsgList;
	}

	/**
	 * 获取用户的好友
	 * 
	 * @param mContext
	 * @param count
	 * @param localuserid
	 * @return
	 */
	public static List<JcContactEntity> getFriendList(Context mContext,
			int count, int localuserid) {
		// Same mapping as the overload above, with rows limited to localuserid.
		DBChatManager localDB = new DBChatManager(mContext);
		List<JcContactEntity> localDBMsgList = new ArrayList<JcContactEntity>();
		List<JcContactEntity> localChatList = localDB.queryFriendsList(count,
				localuserid);
		for (int i = 0; i < localChatList.size(); i++) {
			String uname = localChatList.get(i).getContactName();
			String headname = localChatList.get(i).getContactHeadName();
			String head = localChatList.get(i).getContactHead();
			String sign = localChatList.get(i).getContactSign();
			JcContactEntity cInfo = new JcContactEntity();
			String firstLetter = uname.substring(0, 1);
			String localLetter = LowertoUpper(PingYinUtil
					.converterToFirstSpell(firstLetter));
			cInfo.setContactId(localChatList.get(i).getContactId());
			cInfo.setContactName(uname);
			cInfo.setContactHeadName(headname);
			cInfo.setContactHead(head);
			cInfo.setContactSign(sign);
			cInfo.setLetter(localLetter);
			localDBMsgList.add(cInfo);
		}
		return localDBMsgList;
	}

	public static List<JcContactEntity> getFriendList(Context mContext,
			int UserId, String keys) {
		// Same mapping again, with rows from queryfirendlist filtered by keys.
		DBChatManager localDB = new DBChatManager(mContext);
		List<JcContactEntity> localDBMsgList = new ArrayList<JcContactEntity>();
		List<JcContactEntity> localChatList = localDB.queryfirendlist(UserId,
				keys);
		for (int i = 0; i < localChatList.size(); i++) {
			String uname = localChatList.get(i).getContactName();
			String headname = localChatList.get(i).getContactHeadName();
			String head = localChatList.get(i).getContactHead();
			String sign = localChatList.get(i).getContactSign();
			JcContactEntity cInfo = new JcContactEntity();
			String firstLetter = uname.substring(0, 1);
			String localLetter = LowertoUpper(PingYinUtil
					.converterToFirstSpell(firstLetter));
			cInfo.setContactId(localChatList.get(i).getContactId());
			cInfo.setContactName(uname);
			cInfo.setContactHeadName(headname);
			cInfo.setContactHead(head);
			cInfo.setContactSign(sign);
			cInfo.setLetter(localLetter);
			localDBMsgList.add(cInfo);
		}
		return localDBMsgList;
	}

	public static boolean isConn(Context context) {
		// Returns false when there is no active network; otherwise it returns whether that network
		// reports itself available.
		boolean bisConnFlag = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conManager.getActiveNetworkInfo();
		if (network != null) {
			bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();
		}
		return bisConnFlag;
	}

	public static void setNetworkMethod(final Context context) {
		// 提示对话框
		new AlertDialog.Builder(context)
				.setTitle("网络设置提示")
				.setMessage("网络连接不可用,是否进行设置?")
				.setPositiveButton("设置",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = null;
								// 判断手机系统的版本！如果API大于10
								// 就是3.0或以上版本
								if (android.os.Build.VERSION.SDK_INT > 10) {
									intent = new Intent(
											Settings.ACTION_WIRELESS_SETTINGS);
								} else {
									intent = new Intent();
									ComponentName component = new ComponentName(
											"com.android.settings",
											"com.android.settings.WirelessSettings");
									intent.setComponent(component);
									intent.setAction("android.intent.action.VIEW");
								}
								context.startActivity(intent);
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancelling only closes the dialog and opens no settings screen.
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * 获取当前系统时间
	 */
	public static String dqsj() {

		Date date = new Date();
		// Uses a 24-hour clock with the default locale and time zone; the value is also printed to
		// standard output.
		SimpleDateFormat inputFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String today = inputFormat.format(date);
		System.out.println("获得当前系统时间" + " " + today);
		return today;
	}

	/**
	 * 时间转换成long
	 */
	public static long fromDateStringToLong(String inVal) { // 此方法计算时间毫秒
		Date date = null; // 定义时间类型
		// Parsing uses the default time zone. A failure is rethrown as IllegalArgumentException
		// carrying the bad text, so the return line never sees a null date.
		SimpleDateFormat inputFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		try {
			date = inputFormat.parse(inVal); // 将字符型转换成日期型
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException("Unparseable date: " + inVal, e);
		}
		return date.getTime(); // 返回毫秒数

	}

	/**
	 * 将两个时间点的差
	 */
	public static long diffdatetime(String dstart, String dtend) {
		long startT = fromDateStringToLong(dstart); // 开始时间 date类型 时间转换成n秒
		long endT = fromDateStringToLong(dtend); // 结束时间

		// Integer division drops leftover milliseconds, and the result is negative when dtend is
		// earlier. For example, 10:00:00 to 10:01:30 on the same day gives 90.
		long ss = (endT - startT) / (1000); // 共计秒数
		return ss;

	}
	

}
