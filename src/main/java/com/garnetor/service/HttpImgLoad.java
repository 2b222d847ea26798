/*
 * Posts one stream as the file part of a multipart/form-data request and reads the whole reply as
 * UTF-8 text. uploadImg and the two-argument uploadFile name the part with the current time plus
 * ".jpg"; the three-argument form keeps the caller's name. Any exception yields "". The stream is
 * closed in the finally block, and the connection is released there once it has been opened.
 */
package com.garnetor.service;

import com.garnetor.common.Common;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * 上传图片和文件: a multipart/form-data POST with one file part, sending the user's cookie;
 * returns the server's answer as text, or "" when the upload fails.
 */
public class HttpImgLoad {
	private static final String BOUNDARY = "----JinBlogFormBoundary";

	public static String uploadImg(String url, InputStream is) {
		return upload(url, is, Common.getTimeNow() + ".jpg");
	}

	public static String uploadFile(String url, InputStream is) {
		return upload(url, is, Common.getTimeNow() + ".jpg");
	}

	public static String uploadFile(String url, InputStream is, String fileName) {
		return upload(url, is, fileName);
	}

	private static String upload(String url, InputStream is, String fileName) {
		HttpURLConnection con = null;
		try {
			// 地址中的中文按 UTF-8 转义后再发送
			con = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
			con.setConnectTimeout(20000);
			con.setReadTimeout(20000);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Cookie", Common.USER.getCookie());
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			// Body framing: "--" plus the boundary, the part headers, a blank line, the raw bytes,
			// then CRLF and "--" plus the boundary plus "--" to end the message.
			ds.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1)
				ds.write(buffer, 0, len);
			// The finally block closes the stream again, which covers failures that happen before
			// this point.
			is.close();
			ds.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			ds.flush();
			ds.close();
			// Reading the response completes the request; an error status makes getInputStream
			// throw, and the method then returns "".
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (Exception ignored) {
			}
			if (con != null)
				con.disconnect();
		}
		return "";
	}
}
