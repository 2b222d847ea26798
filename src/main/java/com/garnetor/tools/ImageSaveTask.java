/*
 * Static helpers that fetch images over HTTP and write bitmaps to files. getImage buffers the
 * whole body and returns null unless the status is 200. getImageStream returns the open response
 * stream without checking the status, leaving the caller to read and close it.
 */
package com.garnetor.tools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片的下载与本地保存
 */
public class ImageSaveTask {
	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	/** 下载图片, 返回其字节; 服务器没有返回 200 时返回 null */
	public static byte[] getImage(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			return null;
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	/** 图片的输入流 */
	public static InputStream getImageStream(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		return conn.getInputStream();
	}

	/** 把图片保存到 dir/fileName (JPEG 图片存为 JPEG, 其余存为 PNG) */
	public static void saveFile(Bitmap bitmap, String dir, String fileName) throws IOException {
		// mkdirs creates any missing parent folders, and a folder that already exists is fine.
		new File(dir).mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, fileName));
		try {
			String lower = fileName.toLowerCase();
			// The ending of the name picks the format and is compared in lowercase, so ".JPG" also
			// gives JPEG. PNG is lossless and ignores the quality value of 100.
			if (lower.endsWith(".jpg") || lower.endsWith(".jpeg"))
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			else
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
