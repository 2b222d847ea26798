/*
 * Runs a prize wheel. onCreate shows a progress dialog and runs MyRunnable, which loads cjinfo
 * from LOTTERY_HOST using the URI-encoded user name and password; success reveals the start
 * button. A click parses the comma-separated chances, spins panView to get ret, and runs
 * MySumbitRunnable, which sends cjbid and jpid=ret and replaces cjinfo with the reply. MyHandler
 * reacts on the UI thread, setting the button's visibility from istry and showing cjinfo's
 * message. cjinfo, ret and istry are shared between the worker threads and the handler.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.garnetor.common.Common;
import com.garnetor.entity.AxajCJ_CJB;
import com.garnetor.tools.JasonParser;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.tools.zhuanpanView;

public class zhuanpan extends Activity{

	/**
	 * Each fetch replaces this object, and the click handler reads it, so it must be loaded before
	 * the button is usable.
	 */
	public AxajCJ_CJB  cjinfo;
	private int ret;
	private ProgressDialog progressDialog = null;
	private Button startButton;
	private final static int SUCCESS_LOAD_MESSAGE =1;
	private final static int ERROR_LOAD_MESSAGE =2;
	private final static int SUCCESSSub_LOAD_MESSAGE =3;
	private final static int ERRORSub_LOAD_MESSAGE =4;	
	private Handler myHandler;
	/**
	 * Decides whether the start button is shown after a load or a submit.
	 */
	private Boolean istry=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.zhuanpan);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
		progressDialog.show();
		
		findViewAndButton();
		
		myHandler = new MyHandler();
		TaskUtil.execute(new MyRunnable());		
	}
	
	private void findViewAndButton() {
		final zhuanpanView panView = (zhuanpanView)findViewById(R.id.zhuanpanView);
		startButton = (Button)findViewById(R.id.startButton);
		if(istry){
			startButton.setVisibility(startButton.VISIBLE);
		}
		
		startButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				// Example: "10,20,70" becomes {10,20,70}. A part that is not an integer throws
				// NumberFormatException.
				String[] chanceParts = cjinfo.getCjb().get_chance().split(",");
				int[] chances=new int[chanceParts.length];
				for(int i=0;i<chanceParts.length;i++)
				{
					chances[i]=Integer.parseInt(chanceParts[i]);
				}
				// The value startRotate returns is sent as jpid on submit.
				ret=panView.startRotate(chances);
				//提交中奖请求！
				progressDialog = new ProgressDialog(zhuanpan.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("正在加载...");
				progressDialog.show();				
				TaskUtil.execute(new MySumbitRunnable());				
			}	
		});
	}
	
	private class MyHandler extends Handler {
		
		@Override
		public void dispatchMessage(Message msg) {
			switch(msg.what) {
				case SUCCESS_LOAD_MESSAGE:
					System.out.println("重新加载页面了!");
					startButton.setVisibility(startButton.VISIBLE);
					progressDialog.dismiss();
				break;
				case ERROR_LOAD_MESSAGE:
					progressDialog.dismiss();
					System.out.println("出錯了!");
				break;
				// The button stays visible only when istry is true.
				case SUCCESSSub_LOAD_MESSAGE:
					System.out.println("重新加载页面了!");
					if(istry)
						startButton.setVisibility(startButton.VISIBLE);
					else
						startButton.setVisibility(startButton.INVISIBLE);
					progressDialog.dismiss();
					new AlertDialog.Builder(zhuanpan.this)
					.setTitle("中奖提示")
					.setMessage(cjinfo.getMsg())
					.setPositiveButton("确定", null)
					.show();
				break;
				default:
				System.out.println("nothing to do");
			}
		}
	}
	private class MyRunnable implements Runnable {

		@Override
		public void run() {
			try {
				String resURL="http://"+com.garnetor.common.URLConstants.LOTTERY_HOST+"/wap/blog/discount/getnews.ashx?spage=qianghongbao&UserName="+android.net.Uri.encode(Common.USER.getUserName())+"&Pwd="+android.net.Uri.encode(Common.USER.getRePassword());
				cjinfo= JasonParser.parseJsonAxajCJ_CJBList(resURL);
				istry=true;
				myHandler.sendEmptyMessage(SUCCESS_LOAD_MESSAGE);
			} catch (Exception ex) {
				ex.printStackTrace();
				myHandler.sendEmptyMessage(ERROR_LOAD_MESSAGE);
			}
		}
	}
	private class MySumbitRunnable implements Runnable {

		@Override
		public void run() {
			try {
				String resURL="http://"+com.garnetor.common.URLConstants.LOTTERY_HOST+"/wap/blog/discount/getnews.ashx?spage=zjjl&UserName="+android.net.Uri.encode(Common.USER.getUserName())+"&Pwd="+android.net.Uri.encode(Common.USER.getRePassword())+"&cjbid="+cjinfo.getCjb().get_id()+"&jpid="+ret;
				cjinfo= JasonParser.parseJsonAxajCJ_CJBList(resURL);
				// A nonzero error code sets istry to false and reports an error.
				if(cjinfo.get_ErrCode()==0){
					// Example: integral 50 and jb 20 give true, but integral 20 and jb 20 give
					// false, because the comparison is strict.
					if(cjinfo.getIntegral()>cjinfo.getCjb().get_jb())
					{
						istry=true;
					}
					else
					{
						istry=false;
					}
					Thread.sleep(1000);
					myHandler.sendEmptyMessage(SUCCESSSub_LOAD_MESSAGE);
				}
				else{
					istry=false;
					myHandler.sendEmptyMessage(ERROR_LOAD_MESSAGE);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				myHandler.sendEmptyMessage(ERROR_LOAD_MESSAGE);
			}
		}
	}
}
