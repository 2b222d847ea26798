package com.garnetor.dbutils;

import android.content.Context;
import android.widget.Toast;

public class UIUtil {
	/** 显示提示 */
	public static void toastShow(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
