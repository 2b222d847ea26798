/*
 * Cordova plugin that handles only the "getParams" action. It reads a uid and password from the
 * first two entries of the JSON array and saves them in the game table through DBGameManager. It
 * then starts AndroidGame using JumpActivity.instance. It returns an OK result holding "uid|pwd";
 * other actions and JSON errors return null.
 */
package com.garnetor.jinblog;

import android.content.Intent;

import com.badlogic.androidgames.framework.impl.AndroidGame;
import com.garnetor.dbutils.DBGameManager;

import java.util.Hashtable;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 自定义插件类
 * 功能：接收本地Table页面传过来的uid及pwd参数，同时实现内存查入uid及pwd值，跳转到游戏页面
 */
public class CallGamePlugn extends Plugin {
	public final static String NATIVE_ACTION_STRING = "getParams";
    /**
     * JumpActivity.instance must already be set, since it is the context for both the database
     * manager and the launch intent.
     */
    public PluginResult execute(String action, final JSONArray data, String callbackId) {
    	 
        boolean isgetParams = action.equals(NATIVE_ACTION_STRING);
        try {
            if (isgetParams) {
            	
            	//1.获取html传过来的参数值，并赋给各变量
            	String param1 = data.getString(0);
            	String param2 = data.getString(1);
            	String uid = param1;
            	String pwd = param2;
            	//2.存入游戏表
        		DBGameManager gameManager = new DBGameManager(JumpActivity.instance);
        		Hashtable<String, String> gm = new Hashtable<String, String>();
        		gm.put("uid", uid);
        		gm.put("pwd", pwd);
        		// Updates the stored row when GetUserCount reports any rows and inserts one
        		// otherwise.
        		if(gameManager.GetUserCount() > 0){
        			gameManager.updateUserInfo(gm);
        		}else{
        			gameManager.add(gm);
        		}
        		// The database is closed before the game activity is started.
        		gameManager.closeDB();
            	//3.调用游戏Activity
            	Intent localIntent = new Intent();
        		localIntent.setClass(JumpActivity.instance, AndroidGame.class);
        		JumpActivity.instance.startActivity(localIntent);
            	//4.返回结果
                return new PluginResult(PluginResult.Status.OK, uid+"|"+pwd);
            }
        } catch (JSONException e) {
            // Thrown by getString when either of the first two entries is absent; execution then
            // falls through to the null return.
            e.printStackTrace();
        }
        return null;
    }
}
