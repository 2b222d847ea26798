/*
 * Loads a Bitmap from a file path by streaming the whole file through BitmapFactory.
 */
package com.garnetor.dbutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;

public class FileUtil {
	/** 读取本地图片, 失败时返回 null */
	public static Bitmap getLoacalBitmap(String path) {
		try {
			FileInputStream fis = new FileInputStream(path);
			// decodeStream gives null for a file that is not an image, so null can mean bad data
			// as well as a read failure.
			Bitmap bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}
}
