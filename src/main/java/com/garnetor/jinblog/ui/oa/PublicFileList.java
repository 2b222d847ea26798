/*
 * Shows the files of one public directory. The directory's pathName and pathId come from the
 * intent; the name becomes the title and the id is passed to the get_public_file request. Like
 * PublicFile, a worker parses DirID, Name and DownLoadUrl into listFilePath, and the handler
 * builds PublicFileListAdapter or, on failure, shows a toast and finishes. It reuses the
 * public_file layout, so the view ids match those of PublicFile.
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

import com.garnetor.adapter.PublicFileListAdapter;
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
 * 公共文件详情
 * 
 */
public class PublicFileList extends Activity {

	private LinearLayout btnBack;
	private TextView tvTitle;
	private ListView lvPath;
	private PublicFileListAdapter adapter;
	private ProgressDialog progressDialog = null; // 加载进度条
	private ReqBakColation reqBakColation = new ReqBakColation();
	private List<FilePath> listFilePath = new ArrayList<FilePath>();
	private String title;
	private int pathId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_file);
		// initData must run before initTitleBar, because the title text comes from the "pathName"
		// extra.
		initData();
		initTitleBar();
		initView();
		getFileList();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (100 == msg.what) {
				createList();
			} else if (101 == msg.what) {
				UIUtil.toastShow(PublicFileList.this, "获取数据失败");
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

	private void initData() {
		title = getIntent().getStringExtra("pathName");
		pathId = getIntent().getIntExtra("pathId", -1);
		// A missing pathId only shows a toast; the screen stays open and the request is still sent
		// with -1.
		if (pathId == -1) {
			UIUtil.toastShow(PublicFileList.this, "参数获取失败");
		}
	}

	private void initTitleBar() {
		btnBack = (LinearLayout) this.findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) this.findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText(title);
	}

	private void initView() {
		lvPath = (ListView) this.findViewById(R.id.publicFile_lv);

		// 加载ProgressDialog进度条
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
		progressDialog.setMessage("正在加载...");
	}

	private void createList() {
		adapter = new PublicFileListAdapter(PublicFileList.this, listFilePath);
		lvPath.setAdapter(adapter);
	}

	private void getFileList() {
		progressDialog.show();
		TaskUtil.submit(new getFileListThread());
	}

	class getFileListThread implements Runnable {
		@Override
		public void run() {
			getFileListRequest();
		}
	}

	private void getFileListRequest() {
		// pathId is the single argument filled into the get_public_file URL template.
		String strRet = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_public_file, pathId), this);

		if (strRet == null || strRet.equalsIgnoreCase("")) {
			Message m = handler.obtainMessage(101);
			handler.sendMessage(m);
		} else {

			try {
				JSONObject jsonObj = new JSONObject(strRet);
				int state = jsonObj.getInt("Errcode1");
				// Success is 200 here, the same as in the directory list.
				if (state == 200) {
					JSONArray array = jsonObj.getJSONArray("Datalist");
					for (int i = 0; i < array.length(); i++) {
						FilePath filePath = new FilePath();
						filePath.setDirId(array.getJSONObject(i).getInt("DirID"));
						filePath.setName(array.getJSONObject(i).getString("Name"));
						// DownLoadUrl is kept on each FilePath so that the adapter has the file's
						// address.
						filePath.setUrl(array.getJSONObject(i).getString("DownLoadUrl"));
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
