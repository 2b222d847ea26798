/*
 * Runs a one-to-one XMPP chat screen. It reads the peer name and avatar from the launching Intent,
 * loads cached history into a list, and sends text, recorded audio and picked or captured images
 * as JSON strings with "Type" and "Message" keys. Each is sent through a Smack Chat built from the
 * SE singleton's connection and current-chat address. Every outgoing body is sent, then stored in
 * ChatCache by appMess, then parsed again by translateJson to append it to the shown list. SE's
 * current chat and activity are set in initData and onResume and cleared on back. Image sends pass
 * through startActivityForResult, onActivityResult, getPath and sendImg, with photoUri carried
 * across activity recreation in the saved state.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnetor.adapter.ChatListAdapter;
import com.garnetor.common.Common;
import com.garnetor.dbutils.ChatCache;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.ChatUserMsg;
import com.garnetor.jinblog.widget.KeyboardListenRelativeLayout;
import com.garnetor.jinblog.widget.RecordButton;
import com.garnetor.service.SE;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenFireChat extends Activity {
	private KeyboardListenRelativeLayout rltAll;
	private RelativeLayout rltWrite;
	private RelativeLayout rltSpeak;
	private LinearLayout lltImage;
	private Button btnAdd;
	private Button btnSend;
	private Button btnChangeSpeak;
	private EditText etMessage;
	private Button btnChangeWord;
	private RecordButton btnSpeak;
	private LinearLayout btnSendImage;
	private ListView lvChat;
	private ChatListAdapter adapter;
	/**
	 * Updated by the keyboard listener; hintKeyBoard toggles the keyboard only while this is true,
	 * so a toggle always hides rather than shows it.
	 */
	private boolean isActive;// 软键盘状态
	/**
	 * Peer name used as the title, as the ChatCache key, and, with CHECK_YU appended, as the
	 * address stored in SE that every send reads back through getCu.
	 */
	private String toUser = "";
	private String toUserHead = "";
	private String myHead = "";
	private List<ChatUserMsg> listChat;
	private TextView tvTitle;
	private Button btnBack;

	/**
	 * Used for loading history and marking it read; appMess stores through its own new ChatCache
	 * instead.
	 */
	private ChatCache chatCache = new ChatCache();

	// 输入框文字监听
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Any edit to the input closes the image panel.
			lltImage.setVisibility(View.GONE);
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Swaps the buttons so Send shows only while there is text and Add shows on an empty
			// box, including after sendWord clears it.
			if (s.toString().length() > 0) {
				btnAdd.setVisibility(View.GONE);
				btnSend.setVisibility(View.VISIBLE);
			} else {
				btnAdd.setVisibility(View.VISIBLE);
				btnSend.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Runs on the main thread to hide the image panel; delayedDo posts to it from a background
	 * thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			lltImage.setVisibility(View.GONE);
		}
	};
	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.openfireChat_btnAdd:
				// 隐藏软键盘
				if (lltImage.getVisibility() == View.GONE) {
					lltImage.setVisibility(View.VISIBLE);
					rltSpeak.setVisibility(View.GONE);
					rltWrite.setVisibility(View.VISIBLE);
					hintKeyBoard();
				} else {
					lltImage.setVisibility(View.GONE);
					rltSpeak.setVisibility(View.GONE);
					rltWrite.setVisibility(View.VISIBLE);
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
							.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
									InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
			case R.id.openfireChat_btnSend:
				sendWord();
				break;
			case R.id.openfireChat_btnChangeSpeak:
				// Voice mode hides the text row, the image panel and the keyboard together.
				rltSpeak.setVisibility(View.VISIBLE);
				rltWrite.setVisibility(View.GONE);
				lltImage.setVisibility(View.GONE);// 隐藏其他视图
				hintKeyBoard();
				break;
			case R.id.openfireChat_btnChangeWord:
				rltSpeak.setVisibility(View.GONE);
				rltWrite.setVisibility(View.VISIBLE);
				break;
			case R.id.openfireChat_lltSendImage:
				showDialog();
				break;
			case R.id.openfireChat_btnBack:
				// Clearing SE's current chat and activity before finishing matches the Back-key
				// path in onKeyDown.
				SE.getInstance().setCu(null);
				SE.getInstance().setChatActivity(null);
				finish();
				break;
			}

		}
	};
	/**
	 * Camera request code; takePhoto passes the literal 2, so the two must stay equal for
	 * onActivityResult to route it.
	 */
	private static final int RESULT_REQUEST_CODE = 2;
	private static final int IMAGE_REQUEST_CODE = 0;
	/**
	 * Either the MediaStore row inserted for camera output or the Uri returned by the gallery
	 * picker; getPath queries it for a file path.
	 */
	private Uri photoUri;
	private Bitmap photo;
	/**
	 * Order matters: index 0 opens the gallery and index 1 the camera in showDialog.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/* 文件与录音保存路径 */
	public static String FILE_ROOT_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/chat/file";
	public static String RECORD_ROOT_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/chat/record";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The camera app can cause this activity to be recreated; without restoring the Uri,
			// getPath for a camera result would query a null Uri.
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		setContentView(R.layout.openfire_chat);
		// initData must run before initView because the title is set from toUser, and createList
		// needs both lvChat and toUser.
		initData();
		initView();
		initKeyboardListenRelativeLayout();
		initRecordButton();
		createList();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back clears the current chat, so it is registered again here; reloading the list also
		// shows and marks read messages cached while paused.
		SE.getInstance().setCu(toUser + com.garnetor.common.ReqBakColation.CHECK_YU);
		createList();
	}

	private void initData() {
		SE.getInstance().setChatActivity(this);
		toUser = this.getIntent().getStringExtra("toUser");
		toUserHead = this.getIntent().getStringExtra("toUserHead");

		// 从本地db中获取自己的头像地址
		DBChatManager both = new DBChatManager(getApplicationContext());
		// Own avatar comes from the locally stored user row and is passed to the adapter.
		myHead = both.queryUserInfo().getPicHead();

		// An empty peer name toasts and finishes, but finish does not stop onCreate, so the
		// remaining setup still runs.
		if (toUser.equals("")) {
			UIUtil.toastShow(this, "参数获取失败");
			finish();
		} else {
			SE.getInstance().setCu(toUser + com.garnetor.common.ReqBakColation.CHECK_YU);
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
		tvTitle.setText(toUser);
		btnSendImage = (LinearLayout) findViewById(R.id.openfireChat_lltSendImage);
		btnSendImage.setOnClickListener(viewClick);
		btnBack = (Button) findViewById(R.id.openfireChat_btnBack);
		btnBack.setOnClickListener(viewClick);
	}

	private void initKeyboardListenRelativeLayout() {
		rltAll.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
			public void onKeyboardStateChanged(int state) {
				switch (state) {
				// -3 and -2 are the keyboard-shown and keyboard-hidden states reported by
				// KeyboardListenRelativeLayout.
				case -3:// 软键盘显示
					isActive = true;
					break;
				case -2:// 软键盘隐藏
					isActive = false;
					break;
				}
			}
		});
	}

	/**
	 * Waits one second off the main thread, then posts message 0 so the handler hides the image
	 * panel on the UI thread.
	 */
	private void delayedDo() {

		new Thread(new Runnable() {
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
		// The file name is fixed once at setup, e.g. record/<millis>.raw, so every recording in
		// this activity instance uses the same path.
		path = path + "/" + System.currentTimeMillis() + ".raw";
		btnSpeak.setSavePath(path);
		btnSpeak
				.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
					// A null path means recording failed. Otherwise the recorder is converted,
					// cleaned, closed and dropped before the converted file is encoded and sent as
					// a Sound message.
					public void onFinishedRecord(String audioPath, int time) {
						if (audioPath != null) {
							try {
								Toast.makeText(OpenFireChat.this, "正在转换", 0)
										.show();
								btnSpeak.util.stopRecordingAndConvertFile();
								Toast.makeText(OpenFireChat.this, "ok", 0)
										.show();
								btnSpeak.util.cleanFile(1);
								btnSpeak.util.close();
								btnSpeak.util = null;
								
								String cu = SE.getInstance().getCu();
								XMPPConnection con = SE.getInstance().getCon();
								Chat chat = con.getChatManager().createChat(cu,
										null);
								// Swaps the last three characters for the converted extension,
								// e.g. "x.raw" becomes "x.mp3".
								audioPath = audioPath.substring(0,
										audioPath.length() - 3);
								audioPath = audioPath + "mp3";
								String body = "{\"Type\":\"Sound\",\"Message\":\""
										+ encodeBase64File(audioPath) + "\"}";
								// Shows the body's byte size as a toast before sending.
								UIUtil.toastShow(OpenFireChat.this,
										body.getBytes().length + "");
								chat.sendMessage(body);

								appMess(body, true);
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(OpenFireChat.this, "发送失败", 0).show();
							}
						} else {
							Toast.makeText(OpenFireChat.this, "发送失败", 0).show();
						}
					}
				});
	}

	private void createList() {
		// Rebuilds the adapter from cached history between the logged-in user and toUser, then
		// marks that conversation read.
		listChat = chatCache.getChat(Common.USER.getUserName(), toUser);

		adapter = new ChatListAdapter(OpenFireChat.this, listChat, toUserHead,
				myHead);
		lvChat.setAdapter(adapter);
		// 设置已读取
		this.chatCache.setRead(Common.USER.getUserName(), toUser);
	}

	private void refreshListView() {
		adapter.notifyDataSetChanged();
		// Scrolls to the newest item; the position is count minus one.
		lvChat.setSelection(lvChat.getAdapter().getCount() - 1);
	}

	/** 隐藏软键盘 */
	private void hintKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (isActive)
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Back clears SE state, finishes and returns false. Other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SE.getInstance().setCu(null);
			SE.getInstance().setChatActivity(null);
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/** 发送文本消息 */
	private void sendWord() {
		try {
			String cu = SE.getInstance().getCu();
			XMPPConnection con = SE.getInstance().getCon();
			Chat chat = con.getChatManager().createChat(cu, null);
			// JSONObject builds and escapes the text body, unlike the Sound and Img bodies, which
			// are built by string concatenation.
			String body = new JSONObject().put("Type", "Chat")
					.put("Message", etMessage.getText().toString()).toString();
			chat.sendMessage(body);

			appMess(body, true);
			// Cleared only after a successful send, so on failure the text stays in place for a
			// retry.
			etMessage.setText("");
		} catch (Exception err) {
			err.printStackTrace();
			UIUtil.toastShow(this, "发送信息出错");
		}
	}

	/** 本地缓存聊天信息 */
	public void appMess(String mess, boolean isMe) {
		try {
			ChatCache chatCache = new ChatCache();
			ChatUserMsg msg = new ChatUserMsg();
			JSONObject jsonObj = new JSONObject(mess);
			msg.setType(jsonObj.getString("Type"));
			msg.setMessage(jsonObj.getString("Message"));
			msg.setUserId(Common.USER.getUserName());
			msg.setToUserId(toUser);
			msg.setIsSend(1);
			msg.setIsRead(1);
			msg.setTime(Common.getTimeNow());
			chatCache.setChat(msg);

			appMess(mess, isMe, 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void appMess(String mess, boolean isMe, int num) {
		// Only 1 (add) is handled; any other value does nothing.
		switch (num) {
		// 增
		case 1:
			translateJson(isMe, mess);
			break;
		}
	}

	/** 显示信息 */
	private void translateJson(boolean isMe, String json) {
		// Null or empty input is ignored. The parsed message is appended to listChat, the same
		// list the adapter holds, so the refresh shows it.
		if (json != null && !json.equals("")) {
			try {
				JSONObject jsonObj = new JSONObject(json);
				ChatUserMsg msg = new ChatUserMsg();
				msg.setMessage(jsonObj.getString("Message"));
				msg.setType(jsonObj.getString("Type"));
				msg.setIsSend(isMe == true ? 1 : 0);
				listChat.add(msg);
				refreshListView();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 将图片压缩为JPEG并进行Base64编码 */
	public String Bitmap2StrByBase64(Bitmap bit) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Quality 40 trades image detail for a smaller message; DEFAULT Base64 output contains
		// line breaks.
		bit.compress(Bitmap.CompressFormat.JPEG, 40, bos);// 压缩质量40
		byte[] bytes = bos.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	/**
	 * 根据文件路径编码为Base64类型
	 * 
	 * @param path
	 * @return
	 */
	public String encodeBase64File(String path) throws Exception {
		File file = new File(path);
		FileInputStream inputFile = new FileInputStream(file);
		// The buffer is sized to the whole file, which a single read then fills.
		byte[] buffer = new byte[(int) file.length()];
		inputFile.read(buffer);
		inputFile.close();
		return Base64.encodeToString(buffer, Base64.DEFAULT);
	}

	public void showDialog() {
		new AlertDialog.Builder(this)
				.setTitle("发送图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Gallery uses IMAGE_REQUEST_CODE; the camera goes through takePhoto.
						switch (which) {
						case 0: {
							Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent, IMAGE_REQUEST_CODE);
						}
							break;
						case 1:
							takePhoto();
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

	/** 拍照 */
	private void takePhoto() {
		String state = Environment.getExternalStorageState();
		// Capture needs mounted storage. An empty MediaStore row is inserted to get the Uri where
		// the camera writes the photo.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			photoUri = this.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri); // 将拍摄的照片保存到指定URI
			startActivityForResult(intent, 2);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored; both request codes end in getPath.
		if (resultCode != RESULT_CANCELED)
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
			case RESULT_REQUEST_CODE:
				getPath(data, requestCode);
				break;
			}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getPath(Intent data, int requestCode) {
		String picPath = null;
		// A gallery result carries its Uri in data. A camera result relies on photoUri set in
		// takePhoto or restored in onCreate.
		if (requestCode == IMAGE_REQUEST_CODE) {
			if (data == null) {
				UIUtil.toastShow(this, "选择图片文件出错");
				return;
			} else {
				this.photoUri = data.getData();
				if (this.photoUri == null) {
					UIUtil.toastShow(this, "获取不到图片文件路径");
					return;
				}
			}
		}
		String[] pojo = { MediaStore.Images.Media.DATA };
		// Looks up the file path through the DATA column of the media row; with no cursor, picPath
		// stays null and the image is rejected.
		Cursor cursor = managedQuery(photoUri, pojo, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
			cursor.moveToFirst();
			picPath = cursor.getString(columnIndex);
		}
		// The extension check is case-sensitive over the listed spellings, e.g. ".Jpg" is
		// rejected.
		if (picPath != null
				&& (picPath.endsWith(".png") || picPath.endsWith(".PNG")
						|| picPath.endsWith(".JPEG")
						|| picPath.endsWith(".jpeg")
						|| picPath.endsWith(".jpg") || picPath
							.endsWith(".JPG"))) {
			sendImg(picPath);
		} else {
			UIUtil.toastShow(this, "选择图片文件不正确");
		}
	}

	private void sendImg(String mPhotoPath) {
		if (mPhotoPath != null) {
			Bitmap bmp = null;
			// 开始图片压缩
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode reads only the dimensions, to choose a sample size before the real
			// decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mPhotoPath, options);
			int h = options.outHeight;
			int w = options.outWidth;
			// Example: a 1080x1920 image (h=1920, w=1080) gives beHeight ceil(4.0)=4 and beWidth
			// ceil(3.375)=4, so inSampleSize is 4. With h=300, beHeight is 1, so no sampling
			// happens whatever the width.
			int beHeight = (int) Math.ceil(h / 480f);
			int beWidth = (int) Math.ceil(w / 320f);
			if (beHeight > 1 && beWidth > 1) {
				if (beHeight > beWidth) {
					options.inSampleSize = beHeight;
				} else {
					options.inSampleSize = beWidth;
				}
			}
			options.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeFile(mPhotoPath, options);

			// The chat is created before encoding, so an exception here is not caught by the try
			// block below.
			String cu = SE.getInstance().getCu();
			XMPPConnection con = SE.getInstance().getCon();
			Chat chat = con.getChatManager().createChat(cu, null);

			try {
				String str = Bitmap2StrByBase64(bmp);
				String body = "{\"Type\":\"Img\",\"Message\":\"" + str + "\"}";
				chat.sendMessage(body);
				appMess(body, true);
			} catch (Exception e1) {
				e1.printStackTrace();
				UIUtil.toastShow(this, "发送信息出错");
			}
		}
	}
}
