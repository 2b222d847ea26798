package com.garnetor.jinblog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 退出程序: the Back key's and the menu's dialog. It is ExitFromSettings with its layout and
 * buttons, but "yes" only closes the main screen; the user stays logged in.
 */
public class Exit extends ExitFromSettings {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("intent.jinchat.exit.key", "exit");
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.txt_exitinfo)).setText("确定要退出金博吗？");
	}

	@Override
	public void exitbuttonyes(View v) {
		finish();
		MainJinChat.instance.finish();
	}
}
