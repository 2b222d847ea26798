/*
 * Lists the logged-in user's friends sorted by PinyinComparator, with a search box in a list
 * header and a SideBar index that shows its letter in a floating overlay window. Typing reloads
 * and re-sorts the list and builds a new adapter each time, and tapping a row opens ContactInfo
 * for that friend. ContactMyRunnable, when run, downloads the friend list, adds missing friends to
 * the local table and updates changed avatars, then ContactMyHandler re-sorts and rebinds the list
 * on the UI thread. The overlay is added to the window in onCreate and removed in onDestroy.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.adapter.ContactListAdapter;
import com.garnetor.common.DataValidityUtil;
import com.garnetor.common.PinyinComparator;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.entity.JcContactEntity;
import com.garnetor.tools.JasonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactListActivity extends Activity{
	public static ContactListActivity  instance = null;
	private ListView mListView2;  
	private SideBar indexBar;  
	private WindowManager mWindowManager;  
	private TextView mDialogText;
	private EditText searchfriend;		//查找好友
	
	private View head;   //头部布局  
	/**
	 * Replaced wholesale by each reload, search and download; the row click listeners always read
	 * the current list, not the one the adapter was built from.
	 */
	private List<JcContactEntity> contactList = new ArrayList<JcContactEntity>();
	
	
	private static final int FINISH_DOWNLOAD_MESSAGE = 2;
	private static final int ERROR_DOWNLOAD_MESSAGE = 3;
	private Handler ContactmyHandler;
	
	private int UserId;	//当前登录用户ID
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list_main);
		instance = this;
		int localgetUID = getIntent().getExtras().getInt("intent.jinchat.userid.key", 0);
		UserId = localgetUID ;
		mListView2 = (ListView) findViewById(R.id.contact_list);  
	    indexBar = (SideBar) findViewById(R.id.sideBar);  
	    // A detached TextView that is added straight to the window as an overlay, so the SideBar
	    // can show the touched letter over the list.
	    mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.contact_list_position, null); 
	    
	    head = LayoutInflater.from(this).inflate(R.layout.contact_head, null);
	    searchfriend = (EditText) head.findViewById(R.id.editText1);
	    
	    // The search header sits at list position 0, so data rows start at position 1.
	    mListView2.addHeaderView(head); 
	  
	    mDialogText.setVisibility(View.INVISIBLE);  
	    mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
	    // The overlay can neither take focus nor receive touches, so input passes through it to
	    // the list below; it starts invisible.
	    WindowManager.LayoutParams lp = new WindowManager.LayoutParams(  
	                LayoutParams.WRAP_CONTENT,  
	                LayoutParams.WRAP_CONTENT,  
	                WindowManager.LayoutParams.TYPE_APPLICATION,  
	                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  
	                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,  
	                PixelFormat.TRANSLUCENT
	                );  
	    mWindowManager.addView(mDialogText, lp);  
	    
	    indexBar.setTextView(mDialogText);  
	    
	    ContactmyHandler = new ContactMyHandler();
		
		// The first load uses the count form with no user id; searching with an empty box reloads
		// with the user id as well.
		contactList = DataValidityUtil.getFriendList(this,20);
		Collections.sort(contactList, new PinyinComparator());
		ContactListAdapter adapter = new ContactListAdapter(instance, contactList);  
        mListView2.setAdapter(adapter); 
        
        mListView2.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position,long id) {
				
				// Taps on the header row are ignored; e.g. position 1 maps to contactList index 0.
				if (position < mListView2.getHeaderViewsCount()) {
					return;
				}
				int localcontactid=contactList.get(position-1).getContactId();
				Intent localIntent = new Intent();
	   			localIntent.putExtra("intent.jinchat.userid.key", UserId);
	   			localIntent.putExtra("intent.jinchat.touserid.key", localcontactid);
	   			localIntent.setClass(ContactListActivity.this, ContactInfo.class);
	   			startActivity(localIntent);
			} 
        });
        
        
        indexBar.setListView(mListView2);  
        
		// onTextChanged rereads the box itself rather than using s; an all-space entry counts as
		// empty and restores the full list.
		searchfriend.addTextChangedListener(new TextWatcher() {
			public String keys;
			public void afterTextChanged(Editable s) {	
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				keys=searchfriend.getText().toString();
				if(keys!=null&&!"".equals(keys.trim())){				 
						contactList = DataValidityUtil.getFriendList(instance,UserId, keys);			
				}else{
					contactList = DataValidityUtil.getFriendList(instance,20,UserId);
				}
				Collections.sort(contactList, new PinyinComparator());
				ContactListAdapter adapter = new ContactListAdapter(instance, contactList);  
		        mListView2.setAdapter(adapter); 
		        indexBar.setListView(mListView2); 
			}
		});
	}	
	public void btn_go_back(View v){
		finish();
	}
	@Override
	protected void onDestroy() {
		// The overlay was added to the window manager directly, so it must be removed here or the
		// window leaks when the screen goes away.
		mWindowManager.removeView(mDialogText);
		super.onDestroy();
	}
	/**
	 * 下载好友列表并同步到本地好友表
	 *
	 */
	private class ContactMyRunnable implements Runnable {
        public void run() {
        try	{
			  String resURL = "http://wap.server.example/wap/ChatHandler.ashx?rpage=friendlist&uid="+UserId;
			  // The downloaded list replaces contactList on this worker thread; it is sorted only
			  // later, on the UI thread, by ContactMyHandler.
			  contactList = JasonParser.parseJsonContactList(resURL);
			  DBChatManager localDB = new DBChatManager(getApplicationContext());
			  for(JcContactEntity info : contactList){
				  int localuid = info.getContactId();
				  JcContactEntity localinfo = localDB.queryFriendInfo(localuid);
				  // A friend with no local row for this user gets a second download of the full
				  // profile, stored with state 0 and this user's id, and the loop moves on without
				  // the avatar check.
				  if(localDB.queryIsExistsFriend(localuid, UserId) <= 0){
					  String contactURL = "http://wap.server.example/wap/blog/discount/getdiscountlist.ashx?spage=userinfo&userid="+localuid;
					  localinfo = JasonParser.parseJsonContactInfo(contactURL);
					  localinfo.setState(0);
					  localinfo.setLocalUserID(UserId);
					  localDB.addFriendsInfo(localinfo);
					  continue;
				  }
				  // For known friends only a changed avatar URL triggers a row update, comparing
				  // the downloaded entry against the stored one.
				  if(!info.getContactHead().equals(localinfo.getContactHead())){
					 int i = localDB.UpdateFriendInfo(info);
					 Log.i("***********************", "更新friends表结果："+i);
				  }
			  }
			  ContactmyHandler.sendEmptyMessage(FINISH_DOWNLOAD_MESSAGE);
				
			} catch(Exception ex) {
				ex.printStackTrace();
				ContactmyHandler.sendEmptyMessage(ERROR_DOWNLOAD_MESSAGE);
			}
        }
     }
	/**
	 * 处理UI
	 *
	 */
	private class ContactMyHandler extends Handler {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case FINISH_DOWNLOAD_MESSAGE:
					Collections.sort(contactList, new PinyinComparator());
					ContactListAdapter adapter = new ContactListAdapter(instance, contactList);  
			        mListView2.setAdapter(adapter); 
			        mListView2.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view,
								int position,long id) {
							
							// This listener replaces the one set in onCreate and has no header
							// check, subtracting one for the header row from each tapped position.
							int localcontactid=contactList.get(position-1).getContactId();
							Intent localIntent = new Intent();
				   			localIntent.putExtra("intent.jinchat.userid.key", UserId);
				   			localIntent.putExtra("intent.jinchat.touserid.key", localcontactid);
				   			localIntent.setClass(ContactListActivity.this, ContactInfo.class);
				   			startActivity(localIntent);
						} 
			        });
			        
			        
			        indexBar.setListView(mListView2); 
					break;
				case ERROR_DOWNLOAD_MESSAGE:
					System.out.println("出錯了!");
                    break;
				
			default:
				System.out.println("nothing to do");
			}
		}
	}
}
