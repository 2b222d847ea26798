/*
 * Shows the customer kinds fetched from the server, and lets the user retry a failed load or open
 * the add-customer screen. onCreate wires the views and submits a KindThread, whose run calls
 * getKind on a worker. getKind fills listKind from the JSON reply and posts message 110 on success
 * or 120 on a failed or empty reply. The Handler turns 110 into createList and 120 into
 * dataLoadErr, then dismisses the progress dialog. Tapping the no-data text calls requestKind,
 * which shows the dialog and runs the same worker path again.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.adapter.CustomerKindListAdapter;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.entity.CustomerKind;
import com.garnetor.jinblog.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户管理第一级
 *
 */
public class CustomerManagement extends Activity {

	private LinearLayout btnBack;
	private TextView tvTitle;
	
	private ProgressDialog progressDialog = null; //进度条
	private ReqBakColation reqBakColation = new ReqBakColation();
	/**
	 * getKind clears and refills this list on a worker thread, and createList passes it to the
	 * adapter on the UI thread, so both threads use the same list object.
	 */
	private List<CustomerKind> listKind = new ArrayList<CustomerKind>(); //客户类型列表所用集合
	
	//客户类型列表控件
	private CustomerKindListAdapter adapter;
	private ListView lvKind;
	
	private TextView tvNoData; //无数据时显示的TextView
	
	private Button btnAddCustomer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_management);
		
		initTitleBar();
		initView();
		// The first load runs getKind on a worker without showing the spinner; later reloads
		// go through requestKind on a worker.
		TaskUtil.submit(new KindThread());
	}
	
	
	/* 初始化title */
	private void initTitleBar(){
		btnBack = (LinearLayout)findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView)findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("客户管理");
	}
	
	
	/* 初始化主View */
	private void initView(){
		lvKind = (ListView)findViewById(R.id.customerManagement_lvKind);
		
		btnAddCustomer = (Button)findViewById(R.id.customerManagement_btnAddCustomer);
		btnAddCustomer.setOnClickListener(viewClick);
		
		tvNoData = (TextView)findViewById(R.id.customerManagement_tvNoData);
		tvNoData.setOnClickListener(viewClick);
		
		progressDialog = new ProgressDialog(CustomerManagement.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
	}
	
	
	/* 请求客户类型数据 */
	private void requestKind(){
		progressDialog.show();
		TaskUtil.submit(new KindThread());
	}
	
	
	/* 获取客户类型数据 */
	private void getKind(){
		// Clearing first makes a retry replace the previous kinds instead of appending to them.
		listKind.clear();
		
		String json = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_customer_kind_list), this);
		
		// A null or empty reply skips parsing and goes straight to the error message 120.
		if(json != null && !json.equalsIgnoreCase("")){
			try {
				JSONObject jsonOject = new JSONObject(json);
				
				// When Errcode1 is not 200, nothing is added but message 110 is still sent, so
				// createList finds the list empty and shows the no-data text rather than the error
				// text.
				if(jsonOject.getInt("Errcode1") == 200){
					JSONArray array = jsonOject.getJSONArray("Datalist");
					for(int i = 0; i < array.length(); i++){
						CustomerKind customerKind = new CustomerKind();
						customerKind.setId(array.getJSONObject(i).getInt("ID")); //客户类型ID
						customerKind.setCName(array.getJSONObject(i).getString("CName")); //客户类型名
						listKind.add(customerKind);
					}
				}
				
				Message m = handler.obtainMessage(110);
				handler.sendMessage(m);
			} catch (JSONException e) {
				// A missing key or malformed JSON ends up here; any kinds parsed before the
				// failure stay in listKind, but dataLoadErr hides the list.
				Message m = handler.obtainMessage(120);
				handler.sendMessage(m);
				e.printStackTrace();
			}
		}else{
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}
	}
	
	
	/* 显示客户类型列表 */
	private void createList(){
		// An empty result, such as a Datalist of length 0, falls to noData instead of binding an
		// empty adapter.
		if(listKind != null && listKind.size() > 0){
			tvNoData.setVisibility(View.GONE);
			lvKind.setVisibility(View.VISIBLE);
			
			// Each successful load builds a new adapter over listKind.
			adapter = new CustomerKindListAdapter(this, listKind);
			lvKind.setAdapter(adapter);
		}else{
			noData();
		}
	}
	
	
	/* 无数据提示 */
	private void noData(){
		tvNoData.setVisibility(View.VISIBLE);
		// noData and dataLoadErr differ only in the text shown; both leave tvNoData visible, and
		// it is clickable as a retry.
		tvNoData.setText(R.string.tv_no_data);
		lvKind.setVisibility(View.GONE);
	}
	
	
	/* 数据解析有错或请求过程有错，显示----数据加载错误----和按钮，可重新请求数据 */
	private void dataLoadErr(){
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvKind.setVisibility(View.GONE);
	}
	
	
	/* 设置点击监听器 */
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.titleBar_btnBack:
				CustomerManagement.this.finish();
				break;
			case R.id.customerManagement_btnAddCustomer:
				Intent intent = new Intent(CustomerManagement.this, AddCustomer.class);
				startActivity(intent);
				break;
			// The no-data text acts as the retry control in both the no-data and the load-error
			// states.
			case R.id.customerManagement_tvNoData:
				requestKind(); //请求客户类型数据
				break;
			default:
				break;
			}			
		}
	};
	
	
	/**
	 * Created in a field initializer, so it is bound to the thread that constructs the activity,
	 * and the worker's messages run there.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (110 == msg.what) { //请求数据、解析数据成功
				createList();
			} else if (120 == msg.what) { //请求数据、解析数据有错误				
				dataLoadErr();
			}		
			
			// Runs for both 110 and 120, including after the first load, when the dialog was never
			// shown.
			progressDialog.dismiss();
		};
	};
	
	
	// 后台任务
	class KindThread implements Runnable {
		@Override
		public void run() {
			getKind();
		}	
	}
	

}
