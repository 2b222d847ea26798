/*
 * Talks to a remote score service over HTTP GET: GetString fetches the score list as text and
 * SetUserScore submits one player's score and level. Each call blocks, builds its own
 * DefaultHttpClient and shuts its connection manager down in finally, whether or not the request
 * succeeded.
 */
package com.badlogic.androidgames.diamonds;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GetHightScoreList {
	public static String GetString() {
		Log.d("Json数据", "第一步");
		// Stays empty unless the server answers 200, so a failed or rejected request returns an
		// empty string rather than throwing.
		String result = "";
		// 创建httpget.
		HttpGet httpget = new HttpGet("http://scores.example/wap/blog/GameHandler.ashx?name=elsfangkuai&action=list&r="+(int)(Math.random() * 1000));
		Log.d("Json数据", "第二步");
		// 获取HttpResponse实例
		HttpResponse httpResp;

		DefaultHttpClient client = new DefaultHttpClient();
		try {
			httpResp = client.execute(httpget);
			// 判断请求是否成功
			if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获取返回的数据
				result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	public static void SetUserScore(int UserId, int score, int level) {
		// 创建httpget.
		String url = "http://scores.example/wap/blog/GameHandler.ashx?name=elsfangkuai&action=add";
		String param = "&UserId=" + UserId + "&score=" + score + "&level="
				+ level;
		HttpGet httpget = new HttpGet(url + param);
		Log.i("test", "玩家分数为：" + score);
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			// The response is discarded unread, so the caller gets no sign whether the score was
			// stored; errors are only printed.
			client.execute(httpget);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

}
