/*
 * Shows the OA notice list one server page at a time, with pull-to-refresh and pull-to-load-more.
 * Every fetch shows the spinner and hands a Runnable to TaskUtil. The Runnable requests the page
 * currently held in the shared page field, parses the JSON into Notice objects and posts message
 * 110 with the new list, or 120 on any failure. The handler, on the UI thread, appends and redraws
 * or shows the error text, then ends both refresh indicators and the spinner. Refresh resets page
 * to 1 and empties the list first, while load-more advances page only while it is below totalPage.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.adapter.MessageListAdapter;
import com.garnetor.common.Common;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.Notice;
import com.garnetor.jinblog.R;
import com.garnetor.tools.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OA模块--通知列表
 */
public class MessageList extends Activity implements RefreshListView.IRefreshListViewListener {
	
	private LinearLayout btnBack;															//返回按钮
	private TextView tvTitle;																//标题栏的标题
	private RefreshListView lvMessage;														//通知列表
	private MessageListAdapter adapter;														//通知列表适配器
	private TextView tvNoData;																//无数据
	private Handler mHandler;																//延时处理handler
	/**
	 * Read by the background Runnable when it runs rather than when it is submitted, so it must be
	 * updated before requestMessageList is called.
	 */
	private int page;																		//开始显示通知列表的页码，默认1.
	/**
	 * Written on the worker thread from TotalPageCount and left at 0 until a response parses, so
	 * load-more before then only shows the last-page toast.
	 */
	private int totalPage;																	//总页数
	private ProgressDialog progressDialog = null;											//进度条
	private ReqBakColation reqBakColation = new ReqBakColation();							//Http请求处理类
	/**
	 * The adapter is built on this same list object, so the list is only cleared or appended to,
	 * never replaced; notifyDataSetChanged then shows the change.
	 */
	private List<Notice> listNotice = new ArrayList<Notice>();								//通知列表List
	
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there; the worker thread reports through it instead of touching views.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg){
			if(110 == msg.what){
				@SuppressWarnings("unchecked")
				List<Notice> newNotices = (List<Notice>) msg.obj;
				// Appending rather than replacing is what lets load-more accumulate pages;
				// onRefresh clears the list beforehand so page 1 is not duplicated.
				listNotice.addAll(newNotices);
				createList();
			}else if(120 == msg.what){
				dataLoadErr();
			}
			// Runs for every message code, so the pull indicators and the spinner stop whether the
			// load succeeded or failed.
			lvMessage.stopRefresh();
			lvMessage.stopLoadMore();
			progressDialog.dismiss();
		}
	};
	
	View.OnClickListener viewClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.messageList_tvNoData:
				// Tapping the no-data or error text retries the current page without changing
				// page.
				requestMessageList();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list);
		// initData must come before requestMessageList so the first fetch uses page 1, and
		// initView must too because requestMessageList shows progressDialog.
		initData();
		initTitleBar();
		initView();
		
		requestMessageList();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		page = 1;
		mHandler = new Handler();
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar(){
		
		btnBack = (LinearLayout)findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		
		tvTitle = (TextView)findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("通知列表");
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		
		lvMessage = (RefreshListView)findViewById(R.id.messageList_lvMessage);
		lvMessage.setPullLoadEnable(true);
		lvMessage.setPullRefreshEnable(true);
		lvMessage.setRefreshListViewListener(this);
		
		tvNoData = (TextView)findViewById(R.id.messageList_tvNoData);
		tvNoData.setOnClickListener(viewClick);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
	}
	
	/**
	 * 获取通知列表
	 */
	private void requestMessageList(){
		progressDialog.show();
		TaskUtil.submit(new getMessageListThread());
	}
	
	/**
	 * 绘制通知列表
	 */
	private void createList(){
		if(listNotice.size() > 0){
			tvNoData.setVisibility(View.GONE);
			lvMessage.setVisibility(View.VISIBLE);
			
			// The adapter is created on the first non-empty result and only notified afterwards.
			if (adapter == null) {
				adapter = new MessageListAdapter(this, listNotice);
				lvMessage.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			onLoad();
		}else{
			// A page whose Datalist is empty, with nothing loaded before, ends here and shows the
			// no-data text instead of an empty list.
			noData();
		}
	}
	
	/**
	 * 获取通知列表thread
	 */
	class getMessageListThread implements Runnable{

		@Override
		public void run() {
			getMessageListList(page);
		}
		
	}
	
	/**
	 * 根据Url获取指定页的通知列表
	 */
	private void getMessageListList(int count){
		// A null or empty body is treated like a parse error and reported as 120.
		String str = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_message_list, 2, count), this);
		if(str != null && !str.equalsIgnoreCase("")){
			try {
				JSONObject jsonOject = new JSONObject(str);
				// A missing key or wrong type throws JSONException, and nothing is posted until
				// all items parse, so one bad item discards the whole page.
				totalPage = jsonOject.getInt("TotalPageCount");
				JSONArray jsonArray = jsonOject.getJSONArray("Datalist");
				List<Notice> newNotices = new ArrayList<Notice>();
				for(int i=0; i<jsonArray.length() ; i++){
					Notice notice = new Notice();
					notice.setId(jsonArray.getJSONObject(i).getInt("id"));
					notice.setPostTime(jsonArray.getJSONObject(i).getString("posttime"));
					notice.setTitle(jsonArray.getJSONObject(i).getString("title"));
					notice.setContent(jsonArray.getJSONObject(i).getString("content"));
					notice.setUserId(jsonArray.getJSONObject(i).getInt("userid"));
					notice.setUserName(jsonArray.getJSONObject(i).getString("UserName"));
					newNotices.add(notice);
				}
				// The new list is built off-thread and passed as msg.obj; listNotice itself is
				// changed only inside the handler.
				Message m = handler.obtainMessage(110, newNotices);
				handler.sendMessage(m);
			} catch (JSONException e) {
				Message m = handler.obtainMessage(120);
				handler.sendMessage(m);
				e.printStackTrace();
			}
		}else{
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}
	}
	
	/**
	 * 刷新
	 */
	private void onLoad(){
		lvMessage.setRefreshTime(Common.getTimeString());
	}
	
	/**
	 * 无数据
	 */
	private void noData(){
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvMessage.setVisibility(View.GONE);
	}
	
	/**
	 * 数据加载错误
	 */
	private void dataLoadErr(){
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvMessage.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {
		// Waits 1000 ms on mHandler, so the reset and the request start on the main thread.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				page = 1;
				listNotice.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				requestMessageList();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Example: with totalPage 3 and page 2, page becomes 3 and is fetched; the next
				// pull finds 3 < 3 false and only toasts.
				if(page < totalPage)
				{
					page = page+1;								//获取可下一页的显示内容
					requestMessageList();
				}
				else
				{
					UIUtil.toastShow(MessageList.this, getString(R.string.refresh_listview_footer_last_page));
					// No request is sent on this branch, so the handler never runs and the footer
					// has to be stopped here.
					lvMessage.stopLoadMore();
				}
			}
		}, 1000);
	}
}
