/*
 * Shows another user's profile, whose id comes in the intent extras along with the viewer's id,
 * friend flag and photo URL. onCreate draws up to two of that user's locally stored post images,
 * then fetches the profile on a TaskUtil worker; MyRunnable stores the result in contactInfo and
 * signals MyHandler, which fills the views on the UI thread. The send button opens a chat for
 * friends and a greeting screen otherwise, tapping the name opens a remark editor whose result
 * replaces the name, and other buttons open the user's posts or full avatar. The static instance
 * points at the live screen and is cleared on destroy only if it still points here.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetor.common.Common;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.JcContactEntity;
import com.garnetor.entity.MainAllEntity;
import com.garnetor.tools.JasonParser;
import com.garnetor.dbutils.TaskUtil;

import java.util.List;

/**
 * 好友信息详细资料
 *
 */
public class ContactInfo extends Activity{
	
	public static ContactInfo instance = null;
	
	private int UserId ;    //当前登录用户ID
	private int ToUserID ;  //目标好友ID
	/**
	 * Friend flag from the caller: above 0 means a friend, below 0 (the default) shows the
	 * greeting label, and 0 leaves the label as is.
	 */
	private int isFriend = -1;
	private static final int FINISH_DOWNLOAD_MESSAGE = 2;
	
	private ImageView ivHead,ivSelfBlog1, ivSelfBlog2,ivSex;
	private TextView tvUsername,tvAccount,tvPhoneNum,tvAreaName,tvSign;
	private Button btnSendMessage;
	private String friendPhoto;// 获取图片URL
	private Handler myHandler;
	private JcContactEntity contactInfo;
	private static final int ERROR_DOWNLOAD_MESSAGE = 3;
	private static final int Remark_REQUEST_CODE = 200;  //修改备注名
	private static final int ERROR_DOWNLOAD_NO_DATA = 4; 
	
	View.OnClickListener viewclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.contact_uname:
				Intent intent = new Intent();
				intent.putExtra("fid", ToUserID);
				intent.setClass(ContactInfo.this, ModifyFriendRemark.class);
				startActivityForResult(intent, Remark_REQUEST_CODE);
				break;
			default:
				break;
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_info_detail);
		initData();
		initView();
		// A viewer id of 0 or less hides the send button; otherwise a negative friend flag turns
		// it into a greeting button until the download can say more.
		if(UserId > 0 ){
			if( isFriend < 0 ){
				btnSendMessage.setText(R.string.btn_detail_sendgreet);
			}
		}else{
			btnSendMessage.setVisibility(View.GONE);
		}
		DBChatManager localUDB = new DBChatManager(getApplicationContext());
		String where = " UserID=%1$s ";
		where = String.format(where, ToUserID);
		List<MainAllEntity> mainList = localUDB.queryMainInfoList(where);
		// One local post sets only the first image, two or more set the first two, and none leaves
		// both images as laid out.
		if(mainList.size()>0 && mainList.size()<2){
			// Each image path is the app's fixed images directory plus the file name stored in the
			// post row.
			String imgPath = "/data/data/com.garnetor.jinblog/images/"+mainList.get(0).getContentImage();
			ivSelfBlog1.setImageDrawable(Drawable.createFromPath(imgPath));
		}else if(mainList.size()>=2){
			String imgPath1 = "/data/data/com.garnetor.jinblog/images/"+mainList.get(0).getContentImage();
			ivSelfBlog1.setImageDrawable(Drawable.createFromPath(imgPath1));
			
			String imgPath2 = "/data/data/com.garnetor.jinblog/images/"+mainList.get(1).getContentImage();
			ivSelfBlog2.setImageDrawable(Drawable.createFromPath(imgPath2));
		}

		// The handler is created before the worker starts, since the worker sends messages through
		// myHandler.
		myHandler = new MyHandler();
		TaskUtil.execute(new MyRunnable());
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Another ContactInfo may have replaced instance since, so only this screen's own
		// reference is cleared.
		if (instance == this) {
			instance = null;
		}
	}

	private void initData(){
		instance = this;
		Bundle bundle = this.getIntent().getExtras();
		ToUserID = bundle.getInt("intent.jinchat.touserid.key",0);	//目标好友ID	用传递过来的数据设置
		UserId = bundle.getInt("intent.jinchat.userid.key", 0);		//当前登录用户ID	用传递过来的数据设置
		isFriend = bundle.getInt("isFriend",-1);
		friendPhoto = bundle.getString("friendPhoto");
	}
	
	public void initView() {
		ivHead = (ImageView)findViewById(R.id.contact_uhead);
		ivSex = (ImageView)findViewById(R.id.contact_sex);
		ivSelfBlog1  = (ImageView)findViewById(R.id.contact_info_selfblog_img1);
		ivSelfBlog2  = (ImageView)findViewById(R.id.contact_info_selfblog_img2);
		tvUsername = (TextView)findViewById(R.id.contact_uname);
		tvUsername.setOnClickListener(viewclick);
		tvAccount = (TextView)findViewById(R.id.contact_account);
		tvAreaName = (TextView)findViewById(R.id.contact_area_name);
		tvSign = (TextView)findViewById(R.id.contact_sign);
		tvPhoneNum = (TextView)findViewById(R.id.contact_phone_num);
		btnSendMessage = (Button)findViewById(R.id.contact_info_send_message);
	} 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than cancel is accepted; for the remark request the "remark" extra
		// becomes the shown name.
		if(resultCode!=RESULT_CANCELED){
			switch (requestCode) {
			case Remark_REQUEST_CODE:
				tvUsername.setText(data.getStringExtra("remark"));
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Runs after the download, so the greeting label also needs the server to say the user is not
	 * a friend.
	 */
	private void changeView() {
		if (UserId > 0 ) {
			if (isFriend < 0 
					&& !contactInfo.getIsFriend()) {
				btnSendMessage.setText(R.string.btn_detail_sendgreet);
			} 
		} else {
			btnSendMessage.setVisibility(View.GONE);
		}
	}
	
	public void btn_back(View v){
		finish();
	}
	/**
	 * 发消息或者 打招呼（添加好友）
	 * @param v
	 */
	public void btn_send_message(View v){
		if(contactInfo == null){
			return;
		}
		// Either the caller's flag or the downloaded profile can mark a friend; e.g. flag 0 with a
		// non-friend profile goes to the greeting screen.
		if(isFriend > 0 
				|| contactInfo.getIsFriend())
		{
			Intent localIntent = new Intent();
			 localIntent.putExtra("toUser", contactInfo.getContactName());
			 localIntent.putExtra("toUserHead", friendPhoto);
			 localIntent.setClass(this, OpenFireChat.class);
			 startActivity(localIntent);
			 // Only the chat path closes this screen; the greeting path leaves it open beneath
			 // SayHello.
			 finish();
		}	
		else
		{
			//对方不是好友，先打招呼
			Intent intent = new Intent(this, SayHello.class);
			intent.putExtra("userId", UserId);
			intent.putExtra("toUserId", ToUserID);
			intent.putExtra("toUserName", contactInfo.getContactName());
			startActivity(intent);

		}
	}
	/**
	 * 到  好友的朋友圈
	 * @param v
	 */
	public void goto_friends_ground(View v){
		Intent localIntent = new Intent();
		localIntent.putExtra("intent.jinchat.ftype.key", "my");
		localIntent.putExtra("intent.jinchat.userid.key", ToUserID);
		localIntent.setClass(this, FriendsGroundActivity.class);
		startActivity(localIntent);
	}
	/**
	 * 看头像
	 * @param v
	 */
	public void take_head_view(View v){
		Intent localIntent = new Intent(this, ContactInfoHead.class);
		localIntent.putExtra("friendPhoto",friendPhoto);
		startActivity(localIntent);
	}
	/**
	 * 处理UI
	 *
	 */
	private class MyHandler extends Handler {
		/**
		 * Overriding dispatchMessage rather than handleMessage means every message, including any
		 * with a callback, lands in this switch.
		 */
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case FINISH_DOWNLOAD_MESSAGE:
					// The female icon is set only when the sex text contains that character; any
					// other value keeps the icon from the layout.
					if(contactInfo.getContactSex().indexOf("女")>=0){
						ivSex.setImageResource(R.drawable.ic_sex_female);
					}
					tvUsername.setText(contactInfo.getContactName());
					tvAccount.setText("今网账号："+ToUserID);
					tvSign.setText(contactInfo.getContactSign());
					Common.setImageView(ivHead, friendPhoto,
							R.drawable.default_avatar);
					changeView();
					break;
				// A thrown error only shows a toast and keeps the screen open, while an empty
				// result also closes it.
				case ERROR_DOWNLOAD_MESSAGE:
					System.out.println("出錯了!");
					UIUtil.toastShow(ContactInfo.this, "获取数据失败");
                    break;
				case ERROR_DOWNLOAD_NO_DATA:
					UIUtil.toastShow(ContactInfo.this, "获取数据失败");
					finish();
                    break;
			default:
				System.out.println("nothing to do");
			}
		}
	}
	
	private class MyRunnable implements Runnable {
		public void run() {
		try{
			//根据好友ID获取好友资料（下载、解析）
			String resURL = "http://wap.server.example/wap/blog/discount/getdiscountlist.ashx?spage=userinfo&userid="+ToUserID;
			// contactInfo is written on the worker thread and read by MyHandler only after the
			// message below is posted.
			contactInfo=JasonParser.parseJsonContactInfo(resURL);
			if(contactInfo != null){
				myHandler.sendEmptyMessage(FINISH_DOWNLOAD_MESSAGE);
			} else {
				myHandler.sendEmptyMessage(ERROR_DOWNLOAD_NO_DATA);
			}	
		} catch(Exception ex) {
			ex.printStackTrace();
			myHandler.sendEmptyMessage(ERROR_DOWNLOAD_MESSAGE);
		}
		}
	}

}
