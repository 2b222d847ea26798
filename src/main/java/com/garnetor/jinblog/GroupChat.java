/*
 * Runs one group chat screen. It reads the group id, host flag and name from the launching intent
 * and registers itself with the SE singleton. It then loads the member list with a background POST
 * whose result comes back on the main thread through handler1. Only after that does it build the
 * message list from ChatCache. Text, image, voice and removal notices are all built as JSON
 * strings with Type, GroupId and Message keys. Each one is sent as a separate XMPP one-to-one chat
 * to every member but the current user, then saved locally and appended to the shown list through
 * appMess. listGroupUser is shared by the adapter, every sender and the GroupSetting screen, and
 * photoUri carries the camera target across the round trip.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnetor.adapter.GroupChatListAdapter;
import com.garnetor.common.Common;
import com.garnetor.common.PersistenceKey;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.ChatCache;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.dbutils.StringUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.ChatUserMsg;
import com.garnetor.entity.GroupUser;
import com.garnetor.jinblog.ui.oa.GroupSetting;
import com.garnetor.jinblog.widget.KeyboardListenRelativeLayout;
import com.garnetor.jinblog.widget.RecordButton;
import com.garnetor.service.SE;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupChat extends Activity {

	private KeyboardListenRelativeLayout rltAll;
	private RelativeLayout rltWrite, rltSpeak;		// 录音界面等
	private LinearLayout lltImage;
	private Button btnAdd, btnSend, btnChangeSpeak, btnChangeWord, btnBack;
	private LinearLayout btnSendImage;
	private EditText etMessage;
	private RecordButton btnSpeak;
	private ListView lvChat;
	private TextView tvTitle;
	/**
	 * Tracks whether the soft keyboard is showing; the keyboard listener sets it, and hintKeyBoard
	 * uses it so a toggle only ever closes the keyboard.
	 */
	private boolean isActive;
	private ImageButton btnRight;
	/**
	 * groupId stays -1 when the intent lacks it; isHost is only forwarded to GroupSetting.
	 */
	private int groupId, isHost;
	private String groupName;

	public static String FILE_ROOT_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/chat/file";
	public static String RECORD_ROOT_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/chat/record"; // 录音存放地

	private List<ChatUserMsg> listChat;
	private GroupChatListAdapter adapter;
	private ProgressDialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();

	private String toUser = "", toUserHead = "", myHead = "";

	// 用户选择本地图片或者拍照图片
	private static final int IMAGE_REQUEST_CODE = 0;// 选择图库图片
	/**
	 * Both request codes are routed to getPath by onActivityResult.
	 */
	private static final int RESULT_REQUEST_CODE = 2;// 拍照
	private Bitmap photo;
	/**
	 * Set by takePhoto before the camera starts, because getPath reads the picture location from
	 * here rather than from the returned intent.
	 */
	private Uri photoUri;
	// 选择dialog
	private String[] items = { "选择本地图片", "拍照" };

	private ChatCache chatCache = new ChatCache();
	/**
	 * Only ever cleared and refilled, never reassigned, so it stays the ArrayList created here;
	 * this is what lets viewClick cast it to Serializable.
	 */
	private List<GroupUser> listGroupUser = new ArrayList<GroupUser>();

	/**
	 * Both are filled from the GroupSetting result and used only by sendDelMessage.
	 */
	private String delMessage = "";
	private List<String> delUserNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target so a photo result still resolves if the activity was
		// recreated while the camera app was open.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		setContentView(R.layout.openfire_chat);
		// initData must run before initView, because initView writes groupName into the title and
		// creates the progressDialog that is shown two steps later.
		initData();
		initView();
        initKeyboardListenRelativeLayout();
        initRecordButton();
        progressDialog.show();
        // Loads the members asynchronously; the dialog stays up until handler1 dismisses it.
        getGroupUser();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Does nothing until createList has set the adapter, so the first resume before members
		// arrive is harmless.
		refreshListView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

    private void initData() {
    	// Cleared again with setChatActivity(null) before this class finishes the activity.
    	SE.getInstance().setChatActivity(this);

		groupId = getIntent().getIntExtra("groupId", -1);
		isHost = getIntent().getIntExtra("isHost", -1);
		groupName = getIntent().getStringExtra("groupName");

		DBChatManager localUDB = new DBChatManager(getApplicationContext());
		myHead = localUDB.queryUserInfo().getPicHead();

		// finish() only schedules closing, so onCreate still runs the remaining init steps after
		// this toast.
		if (groupId == -1)
		{
			UIUtil.toastShow(this, "参数获取失败");
			this.finish();
		}
		else
		{
			SE.getInstance().setGroupId(groupId);
		}
    }

    private void initView() {
    	rltAll = (KeyboardListenRelativeLayout) findViewById(R.id.openfireChat_rltAll);
    	rltWrite = (RelativeLayout) findViewById(R.id.openfireChat_rltWrite);
    	rltSpeak = (RelativeLayout) findViewById(R.id.openfireChat_rltSpeak);
    	lltImage = (LinearLayout) findViewById(R.id.openfireChat_lltImage);
    	btnAdd = (Button) findViewById(R.id.openfireChat_btnAdd);
    	btnAdd.setOnClickListener(viewClick);
    	btnSend = (Button) findViewById(R.id.openfireChat_btnSend);
    	btnSend.setOnClickListener(viewClick);
    	btnChangeSpeak = (Button) findViewById(R.id.openfireChat_btnChangeSpeak);
    	btnChangeSpeak.setOnClickListener(viewClick);
    	etMessage = (EditText) findViewById(R.id.openfireChat_etMessage);
    	etMessage.addTextChangedListener(watcher);
    	btnChangeWord = (Button) findViewById(R.id.openfireChat_btnChangeWord);
    	btnChangeWord.setOnClickListener(viewClick);
		btnSpeak = (RecordButton) findViewById(R.id.openfireChat_btnSpeak);
		lvChat = (ListView) findViewById(R.id.openfireChat_lvChat);
		tvTitle = (TextView) findViewById(R.id.openfireChat_tvTitle);
		tvTitle.setText(groupName);
		btnSendImage = (LinearLayout) findViewById(R.id.openfireChat_lltSendImage);
		btnSendImage.setOnClickListener(viewClick);
		btnBack = (Button) findViewById(R.id.openfireChat_btnBack);
		btnBack.setOnClickListener(viewClick);
		btnRight = (ImageButton) findViewById(R.id.openfireChat_btnRight);
		btnRight.setOnClickListener(viewClick);

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在获取数据...");
    }

    private void initKeyboardListenRelativeLayout() {
    	rltAll.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener(){
    		@Override
    		public void onKeyboardStateChanged(int state) {
    			// Per the existing notes, -3 means the keyboard opened and -2 means it closed;
    			// other states leave isActive unchanged.
    			switch(state){
    			case -3: // 软键盘弹出
    				isActive = true;
    				break;
    			case -2: // 软键盘收起
    				isActive = false;
    				break;
    			}
    		}
    	});
    }

	/**
	 * Waits one second on a worker thread, then posts message 0 to handler, which hides the image
	 * panel on the main thread.
	 */
	private void delayedDo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					Message m = handler.obtainMessage(0);
					handler.sendMessage(m);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

    private void initRecordButton() {
    	String path = RECORD_ROOT_PATH;
		File file = new File(path);
		file.mkdirs();
		// The file name is the current time in milliseconds with a .raw suffix, in the directory
		// created just above.
		path += "/" + System.currentTimeMillis() + ".raw";
		btnSpeak.setSavePath(path);
		btnSpeak.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
			public void onFinishedRecord(String audioPath, int time) {
				if (audioPath != null) {
					try {
						Toast.makeText(GroupChat.this, "正在转换", 0).show();
						btnSpeak.util.stopRecordingAndConvertFile();
						Toast.makeText(GroupChat.this, "ok", 0).show();
						btnSpeak.util.cleanFile(1);
						btnSpeak.util.close();
						btnSpeak.util = null;
						// Swaps the last three characters for mp3, so "/chat/record/123.raw"
						// becomes "/chat/record/123." and then "/chat/record/123.mp3", the
						// converted file that is Base64-encoded below.
						String mp3Name = audioPath.substring(0, audioPath.length()-3);
						mp3Name += "mp3";
						String message = "{\"Type\":\"room_Sound\",\"GroupId\":\"" + groupId + "\",\"Message\":\"" + encodeBase64File(mp3Name) + "\"}";
		    			// If a send throws partway through, members earlier in the list already
		    			// have the message, and appMess is skipped, so nothing is stored locally.
		    			for (int i = 0; i < listGroupUser.size(); i++)
		        		{
		            		sendChatMessage(message, listGroupUser.get(i).getUserName());
		        		}
						appMess(message, true);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(GroupChat.this, "发送失败", 0).show();
					}
				} else {
					Toast.makeText(GroupChat.this, "发送失败", 0).show();
				}
			}
		});
    }

    @SuppressWarnings("deprecation")
    private void sendChatMessage(String message, String toUser) throws Exception
    {
    	// Skips the current user, compared case-insensitively, so the sender never messages
    	// themselves while looping over the full member list.
    	if (!Common.USER.getUserName().equalsIgnoreCase(toUser))
    	{
    		// The recipient address is the user name plus ReqBakColation.CHECK_YU; it is stored as
    		// the current chat user in SE and read back before the chat is opened.
    		SE.getInstance().setCu(toUser + ReqBakColation.CHECK_YU);
			String cu = SE.getInstance().getCu();
			XMPPConnection con = SE.getInstance().getCon();
			// A new chat with no listener is created for every single message.
			Chat chat = con.getChatManager().createChat(cu, null);
			UIUtil.toastShow(this, new StringBuilder(String.valueOf(message.getBytes().length)).toString());
			chat.sendMessage(message);
    	}
    }

    private void createList() {
    	// The adapter holds the same listChat and listGroupUser objects, so later additions show
    	// after notifyDataSetChanged without building a new adapter.
    	listChat = chatCache.getGroupChat(Common.USER.getUserName(), groupId);
    	adapter = new GroupChatListAdapter(this, listChat, listGroupUser, myHead);
		lvChat.setAdapter(adapter);
		// Marks the group read only after the stored messages have been loaded into the list.
		chatCache.setGroupRead(Common.USER.getUserName(), groupId);
    }

    private void refreshListView() {
    	if (adapter != null)
    	{
    		adapter.notifyDataSetChanged();
    		// Scrolls to the last row so the newest message is visible.
    		lvChat.setSelection(lvChat.getAdapter().getCount() - 1);

    	}
    }

    private void hintKeyBoard() {
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	// toggleSoftInput would open a closed keyboard, so it is called only while the keyboard is
    	// known to be showing.
    	if (isActive) {
    		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result;

    	if (keyCode == KeyEvent.KEYCODE_BACK ) {
    		SE.getInstance().setCu(null);
        	SE.getInstance().setChatActivity(null);
            finish();
            result = false;
        }
        else
        {
        	result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    View.OnClickListener viewClick = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			switch (view.getId()){
			case R.id.openfireChat_btnBack:
				SE.getInstance().setCu(null);
	        	SE.getInstance().setChatActivity(null);
                finish();
                break;
			case R.id.openfireChat_btnRight:
				Intent intent = new Intent(GroupChat.this, GroupSetting.class);
				// GroupSetting returns the edited member list, deletion names and notice text;
				// onActivityResult handles them.
				intent.putExtra("groupUser", (Serializable)listGroupUser);
				intent.putExtra("groupId", groupId);
				intent.putExtra("isHost", isHost);
				startActivityForResult(intent, PersistenceKey.REQUEST_CODE_1);
				break;
			case R.id.openfireChat_lltSendImage:
				showDialog();
				break;
			case R.id.openfireChat_btnAdd:
				// The add button toggles the image panel: opening it hides the keyboard, and
				// closing it toggles the keyboard with no isActive check.
				if (lltImage.getVisibility() == View.GONE)
				{
					lltImage.setVisibility(View.VISIBLE);
					rltSpeak.setVisibility(RelativeLayout.GONE);
			    	rltWrite.setVisibility(RelativeLayout.VISIBLE);
					hintKeyBoard();
				}
				else
				{
					lltImage.setVisibility(View.GONE);
					rltSpeak.setVisibility(RelativeLayout.GONE);
			    	rltWrite.setVisibility(RelativeLayout.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
			case R.id.openfireChat_btnSend:
				sendWord();
				break;
			case R.id.openfireChat_btnChangeSpeak:
				rltSpeak.setVisibility(RelativeLayout.VISIBLE);
		    	rltWrite.setVisibility(RelativeLayout.GONE);
		    	lltImage.setVisibility(View.GONE);
				hintKeyBoard();
				break;
			case R.id.openfireChat_btnChangeWord:
				rltSpeak.setVisibility(RelativeLayout.GONE);
				rltWrite.setVisibility(RelativeLayout.VISIBLE);
				break;
			}
		}
	};

	private void sendWord() {
		try {
		    // JSONObject.quote escapes the typed text, so quotes or line breaks in it still give
		    // valid JSON for appMess to parse.
		    String message = "{\"Type\":\"room_Chat\",\"GroupId\":\"" + groupId + "\",\"Message\":" + JSONObject.quote(etMessage.getText().toString()) + "}";
		    for (int i = 0; i < listGroupUser.size(); i++)
    		{
        		sendChatMessage(message, listGroupUser.get(i).getUserName());
    		}
		    appMess(message, true);
			// The field is cleared only after every send succeeded, so the text remains for
			// another try when one fails.
			etMessage.setText("");
		}
		catch(Exception err) {
			err.printStackTrace();
			UIUtil.toastShow(this, "发送信息出错");
		}
	}

	private void sendDelMessage() {
		try {
		    // Unlike sendWord, delMessage is inserted without quoting.
		    String message = "{\"Type\":\"room_Del\",\"GroupId\":\"" + groupId + "\",\"Message\":\"" + delMessage + "\"}";
		    int i = 0;
		    for (i = 0; i < listGroupUser.size(); i++)
    		{
        		sendChatMessage(message, listGroupUser.get(i).getUserName());
    		}
		    // Removed members are no longer in listGroupUser, so they get the notice through
		    // delUserNames.
		    for (i = 0; i < delUserNames.size(); i++)
		    {
		    	sendChatMessage(message, delUserNames.get(i));
		    }
		    appMess(message, true);
		}
		catch(Exception err) {
			err.printStackTrace();
			UIUtil.toastShow(this, "发送信息出错");
		}
	}

	public void appMess(final String mess, final boolean isMe)
	{
		try
		{
	    	// Every message stored here gets the current user as sender and isSend and isRead set
	    	// to 1, whatever isMe is; malformed JSON stores and shows nothing.
	    	ChatCache chatCache = new ChatCache();
			ChatUserMsg chatUserMsg = new ChatUserMsg();
			JSONObject obj = new JSONObject(mess);
			chatUserMsg.setType(obj.getString("Type"));
	    	chatUserMsg.setMessage(obj.getString("Message"));
	    	chatUserMsg.setUserId(Common.USER.getUserName());
	    	chatUserMsg.setToUserId(toUser);
	    	chatUserMsg.setIsSend(1);
	    	chatUserMsg.setIsRead(1);
			chatUserMsg.setTime(Common.getTimeNow());
			chatUserMsg.setGroupId(groupId);
			chatCache.setGroupChat(chatUserMsg);
			// Type 1 makes the stored message also appear in the open list.
			appMess(mess, isMe, 1);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void appMess(String json, boolean isMe, int type) {
		// Only type 1 is handled; any other type is ignored.
		switch(type) {
			//文字消息显示
			case 1:
				translateJson(isMe, json);
				break;
		}
	}


	private void translateJson(boolean isMe, String json) {
		if (json == null || json.equals(""))
		{
			return;
		}

		try {
			JSONObject obj = new JSONObject(json);
			ChatUserMsg msg = new ChatUserMsg();
			msg.setMessage(obj.getString("Message"));
			msg.setType(obj.getString("Type"));
			// isMe decides which side the adapter draws the message on.
			msg.setIsSend((isMe) ? 1 : 0);
			// listChat exists only after createList ran, that is, after the member list loaded.
			listChat.add(msg);
			refreshListView();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 将图片转化成base64字符串
			public String Bitmap2StrByBase64(Bitmap bit) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// JPEG quality 40 keeps the Base64 text short enough for one chat message;
				// Base64.DEFAULT breaks lines every 76 characters.
				bit.compress(Bitmap.CompressFormat.JPEG, 40, bos);// 参数如果为100那么就不压缩
				byte[] bytes = bos.toByteArray();
				return Base64.encodeToString(bytes, Base64.DEFAULT);
			}

	public String encodeBase64File(String path) throws Exception {
		File file = new File(path);
		FileInputStream inputFile = new FileInputStream(file);
		// The buffer is sized to the whole file, so the file is encoded in a single piece.
		byte[] buffer = new byte[(int) file.length()];
		inputFile.read(buffer);
		inputFile.close();
		return Base64.encodeToString(buffer, Base64.DEFAULT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			// 从相册选择或拍照返回
			case IMAGE_REQUEST_CODE:
			case RESULT_REQUEST_CODE:
				getPath(data, requestCode);
				break;
			}

		}
		
		// These result checks are separate ifs rather than else-ifs, and each is tested on every
		// return.
		if(resultCode==PersistenceKey.RESULT_CODE_OK)
		{
			listGroupUser.clear();
			// Replaces the member list in place, keeping the object the adapter holds.
			listGroupUser.addAll((List<GroupUser>) data.getSerializableExtra("listGroupUser"));
			delUserNames = (List<String>) data.getSerializableExtra("delName");
            
			// Removes at most the first entry with kind 1 and the first with kind 2. Members
			// fetched from the server always have kind 0, so only entries added by GroupSetting
			// can match.
			for (int i = 0; i < listGroupUser.size(); i++)
			{
				if (listGroupUser.get(i).getKind() == 1)
				{
					listGroupUser.remove(i);
					break;
				}
			}
			for (int i = 0; i < listGroupUser.size(); i++)
			{
				if (listGroupUser.get(i).getKind() == 2)
				{
					listGroupUser.remove(i);
					break;
				}
			}
			delMessage = data.getStringExtra("delMessage");
			// The removal notice is broadcast only when GroupSetting supplied non-empty text.
			if (!delMessage.equals(""))
			{
				sendDelMessage();
			}
	}
		
	
		// Passes RESULT_CODE_OK on to this screen's caller and closes, as quiteRoom does.
		if(resultCode==PersistenceKey.RESULT_CODE_TEMP)
		{
			SE.getInstance().setChatActivity(null);
			setResult(PersistenceKey.RESULT_CODE_OK);
			this.finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getPath(Intent data, int requestCode) {
		String picPath = null;
		// A gallery pick brings its URI in the intent; a camera shot reuses the photoUri set by
		// takePhoto.
		if (requestCode == IMAGE_REQUEST_CODE) {
			if (data == null) {
				UIUtil.toastShow(this, "选择图片文件出错");
				return;
			}
			photoUri = data.getData();
			if (photoUri == null) {
				UIUtil.toastShow(this, "获取不到图片文件路径");
				return;
			}
		}
		String[] pojo = { MediaStore.Images.Media.DATA };
		// Looks up the file path in the DATA column of the first row.
		@SuppressWarnings("deprecation")
		Cursor cursor = managedQuery(photoUri, pojo, null, null, null);

		if (cursor != null) {
			int columnIndex = cursor
					.getColumnIndexOrThrow(pojo[0]);
			cursor.moveToFirst();
			picPath = cursor.getString(columnIndex);
		}

		// Only these exact suffixes pass, so a mixed-case name such as ".Jpg" is rejected.
		if (picPath != null && (picPath.endsWith(".png")||picPath.endsWith(".PNG")
				||picPath.endsWith(".JPEG")||picPath.endsWith(".jpeg")||picPath.endsWith(".jpg")
				||picPath.endsWith(".JPG"))) 
		{
			sendImg(picPath);
		} else {
			UIUtil.toastShow(this, "选择图片文件不正确");
		}

	}

	private void sendImg(String mPhotoPath) {
		if (mPhotoPath == null) {
			return;
		}

		// The first decode reads only the size, so no pixels are loaded to pick the sample size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 先获取原大小
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mPhotoPath, options);
		// 按 320x480 计算缩放比例，宽高都超出时取较大的比例
		int heightRatio = (int) Math.ceil(options.outHeight / 480.0F);
		int widthRatio = (int) Math.ceil(options.outWidth / 320.0F);
		if (heightRatio > 1 && widthRatio > 1) {
			if (heightRatio > widthRatio) {
				options.inSampleSize = heightRatio;
			} else {
				options.inSampleSize = widthRatio;
			}
		}
		// 重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false
		options.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(mPhotoPath, options);

		try {
			String base64Img = Bitmap2StrByBase64(bmp);
		    // The Base64 text is inserted unquoted; its line breaks come from Base64.DEFAULT.
		    String message = "{\"Type\":\"room_Img\",\"GroupId\":\"" + groupId + "\",\"Message\":\"" + base64Img + "\"}";
		    for (int i = 0; i < listGroupUser.size(); i++)
    		{
        		sendChatMessage(message, listGroupUser.get(i).getUserName());
    		}
		    appMess(message, true);
		} catch (XMPPException e) {
			e.printStackTrace();
			UIUtil.toastShow(this, "发送信息出错");
		} catch (Exception e) {
			e.printStackTrace();
			UIUtil.toastShow(this, "发送信息出错");
		}
	}


	public void iDeletedByHost(String message)
	{
        // Acts only when both checks pass, one on the exit marker text and one on the current
        // user's name.
        if (StringUtil.containsAny(message, "已退出群")&&StringUtil.containsAny(message, Common.USER.getUserName()))
        {
        	ChatCache chatCache = new ChatCache();
        	// Drops this user's stored messages for the group before closing.
        	chatCache.delSomeGroupChat(Common.USER.getUserName(), groupId);
        	UIUtil.toastShow(this, "您已被群主移出该群");
        	SE.getInstance().setChatActivity(null);
        	setResult(PersistenceKey.RESULT_CODE_OK);
        	finish();

        }
	}

// 获取群用户

	public void getGroupUser()
	{
		// The fetch runs as a task handed to TaskUtil; its outcome reaches the UI only through
		// handler1.
		TaskUtil.submit(new GetGroupUserThread());
	}

	class GetGroupUserThread implements Runnable{
		@Override
		public void run() {
			postGetGroupUser();
    	}
    }

	private void postGetGroupUser() {
		// Blocking POST with the parameters from getPostParameters; a null or empty reply counts
		// as failure.
		String response = reqBakColation.readContentFromPost(ApiUtil
				.formatUrl(this, R.string.post_group_user_list),
				getPostParameters(), this);

    	if (response != null && !response.equalsIgnoreCase("")) {
    		try {
    			JSONObject obj = new JSONObject(response);
				// Only Errcode1 equal to 200 is success; every other case, including bad JSON,
				// posts 120, which closes the screen.
				if (obj.getInt("Errcode1") == 200)
				{
					List<GroupUser> users = new ArrayList<GroupUser>();
					JSONArray array = obj.getJSONArray("Datalist");
					for (int i = 0; i < array.length(); i++)
					{
						GroupUser groupUser = new GroupUser();
						groupUser.setUserId(array.getJSONObject(i).getInt("UserID"));
						groupUser.setEmployeeId(array.getJSONObject(i).getInt("EmployeeID"));
						groupUser.setUserName(array.getJSONObject(i).getString("Name"));
						groupUser.setPhotoUrl(array.getJSONObject(i).getString("Headpic"));
						// Kind 0 marks a member loaded from the server, as distinct from the kind
						// 1 and 2 entries stripped in onActivityResult.
						groupUser.setKind(0);
						users.add(groupUser);
					}
					// The list travels in Message.obj, so listGroupUser is changed only on the
					// main thread.
					Message m = handler1.obtainMessage(110, users);
					handler1.sendMessage(m);
				}
				else
				{
					Message m = handler1.obtainMessage(120);
					handler1.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message m = handler1.obtainMessage(120);
				handler1.sendMessage(m);
			}
    	}
    	else
    	{
    		Message m = handler1.obtainMessage(120);
			handler1.sendMessage(m);
    	}
	}

	private List<NameValuePair> getPostParameters() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// Sends the stored user id, name and password with the group id as Gid.
		parameters.add(new BasicNameValuePair("UserID", Common.USER.getId()));
		parameters.add(new BasicNameValuePair("UserName", Common.USER
				.getUserName()));
		parameters.add(new BasicNameValuePair("PassWord", Common.USER
				.getRePassword()));
		parameters.add(new BasicNameValuePair("Gid", groupId+""));
		return parameters;
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views and the dialog.
	 */
	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed for both outcomes.
			progressDialog.dismiss();
			if (110 == msg.what) {
				listGroupUser.clear();
				listGroupUser.addAll((List<GroupUser>) msg.obj);
				createList();
			}
			else if (120 == msg.what) {
				UIUtil.toastShow(GroupChat.this, "群成员获取失败");
				SE.getInstance().setChatActivity(null);
				GroupChat.this.finish();
			}
		}
	};
	
	public void quiteRoom()
	{
		UIUtil.toastShow(this, "该群已被群主解散");
		SE.getInstance().setChatActivity(null);
    	setResult(PersistenceKey.RESULT_CODE_OK);
    	finish();
	}

	public void showDialog() {
		new AlertDialog.Builder(GroupChat.this).setTitle("发送图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into items: 0 opens the gallery, 1 opens the camera.
						switch (which) {
						case 0:
							Intent intent = new Intent(
									Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent, IMAGE_REQUEST_CODE);
							break;
						case 1:
							takePhoto();
							break;

						default:
							break;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	private void takePhoto() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// Inserts an empty MediaStore row to get a URI for the camera to write into; getPath
			// later queries that same URI.
			photoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, RESULT_REQUEST_CODE);
		} else {
			Toast.makeText(GroupChat.this, "内存卡不存在", Toast.LENGTH_LONG)
					.show();
		}
	}

	// 隐藏图片选择栏
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				lltImage.setVisibility(View.GONE);
			}
		};

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Any edit to the message hides the image panel.
			lltImage.setVisibility(View.GONE);
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Shows Send only when there is text and Add otherwise, so sendWord is reached only
			// with non-empty input.
			if (s.toString().length() > 0) {
				btnAdd.setVisibility(View.GONE);
				btnSend.setVisibility(View.VISIBLE);
			} else {
				btnAdd.setVisibility(View.VISIBLE);
				btnSend.setVisibility(View.GONE);
			}
		}
	};

}
