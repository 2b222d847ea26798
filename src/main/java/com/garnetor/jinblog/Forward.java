/*
 * A picker that lists the user's friends from the chat cache so a message can be forwarded to one
 * of them; the message itself is placed in the shared Common.chatUserMsg. A search box in the list
 * header filters by contact name, and every rebuild sorts the list with PinyinComparator and
 * rebinds the SideBar index. The index letter is shown in a floating TextView added to the window
 * in initView and removed in onDestroy. Any OK result from a started screen closes this picker.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.adapter.GroupForwardListAdapter;
import com.garnetor.common.Common;
import com.garnetor.common.PinyinComparator;
import com.garnetor.dbutils.ChatCache;
import com.garnetor.dbutils.StringUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.JcContactEntity;
import com.garnetor.tools.JasonParser;
import com.garnetor.common.PersistenceKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Forward extends Activity {

	private ListView mListView2;
	private LinearLayout lltBack;
	private View head;

	private WindowManager mWindowManager;
	private TextView mDialogText;
	private SideBar indexBar;
	private EditText searchfriend;

	private ProgressDialog progressDialog = null;

	private TextView tvTitle;

	/**
	 * contactList is what is shown and tempListAll is the full friend list. With no filter both
	 * point to the same list, so sorting contactList also sorts tempListAll in place.
	 */
	private List<JcContactEntity> contactList = new ArrayList<JcContactEntity>();
	private List<JcContactEntity> tempListAll = new ArrayList<JcContactEntity>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forward);

		// initView must run before createList, because createList binds the adapter to the list
		// view that initView finds and gives a header.
		initData();
		initTitleBar();
		initView();
		createList();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked; any screen that reports OK closes the picker.
		if (resultCode == PersistenceKey.RESULT_CODE_OK) {
			finish();
		}
	}

	protected void onDestroy() {
		// Pairs with the addView in initView; the overlay lives in its own window and is not
		// removed along with the activity's views.
		mWindowManager.removeView(mDialogText);
		super.onDestroy();
	}

	private void initView() {

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		mListView2 = (ListView) findViewById(R.id.contact_list);
		indexBar = (SideBar) findViewById(R.id.sideBar);
		mDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.contact_list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		head = LayoutInflater.from(this).inflate(R.layout.contact_head, null);
		searchfriend = (EditText) head.findViewById(R.id.editText1);
		// Every text change rebuilds and resorts the list and sets a fresh adapter; a blank or
		// whitespace-only query restores the full list.
		searchfriend.addTextChangedListener(new TextWatcher() {
			public String keys;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				keys = searchfriend.getText().toString();// 监听搜索关键词变化
				if (keys != null && !"".equals(keys.trim())) {
					contactList = selectList(keys, tempListAll);
				} else {
					contactList = tempListAll;
				}
				Collections.sort(contactList, new PinyinComparator());
				GroupForwardListAdapter adapter = new GroupForwardListAdapter(Forward.this, contactList);
				mListView2.setAdapter(adapter);

				indexBar.setListView(mListView2);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// The search header is added before any adapter is set, because createList runs only after
		// initView.
		mListView2.addHeaderView(head);

		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The overlay is neither focusable nor touchable, so touches pass through to the list
		// underneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);
	}

	private void initData() {
		ChatCache chatCache = new ChatCache();
		tempListAll = JasonParser.parseJsonToFriendList(chatCache.getFrendList(Common.USER.getId()));
		contactList = tempListAll;
		// A chatUserMsg extra replaces the shared message; without one, any message already in
		// Common.chatUserMsg is forwarded, and if there is none the picker closes.
		if (getIntent().getSerializableExtra("chatUserMsg") != null)
			Common.chatUserMsg = (com.garnetor.entity.ChatUserMsg) getIntent().getSerializableExtra("chatUserMsg");
		if(Common.chatUserMsg == null){
			UIUtil.toastShow(this, "参数获取失败");
			finish();
		}
	}

	private void initTitleBar() {
		lltBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		lltBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("选择");
	}

	View.OnClickListener viewClick = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			}
		}
	};

	/**
	 * Returns a new list of the entries whose contact name passes StringUtil.containsAny against
	 * the keyword, in the original order; listAll is not changed.
	 */
	private List<JcContactEntity> selectList(String keyWord,
			List<JcContactEntity> listAll) {
		List<JcContactEntity> tempList = new ArrayList<JcContactEntity>();
		for (int i = 0; i < listAll.size(); i++) {
			if (StringUtil.containsAny(listAll.get(i).getContactName(), keyWord)) {
				tempList.add(listAll.get(i));
			}
		}
		return tempList;
	}
	private void createList() {
		Collections.sort(contactList, new PinyinComparator());
		GroupForwardListAdapter adapter = new GroupForwardListAdapter(Forward.this ,contactList);
		mListView2.setAdapter(adapter);
		indexBar.setListView(mListView2);
	}
}
