/*
 * Shows the approval flow of the record whose id arrives as the "fId" extra. A worker fetches the
 * flow, parses each step into a Leader with its CheckUser list, then arranges the steps into
 * ordered Monolayer layers by following the next-step ids. It ends with an extra "审批完成" layer.
 * `handler1` then shows the layers through FlowToListAdapter, or toasts and closes on any failure.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.adapter.FlowToListAdapter;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.CheckUser;
import com.garnetor.entity.Leader;
import com.garnetor.entity.Monolayer;
import com.garnetor.jinblog.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看审批流程
 */

public class SeeApproval extends Activity {
	private LinearLayout btnBack;
	private TextView tvTitle;
	private ProgressDialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();
	
	/**
	 * -1 when the extra is absent. The value is still used in the request URL.
	 */
	private int fId;
	private ListView lvLeaders;
	
	private List<Leader> listLeader = new ArrayList<Leader>();
	private List<Monolayer> listMonolayer = new ArrayList<Monolayer>();
	private FlowToListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.see_approval);
		
		initData();
		initTitleBar();
		initView();
		requestFlowDetail();//请求流程详情
		
	}
	
	private void initData() {
		fId = getIntent().getIntExtra("fId", -1);
	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("查看审批");
	}
	
	private void initView() {
		lvLeaders = (ListView) findViewById(R.id.seeApproval_lvLeaders);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
	}
	
	View.OnClickListener viewClick = new View.OnClickListener(){
		public void onClick(View v){
			switch(v.getId()){
			case R.id.titleBar_btnBack:
				finish();
				break;
			
			}
		}
	};
	
	/**
	 * Runs on the main thread. 110 shows the built layers, and 120 toasts and closes the screen.
	 * The spinner is dismissed in both cases.
	 */
	Handler handler1 = new Handler(){
		public void handleMessage(Message msg){
			if (110 == msg.what) {
				createList();
			}else if(120 == msg.what){
				UIUtil.toastShow(SeeApproval.this, "流程详情获取失败");
				finish();
			}
			progressDialog.dismiss();
		}
	};
	
	// 加载流程详情
	private void requestFlowDetail() {
		progressDialog.show();
		TaskUtil.submit(new getFlowDetailThread());
	}
	
	private void createList(){
		adapter = new FlowToListAdapter(this, listMonolayer);
		lvLeaders.setAdapter(adapter);
		
	}
	
	class getFlowDetailThread implements Runnable {
		public void run() {
			getFlowDetailList();
		}
	}
	
	private void getFlowDetailList(){
		String url = ApiUtil.formatUrl(this, R.string.get_flow_to, fId);
		String str = reqBakColation.readContentFromGet(url, this);
		if (str != null && !str.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObj = new JSONObject(str);
				JSONArray jsonArray = jsonObj.getJSONArray("Datalists");
				for (int i = 0; i < jsonArray.length(); i++) {
					Leader leader = new Leader();
					leader.setId(jsonArray.getJSONObject(i).getInt("HtmlId"));
					// A comma-separated list of next-step ids, for example "3,5". The string "-1"
					// marks the last step.
					leader.setNextId(jsonArray.getJSONObject(i).getString("HmtlNext"));
					leader.setPosition(jsonArray.getJSONObject(i).getString("Position"));
					leader.setDepartmentName(jsonArray.getJSONObject(i).getString("DepartmentName"));
					JSONArray userArray = jsonArray.getJSONObject(i).getJSONArray("CheckUser");
					for (int j = 0; j < userArray.length(); j++) {
						CheckUser checkUser = new CheckUser();
						checkUser.setId(userArray.getJSONObject(j).getInt("EmployeeID"));
						checkUser.setName(userArray.getJSONObject(j).getString("EmployeeName"));
						checkUser.setState(userArray.getJSONObject(j).getInt("State"));
						leader.getListCheckUser().add(checkUser);
					}
					listLeader.add(leader);
				}
				// Builds `listMonolayer` before 110 is sent, so the UI only reads a finished list.
				// An empty "Datalists", or a next id that matches no step, makes a `get(0)` throw
				// IndexOutOfBoundsException, which is caught below and reported as 120.
				getRealList1(listLeader);
				Message m = handler1.obtainMessage(110);
				handler1.sendMessage(m);
				
			} catch (JSONException e) {
				Message m = handler1.obtainMessage(120);
				handler1.sendMessage(m);
				e.printStackTrace();
			} catch (IndexOutOfBoundsException e) {
				Message m = handler1.obtainMessage(120);
				handler1.sendMessage(m);
				e.printStackTrace();
			}
			
		}else {
			Message m = handler1.obtainMessage(120);
			handler1.sendMessage(m);
		}
	}
	
	/**
	 * Treats the first step in server order as the start of the flow and puts it alone in the
	 * first layer.
	 */
	private void getRealList1(List<Leader> listLeader){
		List<Leader> tempList = new ArrayList<Leader>();
		Monolayer monolayer = new Monolayer();
		tempList.add(listLeader.get(0));//需要先添加上去,跟着流程走
		monolayer.setListLeaders(tempList);
		listMonolayer.add(monolayer);
		String nextId = monolayer.getListLeaders().get(0).getNextId();
		if(!nextId.equals("-1")){
			getRealList(listLeader, string2IntList(nextId));
		}else{
			addLastMonolayer();
		}
	}
	
	/**
	 * Example: "3,5" becomes [3, 5]. A non-numeric part makes `Integer.parseInt` throw
	 * NumberFormatException.
	 */
	private List<Integer> string2IntList(String nextIds){
		List<Integer> intList = new ArrayList<Integer>();
		String s[] = nextIds.split(",");
		for (int i = 0; i < s.length; i++) {
			intList.add(Integer.parseInt(s[i]));
		}
		return intList;
	}
	
	/**
	 * Collects every step whose id is in `intList`, in `intList` order, into one layer, so several
	 * next ids form parallel steps. Only the first step of that layer decides the next layer.
	 * Example: next "2,3" gives layer [step 2, step 3], and step 2's next ids drive the recursion
	 * until one reads "-1".
	 */
	private void getRealList(List<Leader> listLeader, List<Integer> intList){
		List<Leader> tempList = new ArrayList<Leader>();
		Monolayer monolayer = new Monolayer();
		for (int i = 0; i < intList.size(); i++) {
			for (int j = 0; j < listLeader.size(); j++) {
				if (intList.get(i).intValue() == listLeader.get(j).getId()) {
					tempList.add(listLeader.get(j));
				}
			}
		}
		monolayer.setListLeaders(tempList);
		listMonolayer.add(monolayer);
		String nextId = monolayer.getListLeaders().get(0).getNextId();
		if(!nextId.equals("-1")){
			getRealList(listLeader, string2IntList(nextId));
		}else{
			addLastMonolayer();
		}
		
	}
	
	/**
	 * Terminal layer holding a Leader with only a department name set, shown as the completed
	 * state.
	 */
	private void addLastMonolayer(){
		Leader leader = new Leader();
		leader.setDepartmentName("审批完成");
		List<Leader> tempList = new ArrayList<Leader>(); 
		tempList.add(leader);
		Monolayer monolayer = new Monolayer();
		monolayer.setListLeaders(tempList);
		listMonolayer.add(monolayer);
	}
}
