/*
 * Asks the user to confirm downloading a FilePath, then shows a progress dialog and streams the
 * file's URL into a file under Common.DOWM_LOAD_LOCAL_URL on a background thread. The worker
 * thread writes the progress and showSize fields and sends message 1 (progress) or 0 (done) to
 * handler, which updates the dialog's views on the handler's thread. The dialog's cancel button
 * sets isInterceptDownload, which the copy loop checks after each chunk it writes.
 * showDownLoadDialog must run first because it sets filePath, which the runnable reads.
 */
package com.garnetor.tools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnetor.common.Common;
import com.garnetor.entity.FilePath;
import com.garnetor.jinblog.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownLoadFileUtil {
	private Context mContext;
	private AlertDialog.Builder builder;
	/**
	 * Set true by the progress dialog's cancel button and reset to false before each download; the
	 * copy loop stops once it sees true.
	 */
	private boolean isInterceptDownload = false;
	private ProgressBar progressBar;
	private TextView tvProgress;
	private TextView tvSize;
	private AlertDialog dialog;
	private FilePath filePath;
	/**
	 * Whole percentage from 0 to 100, written by the worker thread and shown by handler on message
	 * 1.
	 */
	private int progress = 0;
	/**
	 * Total size in megabytes, derived from the response's content length.
	 */
	private double size;
	private String showSize;
	private ProgressDialog pd = null;

	public DownLoadFileUtil(Context mContext) {
        this.mContext=mContext;
	}

	/**
	 * Keeps filePath for the worker runnable; only the positive button goes on to the progress
	 * dialog and the download.
	 */
	public void showDownLoadDialog(FilePath filePath) {
		this.filePath = filePath;
		AlertDialog.Builder builder=
			new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("是否开始下载文件" + filePath.getName() + "？");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * The progress views must be assigned before downloadApk starts the thread, because handler
	 * uses them as soon as the first message arrives.
	 */
	private void showDownloadDialog() {
		builder = new AlertDialog.Builder(mContext);
		builder.setTitle("安装包下载");
		View v = LayoutInflater.from(mContext).inflate(R.layout.update_progress, null);
		progressBar = (ProgressBar) v.findViewById(R.id.pb_update_progress);
		tvProgress = (TextView) v.findViewById(R.id.pb_update_tvProgress);
		tvSize = (TextView) v.findViewById(R.id.pb_update_tvSize);
		tvProgress.setText("已下载 " + 0 + "%");
		tvSize.setText("总大小 " + 0.0 + " M");
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				isInterceptDownload = true;
			}
		});
		dialog = builder.show();
		// Cleared so that a cancel from an earlier download does not stop this one at its first
		// chunk.
		isInterceptDownload = false;
		downloadApk();
	}

	private void downloadApk() {
		// A new thread on each call keeps network and file work off the thread that shows the
		// dialogs.
		Thread downLoadThread = new Thread(downApkRunnable);
		downLoadThread.start();
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test; the trailing
	 * separator stops folder "/a/b" from matching "/a/bc/x", since the prefix becomes "/a/b/".
	 */
	private static boolean isInsideFolder(File folder, File target) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return target.getCanonicalPath().startsWith(base);
	}

	/**
	 * Created without a Looper argument, so messages run on the thread that constructed this
	 * object; 0 hides the bar and closes the dialog, 1 refreshes percentage and size.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressBar.setVisibility(View.INVISIBLE);
				tvProgress.setText("下载完成");
				dialog.dismiss();
				break;
			case 1:
				progressBar.setProgress(progress);
				tvProgress.setText("已下载 " + progress + "%");
				tvSize.setText("总大小" + showSize + "M");
				break;
			}
		}
	};

	private Runnable downApkRunnable = new Runnable() {
		public void run() {
			// getExternalStorageState returns a state string rather than a path, so it is compared
			// with MEDIA_MOUNTED.
			String sdpath = Environment.getExternalStorageState();
			if (!sdpath.equals(Environment.MEDIA_MOUNTED)) {
				// 对话框须在主线程中显示
				handler.post(new Runnable() {
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("提示");
						builder.setMessage("当前设备无SD卡，数据无法下载");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.show();
					}
				});
			} else {
				try {
					URL url = new URL(filePath.getUrl());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					try {
					conn.connect();
					int length = conn.getContentLength();
					// Example: a content length of 5,242,880 bytes gives 5.0 MB, shown as "5.00";
					// an unknown length of -1 gives a negative size.
					size = length / 1024.0 / 1024.0;
					java.text.DecimalFormat df = new java.text.DecimalFormat("#.00");
					showSize = df.format(size);
					InputStream ins = conn.getInputStream();
					File file = new File(Common.DOWM_LOAD_LOCAL_URL);
					if (!file.exists()) {
						file.mkdirs();
					}
					String apkFile = Common.DOWM_LOAD_LOCAL_URL + filePath.getName();
					File ApkFile = new File(apkFile);
					// A name such as "../x" resolves outside the folder and is rejected before any
					// output file is created.
					if (!isInsideFolder(file, ApkFile)) {
						throw new IOException("Invalid file name: " + filePath.getName());
					}
					FileOutputStream fos = new FileOutputStream(ApkFile);
					try {
					int count = 0;
					byte buf[] = new byte[1024];
					do {
						int numread = ins.read(buf);
						// read returns -1 at the end of the stream, so the negative value is
						// clamped to keep count from shrinking.
						count += Math.max(numread, 0);
						// Example: 512,000 of 1,024,000 bytes read gives 50; with an unknown
						// length the bar stays at 0.
						progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
						// 更新进度
						handler.sendEmptyMessage(1);
						// At end of stream a final progress message is followed by the done
						// message; a cancelled download leaves the loop without sending 0, the
						// dialog having already been dismissed by its button.
						if (numread <= 0) {
							// 下载完成
							handler.sendEmptyMessage(0);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!isInterceptDownload);
					} finally {
						// Both streams are closed even when a read or write fails, and the
						// connection is disconnected after them in the outer finally.
						fos.close();
						ins.close();
					}
					} finally {
						conn.disconnect();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
