/*
 * Turns JSON replies into the app's entity objects: user login data, feed items, contacts and
 * friends, comments, friend requests, activities and lottery data. Most methods pass their
 * argument to HttpUtil.connServerForResult and parse the string it returns; parseJsonToFriendList
 * and the page-based parseJsonDefaultList parse text they already hold. Every parser catches
 * JSONException, prints it and returns whatever it has built so far: a partly filled list, an
 * object with default fields, or an empty string. Contact-style parsers also call saveImage for
 * each head picture, which fetches the image into a local folder unless a file of that name is
 * already there. parseJsondefaultList stores the raw page JSON through DBChatManager, and
 * parseJsonDefaultList later reads that stored text back by page number.
 */
package com.garnetor.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garnetor.common.DataValidityUtil;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.entity.ActiveAllEntity;
import com.garnetor.entity.AddFriendMsgInfo;
import com.garnetor.entity.AxajCJ_CJB;
import com.garnetor.entity.CJ_CJB;
import com.garnetor.entity.CJ_JPB;
import com.garnetor.entity.InfoComment;
import com.garnetor.entity.JcContactEntity;
import com.garnetor.entity.MainAllEntity;
import com.garnetor.entity.UserInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JasonParser {
	/**
	 * 解析返回用户信息
	 * */
	public static UserInfo parseJsonUserInfo(String strResult) {
		// These defaults survive a parse failure, so a reply missing a key still gives a UserInfo
		// with uid 0 and empty strings for the fields not yet read.
		int uid = 0;
		String uname = "", msg = "", vector = "";
		try {
			// 将JSON的String 转成一个JsonObject对象
			JSONObject jsonObj = new JSONObject(strResult);
			// Keys are read in order, so a reply lacking only "Password" still sets uid, uname and
			// msg, and vector stays "".
			uid = jsonObj.getInt("UserId");
			uname = jsonObj.getString("UserName");
			msg = jsonObj.getString("Message");
			vector = jsonObj.getString("Password");
		} catch (JSONException e) {
			System.out.println("Json parse error");
			e.printStackTrace();
		}
		// Built after the catch, so the method never returns null, even when strResult is not
		// valid JSON.
		UserInfo uInfo = new UserInfo();
		uInfo.setUserId(uid);
		uInfo.setUserName(uname);
		// The value read from the "Password" key is what goes into setVector.
		uInfo.setVector(vector);
		uInfo.setMessage(msg);
		return uInfo;
	}

	/**
	 * 解析默认信息
	 * */
	public static List<MainAllEntity> parseJsondefaultList(String strResult,
			Context context, int page) {
		List<MainAllEntity> MainAllList = new ArrayList<MainAllEntity>();
		try {
			// The string returned for strResult is the JSON text; the same text is cached by page
			// further down.
			String jsonstr = HttpUtil.connServerForResult(strResult);
			JSONObject jsonObject = new JSONObject(jsonstr);
			// The root must be an object whose "List" key holds an array; otherwise getJSONArray
			// throws and the empty list is returned.
			JSONArray jsonObjs = jsonObject.getJSONArray("List");
			for (int i = 0; i < jsonObjs.length(); i++) {
				// opt(i) returns each element as Object; an element that is not a JSON object
				// fails the cast with ClassCastException, which the JSONException handler does not
				// catch.
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				int uid = jsonObj.getInt("UserId");
				int infoid = jsonObj.getInt("Id");
				int comments = jsonObj.getInt("Comments");
				String uname = jsonObj.getString("UserName");
				String head = jsonObj.getString("UserPic");
				String ptime = jsonObj.getString("PostTime");
				String clicks = jsonObj.getString("Click");
				String title = jsonObj.getString("Title");
				String summary = jsonObj.getString("Content");
				String cimage = jsonObj.getString("Pic");
				String content = "";
				// Type is required and must read as an integer; it is mapped to a content type
				// just below.
				int type = jsonObj.getInt("Type");
				String ctype = "";
				MainAllEntity Info = new MainAllEntity();
				// Every item from this source gets the same fixed server area string.
				Info.setServerArea("http://m.portal.example");
				// The three ifs map 0 to "news", 1 to "blog" and 2 to "discount"; any other value,
				// such as 3, leaves ctype as "".
				if (type == 0) {
					ctype = "news";
				}
				if (type == 1) {
					ctype = "blog";
				}
				if (type == 2) {
					ctype = "discount";
				}
				Info.setInfoId(infoid);
				Info.setUserId(uid);
				Info.setComments(comments);
				Info.setUserName(uname);
				Info.setClicks(clicks);
				Info.setUserPic(head);
				Info.setPostTime(ptime);
				Info.setTitle(title);
				Info.setSummary(summary);
				// Feed items carry no body here; content is always "" and the Content key is used
				// as the summary.
				Info.setContent(content);
				Info.setContentImage(cimage);
				Info.setContentType(ctype);
				MainAllList.add(Info);
			}
			// The cache write happens only after every item has parsed, so a reply that fails
			// midway is not stored for this page.
			DBChatManager localDB = new DBChatManager(context);
			localDB.addDefaultInfo(page, jsonstr);
		} catch (JSONException e) {
			System.out.println("Json parse error");
			e.printStackTrace();
		}
		return MainAllList;
	}

	/**
	 * 解析默认信息
	 * */
	public static List<MainAllEntity> parseJsonDefaultList(int page,
			Context context) {
		List<MainAllEntity> MainAllList = new ArrayList<MainAllEntity>();
		try {
			DBChatManager localDB = new DBChatManager(context);
			// Reads the JSON text stored for this page by parseJsondefaultList; the parsing below
			// mirrors that method's.
			String jsonstr = localDB.querydefaultjsonbypage(page);
			// With nothing cached for the page (null or ""), the method returns an empty list
			// without touching JSON.
			if (jsonstr != null && !jsonstr.equals("")) {
				JSONObject jsonObject = new JSONObject(jsonstr);
				JSONArray jsonObjs = jsonObject.getJSONArray("List");
				for (int i = 0; i < jsonObjs.length(); i++) {
					JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
					int uid = jsonObj.getInt("UserId");
					int infoid = jsonObj.getInt("Id");
					int comments = jsonObj.getInt("Comments");
					String uname = jsonObj.getString("UserName");
					String head = jsonObj.getString("UserPic");
					String ptime = jsonObj.getString("PostTime");
					String clicks = jsonObj.getString("Click");
					String title = jsonObj.getString("Title");
					String summary = jsonObj.getString("Content");
					String cimage = jsonObj.getString("Pic");
					String content = "";
					int type = jsonObj.getInt("Type");
					String ctype = "";
					if (type == 0) {
						ctype = "news";
					}
					if (type == 1) {
						ctype = "blog";
					}
					if (type == 2) {
						ctype = "discount";
					}
					MainAllEntity Info = new MainAllEntity();
					Info.setServerArea("http://m.portal.example");
					Info.setInfoId(infoid);
					Info.setUserId(uid);
					Info.setComments(comments);
					Info.setUserName(uname);
					Info.setClicks(clicks);
					Info.setUserPic(head);
					Info.setPostTime(ptime);
					Info.setTitle(title);
					Info.setSummary(summary);
					Info.setContent(content);
					Info.setContentImage(cimage);
					Info.setContentType(ctype);
					MainAllList.add(Info);
				}
			}
		} catch (JSONException e) {
			System.out.println("Json parse error");
			e.printStackTrace();
		}
		return MainAllList;
	}

	/**
	 * 解析返回通讯录信息
	 * */
	public static List<JcContactEntity> parseJsonContactList(String strResult) {
		List<JcContactEntity> ContactList = new ArrayList<JcContactEntity>();
		try {
			String jsonstr = HttpUtil.connServerForResult(strResult);
			// The reply root is a JSON array of contact objects, not an object with a "List" key.
			JSONArray jsonObjs = new JSONArray(jsonstr);
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				int uid = jsonObj.getInt("UserId");
				String uname = jsonObj.getString("UserName");
				String head = jsonObj.getString("HeadPic");
				String sign = jsonObj.getString("Sign");
				// headname is derived from the head URL by CutImageName; head keeps the full URL.
				String headname = DataValidityUtil.CutImageName(head);

				JcContactEntity cInfo = new JcContactEntity();

				// Takes the first character of the name; an empty UserName makes substring throw
				// StringIndexOutOfBoundsException, which is not a JSONException and leaves the
				// method.
				String firstLetter = uname.substring(0, 1);
				// "Z" is kept as the index letter whenever the spelling conversion below throws.
				String localLetter = "Z";
				try {
					// The first character goes through PingYinUtil.converterToFirstSpell and then
					// DataValidityUtil.LowertoUpper to get the letter this contact is grouped
					// under.
					localLetter = DataValidityUtil
							.LowertoUpper(PingYinUtil
									.converterToFirstSpell(firstLetter));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				cInfo.setContactId(uid);
				cInfo.setContactName(uname);
				cInfo.setContactHeadName(headname);
				cInfo.setContactHead(head);
				cInfo.setContactSign(sign);
				cInfo.setLetter(localLetter);
				// Each parsed contact starts unselected.
				cInfo.setIsSelect(false);
				ContactList.add(cInfo);
				// The head image is fetched and stored per contact inside the loop; saveImage
				// skips files that already exist.
				saveImage("/data/data/com.garnetor.jinblog/images/head/y0/", head);
			}
		} catch (JSONException e) {
			System.out.println("Json parse error");
			e.printStackTrace();
		}
		return ContactList;
	}

	/**
	 * 解析返回好友信息
	 * */
	public static List<JcContactEntity> parseJsonFriends(String strResult) {
		List<JcContactEntity> ContactList = new ArrayList<JcContactEntity>();
		try {
			String jsonstr = HttpUtil.connServerForResult(strResult);
			JSONArray jsonObjs = new JSONArray(jsonstr);
			for (int i = 0; i < jsonObjs.length(); i++) {
				// Remark is reset for each contact and stays "", since this reply has no remark
				// key.
				String Remark = "";
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				int uid = jsonObj.getInt("UserId");
				String uname = jsonObj.getString("UserName");
				String head = jsonObj.getString("HeadPic");
				String sign = jsonObj.getString("Sign");
				// org.json's getBoolean accepts a JSON boolean or the strings "true"/"false";
				// anything else throws and ends parsing.
				boolean isFriend = jsonObj.getBoolean("IsFriend");
				String headname = DataValidityUtil.CutImageName(head);

				JcContactEntity cInfo = new JcContactEntity();

				String firstLetter = uname.substring(0, 1);
				String localLetter = "Z";
				try {
					localLetter = DataValidityUtil
							.LowertoUpper(PingYinUtil
									.converterToFirstSpell(firstLetter));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				cInfo.setContactId(uid);
				cInfo.setContactName(uname);
				cInfo.setContactHeadName(headname);
				cInfo.setContactHead(head);
				cInfo.setContactSign(sign);
				cInfo.setLetter(localLetter);
				cInfo.setIsSelect(false);
				cInfo.setRemark(Remark);
				cInfo.setIsFriend(isFriend);
				ContactList.add(cInfo);
				saveImage("/data/data/com.garnetor.jinblog/images/head/y0/", head);
			}
		} catch (JSONException e) {
			System.out.println("Json parse error");
			e.printStackTrace();
		}
		return ContactList;
	}

	/**
	 * 解析返回通讯录信息
	 * */
	public static List<JcContactEntity> parseJsonToFriendList(String jsonstr) {
		List<JcContactEntity> ContactList = new ArrayList<JcContactEntity>();
		try {
			// Parses the given text directly with no server call; the root must be a JSON array.
			JSONArray jsonObjs = new JSONArray(jsonstr);
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				int uid = jsonObj.getInt("UserId");
				String uname = jsonObj.getString("UserName");
				String head = jsonObj.getString("HeadPic");
				String sign = jsonObj.getString("Sign");
				// Unlike the other contact parsers, each element must carry a "Remark" key, or
				// getString throws and the list ends at that element.
				String Remark = jsonObj.getString("Remark");
				String headname = DataValidityUtil.CutImageName(head);

				JcContactEntity cInfo = new JcContactEntity();

				String firstLetter = uname.substring(0, 1);
				String localLetter = "Z";
				try {
					localLetter = DataValidityUtil
							.LowertoUpper(PingYinUtil
									.converterToFirstSpell(firstLetter));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				cInfo.setContactId(uid);
				cInfo.setContactName(uname);
				cInfo.setContactHeadName(headname);
				cInfo.setContactHead(head);
				cInfo.setContactSign(sign);
				cInfo.setLetter(localLetter);
				cInfo.setIsSelect(false);
				cInfo.setRemark(Remark);
				ContactList.add(cInfo);
				saveImage("/data/data/com.garnetor.jinblog/images/head/y0/", head);
			}
		} catch (JSONException e) {
			System.out.println("Json parse error");
			e.printStackTrace();
		}
		return ContactList;
	}

	/**
	 * 解析返回用户个人信息
	 * */
	public static JcContactEntity parseJsonContactInfo(String strResult) {
		// Created before the try, so a failed parse returns this object with only the fields set
		// before the error.
		JcContactEntity cInfo = new JcContactEntity();
		try {
			String jsonstr = HttpUtil.connServerForResult(strResult);
			JSONObject jsonObj = new JSONObject(jsonstr);

			int uid = jsonObj.getInt("UserId");
			String uname = jsonObj.getString("UserName");
			String sex = jsonObj.getString("Sex");
			// This reply names the head picture "PicHead", while the list replies use "HeadPic".
			String head = jsonObj.getString("PicHead");
			String sign = jsonObj.getString("Sign");
			String Theme = jsonObj.getString("Theme");
			String Area = jsonObj.getString("Area");
			String headname = DataValidityUtil.CutImageName(head);
			cInfo.setContactId(uid);
			cInfo.setContactName(uname);
			cInfo.setContactHeadName(headname);
			cInfo.setContactHead(head);
			cInfo.setContactSign(sign);
			cInfo.setContactSex(sex);
			cInfo.setTheme(Theme);
			cInfo.setContactArea(Area);
			saveImage("/data/data/com.garnetor.jinblog/images/head/y0/", head);
			// The Theme image is saved in its own try, so a runtime exception while handling it is
			// printed and does not leave the method after cInfo is already filled.
			try {
				saveImage("/data/data/com.garnetor.jinblog/images/head/y0/", Theme);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			System.out.println("Json parse error");
			e.printStackTrace();
		}
		return cInfo;
	}

	/**
	 * 解析返回最新信息
	 * */
	public static List<MainAllEntity> parseJsonMainAllList(String strResult,
			String stype) {
		List<MainAllEntity> MainAllList = new ArrayList<MainAllEntity>();
		try {
			String jsonstr = HttpUtil.connServerForResult(strResult);
			JSONObject jsonObject = new JSONObject(jsonstr);
			JSONArray jsonObjs = jsonObject.getJSONArray("List");
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				int uid = jsonObj.getInt("UserId");
				int infoid = jsonObj.getInt("Id");
				int comments = jsonObj.getInt("Comments");
				String uname = jsonObj.getString("UserName");
				String head = jsonObj.getString("UserPic");
				String ptime = jsonObj.getString("PostTime");
				String clicks = jsonObj.getString("Click");
				String title = jsonObj.getString("Title");
				String summary = jsonObj.getString("Content");
				String cimage = jsonObj.getString("Pic");
				// The string is read from the key "Strnun" and stored through setStrnum.
				String strnum = jsonObj.getString("Strnun");
				int version = jsonObj.getInt("Version");
				String content = "";
				// Every item gets the caller's stype as its content type instead of a type read
				// from the reply.
				String ctype = stype;
				MainAllEntity Info = new MainAllEntity();
				Info.setInfoId(infoid);
				Info.setUserId(uid);
				Info.setComments(comments);
				Info.setUserName(uname);
				Info.setClicks(clicks);
				Info.setUserPic(head);
				Info.setPostTime(ptime);
				Info.setTitle(title);
				Info.setSummary(summary);
				Info.setContent(content);
				Info.setContentImage(cimage);
				Info.setContentType(ctype);
				// The "Version" integer is stored through setServion.
				Info.setServion(version);
				Info.setStrnum(strnum);
				MainAllList.add(Info);
			}
		} catch (JSONException e) {
			System.out.println("Json parse error");
			e.printStackTrace();
		}
		return MainAllList;
	}

	/**
	 * 解析返回最新信息
	 * */
	public static List<MainAllEntity> parseJsonMainAllNewsList(
			String strResult, String stype) {
		List<MainAllEntity> MainAllList = new ArrayList<MainAllEntity>();
		try {
			String jsonstr = HttpUtil.connServerForResult(strResult);
			// A null or empty reply skips parsing and returns an empty list.
			if (jsonstr != null && !jsonstr.equalsIgnoreCase("")) {
				// 去掉UTF-8 BOM
				if (jsonstr.startsWith("\ufeff")) {
					jsonstr = jsonstr.substring(1);
				}
				JSONObject jsonOject = new JSONObject(jsonstr);
				// "PgCount" must be present as an integer; if it is missing, getInt throws and the
				// list stays empty.
				int resultcount = jsonOject.getInt("PgCount");
				JSONObject jsonObject = new JSONObject(jsonstr);
				JSONArray jsonObjs = jsonObject.getJSONArray("List");
				for (int i = 0; i < jsonObjs.length(); i++) {
					JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
					int uid = jsonObj.getInt("UserId");
					int infoid = jsonObj.getInt("Id");
					int comments = jsonObj.getInt("Comments");
					String uname = jsonObj.getString("UserName");
					String head = jsonObj.getString("UserPic");
					String ptime = jsonObj.getString("PostTime");
					String clicks = jsonObj.getString("Click");
					String title = jsonObj.getString("Title");
					String summary = jsonObj.getString("Content");
					String cimage = jsonObj.getString("Pic");
					String content = "";
					String ctype = stype;
					MainAllEntity Info = new MainAllEntity();
					Info.setInfoId(infoid);
					Info.setUserId(uid);
					Info.setComments(comments);
					Info.setUserName(uname);
					Info.setClicks(clicks);
					Info.setUserPic(head);
					Info.setPostTime(ptime);
					Info.setTitle(title);
					Info.setSummary(summary);
					Info.setContent(content);
					Info.setContentImage(cimage);
					Info.setContentType(ctype);
					// This reply has no version or Strnun data, so each item gets 0 and "".
					Info.setServion(0);
					Info.setStrnum("");
					MainAllList.add(Info);
				}
			}
		} catch (JSONException e) {
			System.out.println("Json parse error");
			e.printStackTrace();
		}
		return MainAllList;
	}

	/**
	 * 解析返回详情信息
	 * */
	public static String parseJsonBlogInfo(String strResult) {
		String content = "";
		try {
			String jsonstr = HttpUtil.connServerForResult(strResult);
			JSONObject jsonObject = new JSONObject(jsonstr);
			// Returns the top-level "Content" string; any parse failure or missing key yields "".
			content = jsonObject.getString("Content");
		} catch (JSONException e) {
			System.out.println("Json parse error");
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * 解析返回最新信息
	 * */
	public static List<MainAllEntity> parseJsonFriendsGroundList(
			String strResult) {
		List<MainAllEntity> MainAllList = new ArrayList<MainAllEntity>();
		try {
			String jsonstr = HttpUtil.connServerForResult(strResult);
			JSONObject jsonObject = new JSONObject(jsonstr);
			JSONArray jsonObjs = jsonObject.getJSONArray("List");
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				int uid = jsonObj.getInt("UserId");
				String uname = jsonObj.getString("UserName");
				// This reply uses its own key names: "Headimgurl", "Timestr" and "ContentImg" in
				// place of "UserPic", "PostTime" and "Pic".
				String head = jsonObj.getString("Headimgurl");
				String ptime = jsonObj.getString("Timestr");
				String title = jsonObj.getString("Title");
				String summary = jsonObj.getString("Content");
				String cimage = jsonObj.getString("ContentImg");
				String content = "";
				// Every item from this reply is typed "blog".
				String ctype = "blog";
				// The head and content image URLs are passed through URLFormat before storing; the
				// raw values are not kept.
				String headname = DataValidityUtil.URLFormat(head);
				String imagename = DataValidityUtil.URLFormat(cimage);
				MainAllEntity Info = new MainAllEntity();

				// Id, comment count and click count are not read from this reply, so those fields
				// keep the entity's defaults.
				Info.setUserId(uid);
				Info.setUserName(uname);
				Info.setUserPic(headname);
				Info.setPostTime(ptime);
				Info.setTitle(title);
				Info.setSummary(summary);
				Info.setContent(content);
				Info.setContentImage(imagename);
				Info.setContentType(ctype);
				MainAllList.add(Info);
			}
		} catch (JSONException e) {
			System.out.println("Json parse error");
			e.printStackTrace();
		}
		return MainAllList;
	}

	/**
	 * 获取评论信息
	 * */
	public static List<InfoComment> parseJsonInfoCommentList(String strResult) {
		List<InfoComment> InfoCommentList = new ArrayList<InfoComment>();
		try {
			String jsonstr = HttpUtil.connServerForResult(strResult);
			// The root is an array of comments keyed "ID", "BlogID" and "UserID", with different
			// casing from the feed replies.
			JSONArray jsonObjs = new JSONArray(jsonstr);
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				int commentid = jsonObj.getInt("ID");
				int infoid = jsonObj.getInt("BlogID");
				int uid = jsonObj.getInt("UserID");
				String content = jsonObj.getString("Content");
				String uname = jsonObj.getString("UserName");
				String ptime = jsonObj.getString("PostTime");
				InfoComment Info = new InfoComment();
				Info.setCommentId(commentid);
				Info.setInfoId(infoid);
				Info.setUserId(uid);
				Info.setUserName(uname);
				Info.setPostTime(ptime);
				Info.setContent(content);
				InfoCommentList.add(Info);
			}
		} catch (JSONException e) {
			System.out.println("Json parse error");
			e.printStackTrace();
		}
		return InfoCommentList;
	}

	/**
	 * 解析返回添加好友信息
	 * */
	public static AddFriendMsgInfo parseJsonAddFriendMsgInfo(String strResult) {
		// Created before the try, so a failed parse still returns an object, with only the fields
		// set before the error.
		AddFriendMsgInfo cInfo = new AddFriendMsgInfo();
		try {
			String jsonstr = HttpUtil.connServerForResult(strResult);
			JSONObject jsonObj = new JSONObject(jsonstr);

			int uid = jsonObj.getInt("UserId");
			String uname = jsonObj.getString("UserName");
			String sex = jsonObj.getString("Sex");
			String head = jsonObj.getString("PicHead");
			String sign = jsonObj.getString("Sign");
			String headname = DataValidityUtil.CutImageName(head);
			// "fid" is required here; a reply without it throws after the earlier keys were read.
			int fid = jsonObj.getInt("fid");
			String Posttime = jsonObj.getString("Posttime");

			cInfo.setContactId(uid);
			// The same UserId value is stored both as contact id and as user id.
			cInfo.setUserID(uid);
			cInfo.setContactName(uname);
			cInfo.setContactHeadName(headname);
			cInfo.setContactHead(head);
			cInfo.setContactSign(sign);
			cInfo.setContactSex(sex);
			cInfo.setfID(fid);
			cInfo.setPosttime(Posttime);
			// Each new request is marked with Isdone 0.
			cInfo.setIsdone(0);
			saveImage("/data/data/com.garnetor.jinblog/images/head/y0/", head);
		} catch (JSONException e) {
			System.out.println("Json parse error");
			e.printStackTrace();
		}
		return cInfo;
	}

	/**
	 * 解析返回添加未读好友信息
	 * */
	public static List<AddFriendMsgInfo> parseJsonAddFriendMsgInfoList(
			String strResult) {
		List<AddFriendMsgInfo> ContactList = new ArrayList<AddFriendMsgInfo>();
		try {
			String jsonstr = HttpUtil.connServerForResult(strResult);
			JSONArray jsonObjs = new JSONArray(jsonstr);
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				int uid = jsonObj.getInt("UserId");
				int fid = jsonObj.getInt("fid");
				String Posttime = jsonObj.getString("Posttime");
				String uname = jsonObj.getString("UserName");
				String head = jsonObj.getString("HeadPic");
				String sign = jsonObj.getString("Sign");
				String headname = DataValidityUtil.CutImageName(head);

				AddFriendMsgInfo cInfo = new AddFriendMsgInfo();

				String firstLetter = uname.substring(0, 1);
				// Unlike the contact parsers there is no inner try and no "Z" fallback, so an
				// exception from the spelling conversion leaves this method.
				String localLetter = DataValidityUtil
						.LowertoUpper(PingYinUtil
								.converterToFirstSpell(firstLetter));
				cInfo.setContactId(uid);
				cInfo.setUserID(uid);
				cInfo.setContactName(uname);
				cInfo.setContactHeadName(headname);
				cInfo.setContactHead(head);
				cInfo.setContactSign(sign);
				cInfo.setLetter(localLetter);
				cInfo.setfID(fid);
				cInfo.setPosttime(Posttime);
				cInfo.setIsdone(0);
				ContactList.add(cInfo);
				// Each requester's head image is saved as in the contact parsers.
				saveImage("/data/data/com.garnetor.jinblog/images/head/y0/", head);
			}
		} catch (JSONException e) {
			System.out.println("Json parse error");
			e.printStackTrace();
		}
		return ContactList;
	}

	/**
	 * 下载图片并存储到本地
	 * */
	public static void saveImage(String headPath, String headURL) {
		// serverFile is the download address derived by URLFormat; fileName is the local name
		// derived by CutImageName from the same URL.
		String serverFile = DataValidityUtil.URLFormat(headURL);
		String fileName = DataValidityUtil.CutImageName(headURL);
		// Nothing is fetched when no file name can be derived or when the name would resolve
		// outside headPath.
		if (fileName == null || !isInsideFolder(headPath, fileName)) {
			return;
		}
		String filePath = headPath + fileName;
		// An existing file of the same name counts as already downloaded, so the network fetch is
		// skipped.
		boolean ImageExists = ImageSaveTask.fileIsExists(filePath);
		// 判断文件名是否存在(是否有重复的图片）
		if (!ImageExists) {
			try {
				Bitmap bitmap = null;
				// The byte-array fetch is tried first; only a null result falls back to the stream
				// fetch.
				byte[] data = ImageSaveTask.getImage(serverFile);
				if (data != null) {
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					ImageSaveTask.saveFile(bitmap,headPath,fileName);
				} else {
					// Fallback path: the image is decoded from a stream, which the finally block
					// closes even when decoding throws.
					InputStream inputStreamHead = ImageSaveTask
							.getImageStream(serverFile);
					try {
						bitmap = BitmapFactory.decodeStream(inputStreamHead);
					} finally {
						if (inputStreamHead != null) {
							inputStreamHead.close();
						}
					}
					// decodeStream may return null for unreadable data; that bitmap is still
					// passed to saveFile.
					ImageSaveTask.saveFile(bitmap,headPath, fileName);
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * Resolves both paths canonically and checks containment; e.g. folder "/a/b/" with "c.png"
	 * gives base "/a/b" and target "/a/b/c.png", so true, while "../c.png" gives "/a/c.png", so
	 * false.
	 */
	private static boolean isInsideFolder(String folder, String fileName) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder, fileName).getCanonicalPath();
			// Appending the separator means an empty name, which resolves to the folder itself, is
			// rejected, and so is a sibling such as "/a/bc" whose path merely starts with "/a/b".
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside the folder, so saveImage skips it.
			return false;
		}
	}

	/**
	 * 解析返回活动信息
	 * */
	public static List<ActiveAllEntity> parseJsonActiveAllList(
			String strResult, String stype) {
		List<ActiveAllEntity> ActiveAllList = new ArrayList<ActiveAllEntity>();
		try {
			String jsonstr = HttpUtil.connServerForResult(strResult);
			JSONObject jsonObject = new JSONObject(jsonstr);
			JSONArray jsonObjs = jsonObject.getJSONArray("List");
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				int uid = jsonObj.getInt("UserId");
				int infoid = jsonObj.getInt("Id");
				int comments = jsonObj.getInt("Comments");
				String uname = jsonObj.getString("UserName");
				String head = jsonObj.getString("UserPic");
				String ptime = jsonObj.getString("PostTime");
				String clicks = jsonObj.getString("Click");
				String title = jsonObj.getString("Title");
				String summary = jsonObj.getString("Content");
				String cimage = jsonObj.getString("Pic");

				// Activity items need these extra keys as well; each is required, and a missing
				// one ends the list at that element.
				int IsChecks = jsonObj.getInt("IsChecks");
				int PersionNumber = jsonObj.getInt("PersionNumber");
				String StartTime = jsonObj.getString("StartTime");
				String EndTime = jsonObj.getString("EndTime");
				// The key is "BaoMingTime" in the reply and is stored through setBaomingTime.
				String BaomingTime = jsonObj.getString("BaoMingTime");
				String AddRess = jsonObj.getString("AddRess");

				String content = "";
				// As in parseJsonMainAllList, the caller's stype becomes each item's content type.
				String ctype = stype;
				ActiveAllEntity Info = new ActiveAllEntity();
				Info.setInfoId(infoid);
				Info.setUserId(uid);
				Info.setComments(comments);
				Info.setUserName(uname);
				Info.setClicks(clicks);
				Info.setUserPic(head);
				Info.setPostTime(ptime);
				Info.setTitle(title);
				Info.setSummary(summary);
				Info.setContent(content);
				Info.setContentImage(cimage);
				Info.setContentType(ctype);

				Info.setIsChecks(IsChecks);
				Info.setPersionNumber(PersionNumber);
				Info.setStartTime(StartTime);
				Info.setEndTime(EndTime);
				Info.setBaomingTime(BaomingTime);
				Info.setAddRess(AddRess);
				ActiveAllList.add(Info);
			}
		} catch (JSONException e) {
			System.out.println("Json parse error");
			e.printStackTrace();
		}
		return ActiveAllList;
	}

	/**
	 * 解析返回活动信息详情
	 * */
	public static String parseJsonActiveInfo(String strResult) {
		String content = "";
		try {
			String jsonstr = HttpUtil.connServerForResult(strResult);
			JSONObject jsonObject = new JSONObject(jsonstr);
			// Same contract as parseJsonBlogInfo: the top-level "Content" string, or "" on any
			// JSONException.
			content = jsonObject.getString("Content");
		} catch (JSONException e) {
			System.out.println("Json parse error");
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * 给抽奖活动赋值
	 * */
	public static AxajCJ_CJB parseJsonAxajCJ_CJBList(String strResult) {
		// Returned as is when parsing fails, because its fields are only assigned after every part
		// has parsed.
		AxajCJ_CJB MainAllList = new AxajCJ_CJB();
		try {
			String jsonstr = HttpUtil.connServerForResult(strResult);
			JSONObject jsonObj = new JSONObject(jsonstr);
			CJ_CJB Cjb = new CJ_CJB();
			List<CJ_JPB> JPBList = new ArrayList<CJ_JPB>();

			// The root object must hold these six values; "UserID1" is the key stored through
			// setUserID.
			int ErrCode = jsonObj.getInt("ErrCode");
			String Pwd = jsonObj.getString("Pwd");
			String UserName = jsonObj.getString("UserName");
			String Msg = jsonObj.getString("Msg");
			int UserID1 = jsonObj.getInt("UserID1");
			int Integral = jsonObj.getInt("Integral");

			// The text is parsed again to reach the nested "Cjb" object; a missing or non-object
			// "Cjb" throws.
			JSONObject jsonObjo = new JSONObject(jsonstr).getJSONObject("Cjb");
			int Jb = jsonObjo.getInt("Jb");
			int Id = jsonObjo.getInt("Id");
			int daycount = jsonObjo.getInt("daycount");
			int hadcount = jsonObjo.getInt("Usercount");
			int times = jsonObjo.getInt("times");
			String chance = jsonObjo.getString("chance");
			String ocomment = jsonObjo.getString("comment");
			String Strposttime = jsonObjo.getString("Strposttime");
			String starttime = jsonObjo.getString("Strstarttime");
			String endtime = jsonObjo.getString("Strendtime");
			// The lottery name is always set to "", since it is not read from the reply.
			String cjName = "";
			Cjb.set_chance(chance);
			Cjb.set_comment(ocomment);
			Cjb.set_daycount(daycount);
			Cjb.set_id(Id);
			Cjb.set_jb(Jb);
			Cjb.set_name(cjName);
			Cjb.set_times(times);
			Cjb.set_starttime(starttime);
			Cjb.set_endtime(endtime);

			// The "JPBList" array holds the prize entries; each one becomes a CJ_JPB added in
			// array order.
			JSONArray jsonObjs = new JSONObject(jsonstr).getJSONArray("JPBList");
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObjl = (JSONObject) jsonObjs.opt(i);
				int ID = jsonObjl.getInt("ID");
				int CJBID = jsonObjl.getInt("CJBID");
				int counts = jsonObjl.getInt("counts");
				int hadcounts = jsonObjl.getInt("hadcounts");
				String comment = jsonObjl.getString("comment");
				String Name = jsonObjl.getString("Name");
				String posttime = jsonObjl.getString("Strposttime");
				String IP = jsonObjl.getString("IP");
				CJ_JPB infojpb = new CJ_JPB();
				infojpb.set_CJBID(CJBID);
				infojpb.set_comment(comment);
				infojpb.set_counts(counts);
				infojpb.set_hadcounts(hadcounts);
				infojpb.set_id(ID);
				infojpb.set_ip(IP);
				infojpb.set_name(Name);
				infojpb.set_posttime(posttime);
				JPBList.add(infojpb);
			}

			// Everything is copied onto the result only here, so a failure anywhere above leaves
			// it with its defaults and an empty prize list.
			MainAllList.set_ErrCode(ErrCode);
			MainAllList.set_jPBList(JPBList);
			MainAllList.setCjb(Cjb);
			MainAllList.setIntegral(Integral);
			MainAllList.setMsg(Msg);
			MainAllList.setPwd(Pwd);
			MainAllList.setUserID(UserID1);
			MainAllList.setUserName(UserName);

		} catch (JSONException e) {
			System.out.println("Json parse error");
			e.printStackTrace();
		}
		return MainAllList;
	}

}
