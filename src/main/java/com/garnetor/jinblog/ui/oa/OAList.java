/*
 * Lists the companies the signed-in user belongs to and offers buttons to set up a company or
 * search for one to join. onCreate first loads the user ID and the server value, and without a
 * positive ID it returns before building any views. getMyOA shows a spinner and submits
 * getMyOAThread, which requests the list and posts it to handler as code 110, or as 120 when the
 * reply is empty or not parseable. handleMessage replaces listCompany and rebuilds the adapter, or
 * shows the no-data or error text.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.adapter.MyOAListAdapter;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.Company;
import com.garnetor.jinblog.R;
import com.garnetor.common.PersistenceKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OAList extends Activity{
	private LinearLayout btnBack;//返回
	private TextView tvTitle;//标题
	private Button btnOpen;//开启OA
	private Button btnJoin;//申请加入
	private ListView lvMyOAList;//我的OA列表
	private TextView tvNoData;//无数据
	private ProgressDialog  progressDialog = null; 
	private ReqBakColation reqBakColation = new ReqBakColation();
	private List<Company> listCompany = new ArrayList<Company>();
	private MyOAListAdapter adapter;
	/**
	 * The user ID comes from the local user database; a value of 0 or less aborts setup in
	 * onCreate.
	 */
	int localgetUID;
	/**
	 * Server value read from preferences and passed into the list URL next to the user ID.
	 */
	String localVector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_list);
		
		initData();
		if(localgetUID <= 0) return;
		initTitleBar();
		initView();
		getMyOA();
	}
	
	private void initData() {	
		// Falls back to a built-in default when the "host" preferences hold no SERVER_VECTOR_KEY
		// entry.
		SharedPreferences localSP = this.getSharedPreferences("host", Context.MODE_PRIVATE);
		localVector = localSP.getString("SERVER_VECTOR_KEY","http://wap.server.example");
		DBChatManager localUDB = new DBChatManager(getApplicationContext());
		localgetUID = localUDB.queryUserInfo().getUserId();
		if(localgetUID <= 0){
			UIUtil.toastShow(this, "参数获取失败");
			// finish() only schedules closing; onCreate returns before the remaining setup and the
			// request.
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 211: a company was joined through SearchCompany, so the list is loaded again.
		if (resultCode == PersistenceKey.RESULT_CODE_OK) {
			listCompany = new ArrayList<Company>();
			getMyOA();
		}
	}

	private void initTitleBar() {
		this.btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		this.btnBack.setOnClickListener(viewClick);
		this.tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		this.tvTitle.setText("我的OA列表");
	}
	
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.titleBar_btnBack:
				OAList.this.finish();
				break;
			case R.id.OAList_btnOpen:
				Intent intent = new Intent(OAList.this ,SetUpCompany.class);/**跳转到开启OA*/
				// SetUpCompany is opened without asking for a result, so returning from it does
				// not reload the list; only SearchCompany, started for a result, triggers a
				// reload.
				OAList.this.startActivity(intent);	
				break;
			case R.id.OAList_btnJoin:
				Intent sintent = new Intent(OAList.this ,SearchCompany.class);/**跳转到搜索OA*/
				OAList.this.startActivityForResult(sintent, PersistenceKey.REQUEST_CODE_1);
				break;
			// tvNoData serves as the retry control for both the empty state and the failed state.
			case R.id.OAList_tvNoData:
				getMyOA();
				break;
			}
		}
	};
	
	private void initView() {
		btnOpen = (Button) findViewById(R.id.OAList_btnOpen);
		btnOpen.setOnClickListener(viewClick);
		btnJoin = (Button) findViewById(R.id.OAList_btnJoin);
		btnJoin.setOnClickListener(viewClick);
		lvMyOAList = (ListView) findViewById(R.id.OAList_lvMyOAList);
		tvNoData = (TextView) findViewById(R.id.OAList_tvNoData);
		tvNoData.setOnClickListener(viewClick);
		progressDialog = new ProgressDialog(this);  
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
	    progressDialog.setMessage("正在加载...");  
	}
	
	private void getMyOA() {
		progressDialog.show();
		TaskUtil.submit(new getMyOAThread());
	}
	
	class getMyOAThread implements Runnable {
		public void run() {
			getMyOAList();
		}
	};
	
	private void getMyOAList() {
		// The reply gets no error-code check: any JSON with a CompanyList array counts as success,
		// and a missing array or field falls into the JSONException path as 120.
		String result = reqBakColation.readContentFromGet(
				ApiUtil.formatUrl(this, R.string.get_oa_list, localgetUID, localVector), this);
		if (null != result && !result.equalsIgnoreCase("")) {
			JSONObject jsonOject;
			// The list is built here and handed over in the message, so listCompany is only
			// reassigned on the main thread.
			List<Company> list = new ArrayList<Company>();
			try {
				jsonOject = new JSONObject(result);
				JSONArray jsonArray = jsonOject.getJSONArray("CompanyList");
				for(int i=0;i<jsonArray.length();i++){
					Company company = new Company();
					company.setCompanyName(jsonArray.getJSONObject(i).getString("CompanyName"));
					company.setId(jsonArray.getJSONObject(i).getInt("ID"));
					list.add(company);
				}
				Message m = handler.obtainMessage(110, list);  
				handler.sendMessage(m); 
			} catch (JSONException e) {
				e.printStackTrace();
				Message m = handler.obtainMessage(120);  
				handler.sendMessage(m); 
			}
		} else {
			Message m = handler.obtainMessage(120);  
			handler.sendMessage(m);
		}
	}
	
	Handler handler = new Handler() { 
		@Override
		public void handleMessage(final Message msg) {  
			if(110==msg.what){
				// The whole list is replaced on each load, so reloading never duplicates entries;
				// any other message code would only dismiss the spinner.
				listCompany = (List<Company>) msg.obj;
				createList();
			}else if(120==msg.what){
				dataLoadErr();
			}
			progressDialog.dismiss(); 
		}  
	};
	
	private void createList() {
		if(listCompany != null && listCompany.size() > 0){
			tvNoData.setVisibility(View.GONE);
			lvMyOAList.setVisibility(View.VISIBLE);
			// A new adapter is created on every successful load instead of notifying the old one,
			// which matches the replace-rather-than-append handling in handleMessage.
			adapter = new MyOAListAdapter(this, listCompany);
			lvMyOAList.setAdapter(adapter);
		}else{
			noData();
		}
	}
	
	private void noData() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvMyOAList.setVisibility(View.GONE);
	}
	
	private void dataLoadErr() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvMyOAList.setVisibility(View.GONE);
	}
}
