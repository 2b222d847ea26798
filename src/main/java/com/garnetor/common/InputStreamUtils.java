/*
 * Converts between streams and strings using UTF-8 on both sides, so a string turned into a stream
 * and read back comes out unchanged.
 */
package com.garnetor.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class InputStreamUtils {
	/** InputStream 转为 String (UTF-8) */
	public static String InputStreamTOString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] data = new byte[4096];
		int count;
		// Reads 4096-byte chunks until read returns -1; the caller still owns the stream and must
		// close it.
		while ((count = in.read(data)) != -1)
			out.write(data, 0, count);
		return out.toString("UTF-8");
	}

	/** String 转为 InputStream (UTF-8) */
	public static InputStream StringTOInputStream(String s) throws UnsupportedEncodingException {
		return new ByteArrayInputStream(s.getBytes("UTF-8"));
	}
}
