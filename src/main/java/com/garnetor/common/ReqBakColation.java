/*
 * Fetches server text over HTTP GET or POST through HttpClientToServer and reports failures as
 * toasts instead of throwing. A relative action is joined to BASE_URL, and any action containing
 * "Login" goes through the client's login variants. Each caught exception becomes a Message whose
 * arg1 code picks a toast text in the shared static handlerMessage, and both read methods then
 * return null. The static message and sMessage fields are shared by all instances; sMessage is
 * written only by the generic catch branches and read back by codes 101 and 109.
 */
package com.garnetor.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garnetor.dbutils.StringUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.service.HttpClientToServer;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/*
 * 请求逻辑处理，异常时通过Handler提示错误信息
 */
public class ReqBakColation {
	public static final String BASE_URL = "http://news.portal.example/";
	/**
	 * When the system property is set, its value replaces the default chat host at class load.
	 */
	public static final String CHECK_URL = System.getProperty("jinblog.chat.host", "203.0.113.10");
	public static final int CHECK_PORT = 5222;
	public static final String CHECK_YU = "@chat-host.example";
	private static Message message;
	/**
	 * Toasted by cases 101 and 109, so they show the message of the last exception that reached a
	 * generic branch, or null if none has yet.
	 */
	private static String sMessage = null;
	//按msg.arg1弹出对应的错误提示
	public static Handler handlerMessage = new Handler()
    {
        // Case 100 expects obj to be a Map with "e" and "context" keys, while every other handled
        // code expects obj to be the Context itself; codes with no case are ignored.
        public void handleMessage(Message msg)
        {
        	switch(msg.arg1) {
        	//弹出Toast消息
        	case 101: {
        		Context context = (Context)msg.obj;
        		UIUtil.toastShow(context,sMessage);
        		
        		break;
        	}
        	//网络异常
        	case 105: {
        		Context context = (Context)msg.obj;
        		UIUtil.toastShow(context,"网络异常");
        		
        		break;
        	}
        	//网络异常
        	case 106: {
        		Context context = (Context)msg.obj;
        		UIUtil.toastShow(context,"请检查网络连接是否正常");
        		
        		break;
        	}
        	//错误的响应状态
        	case 107: {
        		Context context = (Context)msg.obj;
        		UIUtil.toastShow(context,"错误的响应状态，请与我们联系");
        		
        		break;
        	}
        	//连接不上服务器
        	case 108: {
        		Context context = (Context)msg.obj;
        		UIUtil.toastShow(context,"连接不上服务器，请稍后再试");
        		
        		break;
        	}
        	//服务器返回的数据解析错误
        	case 104: {
        		Context context = (Context)msg.obj;
        		UIUtil.toastShow(context,"服务器返回的数据解析错误");
        		
        		break;
        	}
        	//处理请求时发生错误
        	case 102: {
        		Context context = (Context)msg.obj;
        		UIUtil.toastShow(context,"处理请求时发生错误，请联系我们！");
        		
        		break;
        	}
        	//处理请求时发生错误
        	case 103: {
        		Context context = (Context)msg.obj;
        		UIUtil.toastShow(context,"处理请求时发生错误，请联系我们！");
        		
        		break;
        	}
        	//未知错误
        	case 100: {
        		Map<String,Object> map = (Map<String,Object>)msg.obj;
        		Exception e = (Exception)map.get("e");
        		Context context = (Context)map.get("context");;
        		// Records device details and the exception through Common before the toast text is
        		// built from e.getMessage().
        		Common.collectDeviceInfo(context);
        		Common.saveCrashInfo2File(e);
        		UIUtil.toastShow(context,"未知错误:" + e.getMessage());
        		
        		break;
        	}
        	case 109: {
        		Context context = (Context)msg.obj;
        		UIUtil.toastShow(context,sMessage);
        		
        		break;
        	}
        	default: {
        		
        		break;
        	}
        	}
        }
    };
	/**
	 * One client per instance, and calls on it are the only work inside the try blocks.
	 */
	private HttpClientToServer httpClientToServer = new HttpClientToServer();

	/*
	 * GET方式读取
	 */
	public String readContentFromGet(String action, Context toastContext) {
		String res = null;

		try {
			// An action that already holds an http address is used whole; otherwise BASE_URL is
			// prepended, so "news/list" becomes BASE_URL followed by "news/list".
			if (StringUtil.containsAny(action,"http://")){
				//系统登录
				if (this.isLoginAction(action)) {
					res = this.httpClientToServer.loginFunctionGet(action, toastContext);
					
				} else {
					res = this.httpClientToServer.functionGet(action, toastContext);
					
				}
			} else {
				//系统登录
				if (this.isLoginAction(action)) {
					res = this.httpClientToServer.loginFunctionGet(BASE_URL + action, toastContext);
					
				} else {
					res = this.httpClientToServer.functionGet(BASE_URL + action, toastContext);
					
				}
			}

			// Only a non-null response is echoed to standard output, and null is returned
			// unchanged.
			if (null != res) {
				System.out.print("JSON:" + res + "\n");
				return res;
			}
			return res;
		} catch (JSONException e) {
			// In obtainMessage(what, arg1, arg2, obj), arg1 carries the code the handler switches
			// on; what and arg2 are 1 in every call here.
			message = handlerMessage.obtainMessage(1,104,1,toastContext);
		    handlerMessage.sendMessage(message);
			return res;
		}
		catch (ClientProtocolException e) {
			message = handlerMessage.obtainMessage(1,105,1,toastContext);
		    handlerMessage.sendMessage(message);
			return res;
		}
		catch (UnknownHostException e) {
			// UnknownHostException and ClientProtocolException both extend IOException, so they
			// must be caught before it or they would get the general network toast 106.
			message = handlerMessage.obtainMessage(1,108,1,toastContext);
		    handlerMessage.sendMessage(message);
			return res;
		}
		catch (IOException e) {
			message = handlerMessage.obtainMessage(1,106,1,toastContext);
		    handlerMessage.sendMessage(message);
			return res;
		} catch (Exception e) {
			sMessage = e.getMessage();
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("e",e);
			map.put("context",toastContext);
        	message = handlerMessage.obtainMessage(1,100,1,map);
		    handlerMessage.sendMessage(message);
			return res;
		}
	}


	/*
	 * POST方式读取
	 */
	public String readContentFromPost(String action, List<NameValuePair> param, Context toastContext) {
		String res = null;
		
		try {
			//系统登录
			if (this.isLoginAction(action)) {
				// Only login actions get BASE_URL here, so non-login actions reach functionPost
				// exactly as given.
				res = this.httpClientToServer.loginFunctionPost(BASE_URL + action, param, toastContext);
				
			} else {
				res = this.httpClientToServer.functionPost(action, param, toastContext);
				
			}

			if (null != res) {
				System.out.print("JSON:" + res + "\n");
				return res;
			}
			return res;
		}  catch (ClientProtocolException e) {
			message = handlerMessage.obtainMessage(1,105,1,toastContext);
		    handlerMessage.sendMessage(message);
			return res;
		}
		catch (UnknownHostException e) {
			message = handlerMessage.obtainMessage(1,108,1,toastContext);
		    handlerMessage.sendMessage(message);
			return res;
		}
		catch (IOException e) {
			message = handlerMessage.obtainMessage(1,106,1,toastContext);
		    handlerMessage.sendMessage(message);
			return res;
		} catch (Exception e) {
			sMessage = e.getMessage();
			//case 100 expects a map holding the exception and the context
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("e",e);
			map.put("context",toastContext);
        	message = handlerMessage.obtainMessage(1,100,1,map);
		    handlerMessage.sendMessage(message);
			return res;
		}
	}

	/*
	 * 判断是否系统登录
	 */
	private boolean isLoginAction(String action) {
		// Case-sensitive substring test: "user/Login.aspx" gives true, "user/login.aspx" false. A
		// null action throws NullPointerException inside the callers' try blocks, where the
		// generic branch turns it into code 100.
		return -1 != action.indexOf("Login");
	}
}
