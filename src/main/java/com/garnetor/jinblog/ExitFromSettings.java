/*
 * A confirmation dialog that either wipes cached content or logs the user out, depending on the
 * string extra "intent.jinchat.exit.key". With "clear", the yes button deletes the stored news,
 * blog and discount rows plus every private and group conversation of the current user. With any
 * other value it deletes the stored user info and friend list, disconnects the shared connection
 * held by SE, and closes both this dialog and MainJinChat.instance.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnetor.common.Common;
import com.garnetor.common.DataValidityUtil;
import com.garnetor.dbutils.ChatCache;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.entity.ChatUserMsg;
import com.garnetor.service.SE;

public class ExitFromSettings extends Activity {
	private LinearLayout layout;
	
	private String exitKey;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_dialog_from_settings);
		
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// The starting intent must carry extras with this key; exitKey picks both the text shown
		// and the branch exitbuttonyes takes.
		exitKey = bundle.getString("intent.jinchat.exit.key");
		
		layout = (LinearLayout) this.findViewById(R.id.exit_layout2);
		TextView txtExitInfo = (TextView) this.findViewById(R.id.txt_exitinfo);
		Button exitBtnYes = (Button) this.findViewById(R.id.exitBtnYes);
		
		// Any other value keeps the layout's default text and leads to the logout branch.
		if (exitKey.equals("clear")) {
			txtExitInfo.setText("将清空所有新闻、博客、聊天数据");
			exitBtnYes.setText("清空数据");
		}

		// Clicks on the dialog body are consumed here so they do not close it; only touches that
		// reach the activity itself reach onTouchEvent.
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！", 0)
						.show();
			}
		});
	}

	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	public void exitbuttonno(View v) {
		finish();
	}

	public void exitbuttonyes(View v) {
		if (exitKey.equals("clear")) {
			DBChatManager localDB = new DBChatManager(getApplicationContext());
			localDB.deleteMainAllBlogInfo("news");
			localDB.deleteMainAllBlogInfo("blog");
			localDB.deleteMainAllBlogInfo("discount");
			ChatCache chatCache = new ChatCache();
			// Each pair from the last-chat list is deleted as its own conversation; group chats
			// follow the same way by group id.
			for (ChatUserMsg m : chatCache.getLastChatPeople(Common.USER.getUserName()))
				chatCache.delSomeBodyChat(m.getUserId(), m.getToUserId());
			for (ChatUserMsg m : chatCache.getLastGroupPeople(Common.USER.getUserName()))
				chatCache.delSomeGroupChat(m.getUserId(), m.getGroupId());
			Toast.makeText(getApplicationContext(), "清除数据完成！", 0).show();
			finish();
		} else {
			DBChatManager localUDB = new DBChatManager(getApplicationContext());
			localUDB.deleteUserInfo();
			DataValidityUtil.delFriendList(this);
			// The connection is dropped before the screens close; finishing MainJinChat.instance
			// as well takes the user out of the main screen.
			SE.getInstance().getCon().disconnect();
			finish();
			MainJinChat.instance.finish();
		}
	}
}
