/*
 * Runs a two-step screen for creating a chat group: the user first enters a group name, then picks
 * members from a searchable friend list with a letter side bar. On open, the friend list is
 * fetched on a TaskUtil background task and handed to handler1 on the main thread, which sorts and
 * shows it. The button's label doubles as the step state, and pressing it on the member step
 * collects the selected friends from tempListAll, posts the create request in the background and
 * lets handler react to code 110 or 120. On success, each chosen friend other than the current
 * user gets a chat message, then the screen returns RESULT_CODE_OK.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.adapter.SelectFriendListAdapter;
import com.garnetor.common.Common;
import com.garnetor.common.PinyinComparator;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.StringUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.JcContactEntity;
import com.garnetor.jinblog.R;
import com.garnetor.jinblog.SideBar;
import com.garnetor.service.SE;
import com.garnetor.tools.JasonParser;
import com.garnetor.common.PersistenceKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroup extends Activity
{
	private LinearLayout btnBack;
	private TextView tvTitle;
	
	private Button btnNext;
	private EditText etGroupName;
	
	private LinearLayout lltGroupName;
	private RelativeLayout lltFriend;
	
	/**
	 * Shared by both loads: shown before each background task starts and dismissed by the handler
	 * that receives that task's result.
	 */
	private ProgressDialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();
	
	private ListView mListView2;
	/**
	 * What the list view currently shows: after loading it is the same list object as tempListAll,
	 * and while a search is active it is a filtered list holding the same entity objects.
	 */
	public List<JcContactEntity> contactList = new ArrayList<JcContactEntity>();

	/**
	 * Together with mDialogText and indexBar, drives the floating letter shown while using the
	 * side bar; the view is added to this window manager in initView and removed in onDestroy.
	 */
	private WindowManager mWindowManager;
	private TextView mDialogText;
	private SideBar indexBar;

	private EditText searchfriend;
	private View head;
	
	/**
	 * Full friend list from the server. getFriendIds reads selection flags from here, and it still
	 * sees choices made on a filtered view because the filtered lists hold the same entity
	 * objects.
	 */
	private List<JcContactEntity> tempListAll = new ArrayList<JcContactEntity>();
	
	//选中的好友ID
	private String friendsId = "";
	//选中的好友名
	private List<String> friendsName = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_group);
		initTitleBar();
		// initView must run before getFriend, which uses the progress dialog and list view that
		// initView sets up.
		initView();
		getFriend();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Undoes the addView from initView; a view added straight to the window manager is not
		// removed along with the activity's own layout.
		mWindowManager.removeView(mDialogText);
	}
	
	private void initTitleBar()
	{
		btnBack = (LinearLayout)findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		
		tvTitle = (TextView)findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("创建群");
	}
	
	private void initView()
	{
		etGroupName = (EditText)findViewById(R.id.createGroup_etGroupName);
		
		btnNext = (Button)findViewById(R.id.createGroup_btnNext);
		btnNext.setOnClickListener(viewClick);
		
		lltGroupName = (LinearLayout)findViewById(R.id.createGroup_lltGroupName);
		lltFriend = (RelativeLayout)findViewById(R.id.createGroup_lltFriend);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		mListView2 = (ListView)findViewById(R.id.contact_list);
		indexBar = (SideBar) findViewById(R.id.sideBar);
		// Inflated without a parent because it is attached directly to the window manager below
		// rather than to this layout.
		mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.contact_list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);

		head = LayoutInflater.from(this).inflate(R.layout.contact_head, null);
		searchfriend = (EditText)head.findViewById(R.id.editText1);
		
		// Refilters on every keystroke against the full list, so deleting characters widens the
		// results again.
		searchfriend.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				keys = searchfriend.getText().toString();
				// A blank or whitespace-only query restores the full list; for example "  " trims
				// to empty.
				if((keys!=null)&&(!"".equals(keys.trim())))
				{
					contactList = selectList(keys,tempListAll);
				}
				else 
				{
					contactList = tempListAll;
				}
				// The result is sorted with PinyinComparator and given a fresh adapter each time,
				// then the side bar is pointed at the list again.
				Collections.sort(contactList, new PinyinComparator());
				SelectFriendListAdapter adapter = new SelectFriendListAdapter(CreateGroup.this, contactList);
				mListView2.setAdapter(adapter);
				indexBar.setListView(mListView2);

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {

			}
			
			String keys;
		});

		// The search box lives in a list header; it is added here, before any adapter is set,
		// since older ListView versions reject headers added after setAdapter.
		mListView2.addHeaderView(head);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Overlay sized to its content, neither touchable nor focusable so touches pass through to
		// the list, with a translucent pixel format.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);
	}
	
	/**
	 * Returns a new list of the entries whose contact name matches keyWord through
	 * StringUtil.containsAny, in listAll's order; listAll itself is left unchanged and the result
	 * may be empty.
	 */
	private List<JcContactEntity> selectList(String keyWord, List<JcContactEntity> listAll)
	{
		List<JcContactEntity> tempList = new ArrayList<JcContactEntity>();
		for(int i = 0; i < listAll.size(); i ++)
		{
			if(StringUtil.containsAny(listAll.get(i).getContactName(), keyWord))
			{
				tempList.add(listAll.get(i));
			}
		}
		return tempList;
	}
	
	/**
	 * The dialog stays up until handler receives the result message from createGroupThread.
	 */
	private void createGroup()
	{
		progressDialog.setMessage("正在创建...");
		progressDialog.show();
		TaskUtil.submit(new createGroupThread());
	}
	
	/**
	 * Created as an activity field, so it runs on the main thread; 110 means created, 120 means
	 * failed, and the dialog is dismissed for any message.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			progressDialog.dismiss();
			if(110 == msg.what)
			{
				//创建成功
				UIUtil.toastShow(CreateGroup.this, "创建成功");
				// sendWord relies on friendsName, which getFriendIds filled just before the
				// request was sent.
				sendWord();
				setResult(PersistenceKey.RESULT_CODE_OK);
				finish();
			}
			else if(120 == msg.what)
			{
				UIUtil.toastShow(CreateGroup.this, "创建失败");
			}
		}
	};
	
	class createGroupThread implements Runnable
	{
		@Override
		public void run()
		{
			postCreateGroup();
		}
	}
	
	/**
	 * Runs on the background task and reaches the UI only through handler: 110 with the response
	 * when Errcode1 is 200; 120 for any other code, a missing field, unparsable JSON, or a null or
	 * empty response.
	 */
	private void postCreateGroup()
	{
		String response = reqBakColation.readContentFromPost(ApiUtil.formatUrl(this, R.string.post_create_group), getPostParameters(), this);
		if((response != null) && (!response.equalsIgnoreCase("")))
		{
			try
			{
				JSONObject jsonOject = new JSONObject(response);
				if(jsonOject.getInt("Errcode1") == 200)
				{
					Message m = handler.obtainMessage(110, response);
					handler.sendMessage(m);
				}
				else
				{
					Message m = handler.obtainMessage(120);
					handler.sendMessage(m);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
				Message m = handler.obtainMessage(120);
				handler.sendMessage(m);
			}
		}
		else
		{
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}
	}
	
	/**
	 * 判断是否允许创建群了，及判断群名称是否未空
	 */
	private boolean isOK()
	{
		boolean temp = true;
		// Spaces are trimmed first, so a name made only of spaces is rejected like an empty one.
		if(StringUtil.trimSpace(etGroupName.getText().toString()).equals(""))
		{
			temp = false;
			UIUtil.toastShow(this, "群名称不能为空");
		}
		return temp;
	}
	/**
	 * 创建聊天群之后向选中的好友发送一条信息，告诉他你们已经建群了
	 */
	private void sendWord()
	{
		// Works from friendsName, and names equal to the current user's (ignoring case) are
		// skipped; a failure for one friend shows a toast and the loop moves on to the next.
		for(int i = 0; i < friendsName.size(); i ++)
		{
			try{
				//发送给自己之外的好友
				if(!Common.USER.getUserName().equalsIgnoreCase(friendsName.get(i)))
				{
					// The chat target is the friend name plus ReqBakColation.CHECK_YU, stored with
					// setCu and read back with getCu to open the chat.
					SE.getInstance().setCu(friendsName.get(i) + ReqBakColation.CHECK_YU);
					String cu = SE.getInstance().getCu();//对话的好友名
					XMPPConnection con = SE.getInstance().getCon();
					Chat chat = con.getChatManager().createChat(cu, null);
					
					String message = "{\"Type\":\"create_room\",\"GroupId\":\"-1\",\"Message\":\"创建群\"}";
					chat.sendMessage(message);
				}
			}catch(Exception err)
			{
				err.printStackTrace();
				UIUtil.toastShow(this, "发送信息失败");
			}
		}
		// Reset after the loop so the last friend's target is not left set through setCu.
		SE.getInstance().setCu(null);
	}
	
	private List<NameValuePair> getPostParameters()
	{
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("UserID", Common.USER.getId()));//创建人id
		// Users with no OA info send EmployeeID "0".
		if(Common.USER.getOAUserInfo()==null)//员工id
		{
			parameters.add(new BasicNameValuePair("EmployeeID", "0"));
		}
		else
		{
			parameters.add(new BasicNameValuePair("EmployeeID", Common.USER.getOAUserInfo().getOaUserId()+""));
		}
		parameters.add(new BasicNameValuePair("Name", etGroupName.getText().toString()));//群名称
		parameters.add(new BasicNameValuePair("UserName", Common.USER.getUserName()));//创建人帐号
		parameters.add(new BasicNameValuePair("PassWord", Common.USER.getRePassword()));//创建人密码
		// friendsId must already be built by getFriendIds, as a '|'-joined id string such as
		// "3|7".
		parameters.add(new BasicNameValuePair("UserList", friendsId));//需要添加的成员id
		return parameters;
	}
	/**
	 * 获取朋友列表
	 */
	
	private void getFriend()
	{
		// The dialog is dismissed in handler1 whether the load succeeds or fails.
		progressDialog.setMessage("正在获取数据...");
		TaskUtil.submit(new getFriendThread());
		progressDialog.show();
	}
	
	class getFriendThread implements Runnable
	{
		@Override
		public void run()
		{
			getFriendList();
		}
	}
	
	/**
	 * Runs on the background task; sends 110 to handler1 after filling tempListAll when the
	 * response is non-empty, and 101 when it is null or empty.
	 */
	private void getFriendList()
	{
		String resURL = "http://news.example/wap/ChatHandler.ashx?rpage=friendlist&uid=" + Common.USER.getId();
		String response = reqBakColation.readContentFromGet(resURL, this);
		if((response != null) && (!response.equalsIgnoreCase("")))
		{
			// tempListAll is replaced here off the main thread and read on the main thread only
			// after the message arrives.
			tempListAll = JasonParser.parseJsonContactList(resURL);
			Message m = handler1.obtainMessage(110);
			handler1.sendMessage(m);
		}
		else
		{
			Message m = handler1.obtainMessage(101);
			handler1.sendMessage(m);
		}
	}
	
	Handler handler1 = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (110 == msg.what)
			{
				// contactList and tempListAll now refer to the same list, so sorting one also
				// sorts the other.
				contactList = tempListAll;
				createList();
			}
			else if(101  == msg.what)
			{
				UIUtil.toastShow(CreateGroup.this, "列表获取失败");
			}
			progressDialog.dismiss();
		}
	};
	
	private void createList()
	{
		Collections.sort(contactList, new PinyinComparator());
		SelectFriendListAdapter adapter = new SelectFriendListAdapter(this, contactList);
		mListView2.setAdapter(adapter);
		indexBar.setListView(mListView2);
	}   	
	
	/**
	 * Rebuilds friendsId and friendsName from the selected entries of tempListAll; for example,
	 * selected ids 3 and 7 give "3|7|", trimmed to "3|7". With nothing selected, friendsId stays
	 * empty, which the click handler rejects.
	 */
	private void getFriendIds()
	{
		friendsId = "";
		friendsName.clear();
		for(int i = 0; i < tempListAll.size(); i ++)
		{
			if(tempListAll.get(i).getIsSelect())
			{
				friendsId += tempListAll.get(i).getContactId() + "|";
				friendsName.add(tempListAll.get(i).getContactName());
			}
		}
		if(!friendsId.equals(""))
		{
			friendsId = friendsId.substring(0, friendsId.length() - 1);
		}
	}
	
	/**
	 * The button label is the step state: "下一步" on the name step and "创建" on the member step.
	 */
	View.OnClickListener viewClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch(view.getId())
			{
				case R.id.titleBar_btnBack:
					// On the member step, back returns to the name step instead of closing the
					// screen.
					if(btnNext.getText().toString().equals("创建"))
					{
						lltGroupName.setVisibility(View.VISIBLE);
						lltFriend.setVisibility(View.GONE);
						btnNext.setText("下一步");
					}
					else
					{
						finish();
					}
					break;
				case R.id.createGroup_btnNext:
					if(btnNext.getText().toString().equals("创建"))
					{
						getFriendIds();
						// At least one selected friend is required before the request is sent.
						if(!friendsId.equals(""))
						{
							createGroup();
						}
						else
						{
							UIUtil.toastShow(CreateGroup.this, "请至少选择一名好友入群");
						}
					}
					else
					{
						// Advances to the member step only when isOK accepts the group name.
						if(isOK())
						{
							lltGroupName.setVisibility(View.GONE);
							lltFriend.setVisibility(View.VISIBLE);
							btnNext.setText("创建");
						}
					}
					break;
			}
		}
	};
}
