/*
 * Edits an existing blog when the blog id extra is above 0, or writes a new one otherwise. For an
 * edit, the title and content come from the local cache, and the old privacy setting is fetched on
 * a TaskUtil thread. Publishing also runs through TaskUtil: it uploads each picture in turn, puts
 * img tags before the text, posts the form, and saves the result in the local cache. The Handler
 * then brings the result back to the UI thread. privacy, state and friendidlist are shared by
 * loadRight, onActivityResult and postBlog.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.common.DataValidityUtil;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.MainAllEntity;
import com.garnetor.entity.UserInfo;
import com.garnetor.service.HttpImgLoad;
import com.garnetor.dbutils.TaskUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 写博客或修改博客（blogid 为 0 时新写）：标题、内容、谁可以看（BlogRight）、图片（NewBlogChooseImg）。
 * 发布成功后返回 200，coll 为新的博客。
 */
public class NewBlogActivity extends Activity {
	public static NewBlogActivity instance = null;
	private int UserID;
	private int BlogID;
	private EditText etTitle;
	private EditText etContent;
	private LinearLayout llAddPic;
	private TextView tvRight;
	private int privacy = 0;// 0公开 2私密 1好友列表
	private int state = 0;// 0列表内好友可见 1列表内好友不可见
	private String friendidlist = "";
	private volatile boolean rightUnknown = false;// 修改时未能取回原来的谁可以看
	private ProgressDialog progressDialog;
	private ReqBakColation reqBakColation = new ReqBakColation();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_new);
		instance = this;
		// A missing extra gives 0, and a blog id of 0 means a new blog.
		UserID = getIntent().getIntExtra("intent.jinblog.userid.key", 0);
		BlogID = getIntent().getIntExtra("intent.jinblog.blogid.key", 0);
		etTitle = (EditText) findViewById(R.id.et_blog_new_title);
		etContent = (EditText) findViewById(R.id.et_blog_new_content);
		llAddPic = (LinearLayout) findViewById(R.id.ll_blog_new_addpic);
		tvRight = (TextView) findViewById(R.id.tv_blog_new_right);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在提交...");
		if (BlogID > 0) {
			// 修改：原文取自本地缓存（详情页打开时已更新）
			MainAllEntity old = new DBChatManager(getApplicationContext()).queryMainInfo(BlogID, "blog");
			etTitle.setText(old.getTitle());
			etContent.setText(old.getContent());
			// 谁可以看：取回原来的设置（与发布在同一任务线程上，先于发布）
			TaskUtil.execute(new Runnable() {
				public void run() {
					loadRight();
				}
			});
		}
	}

	/**
	 * 修改时读博客详情里的 Privacy、State、UserList，保存时照旧提交
	 */
	private void loadRight() {
		SharedPreferences sp = getSharedPreferences("host", 0);
		// The server base comes from the "host" preferences, with a fixed fallback. The stored
		// vector is sent as pwd.
		String url = sp.getString("SERVER_AREA_KEY", "http://wap.blogserver.example") + "/wap/blog/discount/getdiscountlist.ashx?spage=info&bid="
				+ BlogID + "&UserId=" + UserID + "&pwd=" + sp.getString("SERVER_VECTOR_KEY", "");
		try {
			JSONObject json = new JSONObject(reqBakColation.readContentFromGet(url, this));
			privacy = json.getInt("Privacy");
			state = json.getInt("State");
			friendidlist = json.getString("UserList");
			// Message 11 only redraws the privacy label. It is sent only after all three values
			// have been read.
			handler.sendEmptyMessage(11);
		} catch (Exception e) {
			// This blocks publishing until the user picks a setting again in BlogRight.
			rightUnknown = true;
			e.printStackTrace();
		}
	}

	private void showRight() {
		// privacy picks the label: 0 is public, 2 is private, and 1 is a friend list. For 1, state
		// chooses the wording, so privacy 1 with state 1 gives "不给谁看".
		String[] texts = { "公开", state == 0 ? "部分好友可见" : "不给谁看", "私密" };
		tvRight.setText(texts[privacy]);
	}

	public void btn_go_back(View v) {
		finish();
	}

	public void add_image(View v) {
		startActivity(new Intent(this, NewBlogChooseImg.class));
	}

	public void btn_blog_right(View v) {
		startActivityForResult(new Intent(this, BlogRight.class), 11);
	}

	public void btn_blog_users(View v) {
		startActivity(new Intent(this, BlogUserSet.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This checks the result code, not the request code. A result of 11 replaces all three
		// settings, and any other result keeps them as they are.
		if (resultCode == 11) {
			privacy = data.getIntExtra("resultsetlected", 0);
			state = data.getIntExtra("state", 0);
			friendidlist = data.getStringExtra("friendidlist") == null ? "" : data.getStringExtra("friendidlist");
			// A freshly chosen setting replaces one that could not be loaded, so publishing is
			// allowed again.
			rightUnknown = false;
			showRight();
		}
	}

	public void btn_send_blog(View v) {
		// Only the title is required, and the content may be empty.
		if (etTitle.getText().toString().trim().equals("")) {
			UIUtil.toastShow(this, "请输入标题");
			return;
		}
		progressDialog.show();
		TaskUtil.execute(new Runnable() {
			public void run() {
				postBlog();
			}
		});
	}

	/**
	 * 先逐张上传图片，图片地址以 img 标签放在内容前，再提交博客
	 */
	private void postBlog() {
		if (rightUnknown) {
			handler.obtainMessage(101, "未能读取原来的谁可以看设置，请重新设置").sendToTarget();
			return;
		}
		String vector = getSharedPreferences("host", 0).getString("SERVER_VECTOR_KEY", "");
		UserInfo uInfo = new DBChatManager(getApplicationContext()).queryUserInfo();
		String images = "", firstImage = "";
		// The last child of the picture row is skipped. Each earlier child is a RelativeLayout
		// whose first child is the ImageView holding the picture.
		for (int i = 0; i < llAddPic.getChildCount() - 1; i++) {
			ImageView iv = (ImageView) ((RelativeLayout) llAddPic.getChildAt(i)).getChildAt(0);
			Bitmap bm = ((BitmapDrawable) iv.getDrawable()).getBitmap();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			String url = HttpImgLoad.uploadImg(ApiUtil.formatUrl(this, R.string.post_upload_img_blog, UserID + "", vector),
					new ByteArrayInputStream(baos.toByteArray()));
			// A reply counts as an image address only if it contains "/". Otherwise nothing is
			// posted and the user sees an error.
			if (url == null || url.indexOf("/") < 0) {
				handler.obtainMessage(101, "图片上传出错，博客未发布").sendToTarget();
				return;
			}
			// The first uploaded address becomes the blog's cover image.
			if (firstImage.equals(""))
				firstImage = url;
			// With two uploads a and b, content starts with <img src="a" /><br/><img src="b"
			// /><br/> and is followed by the typed text.
			images += "<img src=\"" + url + "\" /><br/>";
		}
		String content = images + etContent.getText().toString();
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// bid 0 asks the server for a new blog. A positive id updates that blog.
		parameters.add(new BasicNameValuePair("bid", BlogID + ""));
		parameters.add(new BasicNameValuePair("UserID", UserID + ""));
		parameters.add(new BasicNameValuePair("UserName", uInfo.getUserName()));
		parameters.add(new BasicNameValuePair("PassWord", vector));
		parameters.add(new BasicNameValuePair("Title", etTitle.getText().toString()));
		parameters.add(new BasicNameValuePair("Content", content));
		parameters.add(new BasicNameValuePair("Privacy", privacy + ""));
		parameters.add(new BasicNameValuePair("state", state + ""));
		parameters.add(new BasicNameValuePair("UserList", friendidlist));
		String response = reqBakColation.readContentFromPost(ApiUtil.formatUrl(this, R.string.post_write_blog), parameters, this);
		try {
			JSONObject json = new JSONObject(response);
			// Any Errcode1 other than 200 shows the server's Msg text.
			if (json.getInt("Errcode1") != 200) {
				handler.obtainMessage(101, json.getString("Msg")).sendToTarget();
				return;
			}
			DBChatManager db = new DBChatManager(getApplicationContext());
			// 修改时在本地缓存的原博客上改，点击和评论数照旧
			MainAllEntity blog = BlogID > 0 ? db.queryMainInfo(BlogID, "blog") : new MainAllEntity();
			blog.setInfoId(json.getInt("Id"));
			blog.setUserId(UserID);
			blog.setUserName(uInfo.getUserName());
			blog.setUserPic(uInfo.getPicHead() == null ? "" : uInfo.getPicHead());
			blog.setPostTime(json.getString("PostTime"));
			// A new blog starts with 0 clicks. An edit keeps the cached count.
			if (BlogID == 0)
				blog.setClicks("0");
			blog.setTitle(etTitle.getText().toString());
			// The summary comes from the full content, including the img tags, passed through
			// Html2Text.
			blog.setSummary(DataValidityUtil.Html2Text(content));
			blog.setContent(content);
			blog.setContentImage(firstImage);
			blog.setContentType("blog");
			blog.setServerArea(getSharedPreferences("host", 0).getString("SERVER_AREA_KEY", ""));
			if (BlogID > 0)
				db.UpdateMainAllInfo(blog);
			else
				db.addMainInfo(blog);
			handler.obtainMessage(110, blog).sendToTarget();
		} catch (Exception e) {
			handler.obtainMessage(101, "发布失败").sendToTarget();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 11 comes from loadRight and must not dismiss the dialog, so it returns
			// before the dismiss.
			if (msg.what == 11) {
				showRight();
				return;
			}
			progressDialog.dismiss();
			if (msg.what == 110) {
				UIUtil.toastShow(NewBlogActivity.this, "发布成功");
				Intent intent = new Intent();
				intent.putExtra("coll", (MainAllEntity) msg.obj);
				// Result 200 carries the saved blog as "coll".
				setResult(200, intent);
				finish();
			} else {
				UIUtil.toastShow(NewBlogActivity.this, msg.obj.toString());
			}
		}
	};
}
