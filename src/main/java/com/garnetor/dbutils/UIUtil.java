/*
 * Shows short toasts from any thread by checking whether the caller is on the main looper and
 * posting to it otherwise.
 */
package com.garnetor.dbutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class UIUtil {
	/** 显示提示（后台线程调用时转到主线程显示） */
	public static void toastShow(final Context context, final String text) {
		// Looper.myLooper() is null on a plain worker thread, which therefore takes the posting
		// branch.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
