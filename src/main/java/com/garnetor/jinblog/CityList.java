/*
 * Shows the child cities of one parent region, read from a CityCache, in a list whose header row
 * names the currently selected city. updatearea swaps the list to another parent and selection in
 * place. postcity saves a choice: it starts an upload on a TaskUtil worker, writes the new area
 * text into the locally stored user record, opens MyInfoActivity and closes this screen. The
 * worker reports through handler, which shows a toast for a server refusal or a bad reply and does
 * nothing on success.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.adapter.CityListAdaper;
import com.garnetor.common.Common;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.CityCache;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.City;
import com.garnetor.entity.UserInfo;
import com.garnetor.dbutils.TaskUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CityList extends Activity{
	
	private LinearLayout btnBack;
	private TextView tvTitle;
	private ListView lvcity;

	private CityList context;
	private CityListAdaper cityadpter;
	
	private TextView tv_selectname;//选中文本控件
	private TextView tvNoData;
	private View headSelectCity;//已选城市头View
	
	/**
	 * Parent region and selected city ids, read from the "parentid" and "cityid" extras with 0 as
	 * default; updatearea overwrites both.
	 */
	private int parenid;
	private int cid;
	private City city;
	private UserInfo uInfo;
	private DBChatManager localUDB;
	private CityCache cy;
	/**
	 * The list object handed to the adapter in getdate; updatearea empties and refills this same
	 * object instead of assigning a new one.
	 */
	private List<City> CityLists;
	private List<City> ctlist;
	private ReqBakColation reqBakColation = new ReqBakColation();
	/**
	 * The order matters: initView reads city, which initdata sets, and getdate sets the adapter on
	 * lvcity, which initView finds.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citylist);
		initdata();//初始化数据
		initTitleBar();
		initView();
		getdate();
	}
	
	private void initdata() {
		context = this;

		parenid = getIntent().getIntExtra("parentid", 0);
		cid = getIntent().getIntExtra("cityid", 0);
		cy = new CityCache();
		city = cy.getCityinfo(cid);
		CityLists = new ArrayList<City>();
		localUDB = new DBChatManager(getApplicationContext());
		uInfo = localUDB.queryUserInfo();
	}
	
	//列表数据初始化
	private void getdate(){
		// Replaces the empty list made in initdata with the cached children of parenid, before any
		// adapter sees it.
		CityLists = cy.getCityListByParentid(parenid);
		cityadpter = new CityListAdaper(context,this,CityLists);
		lvcity.setAdapter(cityadpter);

		
	};
	
	public void updatearea(int p,int c){
		parenid = p;
		cid = c;
		city = cy.getCityinfo(cid);
		// Clears and copies the new children into the existing list, so the adapter's
		// notifyDataSetChanged sees the change without a new adapter.
		CityLists.clear();
		ctlist = cy.getCityListByParentid(parenid);
		for (int i = 0; i < ctlist.size(); i++) {
			CityLists.add(ctlist.get(i));
		}
		cityadpter.notifyDataSetChanged();
		tv_selectname.setText(city.getCityname());
		
	}
	

	//标题栏初始化
	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("地区选择");
		
	}
	
	//控件初始化
	private void initView() {
		lvcity = (ListView)findViewById(R.id.cityList_lvBlog);
		tvNoData = (TextView) findViewById(R.id.cityList_tvNoData);
		tvNoData.setOnClickListener(viewClick);
		//添加list前面已选城市头
		headSelectCity=  LayoutInflater.from(this).inflate(R.layout.city_head, null);
		tv_selectname = (TextView)headSelectCity.findViewById(R.id.selectCityList_tvCiteName);
		// The header is added here, before getdate sets the adapter, which older ListView versions
		// require.
		lvcity.addHeaderView(headSelectCity);
		// city is null when the cache has no entry for cid, and the header then shows a fixed
		// placeholder text.
		if(city!=null){
			tv_selectname.setText(city.getCityname());
		}else{
			tv_selectname.setText("未定义");
		}
		
	}
	
	private class SetAreaMyRunnable implements Runnable {
		private int p;
		private int c;
		public SetAreaMyRunnable( int p,int c) {
			this.p = p;
			this.c = c;
		}
		
		@Override
		public void run() {
			postcityfoservice(p, c);
		}
	}
	
	/**
	 * The upload runs on a worker while this method goes on at once, so the local area change and
	 * finish() do not wait for the server's answer.
	 */
	public void postcity(int parent, int city) {
		TaskUtil.execute(new SetAreaMyRunnable(parent,city));
		//切换前端并进行后台刷新
		Intent intent = new Intent(this,MyInfoActivity.class);
		startActivity(intent);
		//修改地区
		City in = cy.getCityinfo(city);
		// The area is stored as city name, a slash, then parent name: city "A" under parent "B"
		// gives "A/B".
		uInfo.setArea(new StringBuilder(String.valueOf(in.getCityname())).append("/").append(cy.getCityinfo(parent).getCityname()).toString());
		localUDB.UpdateUserSignAndSex(uInfo);
		finish();
	}
	
	
	//上传城市省份
		private void postcityfoservice(int parent,int city) {
			int p = parent;
			int c = city;
			
			
				// Blocking POST that runs on the TaskUtil worker thread, never on the UI thread;
				// every outcome is passed to handler as a message.
				final String response = reqBakColation.readContentFromPost(ApiUtil
						.formatUrl(this, R.string.post_myarea), getPostParameters(
						p, c), this);
					// A null or empty reply counts as a parse error (message 120), as does JSON
					// without an int "Errcode1" or, on refusal, without "Msg".
					if (response != null && !response.equalsIgnoreCase("")) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// Only an "Errcode1" of 200 is success (message 100); any other code
							// sends the server's "Msg" text as message 101.
							if (jsonObject.getInt("Errcode1") == 200) {
								Message m = handler.obtainMessage(100);
								handler.sendMessage(m);
							} else {
								Message m = handler.obtainMessage(101, jsonObject
										.getString("Msg"));
								handler.sendMessage(m);
							}
						} catch (JSONException e) {

							Message m = handler.obtainMessage(120);
							handler.sendMessage(m);
						}
					} else {
						Message m = handler.obtainMessage(120);
						handler.sendMessage(m);
					}
		}
		
		/**
		 * The user's id and password come from Common.USER, and the two ids are sent as decimal
		 * strings, e.g. pid 3 becomes "3".
		 */
		private List<NameValuePair> getPostParameters(int pid,int cid) {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("UserID", Common.USER.getId()));
				parameters.add(new BasicNameValuePair("PassWord", Common.USER
						.getRePassword()));
				parameters.add(new BasicNameValuePair("pid", new StringBuilder().append(pid).toString()));
				parameters.add(new BasicNameValuePair("cid", new StringBuilder().append(cid).toString()));
			return parameters;
		}
		
		/**
		 * Created while the Activity is constructed on the main thread, so messages sent from the
		 * worker are handled there, where toasts may be shown.
		 */
		Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				switch (msg.what) {
				
				case 100:
					
					break;
				case 101:
					UIUtil.toastShow(CityList.this, msg.obj.toString());
					break;
				case 120:
					UIUtil.toastShow(CityList.this,
							"服务器返回的数据解析错误");
					break;

				}
			}
		};
		
		
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			}
		}
	};
	
}
