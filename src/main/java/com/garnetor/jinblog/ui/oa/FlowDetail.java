/*
 * Fetches the approval path of the flow passed as the extra "flow" and shows it as layers of
 * leaders. A getFlowDetailThread worker calls getFlowDetailList, which parses Datalists into
 * listLeader. getRealList1 and getRealList then build listMonolayer by following each layer's next
 * ids until "-1" and end with a synthetic completed layer. handler1 shows the list on 110, or
 * shows a toast and finishes the activity on 120, and dismisses the spinner in both cases.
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

import com.garnetor.adapter.FlowDetailListAdapter;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.Flow;
import com.garnetor.entity.Leader;
import com.garnetor.entity.Monolayer;
import com.garnetor.jinblog.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审批流程详情
 *
 */
public class FlowDetail extends Activity {
	
	private LinearLayout btnBack;
	private TextView tvTitle;
	
	private ProgressDialog progressDialog = null; //进度条
	private ReqBakColation reqBakColation = new ReqBakColation();
	private List<Leader> listLeader = new ArrayList<Leader>(); //领导列表
	/**
	 * Built on the worker thread; it is read by createList only after message 110 arrives, so it
	 * is complete by then.
	 */
	private List<Monolayer> listMonolayer = new ArrayList<Monolayer>();
	
	//该领导层列表控件
	private FlowDetailListAdapter adapter;
	private ListView lvLeaders;
	
	private Flow flow; //审批流
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_detail);
		
		initData();
		initTitleBar();
		initView();
		requestFlowDetail();
	}
	
	
	/* 获取数据 */
	private void initData(){
		flow = (Flow)getIntent().getSerializableExtra("flow");
	}
	
	
	/* 初始化title */
	private void initTitleBar(){
		btnBack = (LinearLayout)findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView)findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("审批流程详情");
	}
	
	
	/* 初始化主View */
	private void initView(){
		lvLeaders = (ListView)findViewById(R.id.flowDetail_lvLeaders);
		
		progressDialog = new ProgressDialog(FlowDetail.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
	}
	
	
	/* 获取审批流程详情 */
	private void requestFlowDetail(){
		progressDialog.show();
		TaskUtil.submit(new getFlowDetailThread());
	}
	
	
	/* 显示该领导层列表 */
	private void createList(){
		adapter = new FlowDetailListAdapter(this, listMonolayer);
		lvLeaders.setAdapter(adapter);
	}
	
	
	/* 获取流程详情列表 */
	private void getFlowDetailList(){
		String json = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_flow_detail, flow.getId()), this);
		
		if(json != null && !json.equalsIgnoreCase("")){
			try {
				JSONObject jsonOject = new JSONObject(json);
				// Unlike CustomerManagement, no status code is checked; the reply only needs a
				// Datalists array.
				JSONArray jsonArray = jsonOject.getJSONArray("Datalists");
				for(int i = 0; i < jsonArray.length(); i++){
					Leader leader = new Leader();
					leader.setId(jsonArray.getJSONObject(i).getInt("HtmlId")); //流程已走领导id
					leader.setNextId(jsonArray.getJSONObject(i).getString("HmtlNext")); //下一步流程领导id(,分隔)
					leader.setPosition(jsonArray.getJSONObject(i).getString("Position")); //职位
					leader.setDepartmentName(jsonArray.getJSONObject(i).getString("DepartmentName")); //领导部门
					
					listLeader.add(leader);
				}
				
				// An empty array is reported through the same JSONException path as malformed
				// JSON, which leads to the toast and the activity closing.
				if(listLeader.isEmpty()){
					throw new JSONException("Datalists is empty");
				}
				getRealList1(listLeader);
				
				// Sent only after the recursive layer building has returned, so the adapter sees
				// every layer.
				Message m = handler1.obtainMessage(110);
				handler1.sendMessage(m);
				
			} catch (JSONException e) {
				Message m = handler1.obtainMessage(120);
				handler1.sendMessage(m);
				e.printStackTrace();
			}
		}else{
			Message m = handler1.obtainMessage(120);
			handler1.sendMessage(m);
		}
		
		
	}
	
	
	/* 获取流程详情最终列表(第一步) */
	private void getRealList1(List<Leader> listLeader){
		// The first layer always holds only the first leader in the reply, whatever its id.
		List<Leader> tempList = new ArrayList<Leader>();
		Monolayer monolayer = new Monolayer();
		
		// Precondition: Datalists is non-empty. The caller takes the 120 path for an empty
		// array, so get(0) is not reached with an empty list.
		tempList.add(listLeader.get(0)); //第一个领导层只有一个领导，默认为listLeaders.get(0)
		monolayer.setListLeaders(tempList); //该层领导赋值
		listMonolayer.add(monolayer);
		
		String nextIds = ((Leader) monolayer.getListLeaders().get(0)).getNextId(); //列表中第一个领导的下一步领导id
		// "-1" as the next id marks the end of the path. A first leader with no successors gives
		// two layers: that leader and the completed marker.
		if(!nextIds.equals("-1")){ //审批未完
			getRealList(listLeader, string2IntList(nextIds));
		}else{ //审批完成
			//添加一层完成审批领导
			addLastMonolayer();
		}
	}
	
	
	/* nextIds字符串转intList集合 */
	private List<Integer> string2IntList(String nextIds){
		// Splits a comma-separated id string, so "12,15" becomes [12, 15]; a single id such as "7"
		// gives [7].
		List<Integer> intList = new ArrayList<Integer>();
		String[] s = nextIds.split(",");
		for(int i = 0; i < s.length; i++){
			intList.add(Integer.parseInt(s[i]));
		}
		
		return intList;
	}
	
	
	/* 获取流程详情最终列表 */
	private void getRealList(List<Leader> listLeader, List<Integer> intList){
		// Collects leaders in the order of intList; for [12, 15] all leaders with id 12 come
		// before those with id 15. The next layer is read from the NextId of the first collected
		// leader only, and the method recurses once per layer until it reaches "-1".
		List<Leader> tempList = new ArrayList<Leader>();
		Monolayer monolayer = new Monolayer();
		
		for(int i = 0; i < intList.size(); i++){
			for(int j = 0; j < listLeader.size(); j++){
				// If several leaders in the reply share an id, each of them is added to the layer.
				if(intList.get(i).intValue() == listLeader.get(j).getId()){
					tempList.add(listLeader.get(j));
				}
			}
		}
		
		monolayer.setListLeaders(tempList);
		listMonolayer.add(monolayer);
		
		String nextIds = ((Leader) monolayer.getListLeaders().get(0)).getNextId(); //列表中第一个领导的下一步领导id
		if(!nextIds.equals("-1")){ //审批未完
			getRealList(listLeader, string2IntList(nextIds));
		}else{ //审批完成
			//添加一层完成审批领导
			addLastMonolayer();
		}
	}
	
	
	/* 添加最后一层审批完成层 */
	private void addLastMonolayer(){
		// The final row holds a leader with only a department name set, which reads "approval
		// complete", so the list ends with a visible completion row.
		Leader leader = new Leader();
		leader.setDepartmentName("审批完成");
		
		List<Leader> tempList = new ArrayList<Leader>();
		tempList.add(leader);
		Monolayer monolayer = new Monolayer();
		monolayer.setListLeaders(tempList);
		listMonolayer.add(monolayer);
	}
	
	
	/* 设置点击监听器 */
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.titleBar_btnBack:
				FlowDetail.this.finish();
				break;
			default:
				break;
			}			
		}
	};
	
	
	Handler handler1 = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (110 == msg.what) { //请求数据、解析数据成功
				createList();
			} else if (120 == msg.what) { //请求数据、解析数据有错误				
				UIUtil.toastShow(FlowDetail.this, "流程详情获取失败");
				// On failure the screen closes rather than showing an error state, so there is no
				// retry here.
				FlowDetail.this.finish();
			}		
			
			progressDialog.dismiss();
		};
	};
	

	// 后台任务
	class getFlowDetailThread implements Runnable {
		@Override
		public void run() {
			getFlowDetailList();
		}	
	}

}
