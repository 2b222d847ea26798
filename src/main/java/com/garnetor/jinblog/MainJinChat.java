/*
 * Runs the app's main screen: a four-page ViewPager holding a news feed, the recent-chat list, a
 * friends page and a services page, with a sliding tab indicator. On creation it copies the
 * bundled database if it is missing, loads the stored user into GlobalApp and Common.USER, and
 * logs into the XMPP server through SE. The chat pages are built only for a stored user id above
 * zero. For those pages, friend and group lists are fetched on TaskUtil workers and cached in
 * ChatCache. The results travel through handler, then getGroupList, then handlerGroup, then
 * getChatHistory, which merges recent chats into tempList for mAdapter. CO is given co2MainHandler
 * and notifyHandler so incoming chat traffic refreshes the badges and the list and posts
 * status-bar notifications.
 */
package com.garnetor.jinblog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.androidgames.framework.impl.AndroidGame;
import com.garnetor.adapter.BusinessListAdapter;
import com.garnetor.adapter.JcMsgListViewAdapter;
import com.garnetor.adapter.MainInfoListAdapter;
import com.garnetor.common.Common;
import com.garnetor.common.DataValidityUtil;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.ChatCache;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.BusinessKind;
import com.garnetor.entity.ChatUserMsg;
import com.garnetor.entity.Group;
import com.garnetor.entity.JcContactEntity;
import com.garnetor.entity.JcMessageMain;
import com.garnetor.entity.MainAllEntity;
import com.garnetor.entity.MyTime;
import com.garnetor.jinblog.ui.oa.GroupList;
import com.garnetor.service.CO;
import com.garnetor.service.SE;
import com.garnetor.tools.JasonParser;
import com.garnetor.tools.PullListView;
import com.garnetor.common.PersistenceKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainJinChat extends Activity {
	private PopupWindow menuWindow;
	private LayoutInflater inflater;
	private View layout;
	private ViewPager mTabPager;
	private ImageView mTabImg;
	private  LinearLayout mTab1, mTab2, mTab3, mTab4,mClose,mCloseBtn;

	/**
	 * Horizontal offsets of the tab indicator for tabs 1 to 3, filled in onCreate as multiples of
	 * a quarter of the screen width; zero is the offset of tab 0.
	 */
	private int one, two, three;
	private int zero = 0;
	/**
	 * Index of the page shown before the latest selection; onPageSelected animates the indicator
	 * from this page's offset and then updates it.
	 */
	private int currIndex = 0;
	/**
	 * True while the popup menu opened by the menu key is showing; onKeyDown uses it to decide
	 * between showing and dismissing.
	 */
	private boolean menu_display = false;
	/**
	 * What codes that MainAllListRunnable posts to mainHandler after loading the first feed page.
	 */
	private static final int SUCCESS_LOAD_MESSAGE = 1;
	private static final int ERROR_LOAD_MESSAGE = 2;
	
	/**
	 * Set in onCreate and used as the Context for the chat adapter and the database message query
	 * in MainMsgHandler.
	 */
	public static MainJinChat instance = null;

	private View UserMsgListView;

	private EditText etJinChatSearch;
	public MainInfoListAdapter mainListAdapter;
	/**
	 * Backing list of mainListAdapter. initDataMainList replaces it before the adapter is built,
	 * and after that it is only cleared and refilled in place so the adapter keeps seeing the same
	 * list.
	 */
	public List<MainAllEntity> mainAllList = new ArrayList<MainAllEntity>();
	/**
	 * Feed page most recently asked for: reset to 1 on pull-to-refresh and increased by one on
	 * load-more.
	 */
	public int pageFlag = 1;
	private Handler mainHandler;
	private PullListView mainListView  ;
	
	private ImageView ivMainAdvert;		
	private Boolean mIsBound = false;
	private ProgressDialog progressDialog = null;
    private ProgressDialog progressDialog1 = null;



    
	private ReqBakColation reqBakColation = new ReqBakColation();

	private List<BusinessKind> listBusiness = new ArrayList<BusinessKind>();

	private BusinessListAdapter adapter;
    private int BusinesstotalPage;
    /**
     * Prefix of every feed URL. initDataMainList reads it with an empty default and onResume reads
     * it again with a non-empty default.
     */
    private String ServerHost;
	private int Businesspage = 1;

	private RelativeLayout rltPreferential;
	private RelativeLayout rltStartOrdering;
	private RelativeLayout rltOrderInquiry;
	private RelativeLayout rltHelpCenter;
	private View view4;

	// -------------------------------------------------
	private static ListView mListView;
	private static JcMsgListViewAdapter mAdapter;
	private static int UserId;
	/**
	 * Refilled from the local message database by MainMsgHandler each time a broadcast arrives.
	 */
	private List<JcMessageMain> MessageLsit = new ArrayList<JcMessageMain>();

	private ImageView ivGroupDoc;

	/**
	 * Friends parsed from the cache or the server. getChatHistoryList matches chat partners
	 * against each contact's name.
	 */
	private List<JcContactEntity> contactList = new ArrayList<JcContactEntity>();
	/**
	 * Rows shown in the chat list: one-to-one chats with a matching contact plus one row per
	 * group. It is rebuilt on each history refresh and sorted newest first.
	 */
	private List<ChatUserMsg> tempList = new ArrayList<ChatUserMsg>();
	/**
	 * Scratch list of recent chats. getChatHistory fills it with one-to-one chats and
	 * getGroupHistory then overwrites it with group chats.
	 */
	private List<ChatUserMsg> listChat = new ArrayList<ChatUserMsg>();
	/**
	 * Groups of the user. They come from the cache or from postGetGroupList and are matched
	 * against recent group chats by numeric id.
	 */
	private List<Group> listGroup = new ArrayList<Group>();
	/**
	 * Runs on the UI thread after getFriendList. What 110 (friend list fetched) goes on to fetch
	 * the group list, and 101 (failure) does nothing more. Either way the "loading" spinner is
	 * closed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				getGroupList();
			}
			if (progressDialog1 != null)
				progressDialog1.dismiss();
		}
	};
	
	/**
	 * Handed to CO for incoming chat traffic. Each message shows a toast and refreshes both
	 * badges. What 0 rebuilds the chat list from the cache alone; any other value fetches the
	 * friend list again, which in turn fetches groups and rebuilds history.
	 */
	Handler co2MainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			UIUtil.toastShow(MainJinChat.this, "收到一条消息");
			
			isHaveNewSayHello();
			isHaveNewGroupMsg();
			if(msg.what == 0){
				getChatHistory();
			}else{
				TaskUtil.submit(new getFriendThread());
			}
			
		}
	};
	
	/**
	 * Handed to CO. The message object must be a ChatUserMsg, which is shown as a status-bar
	 * notification.
	 */
	Handler notifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	notificationShow((ChatUserMsg)msg.obj);
        }
	};

	/**
	 * Receives the outcome of postGetGroupList: 110 means groups were loaded and the chat history
	 * is rebuilt, 120 means the request or parse failed and only a toast is shown.
	 */
	Handler handlerGroup = new Handler() {
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				getChatHistory();
			} else if (120 == msg.what) {
				UIUtil.toastShow(MainJinChat.this, "");
			}
		}
	};

	private MainMsgHandler _handler = new MainMsgHandler();

	
	
	/**
	 * Shared click listener for the rows of the services page wired in initbusinessView. Each row
	 * id opens its own activity, and unknown ids are ignored.
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.subLife_rltPreferential:
				intent = new Intent(MainJinChat.this, PreferentialShop.class);
				startActivity(intent);
				
				break;
			case R.id.subLife_rltStartOrdering:
				intent = new Intent(MainJinChat.this, StartOrdering.class);
				startActivity(intent);
				
				break;
			case R.id.subLife_rltOrderInquiry:
				intent = new Intent(MainJinChat.this, MyOrderList.class);
				startActivity(intent);
				
				break;
			case R.id.subLife_rltHelpCenter:
				 intent = new Intent(MainJinChat.this, HelpCenter.class);
				startActivity(intent);
				
				break;
			case R.id.subLife_tvHuoDong:
				startActivity(new Intent(MainJinChat.this, ActiveList.class));
				break;

			default:
				break;
			}
		}
	};
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		// copyDB writes the bundled database only when the file does not yet exist, so data
		// already on the device is kept across launches.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_jinchat);

		//=========================================
		copyDB();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//键盘默认隐藏
		//=========================================
		instance = this;
		
		// The stored login decides everything below: its id gates the chat pages and its name is
		// used for the XMPP login.
		DBChatManager localUDB = new DBChatManager(getApplicationContext());
		int localgetUID = localUDB.queryUserInfo().getUserId();
		String localUName = localUDB.queryUserInfo().getUserName();
	
        // The password comes from the "host" preferences with an empty default.
        SharedPreferences sp = this.getSharedPreferences("host", 0);
        String password = sp.getString("SERVER_VECTOR_KEY", "");
        
		// Only a positive id counts as a logged-in user; otherwise the global user fields are left
		// untouched.
		if (localgetUID > 0) {
			GlobalApp gapp = (GlobalApp)this.getApplicationContext();
			gapp.setgetUserID(localgetUID);
			gapp.setgetUserName(localUName);
			Common.USER.setId(""+localgetUID);
			Common.USER.setUserName(localUName);
			Common.USER.setRePassword(password);
		
		}

		// Opens the XMPP connection and logs in only when it is not already authenticated, so
		// returning to a fresh instance of this screen does not log in twice.
		if (localUName != null && password != null) {
			SE.getInstance().getCon(ReqBakColation.CHECK_URL, ReqBakColation.CHECK_PORT);
			if (!SE.getInstance().getCon().isAuthenticated()) {
				this.loginOpenfire(localUName, password);
				Common.USER.setUserName(localUName);
				Common.USER.setRePassword(password);
			}
		}

		// Spinner shown by getFriendFromDB when no cached friend list exists; handler dismisses it
		// once the network fetch reports back.
		progressDialog1 = new ProgressDialog(this);
		progressDialog1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog1.setMessage("正在获取数据...");

		// Stored in a static field, so a value above zero also decides in onResume and onPause
		// whether the broadcast receiver is registered.
		UserId = localgetUID;

		
		
		
		mTabPager = (ViewPager) findViewById(R.id.tabpager);
		mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());

		mTab1 = (LinearLayout) findViewById(R.id.ll_main_mainpage);
		mTab2 = (LinearLayout) findViewById(R.id.ll_main_jinchat);
		mTab3 = (LinearLayout) findViewById(R.id.ll_main_friends);
		mTab4 = (LinearLayout) findViewById(R.id.ll_main_settings);
		
		mTabImg = (ImageView) findViewById(R.id.img_tab_now);

		mTab1.setOnClickListener(new MyOnClickListener(0));
		mTab2.setOnClickListener(new MyOnClickListener(1));
		mTab3.setOnClickListener(new MyOnClickListener(2));
		mTab4.setOnClickListener(new MyOnClickListener(3));

		// Example: on a 720-pixel-wide screen, one = 180, two = 360 and three = 540, the left
		// edges of tabs 1 to 3.
		Display currDisplay = getWindowManager().getDefaultDisplay();// 获取屏幕当前分辨率
		int displayWidth = currDisplay.getWidth();
		int displayHeight = currDisplay.getHeight();
		one = displayWidth / 4; // 设置水平动画平移大小
		two = one * 2;
		three = one * 3;

		LayoutInflater mLi = LayoutInflater.from(this);

		initDataMainList();
		View view1 = mLi.inflate(R.layout.main_all_list, null);
		mainListView = (PullListView) view1.findViewById(R.id.mainlist_listview);
		ivMainAdvert = (ImageView)view1.findViewById(R.id.iv_main_all_list_ad);		
		// An empty server area selects one advert image and any other value selects the other.
		if (ServerHost.equals("")) {
			ivMainAdvert.setImageResource(R.drawable.hz_mainpage_advert);
		} else {
			ivMainAdvert.setImageResource(R.drawable.mainpage_advert);
		}

		mainListAdapter = new MainInfoListAdapter(this, mainAllList);
		mainListView.setAdapter(mainListAdapter);
		
		mainHandler = new MainAllListHandler();
		// The pull list reports refresh and load-more gestures to MainListPullListener, which
		// starts RefreshMainListTask.
		mainListView.setPullLoadEnable(true);
		mainListView.setXListViewListener(new MainListPullListener());
		


		// Placeholder pages for a user who is not logged in; both are replaced below when UserId
		// is above zero.
		View view2 = mLi.inflate(R.layout.login_useless, null);
		View view3 = mLi.inflate(R.layout.login_useless, null);

		view4 = mLi.inflate(R.layout.sub_life, null);
		initbusinessView(view4);

		// Fields set only in this branch (etJinChatSearch, mListView, tvSayHelloDoc, ivGroupDoc)
		// are used by the chat-list and badge methods.
		if (UserId > 0) {

			view2 = mLi.inflate(R.layout.main_tab_weixin, null);
			
			UserMsgListView = view2;

			etJinChatSearch = (EditText) UserMsgListView.findViewById(R.id.et_jcmain_search);			
			mListView = (ListView) UserMsgListView.findViewById(R.id.jc_main_listview);
			// 获取好友列表
			getFriendFromDB();
			
			view3 = mLi.inflate(R.layout.main_tab_friends, null);
			
			// The badge views are looked up before isHaveNewSayHello and isHaveNewGroupMsg, which
			// write to them.
			tvSayHelloDoc = (TextView) view3.findViewById(R.id.addFriendMsg_tvSayHelloDoc);
			ivGroupDoc = (ImageView) view3.findViewById(R.id.addFriendMsg_ivGroupDoc);
			
			this.isHaveNewSayHello();
			this.isHaveNewGroupMsg();
			// From now on CO routes incoming messages and notifications to this activity's
			// handlers.
			CO.getInstance().setMainHandler(co2MainHandler);
			CO.getInstance().setNotifyHandler(notifyHandler);

		}

		// 每个页面的view数据
		final ArrayList<View> views = new ArrayList<View>();

		// The order of the pages fixes the tab indexes 0 to 3 used by MyOnClickListener,
		// onPageSelected and onWindowFocusChanged.
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);

		// 填充ViewPager的数据适配器
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			public int getCount() {
				return views.size();
			}

			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};

		mTabPager.setAdapter(mPagerAdapter);// ViewPager与适配器用起来
	}

	// -------------------------------------------------------

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of RESULT_CODE_OK from a started activity rebuilds the chat list from the
		// cache.
		if(PersistenceKey.RESULT_CODE_OK == resultCode){
			this.getChatHistory();
		}
	};

	/**
	 * With cached data, the friends and groups are parsed and the chat list is shown at once;
	 * without it, the spinner is shown instead. In both cases a fresh friend list is fetched in
	 * the background, and its handler refreshes the groups and the list.
	 */
	private void getFriendFromDB() {
		ChatCache chatCache = new ChatCache();
		if (chatCache.haveFriendData(Common.USER.getId())) {
			contactList = JasonParser.parseJsonToFriendList(chatCache.getFrendList(Common.USER.getId()));
			listGroup = GroupList.analyticalJson(chatCache.getGroupList(Common.USER.getId()));
			this.getChatHistory();
		} else {
			progressDialog1.show();

		}
		getFriend();

	}

	/**
	 * Worker task that runs getFriendList off the UI thread; it is submitted through TaskUtil by
	 * getFriend and co2MainHandler.
	 */
	class getFriendThread implements Runnable {
		@Override
		public void run() {
			getFriendList();
		}
	}

	private void getFriend() {
		TaskUtil.submit(new getFriendThread());
	}

	/**
	 * Runs on a worker thread. A non-empty response is cached under the user id and what 110 is
	 * posted, which goes on to fetch groups. A null or empty response posts 101. contactList is
	 * built by JasonParser.parseJsonContactList from the request URL, while the raw response is
	 * what gets cached.
	 */
	private void getFriendList() {
		String resURL = "http://news.chat.example/wap/ChatHandler.ashx?rpage=friendlist&uid=" + UserId;
		String response = reqBakColation.readContentFromGet(resURL, this);
		if (response != null && !response.equalsIgnoreCase("")) {
			contactList = JasonParser.parseJsonContactList(resURL);
			ChatCache chatCache = new ChatCache();
			chatCache.setFriendList(Common.USER.getId(), response);
			Message m = handler.obtainMessage(110);
			handler.sendMessage(m);
		} else {
			Message m = handler.obtainMessage(101);
			handler.sendMessage(m);
		}
	}

	/**
	 * Loads the most recent one-to-one chats for the current user name from the cache, then merges
	 * them with contacts and groups.
	 */
	private void getChatHistory() {
		ChatCache chatCache = new ChatCache();
		listChat = chatCache.getLastChatPeople(Common.USER.getUserName());
		this.getChatHistoryList();
	}

	/**
	 * Keeps a recent chat only when its ToUserId equals some contact's name, copying that
	 * contact's head image into it; chats with no matching contact are dropped. Example: chats
	 * with A and B and contacts A and C leave only A's chat. Group rows are added next, then the
	 * result is bound to the list.
	 */
	private void getChatHistoryList() {
		tempList.clear();
		for (int i = 0; i < listChat.size(); i++) {
			for (int j = 0; j < contactList.size(); j++) {
				if (listChat.get(i).getToUserId().equals(contactList.get(j).getContactName())) {
					listChat.get(i).setToUserHead(contactList.get(j).getContactHead());
					tempList.add(listChat.get(i));
					break;
				}
			}
		}
		this.getGroupHistory();
		this.createChatHistoryList();
	}

	/**
	 * Replaces listChat with the recent group chats. Each one is attached to the group whose id,
	 * parsed as an int, matches. If tempList already holds a row for that group, that row is
	 * overwritten; otherwise a new row is appended. A group id string that is not numeric makes
	 * Integer.parseInt throw.
	 */
	private void getGroupHistory() {
		ChatCache chatCache = new ChatCache();
		listChat = chatCache.getLastGroupPeople(Common.USER.getUserName());
		for (int i = 0; i < listChat.size(); i++) {
			for (int j = 0; j < listGroup.size(); j++) {
				if (listChat.get(i).getGroupId() == Integer.parseInt(listGroup.get(j).getGroupId())) {
					listChat.get(i).setGroup(listGroup.get(j));
					if (isHaveGroup(listChat.get(i).getGroupId())) {
						for (int k = 0; k < tempList.size(); k++) {
							if (tempList.get(k).getGroupId() == listChat.get(i).getGroupId()) {
								tempList.set(k, listChat.get(i));
							}
						}

					} else {
						tempList.add(listChat.get(i));
					}
					break;
				}
			}
		}
		this.listCollections();
	}

	/**
	 * Sorts tempList newest first by parsing each time as a long. For times 100 and 200, compare
	 * returns 1 and the 200 row comes first. The comparator never returns 0, so rows with equal
	 * times get -1. A non-numeric time makes Long.parseLong throw.
	 */
	private void listCollections() {
		Collections.sort(tempList, new Comparator() {

			@Override
			public int compare(Object arg0, Object arg1) {
				ChatUserMsg item0 = (ChatUserMsg) arg0;
				ChatUserMsg item1 = (ChatUserMsg) arg1;
				long time0 = Long.parseLong(item0.getTime());
				long time1 = Long.parseLong(item1.getTime());
				if (time1 - time0 > 0) {
					return 1;
				} else
					return -1;
			}

		});
	}

	/**
	 * Linear scan of tempList for a row with this group id, so that each group keeps only one chat
	 * row.
	 */
	private boolean isHaveGroup(int groupId) {// 去除重复群聊天对象
		boolean z = false;
		for (int i = 0; i < tempList.size(); i++) {
			if (tempList.get(i).getGroupId() == groupId) {
				z = true;
				break;
			}
		}
		return z;
	}

	/**
	 * A new adapter is created on every refresh, with a snapshot of the current time, which the
	 * adapter gets for showing message times.
	 */
	private void createChatHistoryList() {
		mAdapter = new JcMsgListViewAdapter(instance, tempList, this.getNowTime());
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Calendar.MONTH counts from 0, hence the +1: March is returned by Calendar as 2 and stored as
	 * 3.
	 */
	private MyTime getNowTime() {
		MyTime nowTime = new MyTime();
		Calendar calendar = Calendar.getInstance();
		nowTime.setYrar(calendar.get(Calendar.YEAR));
		nowTime.setMonth(calendar.get(Calendar.MONTH) + 1);
		nowTime.setDay(calendar.get(Calendar.DAY_OF_MONTH));
		nowTime.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		nowTime.setMinute(calendar.get(Calendar.MINUTE));
		return nowTime;
	}

	/**
	 * Called on the UI thread by handler; the network request itself runs on a TaskUtil worker.
	 */
	public void getGroupList() {
		TaskUtil.submit(new getGroupListThread());
	}

	class getGroupListThread implements Runnable {
		@Override
		public void run() {
			postGetGroupList();
		}
	}

	/**
	 * Posts the user's id, name and password. Errcode1 equal to 200 caches the raw response, turns
	 * each Datalist entry (ID, Name, Ishost) into a Group and posts what 110. Any other code, a
	 * JSON error or an empty response posts 120. listGroup is not cleared first, so new groups are
	 * added after whatever it already holds.
	 */
	private void postGetGroupList() {
		String response = reqBakColation.readContentFromPost(ApiUtil.formatUrl(this, R.string.post_group_list),
				getPostParameters(), this);
		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONObject obj = new JSONObject(response);
				if (obj.getInt("Errcode1") == 200) {
					ChatCache chatCache = new ChatCache();
					chatCache.setGroupList(Common.USER.getId(), response);
					JSONArray array = obj.getJSONArray("Datalist");
					for (int i = 0; i < array.length(); i++) {
						Group group = new Group();
						group.setGroupId(array.getJSONObject(i).getString("ID"));
						group.setGroupName(array.getJSONObject(i).getString("Name"));
						group.setIsHost(array.getJSONObject(i).getInt("Ishost"));
						listGroup.add(group);
					}

					Message m = handlerGroup.obtainMessage(110, response);
					handlerGroup.sendMessage(m);
					return;
				}
				Message m = handlerGroup.obtainMessage(120);
				handlerGroup.sendMessage(m);
			} catch (JSONException e) {
				e.printStackTrace();
				Message m = handlerGroup.obtainMessage(120);
				handlerGroup.sendMessage(m);
			}
		} else {
			Message m = handlerGroup.obtainMessage(120);
			handlerGroup.sendMessage(m);
		}
	}

	/**
	 * Credentials come from Common.USER, which onCreate fills from the local database and
	 * preferences.
	 */
	private List<NameValuePair> getPostParameters() {
		// 创建数据类型.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// 添加参数
		parameters.add(new BasicNameValuePair("UserID", Common.USER.getId()));
		parameters.add(new BasicNameValuePair("UserName", Common.USER.getUserName()));
		parameters.add(new BasicNameValuePair("PassWord", Common.USER.getRePassword()));
		return parameters;
	}

	/**
	 * mkdir creates only the last path level, so the parent directories must already exist. The
	 * raw resource is copied in 8 KB chunks only when the database file is absent; any exception
	 * is printed and the copy stops.
	 */
	private void copyDB() {
		File dir = new File("data/data/com.garnetor.jinblog/databases");
		if (!dir.exists()) {
			dir.mkdir();
		}
		File file = new File("data/data/com.garnetor.jinblog/databases/jinblogdata.db");
		boolean b = file.exists();
		try {
			if (!b) {
				FileOutputStream fos = new FileOutputStream("data/data/com.garnetor.jinblog/databases/jinblogdata.db");
				byte[] buffer = new byte[8192];
				int count = 0;
				InputStream is = this.getResources().openRawResource(R.raw.jinblogdata); // 打开原文件
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
/**
 * Logs in with the fixed resource "jinBlog" on the calling thread. On success it announces an
 * available presence and starts CO's message listener. If the connection is still not
 * authenticated it calls itself again, and exceptions are printed and swallowed.
 */
public void loginOpenfire(String userName ,String password){
		
		try {
			XMPPConnection con = SE.getInstance().getCon(ReqBakColation.CHECK_URL, ReqBakColation.CHECK_PORT);
			con.login(userName, password, "jinBlog");
			
			if(con.isAuthenticated()){
			
				Presence presence = new Presence(Presence.Type.available);
				con.sendPacket(presence);
				CO.getInstance().messListener();
				
			}else{
				loginOpenfire(userName, password);
				
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	

	/**
	 * Loads feed page 1 into mainAllList and reports success or failure to mainHandler with
	 * SUCCESS_LOAD_MESSAGE or ERROR_LOAD_MESSAGE.
	 */
	private class MainAllListRunnable implements Runnable {
		@Override
		public void run() {
			try {
				loadData(1);
				mainHandler.sendEmptyMessage(SUCCESS_LOAD_MESSAGE);
			} catch (Exception e) {
				e.printStackTrace();
				mainHandler.sendEmptyMessage(ERROR_LOAD_MESSAGE);
			}
		}

		

	}

/**
 * Sets ServerHost with an empty default and replaces mainAllList with page 1 from
 * JasonParser.parseJsonDefaultList, which happens before the feed adapter exists.
 */
private void initDataMainList(){
		SharedPreferences sp = this.getSharedPreferences("host", 0);

		ServerHost = sp.getString("SERVER_AREA_KEY", "");
		DBChatManager bn=new DBChatManager(getApplicationContext());
		String where="ServerArea='%1$s'";
		String whereserverarea = String.format(where, ServerHost);
		
		mainAllList = JasonParser.parseJsonDefaultList(1, getApplicationContext());
}

/**
	 * 通知界面显示
	 * 
	 */
	private void onLoad() {
		// Ends both the refresh and the load-more animations of the pull list and stamps it with
		// the current time; RefreshMainListTask calls this after every run.
		mainListView.stopRefresh();
		mainListView.stopLoadMore();
		mainListView.setRefreshTime(getCurrentDate());
	}

	/* 获取系统时间 */
	@SuppressLint("SimpleDateFormat")
	private String getCurrentDate() {
		// 24-hour pattern with seconds, formatted in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentDate = sdf.format(new Date());
		return currentDate;
	}


/**
 * The %1$s in the action parameter is filled with GetNewsAndBlogAndDiscoulist. The parser also
 * gets pageFlag, separately from the page number already in the URL.
 */
public List<MainAllEntity> addIntoDBListRefresh(String url) {
	String resBlogURL = String.format(url, "GetNewsAndBlogAndDiscoulist");
	List<MainAllEntity> localMainNewsList = JasonParser.parseJsondefaultList(resBlogURL,
			getApplicationContext(), pageFlag);
	return localMainNewsList;

}

/**
 * Same request as addIntoDBListRefresh; RefreshMainListTask uses it for page 2 and later.
 */
private List<MainAllEntity> addIntoDBListLoadMore(String url) {
	String resBlogURL = String.format(url, "GetNewsAndBlogAndDiscoulist");
	List<MainAllEntity> localMainNewsList = JasonParser.parseJsondefaultList(resBlogURL,
			getApplicationContext(), pageFlag);
	return localMainNewsList;
}

/**
 * Clears mainAllList and then inserts the loaded page in order, so the shared list stays empty if
 * the request returns nothing.
 */
private void loadData(int pagenum) {
	
String resURL = ServerHost+"/wap/blog/mainalllist.ashx?action=%1$s&page="+pagenum;
mainAllList.clear();
List<MainAllEntity> localMainList = addIntoDBListRefresh(resURL);

	if (localMainList.size() > 0) {
		for (int i = 0; i < localMainList.size(); i++) {
			mainAllList.add(i, localMainList.get(i));
		}
	}
}

/**
 * Runs after onCreate and on every return to this screen, and refreshes the server host, the CO
 * handlers and, for a logged-in user, the chat data.
 */
@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences sp = this.getSharedPreferences("host", 0);

		// Unlike initDataMainList, a missing server area falls back to a non-empty default host
		// here.
		ServerHost = sp.getString("SERVER_AREA_KEY", "http://wap.hostsite.example");
		
		// Gives the handlers back to CO only if it currently has none.
		setCo2MainHandler();
		
		// The receiver is registered on the application context and removed in onPause under the
		// same UserId check, so each resume pairs with one pause.
		if (UserId > 0) {
			Log.i("maiweixin","register the broadcast receiver...");
			IntentFilter filter = new IntentFilter();  
			
			filter.addAction("com.jinblog.broadcast");  
			
			getApplicationContext().registerReceiver(receiver, filter);
			isHaveNewSayHello();
			isHaveNewGroupMsg();
			getFriendFromDB();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (UserId > 0)
			getApplicationContext().unregisterReceiver(receiver);
	}
	
	/**
	 * Copies the "msg" extra of a matching broadcast into a Bundle and hands it to MainMsgHandler
	 * on the UI thread.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override  
        public void onReceive(Context context, Intent intent) {  
            if("com.jinblog.broadcast".equals(intent.getAction())) 
            {  
                String msg = intent.getStringExtra("msg");  
                Log.i("mainweixin", msg);
                Message m = new Message();
                Bundle data = new Bundle();
                
                data.putString("msg", msg);
                m.setData(data);
                
                
                _handler.sendMessage(m);
            }  
        }  
    };  


    
    private void setCo2MainHandler(){
    	if(CO.getInstance().getMainHandler() == null)
    	 CO.getInstance().setMainHandler(co2MainHandler);
    	if(CO.getInstance().getNotifyHandler() == null)
    	 CO.getInstance().setNotifyHandler(notifyHandler);
    }
	
private TextView tvSayHelloDoc;;
/**
 * Shows the number of pending friend requests from the cache in the badge, or hides the badge when
 * the count is zero or less.
 */
private void isHaveNewSayHello(){
		ChatCache chatCache = new ChatCache();
		int helloNum = chatCache.haveNewFriend(Common.USER.getUserName());
		if(helloNum > 0){
			tvSayHelloDoc.setText(new StringBuilder().append(helloNum).toString());
			tvSayHelloDoc.setVisibility(View.VISIBLE);
		}else{
			tvSayHelloDoc.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows or hides the group badge depending on whether the cache reports unread group messages.
	 */
	private void isHaveNewGroupMsg(){
		ChatCache chatCache = new ChatCache();
		if(chatCache.haveNewGroupMsg(Common.USER.getUserName())){
			ivGroupDoc.setVisibility(View.VISIBLE);
		}else{
			ivGroupDoc.setVisibility(View.GONE);
		}
	}


	/**
	 * Wires every row of the services page to viewClick, which tells them apart by view id.
	 */
	private void initbusinessView(View view) {
		rltPreferential = (RelativeLayout) view.findViewById(R.id.subLife_rltPreferential);
		rltPreferential.setOnClickListener(viewClick);
		rltStartOrdering = (RelativeLayout) view.findViewById(R.id.subLife_rltStartOrdering);
		rltStartOrdering.setOnClickListener(viewClick);
		rltOrderInquiry = (RelativeLayout) view.findViewById(R.id.subLife_rltOrderInquiry);
		rltOrderInquiry.setOnClickListener(viewClick);
		rltHelpCenter = (RelativeLayout) view.findViewById(R.id.subLife_rltHelpCenter);
		rltHelpCenter.setOnClickListener(viewClick);
		view.findViewById(R.id.subLife_tvHuoDong).setOnClickListener(viewClick);
	}

	/**
	 * A first back press closes the popup menu if it is open and otherwise opens the Exit screen.
	 * The menu key toggles the popup, shown at the bottom of the main layout. The method returns
	 * false for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			
			if( menu_display ) {
				menuWindow.dismiss();
				menu_display = false;
			} else {			
				Intent intent = new Intent();	
				intent.setClass(MainJinChat.this, Exit.class);
				startActivity(intent);
			}
			}
		else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if( !menu_display ) {
				inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				layout = inflater.inflate(R.layout.main_menu, null);
				// 实例化PopupWindow并添加
				menuWindow = new PopupWindow(layout, LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
				menuWindow.showAtLocation((View) MainJinChat.this
						.findViewById(R.id.mainweixin),
						Gravity.BOTTOM
								| Gravity.CENTER_HORIZONTAL, 0, 0);
				// 设置Popup的内容，就是layout中布局的附加属性
				mClose = (LinearLayout) layout
						.findViewById(R.id.menu_close);
				// 设置Popup的内容，就是layout中布局的附加属性
				mCloseBtn = (LinearLayout) layout
						.findViewById(R.id.menu_close_btn);
				mCloseBtn.setOnClickListener(new View.OnClickListener(){

					public void onClick(View arg0) {
						Intent intent = new Intent();	
						intent.setClass(MainJinChat.this, Exit.class);
						startActivity(intent);
						MainJinChat.this.menuWindow.dismiss();
					}		
					
				});
				menu_display = true;
			} else {
				menuWindow.dismiss();
				menu_display = false;
			}	 
			}
	     
		return false;
	}
	/**
	 * commit writes the preference synchronously before the field is updated, so the next onResume
	 * reads the same host back.
	 */
	public void setServerHost(String server){
    	SharedPreferences sp = this.getSharedPreferences("host", 0);
		SharedPreferences.Editor editor = sp.edit();
		//  the server
		editor.putString("SERVER_AREA_KEY", server);
		editor.commit(); // 提交
		ServerHost = server;
    }

	/**
	 * A logged-in user gets the settings dialog; any other user is sent to Login.
	 */
	public void btnmainallright(View v){
		
	   if(this.UserId > 0){
		   	Intent intent = new Intent(MainJinChat.this, MainTopSettingDialog.class);
			startActivity(intent);
	   }else{
		   Intent intent = new Intent(MainJinChat.this, Login.class);
		   startActivity(intent);
		   Toast.makeText(MainJinChat.this, "", Toast.LENGTH_LONG).show();;
	   }
	}
	// 发布博客
	public void btn_new_blog(View v) {
		
		Intent localIntent = new Intent();
		localIntent.putExtra("intent.jinblog.userid.key", UserId);
		localIntent.putExtra("intent.jinblog.blogid.key", 0);
		localIntent.setClass(MainJinChat.this, NewBlogActivity.class);
		startActivity(localIntent);
	}

	// 城市选择
	public void btn_city_select(View v) {
		startActivity(new Intent(MainJinChat.this, MainAllTopCityDialog.class));
	}

	// 个人信息
	public void btnmainright(View v) {
		Intent intent = new Intent(MainJinChat.this, MainTopSettingDialog.class);
		startActivity(intent);
	}

	// search
	public void btn_search_chat(View v) {
		etJinChatSearch.getText().toString().equals("");
	}

	// 好友列表
	public void btn_contact_list(View v) {
		Intent localIntent = new Intent();
		localIntent.putExtra("intent.jinchat.userid.key", UserId);
		localIntent.setClass(MainJinChat.this, MyFriendList.class);
		startActivity(localIntent);
	}
	/**
	 * Opens the friends feed with the type "myandfriend" and the current user id.
	 */
	public void btn_friends_ground(View v) {
		Intent localIntent = new Intent();
		localIntent.putExtra("intent.jinchat.ftype.key", "myandfriend");
		localIntent.putExtra("intent.jinchat.userid.key", UserId);
		localIntent.setClass(MainJinChat.this, FriendsGroundActivity.class);
		startActivity(localIntent);
	}

	public void write_blog(View v) {
		
		Intent localIntent = new Intent();
		localIntent.putExtra("intent.jinblog.userid.key", UserId);
		localIntent.putExtra("intent.jinblog.blogid.key", 0);
		localIntent.setClass(MainJinChat.this, NewBlogActivity.class);
		startActivity(localIntent);
	}

	// 摇一摇
	public void btn_shake(View v) {
		
		Intent intent = new Intent(MainJinChat.this,ShakeActivity.class);
		startActivity(intent);
	}
	// 二维码扫描
	public void btn_sweeping(View v) {
		Intent intent = new Intent(MainJinChat.this, CaptureActivity.class);
		startActivity(intent);
	}

	// 添加好友
	public void btn_addfriend(View v) {
		

		Intent intent = new Intent(MainJinChat.this, FriendsAddActivity.class);
		startActivity(intent);
	}

	// 通知
	public void btn_addfriendmsg(View v) {
		
        Intent intent = new Intent(MainJinChat.this, SayHiToMe.class);
		startActivity(intent);
	}
	
	public void alert_login(View v){
		Intent intent = new Intent(MainJinChat.this, Login.class);
		startActivity(intent);
	}
	
	/**
	 * Finishes this screen after opening registration, so it is not left on the back stack.
	 */
	public void go_register(View v){
		Intent intent = new Intent(MainJinChat.this, Register.class);
		startActivity(intent);
		this.finish();
	}
	
	public void btn_mainpage_advert(View v){
		Uri uri = Uri.parse("");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
	}
	
	public void btn_mycard(View v){
		Intent intent = new Intent(MainJinChat.this, MyCardActivity.class);
		startActivity(intent);
	}
	
	public void btn_groupList(View v){
		Intent intent = new Intent(MainJinChat.this, GroupList.class);
		startActivity(intent);
	}
	
	/*
	* 进入游戏
	*/
	 public void btn_tetris(View v){
			Intent intent = new Intent(MainJinChat.this, AndroidGame.class);
			startActivity(intent);
	 }

	/**
	 * When the window gains focus, the offscreen page limit is capped at 4. On page 0,
	 * checkRefresh is called for each index below that limit and feed page 1 is reloaded after a
	 * 100 ms delay; page 3 only logs. For other pages, a window from Start to End is computed:
	 * with page 1 and limit 1, Start stays 0 and End becomes 2.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			  
			 int  _CurrentPage=mTabPager.getCurrentItem();
			 int  _OffscreenPage=mTabPager.getOffscreenPageLimit();

			 
			 Log.e("_CurrentPage", "onRefresh");
			 
			 if(_OffscreenPage>=4){
				 _OffscreenPage=4;
			 }
			 

			 if(_CurrentPage==0){
				 for(int i=0;i<_OffscreenPage;i++){
					 checkRefresh(i);
				 }
				 Log.e("_CurrentPage", "_CurrentPage=="+ _CurrentPage);
				 RefreshMainListTask localtask = new RefreshMainListTask(1);
				 localtask.execute(100);
			 }else if(_CurrentPage == 3){
				 Log.e("_CurrentPage", "_CurrentPage3=="+ _CurrentPage);
			 }else{
				
			  int Start=0;
			  int End=3;
			  if(_CurrentPage-_OffscreenPage>0){
				  Start=_CurrentPage-_OffscreenPage;
			  }
			  if(_CurrentPage+_OffscreenPage<4){
				  End=_CurrentPage+_OffscreenPage;
			  }
			  for(int i=Start;i<=End;i++){
			  }

			 }
		
		}
		
	 }

	public void checkRefresh(int index) {
	
	}

	/**
	 * For every broadcast, the message list is reloaded from the local database and the chat
	 * adapter is notified; any exception, including one from an adapter not yet created, is
	 * swallowed.
	 */
	@SuppressLint("HandlerLeak")
	private class MainMsgHandler extends Handler {
		public MainMsgHandler() {
		}

		public void handleMessage(Message message) {
			super.handleMessage(message);

			try {
				String temp = message.getData().getString("msg");	
				Log.i("MainWeixin", ""+temp);
				MessageLsit.clear();

				List<JcMessageMain> localMsgList = DataValidityUtil
						.getDBMsgList(MainJinChat.instance, UserId);
				
				for (JcMessageMain messagemain : localMsgList) {
					MessageLsit.add(messagemain);
				}
				
				mAdapter.notifyDataSetChanged();
			} catch (Exception ex) {
				
			}

		}

	}

	/**
	 * Overriding dispatchMessage instead of handleMessage sends every message through this switch,
	 * and callbacks posted to this handler are not run. After any message it tries to close
	 * InfoLoadingDialog.instance, catching the error when that fails.
	 */
	@SuppressLint("HandlerLeak")
	private class MainAllListHandler extends Handler {
		public MainAllListHandler() {
		}

		public void dispatchMessage(Message message) {

			switch (message.what) {
			case SUCCESS_LOAD_MESSAGE:
				mainListAdapter.notifyDataSetChanged();

				break;
			case ERROR_LOAD_MESSAGE:
				System.out.println("");
				break;
			
			default:
				System.out.println("nothing to do");
				break;
			}

			try {
				InfoLoadingDialog.instance.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	
		
/**
 * onPageSelected highlights the new tab's label, darkens the label of the previous tab and slides
 * the indicator from the old tab's offset to the new one's. Example: on a 720-pixel screen, moving
 * from page 1 to page 3 animates from 180 to 540. setFillAfter keeps the indicator at its end
 * position.
 */
public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {
		}



		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		//页面切换后调用
		public void onPageSelected(int arg0) {
			Animation animation = null;
			TextView tvmainpg = (TextView) mTab1.getChildAt(0);
			TextView tvmainjc = (TextView) mTab2.getChildAt(0);
			TextView tvmainfds = (TextView) mTab3.getChildAt(0);
			TextView tvmainset = (TextView) mTab4.getChildAt(0);
			int colorgreen = getResources().getColor(R.color.mainmenubar_green);
			int colorblack = getResources().getColor(R.color.mainmenubar_black);
			switch (arg0) {
			case 0:
				tvmainpg.setTextColor(colorgreen);

				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);// 平移动画
					tvmainjc.setTextColor(colorblack);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
					tvmainfds.setTextColor(colorblack);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, 0, 0, 0);
					tvmainset.setTextColor(colorblack);
				}
				
				
			
				break;
			case 1:
				tvmainjc.setTextColor(colorgreen);

				if (currIndex == 0) {
					animation = new TranslateAnimation(zero, one, 0, 0);
					tvmainpg.setTextColor(colorblack);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
					tvmainfds.setTextColor(colorblack);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, one, 0, 0);
					tvmainset.setTextColor(colorblack);
				}

				break;
			case 2:
				tvmainfds.setTextColor(colorgreen);

				if (currIndex == 0) {
					animation = new TranslateAnimation(zero, two, 0, 0);
					tvmainpg.setTextColor(colorblack);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
					tvmainjc.setTextColor(colorblack);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, two, 0, 0);
					tvmainset.setTextColor(colorblack);
				}
				break;
			case 3:
				tvmainset.setTextColor(colorgreen);

				if (currIndex == 0) {
					animation = new TranslateAnimation(zero, three, 0, 0);
					tvmainpg.setTextColor(colorblack);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, three, 0, 0);
					tvmainjc.setTextColor(colorblack);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, three, 0, 0);
					tvmainfds.setTextColor(colorblack);
				}
				
				break;
				
			
			}
			
			currIndex = arg0;
			animation.setFillAfter(true);
			animation.setDuration(150);// 动画时间 0.15秒
			mTabImg.startAnimation(animation);

		
		}
		
	}



	/**
	 * Each tab holds its own page index and switches the ViewPager to it, which in turn fires
	 * onPageSelected.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mTabPager.setCurrentItem(index);
		}

	}
	
	/**
	 * Builds a notification titled with the sender id, with text from getMessage, that reopens
	 * this activity when tapped and clears itself once tapped. The fixed id 1 makes each new
	 * message replace the previous notification.
	 */
	private void notificationShow(ChatUserMsg chatUserMsg){
		 //创建NotificationManager
        String ns = NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        
       //定义通知栏展现的内容信息
        int icon = R.drawable.bloglogo;
        CharSequence tickerText = "掌上今网新消息";
        long when = System.currentTimeMillis();

        //定义下拉通知栏时要展现的内容信息
        Notification notification = new Notification(icon, tickerText, when); 
        Context context = getApplicationContext();
        CharSequence contentTitle = ""+chatUserMsg.getToUserId()+"";
        CharSequence contentText = this.getMessage(chatUserMsg);   
        Intent notificationIntent = new Intent(this, MainJinChat.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        //用mNotificationManager的notify方法通知用户生成标题栏消息通知
        //可以多加一个参数，给每个消息的ID标识
        mNotificationManager.notify(1, notification);
	}
	/**
	 * Plays, as a ringtone, a resource URI built from this app's package name.
	 */
	public void playSound() {
		String uri = "android.resource://" + getPackageName() + "";

        Uri no = Uri.parse(uri);

        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), no);

        r.play();
    }
	/**
	 * Image and sound messages, plain or "room_", do not show their message body; every other type
	 * uses it.
	 */
	private String getMessage(ChatUserMsg chatUserMsg){
		String msg = "";
		if(chatUserMsg.getType().equals("Img") || chatUserMsg.getType().equals("room_Img"))
			msg ="";
		else if(chatUserMsg.getType().equals("Sound") || chatUserMsg.getType().equals("room_Sound"))
			msg = "";
		else
			msg = chatUserMsg.getMessage();
		return msg;
	}

	
	/**
	 * Refresh resets pageFlag to 1 and reloads page 1. Load-more increases pageFlag before
	 * starting the task, so the page number moves forward even when that page comes back empty.
	 */
	@SuppressLint("HandlerLeak")
	private class MainListPullListener implements PullListView.IXListViewListener {
		@Override
		public void onRefresh() {
			pageFlag = 1;
			RefreshMainListTask localtask = new RefreshMainListTask(1);
			 localtask.execute(100);
			
		}

		

		@Override
		public void onLoadMore() {
			pageFlag++;
			RefreshMainListTask localtask = new RefreshMainListTask(pageFlag);
			localtask.execute(100);
			
		}
	}

	/**
	 * Waits the given milliseconds (callers pass 100) and then fetches page pageNum. Page 1 uses
	 * the refresh path and later pages use the load-more path. Any exception yields a null result.
	 */
	private class RefreshMainListTask extends AsyncTask<Integer, Integer, List<MainAllEntity>>{
		private int pageNum;
		RefreshMainListTask(int num){
			this.pageNum = num;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<MainAllEntity> doInBackground(Integer... params) {
			List<MainAllEntity> list = null;
			try {
				Thread.sleep(params[0]);
				String resURL = ServerHost+"/wap/blog/mainalllist.ashx?action=%1$s"+"&page="+pageNum;
				List<MainAllEntity> localMainList = new ArrayList<MainAllEntity>();
				if (pageNum < 2)
					localMainList = addIntoDBListRefresh(resURL);
				else
					localMainList = addIntoDBListLoadMore(resURL);
				list = localMainList;
			} catch (Exception e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<MainAllEntity> result) {
				// A null or empty result leaves the list unchanged. Page 1 replaces the list
				// contents and later pages are appended. onLoad runs in every case to stop the
				// pull animations.
				if (result != null && result.size() > 0) {
					System.out.println("**********************************");
					System.out.println(""+result.size());
					if (pageNum < 2) {
						mainAllList.clear();
					}
					for (int i=0;i<result.size();i++) {

						MainAllEntity info = result.get(i);
						mainAllList.add(info);
					}
					mainListAdapter.notifyDataSetChanged();

				}
			
			MainJinChat.this.onLoad();
		}
		
		/**
		 * Reports whether mainAllList already holds an item with the same info id and content
		 * type, both compared with ==.
		 */
		public boolean IsExsit(MainAllEntity info) {
			boolean z = false;
			for (MainAllEntity t : mainAllList) {
				if (t.getInfoId() == info.getInfoId()
						&& t.getContentType() == info.getContentType()) {
					z = true;
					break;
				}
			}

			return z;
		}
	};


}
