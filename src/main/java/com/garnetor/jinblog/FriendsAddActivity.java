/*
 * Searches the server for people by keyword, sex and age range, and lists the results; tapping a
 * result opens ContactInfo for that person. Spinner listeners keep the chosen text of each filter
 * in fields. btn_search turns those texts into the numeric sex, syear and eyear fields, then, if
 * any filter or keyword is set, shows a loading screen and runs FAddMyRunnable through TaskUtil.
 * The runnable builds the query URL from those fields, replaces contactList with the parsed result
 * and posts a finish or error code to ContactMyHandler. That handler binds the list to the
 * ListView and, whichever code arrives, closes the loading screen.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garnetor.adapter.ContactListAdapter;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.entity.JcContactEntity;
import com.garnetor.tools.JasonParser;
import com.garnetor.dbutils.TaskUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class FriendsAddActivity extends Activity{
	
	
	private Spinner spsex;
	private Spinner spsyear;
	private Spinner speyear;
	private String[] sexdata = {"男女均可","帅哥","美女"};
	private ArrayAdapter<String> adaptersex;
	/**
	 * Entry 0 means no age bound; every other entry starts with two digits, which btn_search
	 * parses as the age.
	 */
	private String[] yeardata = {"不限","24岁","26岁","28岁","30岁","32岁","34岁","38岁"
			,"40岁","42岁","44岁","46岁","48岁","50岁","52岁","54岁"
			,"56岁","58岁","60岁","62岁","64岁","66岁","68岁","70岁"
			,"72岁","74岁","76岁","78岁"};
	private ArrayAdapter<String> adapteryear;
	
	private String selectsexValue;
	private String selectsyearValue; 
	private String selecteyearValue;
	/**查询到的人员信息列表**/
	private List<JcContactEntity> contactList = new ArrayList<JcContactEntity>();
	/**处理查询好友结果的Handler**/
	private Handler ContactmyHandler;
	private ListView searchResLV;//数据表视图
	/**完成从服务器下载数据**/
	private static final int FINISH_DOWNLOAD_MESSAGE = 2;
	/**下载数据时发生错误**/
	private static final int ERROR_DOWNLOAD_MESSAGE = 3;		
	//关键字搜索栏
	private EditText ETSearchContent;
	
	/**
	 * sex -1 means any, 0 male, 1 female. syear and eyear are 0 while no age is chosen. Each
	 * search sets them anew from the screen.
	 */
	private int sex = -1;
	private int syear = 0;
	private int eyear = 0;
	private String searchKeys;
	
	/**用户ID**/
	private int UserID;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.friends_add_by_search);
		
		DBChatManager localUDB = new DBChatManager(getApplicationContext());
		// The current user's id comes from the locally stored user record, not from the intent.
		int localgetUID = localUDB.queryUserInfo().getUserId();
		
		UserID = localgetUID;
		
		searchResLV = (ListView) findViewById(R.id.friends_search_listview);		
		
		spsex =(Spinner)findViewById(R.id.sp_friend_sex);
		//将可选内容块绑定成一个数组适配器
		adaptersex = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,sexdata);
		//设置下拉风格
		adaptersex.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spsex.setAdapter(adaptersex);
		spsex.setOnItemSelectedListener(new sexonitemselectlistener());
		
		spsyear = (Spinner)findViewById(R.id.sp_friend_syear);
		//将可选内容块绑定成一个数组适配器
		adapteryear = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,yeardata);
		//设置下拉风格
		adapteryear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spsyear.setAdapter(adapteryear);
		spsyear.setOnItemSelectedListener(new syearonitemselectlistener());
		
		speyear = (Spinner)findViewById(R.id.sp_friend_eyear);
		// Both age spinners share one adapter and so offer the same choices.
		speyear.setAdapter(adapteryear);
		speyear.setOnItemSelectedListener(new eyearonitemselectlistener());
		
		//关键字
		ETSearchContent = (EditText)findViewById(R.id.et_friends_search);
		ETSearchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// On the Done key the keyboard is hidden; returning false leaves the default
				// action handling in place.
				if(actionId == EditorInfo.IME_ACTION_DONE)
					hideSoftInput(v.getWindowToken());
				return false;
			}
		});
	}
	/**
	 * 隐藏软键盘
	 * @param token
	 */
	private void hideSoftInput(IBinder token){
		// A view with no window token has nothing to hide the keyboard from.
		if(token != null){
			InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 查询好友
	 * @param v
	 */
	public void btn_search(View v){
		String keys = ETSearchContent.getText().toString();
		// 每次查询都按界面上当前的关键字、性别和年龄
		searchKeys = keys;
		sex = -1;
		syear = 0;
		eyear = 0;
		//性别
		if(!selectsexValue.equals(sexdata[0])){
			sex = 0;//男性
			if(selectsexValue.equals(sexdata[2])){
				sex = 1;
			}else if(selectsexValue.equals(sexdata[1])){
				sex = 0;
			}else{
				sex = -1;
			}
		}
			
		//年龄
		if(!selectsyearValue.equals(yeardata[0])){
			// Takes the first two characters, so "24岁" gives syear 24.
			syear = Integer.parseInt(selectsyearValue.substring(0, 2));
		}
		if(!selecteyearValue.equals(yeardata[0])){
			eyear = Integer.parseInt(selecteyearValue.substring(0, 2));
		}
			
		//至少有一个选项被选择 关键字    不限     不限       全部
		if(!keys.equals("") || 
				!selecteyearValue.equals(yeardata[0]) ||
				!selectsyearValue.equals(yeardata[0]) || 
				!selectsexValue.equals(sexdata[0])){
			// The test uses the raw selections, so a search with no keyword and every filter left
			// at its first entry starts no request at all.
			Intent localIntent = new Intent();
			localIntent.putExtra("intent.jinchat.dialoginfo.key", "loading");
			localIntent.setClass(FriendsAddActivity.this, InfoLoadingDialog.class);
			startActivity(localIntent);
			
			// Created on the UI thread so that the results are handled where the ListView may be
			// touched.
			ContactmyHandler = new ContactMyHandler();
			
			TaskUtil.execute(new FAddMyRunnable());	
		}
		
	}
	
	public void btn_backto_friends(View v){
		this.finish();
	}
		
	/**
	 * 自定义Handler，用于处理查询好友的结果
	 */
	private class ContactMyHandler extends Handler{
				
		@Override
		public void dispatchMessage(Message msg) {
			// Overriding dispatchMessage means every message arrives here directly.
			switch (msg.what) {// 判断标志位
				case FINISH_DOWNLOAD_MESSAGE:
					ContactListAdapter adapter = new ContactListAdapter(FriendsAddActivity.this,contactList);
					searchResLV.setAdapter(adapter);
					searchResLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// The position indexes contactList, the same list the adapter was
							// built from.
							int localcontactid = contactList.get(position).getContactId();//获取对方用户ID
							Intent localIntent = new Intent();
							localIntent.putExtra("intent.jinchat.userid.key", UserID);
							localIntent.putExtra("intent.jinchat.touserid.key", localcontactid);
							// The friend flag is passed as 1 for a friend and -1 otherwise.
							localIntent.putExtra("isFriend", contactList.get(position).getIsFriend() ? 1:-1);
							localIntent.setClass(FriendsAddActivity.this, ContactInfo.class);
							startActivity(localIntent);
						}
					});
					break;
				case ERROR_DOWNLOAD_MESSAGE:			
					System.out.println("出錯了!");
					break;
				default:
					System.out.println("nothing to do");
			}
			// Runs for every message code, so the loading screen closes on success, on error and
			// on an unknown code alike.
			InfoLoadingDialog.instance.finish();
		}
	}
		
	//实现Runnable接口创建的内部类  用于在新线程中获取查找好友结果
	private  class FAddMyRunnable implements Runnable{
		public void run(){
			try{
				// Unset filters are sent as sex=-1, syear=0 and eyear=0. The keyword is
				// URL-encoded.
				String resURL = "http://wap.blogsite.example/wap/blog/mainalllist.ashx?action=fsearch&uid="+UserID+
						"&keys="+URLEncoder.encode(searchKeys, "UTF-8")+"&sex="+sex+"&syear="+syear+"&eyear="+eyear;
				
				// The whole list is replaced, so each search discards the previous results.
				contactList = JasonParser.parseJsonFriends(resURL);
				
				ContactmyHandler.sendEmptyMessage(FINISH_DOWNLOAD_MESSAGE);
				
			}catch(Exception ex){
				ex.printStackTrace();
				// Any failure, from encoding the keyword to parsing the reply, ends with the error
				// code, so the loading screen is still closed.
				ContactmyHandler.sendEmptyMessage(ERROR_DOWNLOAD_MESSAGE);
			}	
		}
	}
	private class sexonitemselectlistener implements AdapterView.OnItemSelectedListener{
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The item's text is stored as shown on screen; btn_search compares it with the
			// sexdata entries.
			selectsexValue = (String) parent.getItemAtPosition(position).toString();
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}			
	}
	
	private class syearonitemselectlistener implements AdapterView.OnItemSelectedListener{
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Stored as the displayed text, for example "24岁", which btn_search parses.
			selectsyearValue = (String) parent.getItemAtPosition(position).toString();
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}			
	}
	
	private class eyearonitemselectlistener implements AdapterView.OnItemSelectedListener{
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The upper age bound is stored the same way as the lower one.
			selecteyearValue = (String) parent.getItemAtPosition(position).toString();
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}			
	}
}
