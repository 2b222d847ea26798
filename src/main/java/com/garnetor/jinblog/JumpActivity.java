/*
 * Shows a full-screen Cordova page with a splash image picked by screen aspect ratio, then, if a
 * network is up, checks for a newer app build. A worker thread reads the remote version document
 * into newVerCode and newVerName and then signals updateHandler, which compares them with the
 * installed code on the UI thread and may offer an update. Accepting creates pBar, and downAppFile
 * streams the package into private storage, deletes it unless its signatures equal the installed
 * app's, and posts an install prompt through handler. installNewApk checks the signatures again
 * before handing the file to the system installer.
 */
package com.garnetor.jinblog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.garnetor.entity.AppVersion;
import com.garnetor.tools.HttpUtil;
import com.garnetor.tools.IXMLParser;
import com.garnetor.tools.PULLParser;
import com.updateapp.CurrentVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.DroidGap;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class JumpActivity extends DroidGap {

	/**
	 * Parsed entries from the version document; only the first one is read.
	 */
	private List<AppVersion> versionlist;
	private IXMLParser parser;

	private String appName = "jinblog.apk";
	
	// 下载version.xml后的Handler
	private Handler updateHandler;
	
	/**
	 * Written by the worker thread in getServerVersion; if fetching or parsing fails it stays 0,
	 * so the handler's newVerCode > currentCode test fails for any installed code of 0 or more and
	 * no update dialog appears.
	 */
	private int newVerCode = 0;
	private String newVerName = "";

	/**
	 * Set in onCreate before the superclass runs; it holds the most recently created instance for
	 * other code to reach.
	 */
	public static JumpActivity instance = null;

	public void onCreate(Bundle savedInstanceState) {

		instance = this;

		super.onCreate(savedInstanceState);
		
		// 设置全屏
		setFullScreen();
		
		int bgint;
		
		// Width/height thresholds, tested from widest to narrowest; the first one the screen ratio
		// reaches picks the splash image.
		float localsize1 = (float) 0.75;
		float localsize2 = (float) 0.6666667;
		float localsize3 = (float) 0.6;
		float localsize4 = (float) 0.5620609;	

		// 获取窗口管理器
		WindowManager wm = this.getWindowManager();

		// 获取屏幕宽度
		float width = wm.getDefaultDisplay().getWidth();
		// 获取屏幕高度
		float height = wm.getDefaultDisplay().getHeight();
		
		// 设置启动画面
		float localsize = width / height;
		
		// Example: a 720x1280 portrait screen gives 0.5625, which is below 0.6 but at least
		// 0.5620609, so background4 is used; a landscape screen gives a ratio above 1 and takes
		// background1, as does any ratio under the last threshold.
		if (localsize >= localsize1) {
			
			bgint = R.drawable.ngjb_background1;
		} else if (localsize >= localsize2) {
			
			bgint = R.drawable.ngjb_background2;
		} else if (localsize >= localsize3) {
			
			bgint = R.drawable.ngjb_background3;
		} else if (localsize >= localsize4) {
			
			bgint = R.drawable.ngjb_background4;
		} else {
			
			bgint = R.drawable.ngjb_background1;
		}

		// 设置启动画面
		super.setIntegerProperty("splashscreen", bgint);

		// 留个3秒的启动时间
		super.loadUrl("file:///android_asset/www/blog.html", 3000);
		
		// 开始执行的方法
		getStart();
	}

	/**
	 * 全屏设置
	 */
	public void setFullScreen() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// Window features must be requested before any content is set, so this has to run before
		// loadUrl.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 返回键设置
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// True only for the back key, which consumes it so the default back action does not close
		// the activity; other keys return false without reaching the superclass handler.
		boolean flag = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// 创建个确认退出聊天系统的对话框
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);

			StringBuffer localmes = new StringBuffer();
			localmes.append("确定退出");
			localmes.append(this.getResources().getString(R.string.app_name));
			localmes.append("应用吗？");

			localBuilder.setMessage(localmes.toString());

			localBuilder.setPositiveButton("退出",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogIn, int which) {
							// 关闭对话框
							dialogIn.dismiss();
							finish();
							// Ends the whole process after finishing, not just this activity.
							System.exit(0);
						}
					});

			localBuilder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 关闭对话框
							dialog.dismiss();
						}
					});

			// 生成对话框
			AlertDialog localAlertDialog = localBuilder.create();

			// Spacing passed to setView around an empty horizontal layout: 10 on the left and
			// bottom, 0 on the top and right.
			int left = 10;
			int top = 0;
			int right = 0;
			int marginBottom = 10;
			LinearLayout localLinearLayout = new LinearLayout(this);
			localLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

			// 设置对话框LinearLayout和大小
			localAlertDialog.setView(localLinearLayout, left, top, right,
					marginBottom);

			localAlertDialog.show();
		} else {

			flag = false;
		}

		return flag;
	}

	// 进入的方法
	public void getStart() {

		// 判断是否有网络
		if (isNetworkAvailable(JumpActivity.this)) {

			// checkToUpdate only starts a thread, so this catch exists for its declared exception;
			// network and parse failures are handled inside getServerVersion.
			try {
				// 检查版本是否更新
				checkToUpdate();

			} catch (PackageManager.NameNotFoundException e) {

				e.printStackTrace();
			}
		} else {

			// With no active network the user can continue without an update check or quit the
			// process.
			StringBuffer sMessage = new StringBuffer();

			sMessage.append("无网络连接");

			// 生成对话框
			Dialog dialog = new AlertDialog.Builder(this)
					.setTitle("提示信息")
					.setMessage(sMessage.toString())
					.setPositiveButton("继续",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

									// 关闭对话框
									dialog.dismiss();
								}
							})
					.setNegativeButton("退出",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

									// 关闭对话框
									dialog.dismiss();

									finish();
									System.exit(0);
								}
							}).create();// 创建

			// 显示对话框
			dialog.show();
		}
	}

	// 判断是否有网络链接
	private static boolean isNetworkAvailable(Context context) {

		// Stays false when there is no active network, when the network reports itself
		// unavailable, or when any exception is thrown while asking.
		boolean flag = false;
		try {

			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
			if (netWorkInfo != null && netWorkInfo.isAvailable()) {

				flag = true;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return flag;
	}

	private void checkToUpdate() throws PackageManager.NameNotFoundException {

		// Created on the calling UI thread, so its messages are handled there; it is assigned
		// before the worker starts, so the worker never sees null.
		updateHandler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					try {
						int currentCode = CurrentVersion
								.getVerCode(JumpActivity.this);

						// Example: a server code of 12 against an installed 11 shows the dialog;
						// an equal or lower code does nothing.
						if (newVerCode > currentCode) {
							// 更新版本确认信息
							showUpdateDialog();
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};

		new Thread() {
			public void run() {
				super.run();
				getServerVersion();
				// Sent only after getServerVersion returns, so the handler reads the values that
				// call wrote; the message is sent even when the fetch failed.
				updateHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	private void showUpdateDialog()
			throws PackageManager.NameNotFoundException {

		StringBuffer sBuffer = new StringBuffer();

		sBuffer.append("当前版本：");
		// The resulting text gives the installed version name, the new name and the question on
		// three lines.
		sBuffer.append(CurrentVersion.getVerName(this));
		sBuffer.append("\n");
		sBuffer.append("发现新版本：");
		sBuffer.append(newVerName);
		sBuffer.append("\n");
		sBuffer.append("是否更新？");

		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("软件更新")
				.setMessage(sBuffer.toString())

				// 更新
				.setPositiveButton("更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// Creates pBar and starts the download; the dialog itself closes
								// because a button click dismisses an AlertDialog.
								showProgressBar();

							}
						})

				// 稍后更新
				.setNegativeButton("暂不更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 对话框消失
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}

	/**
	 * Created only by showProgressBar; downAppFile, haveDownLoad and the download thread's finally
	 * all use it, so downAppFile must not be called before showProgressBar.
	 */
	private ProgressDialog pBar;

	protected void showProgressBar() {

		pBar = new ProgressDialog(this);

		// 设置进度条标题
		pBar.setTitle("正在下载");

		// 设置进度栏提示语
		pBar.setMessage("请稍后...");

		// 设置进度条样式
		pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		downAppFile("http://wap.portal.example/Download/apk/jinblog.apk");
	}

	private void getServerVersion() {
		try {

			InputStream inputStream = HttpUtil
					.getHttpInputStream(
							"http://wap.portal.example/wap/blog/xml/version.xml", 5);

			parser = new PULLParser();

			versionlist = parser.appversionparse(inputStream);

			// Only the first parsed entry counts; an empty list throws here and lands in the
			// catch, leaving the earlier values in place.
			AppVersion localversion = versionlist.get(0);

			newVerCode = localversion.getVerCode();
			newVerName = localversion.getVerName();

		} catch (Exception e) {

			Log.e(TAG, String.valueOf(e.getMessage()), e);
		}
	}

	protected void downAppFile(final String url) {

		// Shown on the UI thread before the worker starts.
		pBar.show();

		new Thread() {
			public void run() {

				HttpClient client = new DefaultHttpClient();

				HttpGet get = new HttpGet(url);

				HttpResponse response;
				try {

					response = client.execute(get);

					HttpEntity entity = response.getEntity();

					long length = entity.getContentLength();

					Log.isLoggable("DownTag", (int) length);

					// 返回得数据内容
					InputStream is = entity.getContent();

					if (is == null) {

						// Not one of the caught types, so it leaves run uncaught; the outer
						// finally still dismisses pBar and shuts the client down.
						throw new RuntimeException("isStream is null");
					}

					// 写的路径以及名称：本应用的文件目录，只有本应用可写，安装程序可读
					File file = getFileStreamPath(appName);

					// 写入得路径
					FileOutputStream fileOutputStream = null;
					try {
						// World-readable so the system installer can read a file in this app's
						// private directory; the same name is found again by getFileStreamPath in
						// installNewApk.
						fileOutputStream = openFileOutput(appName,
								Context.MODE_WORLD_READABLE);

						byte[] buf = new byte[1024];

						int ch = -1;

						// read returns -1 at end of stream, which ends the loop; each pass writes
						// exactly the ch bytes just read.
						while ((ch = is.read(buf)) > 0) {

							fileOutputStream.write(buf, 0, ch);
						}
					} finally {
						// The nested finally closes the output even if closing the input throws.
						try {
							is.close();
						} finally {
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}
						}
					}

					// The file is fully written and closed before its signatures are read; a
					// mismatch or an unreadable archive deletes it and no prompt is shown.
					if (hasSameSignature(file)) {

						haveDownLoad();
					} else {

						file.delete();
					}

				} catch (ClientProtocolException e) {

					// 处理异常
					e.printStackTrace();
				} catch (IOException e) {

					// 处理异常
					e.printStackTrace();
				} finally {
					// Runs on every path: success, a caught failure or an uncaught exception.
					pBar.dismiss();
					client.getConnectionManager().shutdown();
				}
			}
		}.start();
	}

	/**
	 * Built during construction on the main thread, so Runnables posted from the download thread
	 * run there.
	 */
	private Handler handler = new Handler();

	protected void haveDownLoad() {

		// The install prompt is built on the UI thread; confirming installs and then finishes this
		// activity, while cancelling only finishes it.
		handler.post(new Runnable() {

			public void run() {

				pBar.cancel();

				// 生成对话框
				Dialog installDialog = new AlertDialog.Builder(JumpActivity.this)
						.setTitle("下载完成").setMessage("是否安装新的应用")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								installNewApk();

								finish();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						}).create();

				// 显示更新框
				installDialog.show();

			}
		});
	}

	/**
	 * 卸载应用
	 * */
	public void uninstallAPK(String packageName) {

		// A package: URI with ACTION_DELETE opens the system uninstall prompt for that package.
		Uri packageURI = Uri.parse("package:" + packageName);

		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);

		startActivity(uninstallIntent);
	}

	/**
	 * 说明:安装新应用
	 * */
	protected void installNewApk() {

		File apkFile = getFileStreamPath(appName);

		// Checked again at install time, so the file given to the installer passes the check now;
		// on a mismatch it is deleted and nothing is launched.
		if (!hasSameSignature(apkFile)) {

			apkFile.delete();
			return;
		}

		// 跳到新的主文件
		Intent intent = new Intent(Intent.ACTION_VIEW);

		// The package-archive MIME type routes the intent to the system installer.
		intent.setDataAndType(
				Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		
		startActivity(intent);
	}

	/**
	 * True only when the archive has at least one signature and its signature array equals the
	 * installed app's element by element, in the same order and with the same length.
	 */
	private boolean hasSameSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			// Fails only if this app's own package cannot be found, which is mapped to false.
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
