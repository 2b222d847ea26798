/*
 * Lists approval documents page by page, with pull-to-refresh and load-more. requestData shows the
 * spinner and submits getDataThread to TaskUtil. That task's getDataList fetches the current page,
 * parses the rows and posts them to handler as message 110, or posts 120 for a missing or
 * unparseable response. handler appends the rows to listApprovalDoc and redraws through
 * createList, or shows the load-error text, and in every case stops the list indicators and closes
 * the spinner. Refresh resets page to 1 and clears the list; load-more advances page until it
 * reaches totalPage.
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

import com.garnetor.adapter.DocumentListAdapter;
import com.garnetor.common.Common;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.ApprovalDoc;
import com.garnetor.jinblog.R;
import com.garnetor.tools.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalDocument extends Activity implements
		RefreshListView.IRefreshListViewListener {

	private TextView tvTitle;// titleBar的标题
	private LinearLayout btnBack;// titleBar的返回按钮
	private TextView tvNoData;// 没有数据提示
	private RefreshListView lvFile;// 文件列表

	private Handler mHandler;// 刷新页面的

	private ProgressDialog progressDialog = null;// 进度条
	private ReqBakColation reqBakColation = new ReqBakColation();// 数据通讯类

	private DocumentListAdapter adapter;// 文件适配器

	/**
	 * Starts at 1. getDataThread reads it when the task runs, not when it is submitted.
	 */
	private int page;// 文件列表页面数
	/**
	 * Updated from TotalPageCount on every parsed response. It is 0 until the first one arrives,
	 * so an early load-more only shows the last-page toast.
	 */
	private int totalPage;// 文件列表总页数
	/**
	 * The adapter is built over this same list. It is changed only in handler and in the delayed
	 * refresh runnable.
	 */
	private List<ApprovalDoc> listApprovalDoc = new ArrayList<ApprovalDoc>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approval_document);

		initData();// 数据

		initTitleBar();
		initView();
		requestData();
	}

	/**
	 * 初始话数据的方法
	 */
	private void initData() {
		page = 1;
		mHandler = new Handler();
	}

	/**
	 * titleBar的设置
	 */
	private void initTitleBar() {
		// 返回按钮
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		// 标题
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("审批文件列表");
	}

	/**
	 * 设置界面界面的视图
	 */
	private void initView() {
		// 带刷新的listView
		lvFile = (RefreshListView) findViewById(R.id.approvalDocument_lvFile);
		lvFile.setPullLoadEnable(true);
		lvFile.setPullRefreshEnable(true);
		lvFile.setRefreshListViewListener(this);
		// 没有数据时的提示
		tvNoData = (TextView) findViewById(R.id.approvalDocument_tvNoData);
		tvNoData.setOnClickListener(viewClick);

		// 进度条
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
	}

	/**
	 * 获取文件数据
	 */
	private void requestData() {
		progressDialog.show();
		TaskUtil.submit(new getDataThread());
	}

	/**
	 * 展示文件列表
	 */
	private void createList() {
		// The adapter is built once over the accumulated list and notified on later loads, so
		// earlier pages stay visible after a load-more.
		if (listApprovalDoc.size() > 0) {
			tvNoData.setVisibility(View.GONE);
			lvFile.setVisibility(View.VISIBLE);
			if (adapter == null) {
				adapter = new DocumentListAdapter(this, listApprovalDoc,false);
				lvFile.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// The refresh time is stamped on every non-empty load, including load-more pages.
			onLoad();
		} else {
			// Shown when the accumulated list is still empty after a load, for example when page 1
			// returns no rows.
			noData();
		}
	}

	/**
	 * 获取文件列表
	 * 
	 * @param page
	 */
	private void getDataList(int page) {
		// No status code is checked: any JSON with TotalPageCount and a Datalist of complete rows
		// counts as success. A missing key anywhere sends 120 for the whole page.
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(
				this, R.string.get_my_document, page), this);

		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONObject jsonOject = new JSONObject(response);
				// totalPage is set before the rows are parsed, so it changes even when a later row
				// fails to parse.
				totalPage = jsonOject.getInt("TotalPageCount");

				JSONArray jsonArray = jsonOject.getJSONArray("Datalist");
				List<ApprovalDoc> newDocs = new ArrayList<ApprovalDoc>();
				for (int i = 0; i < jsonArray.length(); i++) {
					ApprovalDoc approvalDoc = new ApprovalDoc();
					approvalDoc.setId(jsonArray.getJSONObject(i).getInt("id"));
					approvalDoc.setAppleyUserId(jsonArray.getJSONObject(i)
							.getInt("AppleyUserId"));
					approvalDoc.setPostTime(jsonArray.getJSONObject(i)
							.getString("PostTime"));
					approvalDoc.setState(jsonArray.getJSONObject(i).getInt(
							"State"));
					approvalDoc.setFlowId(jsonArray.getJSONObject(i).getInt(
							"FlowId"));
					approvalDoc.setTitle(jsonArray.getJSONObject(i).getString(
							"Title"));
					approvalDoc.setContent(jsonArray.getJSONObject(i).getString(
							"Content"));
					approvalDoc.setCompanyId(jsonArray.getJSONObject(i).getInt(
							"Company"));
					// Rows are collected here and appended to the list on the main thread. onRefresh
					// clears the list before reloading page 1.
					newDocs.add(approvalDoc);
				}

				Message m = handler.obtainMessage(110, newDocs);
				handler.sendMessage(m);
			} catch (JSONException e) {
				Message m = handler.obtainMessage(120);
				handler.sendMessage(m);
				e.printStackTrace();
			}
		} else {
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}
	}

	private void onLoad() {
		lvFile.setRefreshTime(Common.getTimeString());
	}

	private void noData() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvFile.setVisibility(View.GONE);
	}

	private void dataLoadErr() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvFile.setVisibility(View.GONE);
	}

	/**
	 * 处理消息的更新UI
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				// msg.obj is the list built in getDataList. The rows are appended after any
				// earlier pages.
				listApprovalDoc.addAll((List<ApprovalDoc>) msg.obj);
				createList();
			} else if (120 == msg.what) {
				dataLoadErr();
			}
			// This runs for both codes, so the pull indicators and spinner close after every load.
			lvFile.stopRefresh();
			lvFile.stopLoadMore();

			progressDialog.dismiss();
		}
	};

	/**
	 * 获取文件数据
	 * 
	 */
	class getDataThread implements Runnable {
		@Override
		public void run() {
			getDataList(page);
		}
	}

	View.OnClickListener viewClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				ApprovalDocument.this.finish();
				break;
			case R.id.approvalDocument_tvNoData:// 点击加载
				// Retries the current page, leaving page and the list as they are.
				requestData();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onRefresh() {
		// The reset and reload run 1000 ms later through mHandler, so the pull header stays
		// visible about a second first.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				page = 1;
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
				// Example: page 1 with totalPage 2 becomes page 2 and loads. At page 2 the toast
				// shows and the footer is stopped here, because no request will run that could
				// reach handler.
				if (page < totalPage) {
					page++;
					requestData();
				} else {
					UIUtil.toastShow(ApprovalDocument.this, ApprovalDocument.this
							.getString(R.string.refresh_listview_footer_last_page));
					lvFile.stopLoadMore();
				}
			}
		}, 1000);

	}
}
