/*
 * Sends HTTP GET and POST requests with a fresh Apache client each time, returning the response
 * body as text on status 200 and null otherwise. After a 200 response the login variants read the
 * cookie store and keep only the GXRBOAUserPassPort cookie in Common.USER. The other requests send
 * that cookie in their Cookie header, so a login call has to succeed first. A non-200 status is
 * posted to handlerMessage, which toasts the code; I/O and protocol exceptions reach the caller
 * after the client is shut down.
 */
package com.garnetor.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garnetor.common.Common;
import com.garnetor.dbutils.UIUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpClientToServer {
	@SuppressWarnings("deprecation")
	public DefaultHttpClient getHttpClient() {
		// The connect and socket-read timeouts are both 20 seconds, so a stalled server fails the
		// call with an exception after that time.
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		return client;
	}

	/**
	 * 用户登录后任意post请求
	 * 
	 * @param completeUrl
	 *            子controller接口路径
	 * @param parameters
	 *            新建的post表单
	 * @param context
	 *            activity环境，主要是用于消息提醒
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String functionPost(String completeUrl,
			List<NameValuePair> parameters, final Context context)
			throws ClientProtocolException, IOException {
		System.out.print("request:" + completeUrl + "\n");
		System.out.print("parameters:" + parameters + "\n");
		DefaultHttpClient client = this.getHttpClient();
		HttpPost httpPost = new HttpPost(completeUrl);
		// Null parameters send a POST with no body.
		if (parameters != null) {
			HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
			httpPost.setEntity(entity);
		}
		httpPost.setHeader("Cookie", Common.USER.getCookie());// 设置Cookie
		try {
			HttpResponse ht = client.execute(httpPost);
			int statusCode = ht.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				HttpEntity het = ht.getEntity();
				// InputStreamReader without a charset decodes with the platform default.
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						het.getContent()));
				String s = "";
				String readLine = "";
				while ((readLine = reader.readLine()) != null) {
					// Lines are joined without separators, so a body of "a\nb" comes back as "ab".
					s += readLine;
				}
				reader.close();
				return s;
			} else {
				// Packs what=statusCode, arg1=101 (the case handlerMessage shows) and obj=context;
				// a 404 status thus toasts the message ending in 404.
				Message m = handlerMessage.obtainMessage(statusCode,
						101, 1, context);
				handlerMessage.sendMessage(m);
				return null;
			}
		} finally {
			// Runs on success, on an error status and on an exception alike, releasing the
			// connection the client opened.
			client.getConnectionManager().shutdown();
		}
	}

	// 获取用户登录Cookie
	public String loginFunctionPost(String completeUrl,
			List<NameValuePair> parameters, final Context context)
			throws ClientProtocolException, IOException {
		System.out.print("request:" + completeUrl + "\n");
		// No Cookie header is set here; the server's cookie is collected from the client's cookie
		// store after a 200 response.
		DefaultHttpClient client = this.getHttpClient();
		HttpPost httpPost = new HttpPost(completeUrl);
		HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		httpPost.setEntity(entity);
		try {
			HttpResponse ht = client.execute(httpPost);
			int statusCode = ht.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				HttpEntity het = ht.getEntity();
				CookieStore mCookieStore = client.getCookieStore();
				List<Cookie> cookies = mCookieStore.getCookies();
				this.getCookie(cookies, true);// 调用获取cookie的方法
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						het.getContent()));
				String s = "";
				String readLine = "";
				while ((readLine = reader.readLine()) != null) {
					s += readLine;
				}
				reader.close();
				return s;
			} else {
				Message m = handlerMessage.obtainMessage(statusCode,
						101, 1, context);
				handlerMessage.sendMessage(m);
				return null;
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * @Descrp 获取Cookie
	 * */
	private void getCookie(List<Cookie> cookies, boolean isLogin) {
		// Acts only when isLogin is true and the list is non-empty. If no cookie matches, the
		// stored cookie is left unchanged, and if several match, the last one wins.
		if (!cookies.isEmpty() && (isLogin)) {
			// 用于解析出Cookie里关键身份验证字段
			for (int i = 0; i < cookies.size(); i++) {
				Cookie cookie = cookies.get(i);
				String cookname = cookie.getName().trim();
				String cookvalue = cookie.getValue().trim();
				// 身份验证需要用到的关键数据
				if (cookname.equals("GXRBOAUserPassPort")) {
					// Stored as name=value, the exact form later put in the Cookie header.
					Common.USER.setCookie(cookname + "=" + cookvalue);
				}
			}
		}
	}

	/**
	 * 对服务器返回的错误做相应处理
	 */
	public Handler handlerMessage = new Handler() {
		// Created with Handler's no-argument constructor, so it posts to the Looper of the thread
		// that built this object, which must have one; the toast runs there using the Context
		// passed as obj.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 101:
				UIUtil.toastShow((Context) msg.obj,
						"服务器处理请求时发生错误，请与我们联系。错误码：" + msg.what);
				break;
			}
		}
	};

	// 任意get请求
	public String functionGet(String completeUrl, Context context)
			throws Exception {
		System.out.print("request:" + completeUrl + "\n");
		String URL = completeUrl;
		StringBuilder builder = new StringBuilder();
		DefaultHttpClient client = this.getHttpClient();
		HttpGet getMethod = new HttpGet(URL);
		getMethod.setHeader("Cookie", Common.USER.getCookie());
		try {
			HttpResponse httpResponse = client.execute(getMethod);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				BufferedReader br = new BufferedReader(new InputStreamReader(
						httpResponse.getEntity().getContent()));
				// Joins lines the same way as functionPost, using a StringBuilder.
				for (String s = br.readLine(); s != null; s = br.readLine()) {
					builder.append(s);
				}
				br.close();
				return builder.toString();
			} else {
				Message m = handlerMessage.obtainMessage(statusCode,
						101, 1, context);
				handlerMessage.sendMessage(m);
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
		// Reached only for a non-200 status, after the client is shut down.
		return null;
	}

	/**
	 * 用户login时的get函数
	 * 
	 * @param completeUrl
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public String loginFunctionGet(String completeUrl, Context context)
			throws Exception {
		System.out.print("request:" + completeUrl + "\n");
		String URL = completeUrl;
		DefaultHttpClient client = this.getHttpClient();
		HttpGet getMethod = new HttpGet(URL);
		// Unlike loginFunctionPost, this both sends the current cookie and replaces it with any
		// GXRBOAUserPassPort cookie the response sets.
		getMethod.setHeader("Cookie", Common.USER.getCookie());// 设置Cookie
		try {
			HttpResponse httpResponse = client.execute(getMethod);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				HttpEntity het = httpResponse.getEntity();
				CookieStore mCookieStore = client.getCookieStore();
				List<Cookie> cookies = mCookieStore.getCookies();
				this.getCookie(cookies, true);// 调用获取cookie的方法
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						het.getContent()));
				String s = "";
				String readLine = "";
				while ((readLine = reader.readLine()) != null) {
					s += readLine;
				}
				reader.close();
				return s;
			} else {
				Message m = handlerMessage.obtainMessage(statusCode,
						101, 1, context);
				handlerMessage.sendMessage(m);
				return null;
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
