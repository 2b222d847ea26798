/*
 * Loads and shows the top-level public directories. onCreate sets up the title bar and a spinner,
 * then a background task fetches get_upload_path and parses each Datalist entry's DirID and Name
 * into FilePath objects. The handler then builds PublicPathListAdapter on the main thread. An
 * empty reply, a non-200 code or bad JSON shows a toast and closes the screen.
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

import com.garnetor.adapter.PublicPathListAdapter;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.FilePath;
import com.garnetor.jinblog.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共文件
 * 
 */
public class PublicFile extends Activity {

	private LinearLayout btnBack;
	private TextView tvTitle;
	private ListView lvPath;
	private PublicPathListAdapter adapter;
	private ProgressDialog progressDialog = null; // 加载进度条
	private ReqBakColation reqBakColation = new ReqBakColation();
	/**
	 * Filled only by the worker thread before it sends message 100. The adapter reads it only
	 * after the handler receives that message, so the message order is the hand-off.
	 */
	private List<FilePath> listFilePath = new ArrayList<FilePath>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_file);
		initTitleBar();
		initView();
		getPath();
	}

	/**
	 * Code 100 builds the list and 101 shows a toast and finishes. The dialog shown in getPath is
	 * dismissed after either.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (100 == msg.what) {
				createList();
			} else if (101 == msg.what) {
				UIUtil.toastShow(PublicFile.this, "获取数据失败");
				finish();
			}
			// 关闭进度条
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
			}
		}
	};

	private void initTitleBar() {
		btnBack = (LinearLayout) this.findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) this.findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("公共文件");
	}

	private void initView() {
		lvPath = (ListView) this.findViewById(R.id.publicFile_lv);

		// 加载ProgressDialog进度条
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
		progressDialog.setMessage("正在加载...");
	}

	private void createList() {
		adapter = new PublicPathListAdapter(PublicFile.this, listFilePath);
		lvPath.setAdapter(adapter);
	}

	private void getPath() {
		progressDialog.show();
		TaskUtil.submit(new getPathThread());
	}

	class getPathThread implements Runnable {
		@Override
		public void run() {
			getPathRequest();
		}
	}

	private void getPathRequest() {
		// The URL takes no parameters; all callers get the same directory list.
		String strRet = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_upload_path), this);

		if (strRet == null || strRet.equalsIgnoreCase("")) {
			Message m = handler.obtainMessage(101);
			handler.sendMessage(m);
		} else {

			try {
				JSONObject jsonObj = new JSONObject(strRet);
				int state = jsonObj.getInt("Errcode1");
				// This endpoint's success code is 200, unlike OA login, which uses 0.
				if (state == 200) {
					JSONArray array = jsonObj.getJSONArray("Datalist");
					// For each array element, getJSONObject(i) is fetched again for every field. A
					// missing DirID or Name throws partway through, and the entries already added
					// stay in the list, but the 101 path closes the screen.
					for (int i = 0; i < array.length(); i++) {
						FilePath filePath = new FilePath();
						filePath.setDirId(array.getJSONObject(i).getInt("DirID"));
						filePath.setName(array.getJSONObject(i).getString("Name"));
						listFilePath.add(filePath);
					}
					Message m = handler.obtainMessage(100);
					handler.sendMessage(m);
				} else {
					Message m = handler.obtainMessage(101);
					handler.sendMessage(m);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Message m = handler.obtainMessage(101);
				handler.sendMessage(m);
			}
		}
	}
}
