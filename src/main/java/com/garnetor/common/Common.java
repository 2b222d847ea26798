/*
 * Holds app-wide static state and helpers: the signed-in user and login flags that screens read
 * and set, a message waiting to be forwarded, and folders under external storage for downloads,
 * saved images and crash logs. Images load either from a local file at once or through a
 * three-thread pool whose results return through a Handler made on the calling thread. Crash logs
 * combine what collectDeviceInfo gathered with the stack trace, so collectDeviceInfo must run
 * first for a log to carry device data.
 */
package com.garnetor.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import com.garnetor.entity.ChatUserMsg;
import com.garnetor.entity.User;
import com.garnetor.tools.ImageSaveTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局数据与常用方法: the signed-in user, hand-offs between screens, time strings, images and
 * files on the SD card.
 */
public class Common {
	/** 当前登录用户 (id "" while logged out) */
	public static User USER = new User();
	/** 转发的消息 */
	public static ChatUserMsg chatUserMsg;
	/** 登录或注册成功后是否回到主界面 */
	public static boolean IS_To_Default = true;
	/** 是否已登录 */
	public static boolean IS_MUST_LOGIN = false;
	/** 文件下载目录 */
	public static String DOWM_LOAD_LOCAL_URL = Environment.getExternalStorageDirectory().getPath() + "/jinblog/download/";
	private static String SAVE_IMG_URL = Environment.getExternalStorageDirectory().getPath() + "/jinblog/images/";
	private static String CRASH_URL = Environment.getExternalStorageDirectory().getPath() + "/jinblog/crash/";

	/**
	 * Filled by collectDeviceInfo and read by saveCrashInfo2File; the LinkedHashMap keeps entries
	 * in the order they were added, version entries first.
	 */
	private static Map<String, String> deviceInfo = new LinkedHashMap<String, String>();
	/**
	 * At most three image downloads run at once; further requests wait in the pool's queue.
	 */
	private static ExecutorService imageThreads = Executors.newFixedThreadPool(3);

	/** 当前时间(毫秒) */
	public static String getTimeNow() {
		// Milliseconds since the epoch as text, e.g. "1382000000000".
		return String.valueOf(System.currentTimeMillis());
	}

	public static String getTimeString() {
		// A fresh formatter on each call means no SimpleDateFormat is shared between threads; the
		// output follows the device's time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String getDateString() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public static void setImageView(ImageView iv, String url) {
		// 0 means no placeholder image is set.
		setImageView(iv, url, 0);
	}

	/**
	 * 显示图片: a local file at once, a web address on a worker thread; the default image shows
	 * until then.
	 */
	public static void setImageView(final ImageView iv, final String url, int defaultRes) {
		if (defaultRes != 0)
			iv.setImageResource(defaultRes);
		// The tag records the latest URL asked for on this view; a download that finishes later is
		// shown only if the tag still matches, so a reused list row does not show an older
		// picture.
		iv.setTag(url);
		// With no URL the view keeps the placeholder, or whatever it showed before when defaultRes
		// is 0.
		if (url == null || url.equals(""))
			return;
		// A path that exists on disk is decoded synchronously on the caller's thread.
		if (fileIsExists(url)) {
			iv.setImageBitmap(BitmapFactory.decodeFile(url));
			return;
		}
		// Created on the calling thread, so that thread needs a Looper, normally the main one; the
		// decoded bitmap is posted back through it.
		final Handler handler = new Handler();
		imageThreads.execute(new Runnable() {
			public void run() {
				try {
					InputStream is = ImageSaveTask.getImageStream(url);
					final Bitmap bmp;
					try {
						// decodeStream returns null for data that is not an image; the posted
						// runnable then leaves the view unchanged.
						bmp = BitmapFactory.decodeStream(is);
					} finally {
						if (is != null)
							is.close();
					}
					handler.post(new Runnable() {
						public void run() {
							if (bmp != null && url.equals(iv.getTag()))
								iv.setImageBitmap(bmp);
						}
					});
				} catch (IOException e) {
					// A failed download is only logged; the placeholder stays.
					e.printStackTrace();
				}
			}
		});
	}

	/** 图片另存为 */
	public static void saveBitmap(String name, Bitmap bmp, Context context) {
		if (bmp == null) {
			com.garnetor.dbutils.UIUtil.toastShow(context, "图片保存失败");
			return;
		}
		try {
			// mkdirs creates the images folder when missing; a file with the same name is
			// overwritten.
			new File(SAVE_IMG_URL).mkdirs();
			FileOutputStream out = new FileOutputStream(SAVE_IMG_URL + name + ".jpg");
			// Quality 100 is the highest JPEG quality.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			com.garnetor.dbutils.UIUtil.toastShow(context, "图片已保存到" + SAVE_IMG_URL + name + ".jpg");
		} catch (Exception e) {
			com.garnetor.dbutils.UIUtil.toastShow(context, "图片保存失败");
		}
	}

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	public static boolean isExsitSDCard() {
		// True only when external storage is mounted with read and write access.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 收集设备参数信息 */
	public static void collectDeviceInfo(Context ctx) {
		try {
			// Flag 0 asks for no extra package details; only versionName and versionCode are read.
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			deviceInfo.put("versionName", pi.versionName);
			deviceInfo.put("versionCode", String.valueOf(pi.versionCode));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each declared field of android.os.Build is read with field.get(null) and stored under
		// its name; a field that cannot be read is logged and skipped.
		for (Field field : Build.class.getDeclaredFields()) {
			try {
				field.setAccessible(true);
				deviceInfo.put(field.getName(), String.valueOf(field.get(null)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 保存错误信息到文件中, 返回文件名 */
	public static String saveCrashInfo2File(Exception ex) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : deviceInfo.entrySet())
			sb.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		sb.append(writer.toString());
		// Second-precision name of the form crash-yyyy-MM-dd-HH-mm-ss.log, so two crashes within
		// the same second share one file name.
		String fileName = "crash-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".log";
		try {
			// Without mounted storage nothing is written but the file name is still returned; null
			// comes back only when writing throws.
			if (isExsitSDCard()) {
				new File(CRASH_URL).mkdirs();
				FileOutputStream fos = new FileOutputStream(CRASH_URL + fileName);
				fos.write(sb.toString().getBytes("UTF-8"));
				fos.close();
			}
			return fileName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 保存用户名和密码（密码只留在内存中） */
	public static void saveUser(Context context, String userName, String password) {
		USER.setUserName(userName);
		USER.setPassword(password);
		// Only the user name goes to the private "user" preferences; commit writes synchronously
		// before returning.
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		sp.edit().putString("userName", userName).commit();
	}

	public static void setIsMustLoginAsTrue() {
		IS_MUST_LOGIN = true;
	}
}
