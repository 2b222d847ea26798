/*
 * Friend picker that shows the list passed in as "friendList", sorted with PinyinComparator. A
 * search field sits in the list header, and a side index bar's floating letter view is added as a
 * separate window. Typing filters the full list by contact name and rebuilds the adapter. Submit
 * joins the ids of ticked entries with "|" and returns them as "friendidlist" with
 * PersistenceKey.RESULT_CODE_OK. It refuses to close while nothing is ticked, and back closes with
 * no result.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.adapter.BlogUserAddAdpter;
import com.garnetor.adapter.GroupAddFriendListAdapter;
import com.garnetor.common.PinyinComparator;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.StringUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.JcContactEntity;
import com.garnetor.common.PersistenceKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlogUserAdd extends Activity {

    private int isHost;
    private int groupId;
    private String friendsId,friendsName;
    private LinearLayout lltBack;
    private TextView tvTitle;
    private Button btnSubmit;
    private ListView mListView2;
    private SideBar indexBar;
    private WindowManager mWindowManager;
    private TextView mDialogText;
    private View head;
    private ProgressDialog progressDialog = null;
    /**
     * Points either at tempListAll itself or at a filtered list holding the same entity objects,
     * so an entity's selection flag is shared between the two.
     */
    public List<JcContactEntity> contactList = new ArrayList<JcContactEntity>();// 当前显示的好友列表
    private ReqBakColation reqBakColation = new ReqBakColation();
    private EditText searchfriend;
    private List<JcContactEntity> tempListAll = new ArrayList<JcContactEntity>();// 临时存放全部的list
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog_user_add);
        // Order matters: initData supplies the lists, initView creates the list view and index
        // bar, and createList needs both.
        initData();
        initTitleBar();
        initView();
        createList();
    }

    @Override
    protected void onDestroy() {
        // Removes the overlay that initView added with addView; without this the window would
        // outlive the activity.
        mWindowManager.removeView(mDialogText);
        super.onDestroy();
    }

    private void initView() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mListView2=(ListView) findViewById(R.id.contact_list);
        indexBar = (SideBar) findViewById(R.id.sideBar);
        mDialogText = (TextView) LayoutInflater.from(this).inflate(
                R.layout.contact_list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        head = LayoutInflater.from(this).inflate(R.layout.contact_head, null);
        searchfriend=(EditText)head.findViewById(R.id.editText1);
        searchfriend.addTextChangedListener(new TextWatcher() {
			// Reads the whole field text rather than s. Blank or whitespace-only text restores the
			// full list, otherwise selectList builds a new filtered one. Sorting the full list
			// here sorts tempListAll in place.
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				String keys;
				keys = searchfriend.getText().toString();
				if (keys == null || "".equals(keys.trim())) {
					contactList = tempListAll;
				} else {
					contactList = selectList(keys, tempListAll);
				}
				Collections.sort(contactList, new PinyinComparator());
				BlogUserAddAdpter adapter = new BlogUserAddAdpter(
						BlogUserAdd.this, contactList);
				mListView2.setAdapter(adapter);
				indexBar.setListView(mListView2);
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		});
        // The header goes in before createList sets the adapter, an order older Android versions
        // require for addHeaderView.
        mListView2.addHeaderView(head);
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The overlay takes neither touches nor focus and is translucent, so it floats over the
        // list without blocking it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mDialogText, lp);
        indexBar.setTextView(mDialogText);
    }

    private void initData() {
         tempListAll = (List<JcContactEntity>)this.getIntent().getSerializableExtra("friendList");
         contactList=tempListAll;
         groupId=this.getIntent().getIntExtra("groupId", -1);
         isHost=this.getIntent().getIntExtra("isHost", -1);
    }
    private void initTitleBar() {
        lltBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
        lltBack.setOnClickListener(viewClick);
        tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
        tvTitle.setText("添加朋友");
        btnSubmit = (Button) findViewById(R.id.titleBar_btnNext);
        btnSubmit.setOnClickListener(viewClick);
    }
    View.OnClickListener viewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.titleBar_btnBack:
                    BlogUserAdd.this.finish();
                    break;
                case R.id.titleBar_btnNext:
                    getFriendIds();
                    // friendsId has to be rebuilt first because isOK tests it. It counts only
                    // ticked entries in the list now shown, so a ticked friend hidden by the
                    // current search text is left out.
                    if (isOK()) {
                        getFriendNames();
                        Intent intent = new Intent();
                        intent.putExtra("friendidlist", friendsId);
                        BlogUserAdd.this.setResult(PersistenceKey.RESULT_CODE_OK, intent);
                        BlogUserAdd.this.finish();
                    }
                    break;
            }
        }
    };
    /**
     * Keeps the entries whose contact name passes StringUtil.containsAny against the key word, in
     * listAll's order; an empty listAll gives an empty result.
     */
    private List<JcContactEntity> selectList(String keyWord, List<JcContactEntity> listAll)
    {
        List<JcContactEntity> tempList = new ArrayList<JcContactEntity>();
        for (int i = 0; i < listAll.size(); i++)
        {
            if (StringUtil.containsAny((listAll.get(i).getContactName()),
                    keyWord))
            {
                tempList.add(listAll.get(i));
            }

        }
        return tempList;
    }
    private void createList() {
        Collections.sort(contactList, new PinyinComparator());
        BlogUserAddAdpter adapter = new BlogUserAddAdpter(this, contactList);
        mListView2.setAdapter(adapter);
        indexBar.setListView(mListView2);
    }

    //获取选择好友 Id 列表
    private void getFriendIds() {
        // For example, ticked contacts with ids 5 and 9 build "5|9|", and the result is then
        // passed to StringUtil.trimLastChar. The trim is skipped when nothing is ticked, which
        // keeps the string empty for isOK.
        friendsId = "";
        for (int i = 0; i < contactList.size(); i++) {
            if (contactList.get(i).getIsSelect()) {
                friendsId += contactList.get(i).getContactId() + "|";
            }
        }
        if(!friendsId.equals("")){
            friendsId = StringUtil.trimLastChar(friendsId);
        }
    }
    //获取选择好友 name 列表
    private void getFriendNames() {
        friendsName = "";
        for (int i = 0; i < contactList.size(); i++) {
            if (contactList.get(i).getIsSelect()) {
                friendsName += contactList.get(i).getContactName() +"、";
            }
        }
        if(!friendsName.equals("")){
            friendsName = StringUtil.trimLastChar(friendsName);
        }
    }

    //是否已选择好友
    private boolean isOK(){
        boolean b=true;
        if(friendsId.equals("")){
            UIUtil.toastShow(this,"请至少选择一位好友");
            b=false;
        }
        return b;
    }

}
