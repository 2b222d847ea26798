/*
 * Splash screen that, after a five-second delay, opens MainJinChat, finishes itself and then
 * checks the network and the app version. With no network it shows a continue-or-exit dialog.
 * Otherwise a background thread reads the server's version and a handler compares it with the
 * installed one, offering an update. Accepting downloads the package into app-private files on
 * another thread, then posts back to the main-thread handler to offer installing it. Every dialog
 * is built on MainJinChat.instance rather than this activity, which has already called finish.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.AppVersion;
import com.garnetor.tools.HttpUtil;
import com.garnetor.tools.IXMLParser;
import com.garnetor.tools.PULLParser;
import com.updateapp.CurrentVersion;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Appstart extends Activity {
	
	/**
	 * Created on the main thread, so download callbacks posted to it run on the UI thread.
	 */
	private Handler handler = new Handler();
	private String appName = "jinblog.apk";
	public static Appstart instance = null;
	private Handler updateHandler;
	private ProgressDialog pBar;
	//解析类
	private IXMLParser parser;
	//解析版本号XML对象
	private List<AppVersion> versionlist;
	//新版本号
	private int newVerCode = 0;
	//新版本名
	private String newVerName = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appstart);
		// getStart runs after finish, so its dialogs attach to the main screen started just
		// before.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent mainIndex = new Intent(Appstart.this,MainJinChat.class);
				startActivity(mainIndex);
				finish();
				getStart();
			}
		}, 5000);
	}
	public void getStart(){
		if(!isNetworkAvailable(this)){
			StringBuffer sb = new StringBuffer();
			sb.append("无网络连接");
			Log.i("MainJinChat.instance","MainJinChat.instance="+MainJinChat.instance);
			// If the main screen instance is not set, no dialog is shown at all.
			if(MainJinChat.instance!=null){
				Dialog dialog = new AlertDialog.Builder(MainJinChat.instance)
					.setTitle("提示信息")
					.setMessage(sb.toString())
					.setPositiveButton("继续", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setNegativeButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Exit finishes this activity and ends the process.
							finish();
							System.exit(0);
						}
					}).create();
				dialog.show();
			}
		}else{
			try {
				checkToUpdate();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns false when there is no active network, or when any exception occurs while reading
	 * it.
	 */
	private static boolean isNetworkAvailable(Context context){
		boolean netState = false;
		try{
			//获取手机链接管理对象
			ConnectivityManager cm = (ConnectivityManager)
					context.getSystemService(Context.CONNECTIVITY_SERVICE);
			//获取当前活动的网络信息
			NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
			if(null != netWorkInfo){
				netState = netWorkInfo.isAvailable();
			}
		}catch(Exception exception){
			exception.printStackTrace();
		}
		return netState;
	}
	/**
	 * 检测软件是否需要更新
	 * @throws PackageManager.NameNotFoundException 
	 */
	private void checkToUpdate() throws PackageManager.NameNotFoundException{
		// The handler is built on the UI thread before the worker starts, so message 0 from the
		// worker arrives after getServerVersion has set the fields. If the fetch fails, newVerCode
		// stays 0, and the dialog appears only when newVerCode exceeds the installed code.
		updateHandler = new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
				case 0:
					try {
						int currentCode = CurrentVersion.getVerCode(MainJinChat.instance);
						if(newVerCode > currentCode){
						//	有新版本需要更新
							showUpdateDialog();
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				break;
				}
			}	
		};
		new Thread(){
			@Override
			public void run() {
				super.run();
				getServerVersion();
				updateHandler.sendEmptyMessage(0);
			}
		}.start();
	}
	/**
	 * 版本通知对话框
	 * @throws PackageManager.NameNotFoundException 
	 */
	private void showUpdateDialog() throws PackageManager.NameNotFoundException{
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本：");
		sb.append(CurrentVersion.getVerName(this));
		sb.append("\n");
		sb.append("发现新版本：");
		sb.append(this.newVerName);
		sb.append("\n");
		sb.append("是否更新？");
		Dialog dialog = new AlertDialog.Builder(MainJinChat.instance)
			.setTitle("软件更新")
			.setMessage(sb.toString())
			.setPositiveButton("更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showProgressBar();
				}
			}).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
		dialog.show();
	}
	//显示下载进度条
	protected void showProgressBar(){
		pBar = new ProgressDialog(MainJinChat.instance);
		pBar.setTitle("正在下载");
		pBar.setMessage("请稍后...");
		pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		downAppFile("http://download.example/Download/apk/jinblog.apk");
	}
	
	/**
	 * 获取服务器端版本信息
	 */
	private void getServerVersion(){
		try {
			InputStream is = HttpUtil.getHttpInputStream("http://download.example/wap/blog/xml/version.xml", 5);
			if(is != null){
				parser = new PULLParser();
				versionlist = parser.appversionparse(is);
				// Only the first parsed entry is used; an empty list throws, and the catch below
				// logs it.
				AppVersion localversion = versionlist.get(0);
				newVerCode = localversion.getVerCode();
				newVerName = localversion.getVerName();
			}else{  
				UIUtil.toastShow(this, "最新版本号获取失败");
			}
		} catch (Exception e) {
			Log.e("appstart", String.valueOf(e.getMessage()), e);
		}  
	}
	/**
	 * 下载新版本安装包
	 * @param url
	 */
	protected void downAppFile(final String url) {
		pBar.show();
		// Streams the body in 1024-byte chunks into the app's file named appName, the same file
		// that installNewApk later opens.
		new Thread(){
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					Log.isLoggable("DownTag", (int) entity.getContentLength());
					is = entity.getContent();
					if(is == null){
						throw new RuntimeException("isStream is null");
					}
					// 写入本应用的文件目录：只有本应用可写，安装程序可读
					fileOutputStream = openFileOutput(appName, Context.MODE_WORLD_READABLE);
					byte[] buf = new byte[1024];
					int ch = -1;
					while((ch = is.read(buf)) > 0){
						fileOutputStream.write(buf,0,ch);
					}
					is.close();
					fileOutputStream.close();
					haveDownLoad();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					downloadFailed();
				} catch (IOException e) {
					e.printStackTrace();
					downloadFailed();
				} finally {
					closeQuietly(is);
					closeQuietly(fileOutputStream);
					client.getConnectionManager().shutdown();
				}
			}
		}.start();
	}
	private void closeQuietly(Closeable c){
		if(c != null){
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Posts to handler because it is called from the download thread and touches the dialog and a
	 * toast.
	 */
	private void downloadFailed(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				pBar.cancel();
				UIUtil.toastShow(Appstart.this, "下载失败");
			}
		});
	}
	protected void haveDownLoad(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				pBar.cancel();
				Dialog installDialog = new AlertDialog.Builder(MainJinChat.instance)
					.setTitle("下载完成")
					.setMessage("是否安装新的应用")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Both choices finish this activity.
							installNewApk();
							finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create();
				installDialog.show();
			}
		});
	}
	/**
	 * Asks the system uninstaller to remove packageName through a package: URI.
	 */
	public void uninstallAPK(String packageName){
        Uri uri = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
        startActivity(intent);
    }
	/**
	 * 安装新的应用
	 */
	protected void installNewApk(){
		Intent intent = new Intent(Intent.ACTION_VIEW);  
 	   	// getFileStreamPath resolves the same appName file that openFileOutput wrote.
 	   	intent.setDataAndType(Uri.fromFile(getFileStreamPath(appName)), "application/vnd.android.package-archive");  
 	   	startActivity(intent);
	}
}
