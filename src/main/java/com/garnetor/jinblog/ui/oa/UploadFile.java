/*
 * Lets the user pick local files, a server upload directory and an optional remark, then uploads
 * the files one at a time. onCreate fetches the allowed directories on a TaskUtil worker thread
 * into listFilePath, and handler reports the outcome on the UI thread. PathList returns the chosen
 * FilePath through onActivityResult. Submit copies listFile, filePath and remark into a
 * postFileThread, whose worker posts each file and reports through handlerFile after each file and
 * once at the end. Both handlers are created while the Activity is built, so their messages run on
 * the main thread, where they touch the views.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garnetor.adapter.FileListAdapter;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.FilePath;
import com.garnetor.entity.MyFile;
import com.garnetor.jinblog.R;
import com.garnetor.jinblog.widget.CallbackBundle;
import com.garnetor.jinblog.widget.OpenFileDialog;
import com.garnetor.service.HttpImgLoad;
import com.garnetor.tools.MListView;
import com.garnetor.common.PersistenceKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称：UploadFile
 * 描述：上传文件
 **/
public class UploadFile extends Activity {

	/** 选择文件-按钮 */
	private Button btnSelectFile;
	/** 上传位置-按钮 */
	private Button btnUploadTo;
	/** 备注-按钮 */
	private Button btnRemarks;
	/** 提交-按钮 */
	private Button btnSubmit;

	/** 文件-列表控件 */
	private MListView lvFile;
	/** 上传位置-标签 */
	private TextView tvPath;
	/** 备注-标签 */
	private TextView tvRemark;
	/** 文件-列表适配器 */
	private FileListAdapter adapter;

	/** 文件提示框 */
	private ProgressDialog progressDialog = null;
	/** ReqBakColation */
	private ReqBakColation reqBakColation = new ReqBakColation();
	/** 文件-集合 */
	private List<MyFile> listFile = new ArrayList<MyFile>();
	/** 上传位置-集合 */
	private List<FilePath> listFilePath = new ArrayList<FilePath>();
	/** 路径 */
	private FilePath filePath;
	/** 备注 */
	private String remark = "";

	/*
	 * 重写Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come first because initView looks up the views in it. createList and
		// getPath then rely on the list view and progressDialog that initView sets up.
		setContentView(R.layout.upload_file);

		// 初始化视图元素
		initView();
		// 添加数据适配器
		createList();
		// 获取上传路径
		getPath();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// PathList and UploadFileResult are both started with the same request code, so only
		// resultCode tells their answers apart. RESULT_CODE_OK carries a chosen directory, and 213
		// resets the form.
		if (resultCode == PersistenceKey.RESULT_CODE_OK) {

			// Assumes data is non-null and holds a FilePath under "filePath". The chosen directory
			// is both shown and kept for isOK and postFile.
			filePath = (FilePath) data.getSerializableExtra("filePath");

			tvPath.setText("上传到：" + filePath.getName());
			tvPath.setVisibility(View.VISIBLE);

		} else if (resultCode == 213) {

			// Clears the files, directory and remark so the next submit starts from an empty form.
			// The adapter shares listFile, so notifying it is enough to empty the list view.
			listFile.clear();
			tvPath.setVisibility(View.GONE);
			tvRemark.setVisibility(View.GONE);
			remark = "";
			filePath = null;

			adapter.notifyDataSetChanged();

		}

	}

	/**
	 * 方法名称：initView 功能描述：初始化视图元素
	 */
	private void initView() {

		// All four buttons share viewClick, which dispatches on the view id.
		btnSelectFile = (Button) findViewById(R.id.uploadFile_btnSelectFile);
		btnSelectFile.setOnClickListener(viewClick);

		btnUploadTo = (Button) findViewById(R.id.uploadFile_btnUploadTo);
		btnUploadTo.setOnClickListener(viewClick);

		btnRemarks = (Button) findViewById(R.id.uploadFile_btnRemarks);
		btnRemarks.setOnClickListener(viewClick);

		btnSubmit = (Button) findViewById(R.id.uploadFile_btnSubmit);
		btnSubmit.setOnClickListener(viewClick);

		lvFile = (MListView) findViewById(R.id.uploadFile_lvFile);

		tvPath = (TextView) findViewById(R.id.uploadFile_tvPath);
		tvRemark = (TextView) findViewById(R.id.uploadFile_tvRemark);

		// 进度条提示
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
	}

	/**
	 * 方法名称：getPath 功能描述：获取可以上传的地址
	 */
	private void getPath() {
		
		// The spinner stays up until handler receives either 100 or 101 from the worker.
		progressDialog.show();
		TaskUtil.submit(new getPathThread());
		
	}
	
	/**
	 * Wraps getPathRequest for TaskUtil so the request runs off the UI thread; results come back
	 * only as handler messages.
	 */
	class getPathThread implements Runnable {

		@Override
		public void run() {
			getPathRequest();
		}
		
	}

	/**
	 * 方法名称：getPathRequest 功能描述：获取可以上传的地址
	 */
	private void getPathRequest() {

		String url = ApiUtil.formatUrl(this, R.string.get_upload_path);

		String response = reqBakColation.readContentFromGet(url, this);

		// A null or empty response is treated like a failed request and sent as 101, which closes
		// the screen.
		if (null != response && !response.equalsIgnoreCase("")) {

			try {

				// 取Json
				JSONObject jsonObj = new JSONObject(response);

				// For example, {"Errcode1":200,"Datalist":[{"DirID":3,"Name":"Docs"}]} adds one
				// FilePath with dirId 3 and name Docs, then sends 100. Any other code falls
				// through to 101.
				if (jsonObj.getInt("Errcode1") == 200) {

					JSONArray array = jsonObj.getJSONArray("Datalist");

					// 循环解析JSON数据
					for (int i = 0; i < array.length(); i++) {

						// Entries are appended, not replaced; in this class the request is only
						// started from onCreate.
						FilePath filePath = new FilePath();

						filePath.setDirId(array.getJSONObject(i).getInt("DirID"));
						filePath.setName(array.getJSONObject(i).getString("Name"));

						listFilePath.add(filePath);

					}

					Message m = handler.obtainMessage(100);
					handler.sendMessage(m);

					// Without this return the 101 below would also be sent, and the screen would
					// close after a success.
					return;

				} 
				
				Message m = handler.obtainMessage(101);
				handler.sendMessage(m);
				

			} catch (JSONException e) {
				e.printStackTrace();
				Message m = handler.obtainMessage(101);
				handler.sendMessage(m);
			}

		} else {
			
			Message m = handler.obtainMessage(101);
			handler.sendMessage(m);
		}

	}

	/**
	 * 方法名称：showRemarkDialog 功能描述：备注弹出框
	 */
	private void showRemarkDialog() {

		// A fresh EditText is seeded with the current remark. Only the positive button stores its
		// text, so cancel leaves remark unchanged.
		final EditText etDialog = new EditText(this);

		etDialog.setText(remark);

		new AlertDialog.Builder(this).setTitle("请输入").setIcon(android.R.drawable.ic_dialog_info)
				.setView(etDialog).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						remark = etDialog.getText().toString();
						tvRemark.setText("备注：" + remark);

						// An empty remark hides the label, so tvRemark is visible only when a
						// remark exists.
						if (remark.equals("")) {
							
							tvRemark.setVisibility(View.GONE);
							
						}else{
							tvRemark.setVisibility(View.VISIBLE);
						}

						arg0.dismiss();

					}

				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				}).show();

	}

	/**
	 * 方法名称：isOK 功能描述：检测是否完成了
	 */
	private boolean isOK() {

		// Checks in order and toasts only the first missing item: first no files, then no
		// directory or a directory with an empty name. Returns true only when both are present.
		if (listFile == null || listFile.size() == 0) {

			UIUtil.toastShow(this, "请选择要上传的文件");

		} else if (filePath == null || filePath.getName().equals("")) {

			UIUtil.toastShow(this, "请选择要上传到哪");

		} else {

			return true;

		}

		return false;

	}

	/**
	 * 点击事件的处理方法
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.uploadFile_btnSelectFile:// 选择要上传的文件

				// Id 0 is the file picker built in onCreateDialog. The Activity keeps the dialog
				// it creates and reuses it on later calls with the same id.
				showDialog(0);

				break;

			case R.id.uploadFile_btnUploadTo:// 上传到哪路径

				Intent it = new Intent(UploadFile.this, PathList.class);

				// The directory list loaded by getPathRequest is passed as a Serializable extra,
				// and PathList answers through onActivityResult.
				it.putExtra("listPath", (Serializable) listFilePath);

				startActivityForResult(it, 0x000000c9);

				break;

			case R.id.uploadFile_btnRemarks:// 备注

				showRemarkDialog();

				break;

			case R.id.uploadFile_btnSubmit:// 确定提交

				// Uploads start only when isOK passes, so postFile can rely on a non-empty list
				// and a non-null filePath.
				if (isOK()) {

					postFile();

				}

				break;

			}

		}

	};

	// 弹出的对话框
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		if (id == 0) {

			int mResId = R.drawable.filedialog_folder;

			// Key-to-drawable map handed to OpenFileDialog along with the title and the callback
			// below.
			Map<String, Integer> images = new HashMap<String, Integer>();

			images.put("/", R.drawable.filedialog_root);

			images.put("..", R.drawable.filedialog_folder_up);

			images.put(".", mResId);

			images.put("wav", R.drawable.filedialog_wavfile);

			images.put("", R.drawable.filedialog_file);

			dialog = OpenFileDialog.createDialog(id, this, "打开文件", new CallbackBundle() {

				@Override
				public void callback(Bundle bundle) {

					// The picked path arrives under "path". A path already in listFile, compared
					// ignoring case, is refused with a toast rather than added twice.
					String filepath = bundle.getString("path");
					
					if(!isReAdd(filepath)){
						
						MyFile myFile = new MyFile();
						
						// getFileName returns null for a path with no "/", so such an entry is
						// stored without a file name.
						myFile.setFileName(getFileName(filepath));
						myFile.setUrl(filepath);
						
						listFile.add(myFile);
						adapter.notifyDataSetChanged();
						
					}else{
						UIUtil.toastShow(UploadFile.this, "该文件已经添加");
					}

				}

			}, "", images);

		}

		return dialog;

	}
	
	/**
	 * 方法名称：isReAdd 功能描述：是否已经添加过了
	 * @param url 地址
	 */
	private boolean isReAdd(String url){
		
		boolean b = false;
		
		// Linear scan that returns true on the first url equal ignoring case; b stays false only
		// when nothing matches.
		for (int i = 0; i < listFile.size(); i++) {
			
			if(listFile.get(i).getUrl().equalsIgnoreCase(url)){
				return true;
				
			}
			
		}
		
		return b;
		
	}

	/**
	 * 方法名称：createList 功能描述：添加到列表
	 */
	private void createList() {

		adapter = new FileListAdapter(this, listFile);

		lvFile.setAdapter(adapter);

	}

	/**
	 * 方法名称：getFileName 功能描述：获取文件名称
	 */
	public String getFileName(String pathName) {
		// Takes everything after the last "/": "/sdcard/a/report.pdf" gives "report.pdf", a path
		// ending in "/" gives "", and a path with no "/" gives null.
		int start = pathName.lastIndexOf("/");

		if (start != -1) {
			return pathName.substring(start + 1, pathName.length());
		} else {
			return null;
		}
	}

	/**
	 * 方法名称：delItemFile 功能描述：删除文件
	 */
	public void delItemFile(int position) {

		// position must be a valid index into listFile, or List.remove throws
		// IndexOutOfBoundsException. The adapter shares the list, so notifying it redraws the
		// rows.
		listFile.remove(position);
		adapter.notifyDataSetChanged();

	}

	/**
	 * 方法名称：postFile 功能描述：提交文件
	 */
	public void postFile() {
		progressDialog.setMessage("正在上传文件...");
		progressDialog.show();
		
		// The spinner opened here stays up until handlerFile receives the final 110.
		TaskUtil.submit(new postFileThread(new ArrayList<MyFile>(listFile), filePath, remark));
	}
	
	/**
	 * Holds the snapshot taken in postFile and hands it to requestPostFile on a TaskUtil worker
	 * thread.
	 */
	class postFileThread implements Runnable {

		private final List<MyFile> files;
		private final FilePath path;
		private final String note;

		postFileThread(List<MyFile> files, FilePath path, String note) {
			this.files = files;
			this.path = path;
			this.note = note;
		}

		@Override
		public void run() {
			requestPostFile(files, path, note);
		}
		
	}
	
	/**
	 * 方法名称：requestPostFile 功能描述：提交文件，只有上传成功才处理下一个文件
	 */
	private void requestPostFile(List<MyFile> listFile, FilePath filePath, String remark) {

		// Each file is posted once; a file that gets any other code than Errcode1 200 is reported
		// with 101 and the loop goes on with the next file.
		for (int i = 0; i < listFile.size(); i++) {

			// Each file is opened from its stored url. A missing file is reported as 101 and
			// skipped without an upload attempt.
			File file = new File(listFile.get(i).getUrl());

			// The file list, target directory and remark are copies taken at submit, so changes on the
			// screen during the upload do not reach this loop. isOK has already checked that filePath is set.
			String url = ApiUtil.formatUrl(this, R.string.get_upload_file,
					filePath.getDirId(), remark);

			InputStream is = null;

			try {
				is = new FileInputStream(file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				handlerFile.sendMessage(handlerFile.obtainMessage(101));
				continue;
			}

			// 返回数据
			String res = HttpImgLoad.uploadFile(url, is, listFile.get(i)
					.getFileName());

			// 取Json
			JSONObject jsonObj;
			// A reply that is not valid JSON counts as a failed file, so each file that got a
			// reply sends one 100 or 101 before the loop moves on.
			try {
				jsonObj = new JSONObject(res);

				if (jsonObj.getInt("Errcode1") == 200) {

					Message m = handlerFile.obtainMessage(100);
					handlerFile.sendMessage(m);
					
				} else {

					Message m = handlerFile.obtainMessage(101);
					handlerFile.sendMessage(m);

				}

			} catch (JSONException e) {

				e.printStackTrace();
				handlerFile.sendMessage(handlerFile.obtainMessage(101));

			}

		}
		
		// 110 is sent once after the loop, whatever the per-file results. For example, three files
		// with the second failing send 100, 101, 100 and then 110.
		Message m = handlerFile.obtainMessage(110);
		handlerFile.sendMessage(m);

	}
	
	Handler handlerFile = new Handler() {

        @Override
        public void handleMessage(Message msg) {

        	if (100 == msg.what) {

				UIUtil.toastShow(UploadFile.this, "文件已上传");

			} else if (101 == msg.what) {

				UIUtil.toastShow(UploadFile.this, "文件上传失败");

			}else if (110 == msg.what) {

				// Opens UploadFileResult with the same request code as PathList, so its answer
				// also arrives in onActivityResult. The spinner closes only here, after every file
				// has been tried.
				Intent intent = new Intent(UploadFile.this, UploadFileResult.class);
				startActivityForResult(intent, 0x000000c9);
				
				progressDialog.dismiss();

			}

        }

    };

	/**
	 * 名称：Handler
	 */
	Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // 101 shows a toast and closes the screen; 100 needs nothing beyond the dismissal
            // below.
            if (101 == msg.what) {

            	UIUtil.toastShow(UploadFile.this, "获取数据失败");
            	
            	finish();

            }
            
            // Runs for both 100 and 101, so the spinner opened by getPath is closed whatever the
            // outcome.
            progressDialog.dismiss();

        }

    };

}
