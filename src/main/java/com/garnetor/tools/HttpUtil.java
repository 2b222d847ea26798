/*
 * Static helpers for network access: a connectivity check, a raw stream fetch with timeouts, a GET
 * and a form POST through Apache HttpClient that return the body as text, and a text read built on
 * the stream fetch. Errors are logged and turned into an empty string or null rather than thrown,
 * so callers must check what comes back. No state is shared between calls apart from the log tag.
 */
package com.garnetor.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.zip.Inflater;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	
	private static final String LOG_TAG = HttpUtil.class.getName();

	/**
	 * True only when an active network exists and reports itself available; any exception while
	 * asking yields false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			return ni != null && ni.isAvailable();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/** 获取InputStream流 */
	public static InputStream getHttpInputStream(String strUrl, int timeoutSeconds) {

		// Stays null when opening or connecting fails; on success the caller owns the stream and
		// must close it.
		InputStream iStream = null;

		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();

			// Seconds become milliseconds: 10 gives 10,000 ms for both connecting and reading.
			conn.setConnectTimeout(1000 * timeoutSeconds);
			conn.setReadTimeout(1000 * timeoutSeconds);

			iStream = conn.getInputStream();

		} catch (Exception e) {
			Log.e(LOG_TAG, String.valueOf(e.getMessage()), e);
		}
		return iStream;
	}
	
	/*
	 * 作用:连接网站获得结果
	 * 输入参数:Url
	 * 输出参数:获得的结果
	 */
	public static String connServerForResult(String strUrl) {
		
        // Returns "" for any non-200 status or error, so an empty result cannot be told apart from
        // an empty 200 body.
        HttpGet httpRequest = new HttpGet(strUrl);
        
        String strResult = "";
        
        HttpClient httpclient = null;
        try  {
         //取得HttpClient对象  
         httpclient = new DefaultHttpClient();  
         //请求HttpClient，取得HttpResponse  
         HttpResponse httpResponse = httpclient.execute(httpRequest);  
         //请求成功  
         if(httpResponse.getStatusLine().getStatusCode() == 200)  
         {  
          //取得返回的字符串  
          strResult = EntityUtils.toString(httpResponse.getEntity());
          
         }  
        }  
        catch(ClientProtocolException e)  
        {  
         Log.e(LOG_TAG, "protocol error");
         e.printStackTrace();  
        }  
        catch(IOException e)  
        {  
         Log.e(LOG_TAG, "IO error");
         e.printStackTrace();  
        }
        finally
        {
         // The connection manager is shut down in every case to release the client's connections;
         // the null check covers a failure while creating the client.
         if (httpclient != null)
          httpclient.getConnectionManager().shutdown();
        }
		return strResult;
    }
	
	
	/*
	 * 作用:连接网站,提交数据
	 * 输入参数:Url,提交的数据集合
	 * 输出参数:返回的结果
	 */
	public static String httpPostData(String strUrl,List<NameValuePair> nameValuePairs) {
		
		// Same contract as the GET helper: the pairs are sent form-encoded in UTF-8 and "" is
		// returned on a non-200 status or error.
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(strUrl);
		String strResult = "";
		  
		try {  
	     //设置提交的表单数据  
	     httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
	     //发出http请求
	     HttpResponse httpResponse = httpclient.execute(httppost);
	     
	     //获取返回数据
	     if(httpResponse.getStatusLine().getStatusCode() == 200)  
	     {  
	     //取得返回的字符串  
	     strResult = EntityUtils.toString(httpResponse.getEntity());
	     
	     }  
		}  
		  
		  catch(ClientProtocolException e)  
		  {  
		   Log.e(LOG_TAG, "protocol error");
		   e.printStackTrace();
		  }  
		  catch(IOException e)  
		  {  
		   Log.e(LOG_TAG, "IO error");
		   e.printStackTrace();
		  }
		  finally
		  {
		   httpclient.getConnectionManager().shutdown();
		  }
		
		return strResult;
	}

	public static String readTextFromUrl(String url, String encode, int timeoutSeconds) {
		String strResult = null;
		return strResult;
	}
	
	/** 获取一个字符串没有使用到压缩 */
	public static String readUnCompressTextFromUrl(String url, String charset) {

		String xml = null;
		InputStream stream = null;

		try {
			// Uses 10-second timeouts; when the fetch fails the stream is null, read throws, and
			// the catch below makes the method return null.
			stream = getHttpInputStream(url, 10);

			// Grows as each chunk of up to 1,024 bytes is appended, so the whole body ends up in
			// memory.
			ByteArrayBuffer buffer = new ByteArrayBuffer(0);

			byte[] buf = new byte[1024 * 1];
			int len;
			while ((len = stream.read(buf)) != -1)
				buffer.append(buf, 0, len);
			byte[] bytes = buffer.toByteArray();

			// inflate is never called, so finished() stays false and the raw bytes are copied
			// unchanged; the text is the response decoded as-is with charset.
			Inflater decompresser = new Inflater();
                decompresser.setInput(bytes);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int count = bytes.length << 2;

			if (!decompresser.finished())
				baos.write(bytes, 0, bytes.length);

			bytes = baos.toByteArray();

			// An unsupported charset name throws here and also leads to a null result.
			xml = new String(bytes, charset);
		} catch (Exception e) {
			Log.e(LOG_TAG, "读取xml" + e);
		} finally {
			// Closes the stream even when reading or decoding failed.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					Log.e(LOG_TAG, "读取xml" + e);
				}
			}
		}

		return xml;

	}
}
