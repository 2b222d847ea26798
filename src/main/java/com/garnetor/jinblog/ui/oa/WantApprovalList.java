/*
 * Shows a paged list of pending approval documents, with pull-to-refresh and load-more.
 * requestData shows the spinner and runs getDataList on a TaskUtil worker, which parses one page
 * and sends it to handler on the UI thread, tagged with the loadGen captured when the task was
 * built. handler appends the page to listApprovalDoc and redraws through createList, or shows the
 * load error. A refresh or a RESULT_CODE_OK result resets page to 1, clears the list and bumps
 * loadGen, so replies to earlier requests are dropped. onLoadMore advances page while it is below
 * totalPage.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.adapter.DocumentListAdapter;
import com.garnetor.common.Common;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.ApprovalDoc;
import com.garnetor.jinblog.R;
import com.garnetor.tools.RefreshListView;
import com.garnetor.common.PersistenceKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：WantApprovalList
 * 描    述：待我审批列表
 *
 */
public class WantApprovalList extends Activity implements RefreshListView.IRefreshListViewListener{

	/** 标题 */
	private TextView tvTitle;
	/** 返回按钮 */
	private LinearLayout btnBack;

	/** 列表控件 */
	private RefreshListView lvFile;
	/** 列表适配器 */
	private DocumentListAdapter adapter;
	/** 无数据提示 */
	private TextView tvNoData;
	
	/** 进度条提示 */
	private ProgressDialog progressDialog = null;
	/** ReqBakColation */
	private ReqBakColation reqBakColation = new ReqBakColation();
	/** 文件集合 */
	private List<ApprovalDoc> listApprovalDoc = new ArrayList<ApprovalDoc>();
	
	/**
	 * Plain handler created on the UI thread, used only to delay the refresh and load-more actions
	 * by one second.
	 */
	private Handler mHandler;
	/** Bumped when the list is reset, so replies to earlier requests are ignored. */
	private volatile int loadGen;
	/**
	 * The 1-based page that getDataThread requests next.
	 */
	private int page;
	/**
	 * TotalPageCount from the last parsed reply; onLoadMore checks page against it.
	 */
	private int totalPage;
	
	/*
	 * 重写Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.want_approval_list);
		
		// initData runs first so page and mHandler are set before requestData reads page and
		// onRefresh posts to mHandler.
		initData();
		// 初始化标题
		initTitleBar();
		// 初始化视图元素
		initView();
		// 请求接口
		requestData();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	    super.onActivityResult(requestCode, resultCode, data); 
	    
	    // A RESULT_CODE_OK result reloads from page 1 with the same reset steps as onRefresh.
	    if(resultCode == PersistenceKey.RESULT_CODE_OK){
	    	
	    	page = 1;
			// Bumping loadGen before the new request means a page still in flight carries the old
			// number and is dropped by handler instead of being appended to the cleared list.
			loadGen++;
			listApprovalDoc.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			requestData();
	    	
	    }
	    
	}
	
	/**
	 * 方法名称：initTitleBar 功能描述：初始化标题
	 */
	private void initTitleBar() {

		btnBack = (LinearLayout)findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		
		tvTitle = (TextView)findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("待我审批");
		
	}
	
	private void initData(){
		page = 1;
		mHandler = new Handler();
	}
	
	/**
	 * 方法名称：initView 功能描述：初始化视图元素
	 */
	private void initView() {
		
		lvFile = (RefreshListView)findViewById(R.id.wantApprovalList_lvFile);
		// Both pull directions report to this Activity through onRefresh and onLoadMore.
		lvFile.setPullLoadEnable(true);
		lvFile.setPullRefreshEnable(true);
		lvFile.setRefreshListViewListener(this);
		
		tvNoData = (TextView)findViewById(R.id.wantApprovalList_tvNoData);
		tvNoData.setOnClickListener(viewClick);

		// 进度条提示
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
	}

	/**
	 * 点击事件的处理方法
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.titleBar_btnBack:// 返回

				finish();

				break;
				
			case R.id.wantApprovalList_tvNoData:// 重新加载
				
				// Retries the current page without clearing the list, so a failed first page is
				// simply requested again.
				requestData();
				
				break;
			}

		}

	};
	
	/**
	 * 方法名称：requestData
	 * 功能描述：请求数据了
	 */
	private void requestData() {
		// handler dismisses the spinner only for a current reply. A reply from an old generation
		// returns early and leaves the spinner to the newer request.
		progressDialog.show();
		TaskUtil.submit(new getDataThread());
	}
	
	class getDataThread implements Runnable {

		/**
		 * gen is read when the task is built on the UI thread, while page is read only when run
		 * executes.
		 */
		private final int gen = loadGen;

		@Override
		public void run() {
			getDataList(page, gen);
		}
		
	}
	
	/**
	 * 方法名称：createList
	 * 功能描述：初始化数据
	 */
	private void createList(){
		
		// The list is shown only when rows have accumulated; an empty first page shows the no-data
		// text instead.
		if(listApprovalDoc.size() > 0){
			
			tvNoData.setVisibility(View.GONE);
			lvFile.setVisibility(View.VISIBLE);
			
			// The adapter is built once over the accumulated list and notified on later loads.
			if (adapter == null) {
				adapter = new DocumentListAdapter(this, listApprovalDoc, true);
				lvFile.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			
			onLoad();
			
    	}else{
    		
    		noData();
    		
    	}
		
	}

	/**
	 * 方法名称：getDataList 功能描述：获取列表
	 */
	private void getDataList(int _page, final int gen) {

		// _page comes from the page field, e.g. 2 after one load-more.
		String url = ApiUtil.formatUrl(this, R.string.get_give_me_approval,
				_page);

		String response = reqBakColation.readContentFromGet(url, this);

		if (null != response && !response.equalsIgnoreCase("")) {

			try {

				// 取Json
				JSONObject jsonOject = new JSONObject(response);
				
				// totalPage is written here on the worker thread before the page is sent, and
				// onLoadMore later compares page against it.
				totalPage = jsonOject.getInt("TotalPageCount");
				
				// 取对象数组
				JSONArray jsonArray = jsonOject.getJSONArray("Datalist");

				List<ApprovalDoc> pageDocs = new ArrayList<ApprovalDoc>();

				// 循环解析JSON数据
				for (int i = 0; i < jsonArray.length(); i++) {

					ApprovalDoc approvalDoc = new ApprovalDoc();

					approvalDoc.setId(jsonArray.getJSONObject(i).getInt("id"));
					approvalDoc.setAppleyUserName(jsonArray.getJSONObject(i)
							.getString("ApplyUserName"));
					approvalDoc.setPostTime(jsonArray.getJSONObject(i).getString("PostTime"));
					approvalDoc.setState(jsonArray.getJSONObject(i).getInt("State"));
					approvalDoc.setTitle(jsonArray.getJSONObject(i).getString("Title"));
					approvalDoc.setContent(jsonArray.getJSONObject(i).getString("Content"));
					approvalDoc.setCompanyId(jsonArray.getJSONObject(i).getInt("companyid"));
					approvalDoc.setFlowId(jsonArray.getJSONObject(i).getInt("UseFlowId"));

					// Rows are appended on the UI thread, not replaced. Each loaded page adds to the
					// list, and only a refresh or a 211 result clears it first.
					pageDocs.add(approvalDoc);

				}

				// arg1 carries the generation and obj the parsed rows. For instance, a reply with
				// three entries sends a list of three ApprovalDoc objects under what 110.
				Message m = handler.obtainMessage(110, gen, 0, pageDocs);
				handler.sendMessage(m);

			} catch (JSONException e) {

				// Parse errors, like null or empty responses below, send 120 with no rows, which
				// shows the load-error text.
				Message m = handler.obtainMessage(120, gen, 0);
				handler.sendMessage(m);

				e.printStackTrace();

			}

		} else {

			Message m = handler.obtainMessage(120, gen, 0);
			handler.sendMessage(m);

		}

	}
	
	/**
	 * 方法名称：onLoad
	 * 功能描述：更新列表的刷新时间
	 */
	private void onLoad(){
		lvFile.setRefreshTime(Common.getTimeString());
	}

	/**
	 * 方法名称：noData 功能描述：无数据
	 */
	private void noData() {

		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		
		lvFile.setVisibility(View.GONE);

	}
	
	/**
	 * 方法名称：dataLoadErr 功能描述：加载出错
	 */
	private void dataLoadErr() {

		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		
		lvFile.setVisibility(View.GONE);

	}

	/**
	 * 名称：Handler
	 */
	Handler handler = new Handler() {

		@Override
        public void handleMessage(Message msg) {
        	
        	// If a refresh moved loadGen from 0 to 1 while page 2 was loading, that reply still
        	// has arg1 0 and is ignored.
        	if (msg.arg1 != loadGen) {
        		return;
        	}

        	if (110 == msg.what) {

            	// Rows are appended here on the UI thread, where the clears in onRefresh and
            	// onActivityResult also run.
            	listApprovalDoc.addAll((List<ApprovalDoc>) msg.obj);
            	createList();

            } else if (120 == msg.what) {

            	dataLoadErr();

            }
        	
        	// Both pull indicators and the spinner are stopped on every current reply, success or failure,
        	// so none of them stays running.
        	lvFile.stopRefresh();
			lvFile.stopLoadMore();

        	progressDialog.dismiss();

        }

    };

	@Override
	public void onRefresh() {
		// The reset runs one second later on mHandler, on the UI thread.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				page = 1;
				loadGen++;
				listApprovalDoc.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				requestData();
				
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				// With page 2 and totalPage 3 the next request asks for page 3. At page 3 it only
				// shows the last-page toast and stops the footer.
				if(page < totalPage){
					
					page ++;
					requestData();
					
				}else{
					
					UIUtil.toastShow(WantApprovalList.this, getString(R.string.refresh_listview_footer_last_page));
					
					lvFile.stopLoadMore();
					
				}
				
				
			}
		}, 1000);
	
	}

}
