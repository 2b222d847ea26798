/*
 * Shows the OA forum posts as a paged pull-to-refresh list and lets the user open the post editor.
 * getBlog shows a spinner and submits getBlogThread, which fetches the current page, parses it
 * into OABlog objects and posts them to handler as code 110, or as 101 or 120 on failure.
 * handleMessage appends each page to listBlog, then builds the adapter for page 1 or refreshes it
 * for later pages. Pull-to-refresh, load-more and a successful return from WriteOABlog each reset
 * or advance the shared page counter before calling getBlog again.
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
import android.widget.TextView;

import com.garnetor.adapter.OABlogListAdapter;
import com.garnetor.common.Common;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.OABlog;
import com.garnetor.jinblog.R;
import com.garnetor.tools.RefreshListView;
import com.garnetor.common.PersistenceKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OAForum extends Activity implements RefreshListView.IRefreshListViewListener {
	private LinearLayout btnBack;//返回
	private TextView tvTitle;//标题
	private RefreshListView lvBlog;//OA微博列表
	private Button btnSendBlog;//发布微博
	private TextView tvNoData;//无数据
	/**
	 * A 1-based page number, read by getBlogThread when it runs and by createList to choose
	 * between building a new adapter and notifying the existing one.
	 */
	private int page;//页码
	/**
	 * Set from each successful response; onLoadMore stops advancing once page reaches this value.
	 */
	private int totalPage;//总页数
	private ProgressDialog  progressDialog = null; 
	private ReqBakColation reqBakColation = new ReqBakColation();
	private List<OABlog> listBlog = new ArrayList<OABlog>();
	private OABlogListAdapter adapter;
	/**
	 * A plain Handler used only to delay refresh and load-more by one second; server replies
	 * travel through handler instead.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_forum);
		
		initTitleBar();
		initData();
		initView();
		getBlog();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When WriteOABlog returns RESULT_CODE_OK, the list restarts from page 1; clearing and
		// notifying first empties the visible rows before the new request.
		if(resultCode == PersistenceKey.RESULT_CODE_OK ){
			page = 1;
			listBlog.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			getBlog();
		}
	}

	private void initTitleBar() {
		this.btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		this.btnBack.setOnClickListener(viewClick);
		this.tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		this.tvTitle.setText("OA论坛");
	}
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.titleBar_btnBack:
				OAForum.this.finish();
				break;
			case R.id.oaForum_btnSendBlog:
				Intent intent = new Intent(OAForum.this ,WriteOABlog.class);/**跳转到写微博*/
				OAForum.this.startActivityForResult(intent, PersistenceKey.REQUEST_CODE_1);
				break;
			case R.id.oaForum_tvNoData:
				getBlog();
				break;
			}
		}
	};
	private void initView() {
		lvBlog = (RefreshListView) findViewById(R.id.oaForum_lvBlog);
		lvBlog.setPullLoadEnable(true);
		lvBlog.setPullRefreshEnable(true);
		lvBlog.setRefreshListViewListener(this);
		tvNoData = (TextView) findViewById(R.id.oaForum_tvNoData);
		tvNoData.setOnClickListener(viewClick);
		btnSendBlog = (Button) findViewById(R.id.oaForum_btnSendBlog);
		btnSendBlog.setOnClickListener(viewClick);
		progressDialog = new ProgressDialog(this);  
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
	    progressDialog.setMessage("正在加载...");  
	}
	
	private void initData() {
		page = 1;
		mHandler = new Handler();
	}
	
	/**
	 * Each branch of getBlogList ends by sending one message, and handleMessage then dismisses the
	 * spinner and stops both list indicators, so every getBlog call gets that cleanup.
	 */
	private void getBlog() {
		progressDialog.show();
		TaskUtil.submit(new getBlogThread());
	}
	
	class getBlogThread implements Runnable {
		public void run() {
			// Passes the field's value at the moment the runnable runs, so any change made to page
			// before submission decides which page is requested.
			getBlogList(page);
		}
	};
	
	private void getBlogList(int page) {
		String result = reqBakColation.readContentFromGet(
				ApiUtil.formatUrl(this, R.string.get_oa_blog, page), this);
		if (null != result && !result.equalsIgnoreCase("")) {
			JSONObject jsonOject;
			try {
				jsonOject = new JSONObject(result);
				// Success here is an Errcode1 of 200; other codes send 101 with the server's Msg,
				// and parse errors, including any missing field below, send 120.
				int Code = jsonOject.getInt("Errcode1");
				if (Code == 200) {
					totalPage = jsonOject.getInt("TotalPageCount");
					JSONArray jsonArray = jsonOject.getJSONArray("Datalist");
					// Parsed posts go into a fresh list carried by the message, so listBlog itself
					// is only changed in handleMessage on the main thread.
					List<OABlog> items = new ArrayList<OABlog>();
					for(int i=0;i < jsonArray.length(); i++) {
						OABlog oaBlog = new OABlog();
						oaBlog.setEmployeeName(jsonArray.getJSONObject(i).getString("EmployeeName"));
						oaBlog.setId(jsonArray.getJSONObject(i).getInt("ID"));
						oaBlog.setUserId(jsonArray.getJSONObject(i).getInt("UserID"));
						oaBlog.setTitle(jsonArray.getJSONObject(i).getString("Title"));
						oaBlog.setContent(jsonArray.getJSONObject(i).getString("Content"));
						oaBlog.setPostTime(jsonArray.getJSONObject(i).getString("PostTime"));
						oaBlog.setComments(jsonArray.getJSONObject(i).getInt("Comments"));
						oaBlog.setAttNumber(jsonArray.getJSONObject(i).getInt("attnumber"));
						oaBlog.setClick(jsonArray.getJSONObject(i).getInt("click"));
						oaBlog.setShareNumber(jsonArray.getJSONObject(i).getInt("ShareNumber"));
						oaBlog.setSysClassId(jsonArray.getJSONObject(i).getInt("sysClassID"));
						oaBlog.setCommentTime(jsonArray.getJSONObject(i).getString("Commenttime"));
						oaBlog.setEditTime(jsonArray.getJSONObject(i).getString("EditTime"));
						oaBlog.setSGood(jsonArray.getJSONObject(i).getInt("Sgood"));
						oaBlog.setIsClose(jsonArray.getJSONObject(i).getInt("Isclose"));
						oaBlog.setComUserName(jsonArray.getJSONObject(i).getString("comusername"));
						oaBlog.setComUserId(jsonArray.getJSONObject(i).getInt("comuserid"));
						oaBlog.setIsNoDelete(jsonArray.getJSONObject(i).getBoolean("IsNoDelete"));
						oaBlog.setCompanyId(jsonArray.getJSONObject(i).getInt("CompanyID"));
						oaBlog.setEmployId(jsonArray.getJSONObject(i).getInt("EmployeeID"));
						items.add(oaBlog);
					}
					Message m = handler.obtainMessage(110, items);
					handler.sendMessage(m);
				} else {
					Message m = handler.obtainMessage(101,jsonOject.getString("Msg"));  
					handler.sendMessage(m); 
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(120));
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
				// Appends rather than replaces; paths that start over (refresh, return from the
				// editor) clear listBlog before requesting page 1.
				listBlog.addAll((List<OABlog>) msg.obj);
				createList();
			}else if(120==msg.what){
				dataLoadErr();
			}else if(101 == msg.what){
				dataLoadErr();
				UIUtil.toastShow(OAForum.this, msg.obj.toString());
			}
			// Runs for every message, so the header and footer indicators stop even when the load
			// failed.
			lvBlog.stopRefresh();
			lvBlog.stopLoadMore();
			progressDialog.dismiss(); 
		}  
	};
	
	private void createList() {
		if(listBlog != null && listBlog.size() > 0){
			tvNoData.setVisibility(View.GONE);
			lvBlog.setVisibility(View.VISIBLE);
			// Later pages reuse the adapter built for page 1 over listBlog and only notify it,
			// while page 1 builds a new adapter and stamps the refresh time.
			if(page > 1){
				adapter.notifyDataSetChanged();
			}else{
				adapter = new OABlogListAdapter(this, listBlog);
				lvBlog.setAdapter(adapter);
				onLoad();
			}
		}else{
			// An empty list, including a page 1 reply with no entries, shows the no-data text, and
			// tapping that text reloads the current page.
			noData();
		}
	}
	
	private void noData() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvBlog.setVisibility(View.GONE);
	}
	
	private void dataLoadErr() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvBlog.setVisibility(View.GONE);
	}
	
	private void onLoad() {
		lvBlog.setRefreshTime(Common.getTimeString());
	}
	
	@Override
	public void onRefresh() {
		// After a one-second delay, starts over from page 1 with an emptied list.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				listBlog.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getBlog();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: with totalPage 3, two pulls load pages 2 and 3, and a further pull only
				// shows the last-page toast. The footer is stopped here because no request, and so
				// no handler message, follows.
				if (page < totalPage) {
					page++;
					getBlog();
				} else {
					UIUtil.toastShow(OAForum.this,
							getString(R.string.refresh_listview_footer_last_page));
					lvBlog.stopLoadMore();
				}
			}
		}, 1000);
	}

}
