/*
 * Lets the user write a blog post with attached pictures and a privacy choice, uploads each
 * picture, then posts the blog with the returned image paths inserted ahead of the text.
 * btn_send_blog shows a loading dialog and runs ContactMyRunnable through TaskUtil. That runnable
 * reads the spinner into selectValue, calls uploadImage and then pulishBlog, and sends the outcome
 * to SubBlogHandler. The handler closes the loading dialog and shows a result dialog that finishes
 * the activity. uploadImage and pulishBlog share state through getRes, which collects one img tag
 * per uploaded picture, so uploadImage must run first.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.garnetor.common.InputStreamUtils;
import com.garnetor.entity.MainAllEntity;
import com.garnetor.tools.HttpUtil;
import com.garnetor.dbutils.TaskUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UploadImgActivity extends Activity{
	
	/**
	 * Set in onCreate, so it holds the most recently created instance.
	 */
	public static UploadImgActivity instance=null;
	/**
	 * The index of each spinner label is the privacy code that pulishBlog sends: 0, 1 or 2.
	 */
	private String[] data = { "公开", "好友","自己" }; 

	private Spinner spPrivate;
	private EditText etTitle;
	private EditText etContent;
	private ArrayAdapter<String> adapter;
	private String selectValue;
	private MainAllEntity mainAllInfo;
	private int AID;
	private int UserID;
	private LinearLayout llAddImage;
	private String newName = "image.jpg";
	/**
	 * uploadImage appends img tags here, and pulishBlog puts them in front of the typed content.
	 */
	private String getRes = "";
	private Handler subBlogHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.img_new);
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		instance=this;
		// Assumes the launching intent carries extras; a missing key defaults to 0.
		AID=getIntent().getExtras().getInt("intent.jinchat.activeid.key",0);
		UserID=getIntent().getExtras().getInt("intent.jinchat.userid.key",0);
		llAddImage=(LinearLayout)findViewById(R.id.ll_img_new_addpic);
		etTitle=(EditText)findViewById(R.id.et_blog_new_title);
		etContent=(EditText)findViewById(R.id.et_blog_new_content);
		spPrivate=(Spinner)findViewById(R.id.sp_blog_new_private);
		adapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,data);
		spPrivate.setAdapter(adapter);
	}
	
	
	/**
	 * Requires selectValue to be set first, which ContactMyRunnable does. Posts UserId, Title,
	 * Content and privacy through HttpUtil and returns the raw server reply, which the caller
	 * checks for the success marker.
	 */
	public String pulishBlog(){
		SharedPreferences sharePre = getSharedPreferences("host", MODE_PRIVATE);
		String localVector=sharePre.getString("SERVER_AREA_KEY", "http://wap.blog-server.example");
		String strUrl=localVector+"/wap/blog/discount/getdiscountlist.ashx?spage=newblog&action=post";
		String title=etTitle.getText().toString();
		String content=getRes+etContent.getText().toString();
		int sprivate;
		// Example: choosing data[1] gives 1. Any value that matches neither data[2] nor data[1]
		// falls through to 0.
		if(selectValue.equals(data[2])){
			sprivate=2;
		}
		else if(selectValue.equals(data[1])){
			sprivate=1;
		}
		else{
			sprivate=0;
		}	
		// The 2 is only an initial capacity; the list grows to four pairs.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);  
		nameValuePairs.add(new BasicNameValuePair("UserId",String.valueOf(UserID)));
		nameValuePairs.add(new BasicNameValuePair("Title",title));
		nameValuePairs.add(new BasicNameValuePair("Content",content));
		nameValuePairs.add(new BasicNameValuePair("privacy",String.valueOf(sprivate)));
		String res=HttpUtil.httpPostData(strUrl,nameValuePairs);
		return res;
	}

	/**
	 * Returns false while SERVER_VECTOR_KEY still equals its default. Otherwise it uploads every
	 * child of llAddImage except the last. Example: 3 children upload indices 0 and 1, while 0 or
	 * 1 children upload nothing and return true.
	 */
	public boolean  uploadImage(){
		boolean Flag=false;
		SharedPreferences  sp=getSharedPreferences("host", this.MODE_PRIVATE);
		String localVector=sp.getString("SERVER_VECTOR_KEY","http://wap.blog-server.example");
		if(localVector.equals("http://wap.blog-server.example"))
		Flag=false;//请重置服务器地址！
		else{
		String localServer=sp.getString("SERVER_AREA_KEY","http://wap.blog-server.example");
		// The SERVER_VECTOR_KEY value is sent as pwd, together with the user and active ids.
		String requestURL=localServer+"/wap/blog/discount/uploadFiles.aspx?head=false"+"&uid="+UserID+"&pwd="+localVector+"&aid="+AID;
		int llCount=llAddImage.getChildCount();
		if(llCount>1){
		for(int i=0;i<llCount-1;i++){
		// Each uploaded child must be a RelativeLayout whose first child is an ImageView showing a
		// BitmapDrawable, or the casts throw.
		RelativeLayout rl=(RelativeLayout)llAddImage.getChildAt(i);
		ImageView upImage=(ImageView) rl.getChildAt(0);
		BitmapDrawable drawable=(BitmapDrawable)upImage.getDrawable();
		Bitmap image=drawable.getBitmap();
		InputStream is=Bitmap2InputStream(image);//转为输入流
		String res=uploadFile(requestURL,is);//得到服务器返回值
		// A reply without "/" counts as failure, including uploadFile's error text. This stops the
		// loop, and tags added by earlier iterations stay in getRes.
		if(res.indexOf("/")<0)
			return false;
		// Gives ids and names 0edit, 1edit and so on, following the child index.
		getRes+="<img class=\"ViewPic\" alt=\"\" src=\""+res+"\" id=\""+i+"edit"+"\" name=\""+i+"edit"+"\" /> <br/>";
		}
		Flag=true;
		}
		else
			Flag=true;
	}
		return Flag;
	}
 
	/**
	 * Compresses to JPEG at quality 100 entirely in memory, so the whole encoded image is held in
	 * one byte array.
	 */
	public InputStream Bitmap2InputStream(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		InputStream is = new ByteArrayInputStream(baos.toByteArray());
		return is;
	}
	
	/**
	 * Sends one multipart part named file1 with filename newName. Returns the response body, or
	 * the initial error text if any exception occurs.
	 */
	private String uploadFile(String actionUrl, InputStream in) {
		String reFlag="图片上传出错，博客未发布";
		HttpURLConnection con = null;
		DataOutputStream ds = null;
		try {
			String end = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";
			URL url = new URL(actionUrl);
			con = (HttpURLConnection) url.openConnection();/* 允许Input、Output，不使用Cache */
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);/* 设置传送的method=POST */
			con.setRequestMethod("POST");/* setRequestProperty */
			con.setRequestProperty("Connection", "Keep-Alive");
		    con.setRequestProperty("Charset", "UTF-8");
		    con.setRequestProperty("Content-Type","multipart/form-data;boundary=" + boundary);/* 设置DataOutputStream */
		    ds = new DataOutputStream(con.getOutputStream());
		    // The body is "--*****", a CRLF, the disposition line, a blank line, the image bytes,
		    // a CRLF, and finally "--*****--" with a CRLF.
		    ds.writeBytes(twoHyphens + boundary + end);
		    ds.writeBytes("Content-Disposition: form-data; "+ "name=\"file1\";filename=\""+ newName + "\"" + end);
		    ds.writeBytes(end);/* 取得图片的InputStream */
		    InputStream fStream = null;
		    fStream = in;
		    /* 设置每次写入1024bytes */
		    int bufferSize = 1024;
		    byte[] buffer = new byte[bufferSize];
		    int length = -1;/* 从输入流读取数据至缓冲区 */
		    while ((length = fStream.read(buffer)) != -1) {/* 将资料写入DataOutputStream中 */
		    	ds.write(buffer, 0, length);
		    }
		    ds.writeBytes(end);
		    ds.writeBytes(twoHyphens + boundary + twoHyphens + end);/* close streams */
		    fStream.close();
		    ds.flush();/* 取得Response内容 */
		    // getInputStream completes the request. An error status throws, so reFlag keeps the
		    // error text.
		    InputStream is = con.getInputStream();
		    String resStr;
		    try {
		    	resStr = InputStreamUtils.InputStreamTOString(is);
		    } finally {
		    	is.close();
		    }
		    reFlag=resStr;
		    ds.close();
		} catch (Exception e) { 
			e.printStackTrace();
		} finally {
			if (ds != null) {
				try {
					ds.close();
				} catch (Exception ignored) {
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}
		return reFlag;
	}

	/**
	 * The button finishes the activity, so whatever the result, closing the dialog leaves the
	 * editor.
	 */
	private void showDialog(String title, String mess) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(mess)
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								UploadImgActivity.this.finish();
							}
						}).show();
	}

	public void btn_go_back(View v) {
		finish();
	}

	/**
	 * The handler is created here, on the UI thread, before the runnable starts, so the runnable
	 * always has a handler to post to.
	 */
	public void btn_send_blog(View v) {

		Intent localIntent=new Intent();
		localIntent.putExtra("intent.jinchat.dialoginfo.key", "subing");
		localIntent.setClass(this, InfoLoadingDialog.class);
		startActivity(localIntent);
		
		subBlogHandler=new SubBlogHandler();
		TaskUtil.execute(new ContactMyRunnable());

	}

	public void add_image(View v) {
		Intent localIntent=new Intent();
		localIntent.setClass(this, NewImgChooseImg.class);
		startActivity(localIntent);	
	}

	private class ContactMyRunnable implements Runnable {
		public void run() {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			String res="";

			selectValue=(String)spPrivate.getSelectedItem();
			// && short-circuits, so the blog is posted only after every upload succeeds. Success
			// also requires the reply to contain 成功.
			if(uploadImage()&&pulishBlog().indexOf("成功")>=0)
				res="上传成功！";
			else
				res="图片上传出错，博客未发布";
			
			Message message = new Message();
			Bundle bundle = new Bundle(); 
			bundle.putString("msg",res);
			message.setData(bundle); 
			subBlogHandler.sendMessage(message);
		}
	}

	private class SubBlogHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// Relies on the InfoLoadingDialog started in btn_send_blog having set its instance.
			InfoLoadingDialog.instance.finish();

			// All spaces are removed from the text before it is shown.
			String temp=msg.getData().getString("msg").replace(" ","");
			showDialog("提示信息", temp);
		}
	}
	

}
