/*
 * Shows the signed-in user's friend-request messages in a pull-to-refresh list and lets the user
 * accept or refuse each one. On create it reads the server host from shared preferences, then
 * reads the current user id and the first ten stored messages from the local chat database, and
 * wires the list view's refresh and load-more callbacks to loadData. loadData works on a new
 * thread: it fetches one page from the server, merges each message into the database through
 * addaddfriendinfo, reads the matching database page back and posts it to mHandler, which replaces
 * or extends the adapter's list on the UI thread. The page counter _Index is shared by refresh and
 * load-more calls. The accept and refuse buttons broadcast an XML message inside the app and mark
 * the stored request with state 1.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetor.common.DataValidityUtil;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.entity.AddFriendMsgInfo;
import com.garnetor.entity.JcContactEntity;
import com.garnetor.tools.AddFriendMsgView;
import com.garnetor.tools.ImageLoaderTask;
import com.garnetor.tools.ImageSaveTask;
import com.garnetor.tools.JasonParser;
import com.garnetor.dbutils.TaskUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加好友信息
 * @ClassName: AddFriendMessage 
 */
public class AddFriendMessage extends Activity{
	
	/** * TAG */
	private static final String TAG = "SingleLayoutActivity";
	/** LOAD DONE data id */
	private static final int LOAD_DATA_FINISH = 10;
	/** REFRESH DONE data ID */
	private static final int REFRESH_DATA_FINISH = 11;
	private MyListAdapter mAdapter;
	private AddFriendMsgView mListView;
	private List<AddFriendMsgInfo> mList = new ArrayList<AddFriendMsgInfo>();
	/**
	 * Reset to 10 on every refresh.
	 */
	private int mCount = 10;
	private Button mIsMoveToFirstItemBtn;
	private Button mIsDoRefreshOnUIChanged;
	private Button mCanPullRefBtn;
	private Button mCanAutoLoadMoreBtn;	
	private Button mCanLoadMoreBtn;
	private String ServerHost;
	/**
	 * Id of the signed-in user, set in buildAppData and used in every server URL and database
	 * condition.
	 */
	private int localgetUID = 0;
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setTitle(getTitle());
		setContentView(R.layout.addfriendmsg_activity);
		// Must run before initView, because the adapter is built around the mList that
		// buildAppData fills.
		buildAppData();
		initView();
	}
	
	private void initView() {		
		
		// The adapter starts out holding the same list object as mList; a refresh later swaps in a
		// new list.
		mAdapter = new MyListAdapter(this, mList);
		mListView = (AddFriendMsgView) findViewById(R.id.mListView);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new AddFriendMsgView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Log.e(TAG, "onRefresh");
				// Type 0 means refresh: the page counter resets and page 1 is fetched again.
				loadData(0);
			}});
		mListView.setOnLoadListener(new AddFriendMsgView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				Log.e(TAG, "onLoad");				
				// Type 1 means load more: the next page is fetched and appended.
				loadData(1);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pPosition,
					long id) {
				Log.e(TAG, "click position:" + pPosition);				
			}
		});
		// initBtnText reads these five flags back through the matching isXxx getters.
		mListView.setCanLoadMore(true);
		mListView.setCanRefresh(true);
		mListView.setAutoLoadMore(true);
		mListView.setMoveToFirstItemAfterRefresh(true);
		mListView.setDoRefreshOnUIChanged(true);
	}

	
	/**
	 * Labels each button from the list view's current flag. Each of the five button fields is
	 * dereferenced, so all must be bound before this is called.
	 */
	private void initBtnText() {
		if(mListView.isCanRefresh()) {
			mCanPullRefBtn.setText("启用下拉刷新");
		} else {
			mCanPullRefBtn.setText("关闭下拉刷新");
		}
		if(mListView.isCanLoadMore()) {
			mCanLoadMoreBtn.setText("启用加载更多");
		} else {
			mCanLoadMoreBtn.setText("关闭加载更多");
		}
		if(mListView.isAutoLoadMore()) {
			mCanAutoLoadMoreBtn.setText("启用自动加载更多");
		} else {
			mCanAutoLoadMoreBtn.setText("关闭自动加载更多");
		}
		if(mListView.isMoveToFirstItemAfterRefresh()) {
			mIsMoveToFirstItemBtn.setText("启用移动到第一条Item");
		} else {
			mIsMoveToFirstItemBtn.setText("关闭移动到第一条Item");
		}
		if(mListView.isDoRefreshOnUIChanged()) {
			mIsDoRefreshOnUIChanged.setText("启用显示界面后自动正在刷新");
		} else {
			mIsDoRefreshOnUIChanged.setText("关闭显示界面后自动正在刷新");
		}
	}
	/**
	 * 添加消息提醒  进数据库  
	 * @Title: addaddfriendinfo 
	 */
	public void addaddfriendinfo(AddFriendMsgInfo info ,int currenduserid){
		
		// Finds the stored copy by the other party's id. If the current user is the recipient
		// (fID), it matches on the sender's userid. If the current user is the sender, it matches
		// on fid. For example, with current user 5, fID 5 and userID 8, the condition is "where
		// userid=8 and CurrentuserID=5". When neither id matches, ishas stays 0 and the message is
		// inserted.
		DBChatManager db = new DBChatManager(getApplicationContext());
		int localuid = (int) info.getfID();
		int userid = (int) info.getUserID();
		AddFriendMsgInfo localinfo = null;
		int ishas = 0;
		if(localuid==currenduserid){
			ishas =	db.queryIsExitsaddFriendmsg(" where userid="+userid +"  and CurrentuserID ="+currenduserid);
		}
		if(userid==currenduserid){
 		   ishas =	db.queryIsExitsaddFriendmsg(" where fid="+localuid +"  and CurrentuserID ="+currenduserid);
		}
		Log.e("addfriendmessage", "localinfo=="+ localinfo);
		AddFriendMsgInfo localinfo1 = new AddFriendMsgInfo(); 
		// localinfo1 refers to info itself unless a stored row replaces it below, so
		// setCurrentuserID on insert also changes the caller's object.
		localinfo1 = info;
		if(ishas>0){
			// Rebuilds the same lookup condition as above, so the stored row found here is the one
			// that was counted.
			String cond = (userid==currenduserid) ? " fid="+localuid : " userid="+userid;
			// The first row of page 1 is taken as the stored copy.
			List<AddFriendMsgInfo> stored = db.queryaddFriendmsgListBypage(cond+" and CurrentuserID="+currenduserid, 1);
			if(stored != null && stored.size()>0){
				localinfo1 = stored.get(0);
			}
		}
		Log.e("ishas", ishas+""); 
		// A new message gets the current user as owner before it is written.
		if(ishas<=0){
			localinfo1.setCurrentuserID(currenduserid);
			db.addaddFriendmsgInfo(localinfo1);
		}else{
			//如果需要更新  这里还要加更新条件
			if(!info.getContactHead().equals(localinfo1.getContactHead())){
				// The update writes the incoming info, and only when its head URL differs from the
				// stored one. info's head must be non-null here, since equals is called on it.
				int i = db.UpdateaddFriendmsgInfo(info);
		        Log.i("***********************", "更新friends表结果："+i);	
			}
		}
	}
	
	/**
	 * 下载数据 
	 * @Title: loadData 
	 * @param pType  0下拉刷新;1上拉加载
	 */
	public void loadData(final int pType) {
		//异步读取数据
		new Thread() {
			// Network parsing and database writes both happen on this worker thread, never on the
			// UI thread.
			public void run() {
				DBChatManager db = new DBChatManager(getApplicationContext());
				List<AddFriendMsgInfo> _List = null;
				switch(pType) {
				//下拉刷新
				case 0:					
					mCount = 10;					
					// A refresh starts paging over from page 1.
					_Index = 1;
					List<AddFriendMsgInfo> maioList = new ArrayList<AddFriendMsgInfo>();
					String resURL = ServerHost + "/wap/blog/mainalllist.ashx?action=getaddfirendmsglist&page=1&uid="+localgetUID;
					List<AddFriendMsgInfo> localmainlistinfo = JasonParser.parseJsonAddFriendMsgInfoList(resURL);
					// The parser's result must be non-null, since size() is called on it.
					if(localmainlistinfo.size()>0){
						for(int i =0 ;i<localmainlistinfo.size();i++){
							addaddfriendinfo(localmainlistinfo.get(i) ,localgetUID ); 
						}
					}
					// The list shows the database's page 1 for this user after the merge, not the
					// raw server reply.
					_List = db.queryaddFriendmsgListBypage(" CurrentuserID="+localgetUID,1);
					break;
				//加载加载更多
				case 1:
					List<AddFriendMsgInfo> morelist = new ArrayList<AddFriendMsgInfo>();
					// The counter rises before the request. After a refresh _Index is 1, so the
					// first load-more fetches server page 2 and reads database page 2.
					_Index = _Index+1;
					List<AddFriendMsgInfo> localmorelist = new ArrayList<AddFriendMsgInfo>();
					String ressURL = ServerHost + "/wap/blog/mainalllist.ashx?action=getaddfirendmsglist&page="+(_Index)+"&uid="+localgetUID;
					localmorelist = JasonParser.parseJsonAddFriendMsgInfoList(ressURL);
					if(localmorelist.size()>0){
						for(int i =0 ;i<localmorelist.size();i++){
							addaddfriendinfo(localmorelist.get(i) ,localgetUID );
						}
					}					
					_List = db.queryaddFriendmsgListBypage(" CurrentuserID="+localgetUID,(_Index)); 
					Log.e("_Index", "click position:" + _Index + " ++++="+localgetUID);
					break;
				}
				try {
					// Every load waits a fixed two seconds before posting its result.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The message code tells the handler whether to replace the list or append to it.
				if(pType == 0) {
					Message _Msg = mHandler.obtainMessage(REFRESH_DATA_FINISH, _List);
					mHandler.sendMessage(_Msg);
				}
				else if(pType == 1) {
					Message _Msg = mHandler.obtainMessage(LOAD_DATA_FINISH, _List);
					mHandler.sendMessage(_Msg);
				}
			}
		
		}.start();
	}
	
	/**
	 * Handler
	 * @Title: mHandler 
	 */
	private Handler mHandler = new Handler() {
		// Runs on the thread that created the handler, which is the activity's main thread, so
		// adapter changes happen there.
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case LOAD_DATA_FINISH:
				if(mAdapter != null) {
					// Appends the new page; the cast needs the database query to return an
					// ArrayList.
					mAdapter.mList.addAll((ArrayList<AddFriendMsgInfo>) msg.obj);
					mAdapter.notifyDataSetChanged();
				}
				// Called even when the adapter is null, so the list view always leaves its
				// load-more state.
				mListView.onLoadMoreComplete();
				break;
			case REFRESH_DATA_FINISH: 
				if(mAdapter != null) {
					// Replaces the adapter's list reference, after which the activity's mList and
					// the adapter's list are separate objects.
					mAdapter.mList = (ArrayList<AddFriendMsgInfo>) msg.obj;
					mAdapter.notifyDataSetChanged();
				}				
				mListView.onRefreshComplete();
				break;			
			default: break;
			}
		}
	};
	
	/**
	 * ************************自定义适配***************************
	 * @ClassName: MyListAdapter 
	 */
	private class MyListAdapter extends BaseAdapter {
		/**
		 * Public so mHandler can append to it or swap it.
		 */
		public List<AddFriendMsgInfo> mList = new ArrayList<AddFriendMsgInfo>();
		private LayoutInflater mInflater;
		public MyListAdapter(Context pContext, List<AddFriendMsgInfo> pList) {
			mInflater = LayoutInflater.from(pContext);
			if(pList != null) {
				mList = pList;
			} else {
				mList = new ArrayList<AddFriendMsgInfo>();
			}
		}
		public int getCount() {
			return mList.size();
		}

		public Object getItem(int pPosition) {
			return mList.get(pPosition);
		}

		public long getItemId(int pPosition) {
			return pPosition;
		}

		public View getView(int pPosition, View pConvertView, ViewGroup parent) {
			// An empty list yields a null view.
			if(getCount() == 0) return null;
			ViewHolder _Holder;
			// The row is inflated and its child views looked up only once; recycled rows reuse the
			// lookups stored in the tag.
			if(pConvertView == null) {
				pConvertView = mInflater.inflate(R.layout.addfriendmsg_listview_item, null);
				_Holder = new ViewHolder();
				_Holder.mImage = (ImageView) pConvertView.findViewById(R.id.ivIcon);
				_Holder.mName = (TextView) pConvertView.findViewById(R.id.tvName);
				_Holder.mVer = (TextView) pConvertView.findViewById(R.id.tvVer);
				_Holder.tvisdone = (Button) pConvertView.findViewById(R.id.tvisdone);
				_Holder.tvisOk = (Button) pConvertView.findViewById(R.id.tvok);
				pConvertView.setTag(_Holder);
			} else {
				_Holder = (ViewHolder) pConvertView.getTag();
			}
			
			final AddFriendMsgInfo ai = mList.get(pPosition);
			_Holder.mName.setText(ai.getContactName());
			_Holder.mVer.setText(ai.getContactSign());
			// If a file named after the URL's image name exists in the app's local head-image
			// folder, that path replaces the URL.
			String headUrl = DataValidityUtil.URLFormat(ai.getContactHead());
			String fileName = DataValidityUtil.CutImageName(headUrl);
			String filePath = "/data/data/com.garnetor.jinblog/images/head/y0/"+fileName; 
			boolean ImageExists = ImageSaveTask.fileIsExists(filePath);	
			//如果文件存在 则调用本地文件
			if(ImageExists){
				
				headUrl = filePath; 
			}
			final ImageView localImageView = _Holder.mImage;
			ImageLoaderTask localimageload = new ImageLoaderTask();
			// A drawable the loader returns right away is shown at once; the callback sets
			// whatever image it delivers.
			Drawable cacheImage = localimageload.loadDrawable(headUrl,new ImageLoaderTask.ImageCallback(){
				
				@Override
				public void imageLoaded(Drawable imageDrawable) {
					localImageView.setImageDrawable(imageDrawable);
				}
				
			});
			// The default avatar is set first and is replaced only when cacheImage is non-null.
			_Holder.mImage.setImageResource(R.drawable.default_avatar);
			if(cacheImage!=null){
				localImageView.setImageDrawable(cacheImage);
			}
			// Hidden by default, because a recycled row may have shown it.
			_Holder.tvisOk.setVisibility(View.GONE);
			Log.e("addfriendmessage", "ai.getUserID():" + ai.getUserID());
			Log.e("addfriendmessage", "ai.getCurrentuserID()" + ai.getCurrentuserID() );
			Log.e("addfriendmessage", "ai.getUserID()==ai.getCurrentuserID()=="+(ai.getUserID()==ai.getCurrentuserID()));
			// When the current user sent the request, the row shows a waiting label. When the user
			// received it (CurrentuserID equals fID), the row offers both refuse and agree.
			if(ai.getUserID().equals(ai.getCurrentuserID())){
				 
				_Holder.tvisdone.setText("等待认证");
			}else if(ai.getCurrentuserID().equals(ai.getfID())){
                   
				_Holder.tvisdone.setText("拒绝为好友");
				_Holder.tvisOk.setVisibility(View.VISIBLE);
				_Holder.tvisOk.setText("同意为好友");
			}
			_Holder.tvisdone.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(ai.getCurrentuserID().equals(ai.getfID())){
						// Refusal is sent as message type 9, and the button hides itself.
						send(ai.getCurrentuserID(), ai.getUserID(), "",9,ai.getContactId()); //拒绝添加好友
						v.setVisibility(View.GONE);
					}
				}
				
			});
			_Holder.tvisOk.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(ai.getCurrentuserID().equals(ai.getfID())){
					//发送消息出去  对方同意加我为好友
						send(ai.getCurrentuserID(), ai.getUserID(), "",7,ai.getContactId());
						// The friend record is then added in the background, FriendGreeting opens
						// with both ids, and this activity closes.
						v.setVisibility(View.GONE);
						//向好友数据库添加一条数据  
						TaskUtil.execute(new GreetMyRunnable(ai.getUserID() ));
						
						Intent intent = new Intent();
						intent.putExtra("intent.jinchat.userid.key", ai.getCurrentuserID());
						intent.putExtra("intent.jinchat.touserid.key", ai.getUserID());
						intent.setClass(AddFriendMessage.this, FriendGreeting.class);
						AddFriendMessage.this.startActivity(intent);
						AddFriendMessage.this.finish();
					}
					
				}
				
			});
			return pConvertView;
		}
		//添加好友信息
		private void addfriend(int ToUserID){
			// Fetches the requester's contact info, marks it as owned by the current user with
			// state 1, and inserts it only if no such friend row exists yet. The parser's result
			// must be non-null, since it is dereferenced.
			DBChatManager localDB = new DBChatManager(getApplicationContext());
		 	String contactURL=ServerHost + "/wap/blog/discount/getdiscountlist.ashx?spage=userinfo&userid="+ToUserID;
		 	JcContactEntity localinfo = JasonParser.parseJsonContactInfo(contactURL);
		 	localinfo.setLocalUserID(localgetUID);
		 	localinfo.setState(1);
			int isexit = localDB.queryIsExistsFriend(ToUserID,localgetUID);
			Log.e("addfriendmessage isexit", isexit+"");
			if(isexit<=0){
				localDB.addFriendsInfo(localinfo);
			}
		}
		
		/**
		 * Waits 500 ms, then adds the friend on whichever thread runs it. The Integer id is
		 * unboxed, so it must not be null.
		 */
		private class GreetMyRunnable implements Runnable{
			int ToUserID = 0;
			public GreetMyRunnable(Integer userID){
				this.ToUserID =userID;
			}
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {					
					e.printStackTrace();
				}					
				addfriend(ToUserID);
			}
		}		
		/**
		 * Builds a TransferObject XML message with the sender id, recipient id, text, post time
		 * and type, and leaves the head picture and name empty. setPackage limits the broadcast to
		 * this app. The request row with this id is then set to state 1.
		 */
		private void send(int UserId,int ToUserID,String contString,int type,int id) 
	     {
	        DBChatManager db = new DBChatManager(getApplicationContext());
		    String msg= "<?xml version=\"1.0\"?>" +
		      		"<TransferObject " +
		      		"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
		      		"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">" +
		      		"<UserId>"+UserId+"</UserId>" +
		      		"<ToUserId>"+ToUserID+"</ToUserId>" +
		      		"<Message>"+contString+"</Message>" +
		      		"<IsPrivateChat>true</IsPrivateChat>" +
		      		"<PostTime>" + FriendGreeting.currentPostTime() + "</PostTime>" +
		      		"<ToUserHeadPic></ToUserHeadPic>" +
		      		"<ToUserName></ToUserName>" +
		      		"<MsgType>"+type+"</MsgType>" +
		      		"</TransferObject>";
		    
		   Intent localIntent = new Intent("com.jinblogui.broadcast");
		   localIntent.setPackage(getPackageName());
	       localIntent.putExtra("msg", msg);
	       sendBroadcast(localIntent);
	       
	       db.UpdateaddFriendmsgstateInfo(id, 1);
		}
	}
	
	/** 自定义ViewHolder */
	private static class ViewHolder {
		private ImageView mImage;
		private TextView mName;
		private TextView mVer;
		private Button tvisdone;
		private Button tvisOk;
	}
	private Handler greetingHandler;
	/**
	 * Passes every message straight to the base Handler.
	 */
	private class GreetHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}
	/**
	 * Sends one message after a 500 ms delay. Its send builds the same XML as the adapter's send,
	 * and also logs the message.
	 */
	private class GreetMyRunnable implements Runnable{
		int UserId=0;
		int ToUserID=0;
		String contString = null;
		int type = 0;
		int id =0;
		public GreetMyRunnable(int userId,int toUserID,String contString,int type,int id){
			this.UserId =userId;
			this.ToUserID =toUserID;
			this.contString = contString;
			this.type = type;
			this.id =id;
		}
		@Override
		public void run() {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {					
				e.printStackTrace();
			}					
			 send(UserId, ToUserID, contString, type,id);
		}		
		private void send(int UserId,int ToUserID,String contString,int type,int id) 
		{
			DBChatManager db = new DBChatManager(getApplicationContext());
			String msg= "<?xml version=\"1.0\"?>" +
					"<TransferObject " +
					"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">" +
					"<UserId>"+UserId+"</UserId>" +
					"<ToUserId>"+ToUserID+"</ToUserId>" +
					"<Message>"+contString+"</Message>" +
					"<IsPrivateChat>true</IsPrivateChat>" +
					"<PostTime>" + FriendGreeting.currentPostTime() + "</PostTime>" +
					"<ToUserHeadPic></ToUserHeadPic>" +
					"<ToUserName></ToUserName>" +
					"<MsgType>"+type+"</MsgType>" +
					"</TransferObject>";
			
			Intent localIntent = new Intent("com.jinblogui.broadcast");
			localIntent.setPackage(getPackageName());
			localIntent.putExtra("msg", msg);
			sendBroadcast(localIntent);
			Log.e("msg", "发送好友认证操作：" + msg);
			db.UpdateaddFriendmsgstateInfo(id, 1);
			
			}
	}

	/**
	 * Current page number: 1 after a refresh, raised by one on each load-more.
	 */
	private int _Index = 1;
	
	/**
	 * 获取服务器地址
	 * @Title: buildAppData 
	 */
	private void buildAppData(){
		// Mode 0 is private mode. The host comes from the "host" preferences under
		// SERVER_AREA_KEY, with a built-in default when it is absent.
		SharedPreferences settings2 = getSharedPreferences("host", 0);
        ServerHost = settings2.getString("SERVER_AREA_KEY", "http://wap.blogserver.example");
		//缓存数据库 获取数据 
		DBChatManager db = new DBChatManager(getApplicationContext());						
		// The stored user's id is narrowed to int.
		this.localgetUID = (int) db.queryUserInfo().getUserId();
		// The first ten stored messages for this user are shown before any refresh.
		mList = db.queryaddFriendmsgList(10,localgetUID );
	}
	
	/**
	 * 显示消息
	 * @Title: showDialog 
	 * @param title  标题
	 * @param mess   对应信息
	 */
	private void showDialog(String title,String mess) {
		// The dialog's single button closes the activity.
		new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(mess)
			.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AddFriendMessage.this.finish();
				}
			})
			.show();
	}
}
