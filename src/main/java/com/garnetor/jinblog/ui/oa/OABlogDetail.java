/*
 * Shows one blog post and its paged comments, and lets a logged-in user add a comment. Network
 * work runs in three Runnables handed to TaskUtil, and each one reports back through its own
 * Handler: handler for the post body, handler1 for comment submission, and handler2 for comment
 * pages. The flow is onCreate, then getContentThread, then handler code 100, which fills the
 * title, time and WebView and then starts the first comment page. handler2 appends each parsed
 * page to listComments and rebuilds the list. page and totalPage are shared between the click
 * handlers, the Runnables and handler2, and they control "more comments" paging. A successful
 * submission resets paging and reloads from page 1.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.adapter.CommentsListAdapter;
import com.garnetor.common.Common;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.StringUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.BlogContent;
import com.garnetor.entity.Comments;
import com.garnetor.jinblog.Login;
import com.garnetor.jinblog.R;
import com.garnetor.tools.MListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OABlogDetail extends Activity {

	private TextView tvTitle, tvNoData;
	private Button btnRight, btnSubmit, btnMore;
	private LinearLayout btnBack;
	private ImageView ivUserPhoto;
	private TextView tvBlogTitle, tvUserName, tvTime;
	private WebView webView;
	private EditText etInputComm;
	private CommentsListAdapter adapter;
	/**
	 * Accumulates comments across pages; it is changed only on the main thread, in handler2 and in
	 * refreshComments.
	 */
	private List<Comments> listComments = new ArrayList<Comments>();
	private ProgressDialog progressDialog = null;
	private BlogContent blogContent = new BlogContent();
	private ReqBakColation reqBakColation = new ReqBakColation();
	/**
	 * 1-based number of the last comment page requested; getCommentsThread reads it when it runs.
	 */
	private int page;
	/**
	 * Set from "PgCount" on each page load; it stays 0 until the first page arrives, so
	 * getMoreComment does nothing before then.
	 */
	private int totalPage;
	public MListView lvComments;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_blog_detail);

		initData();
		initTitleBar();
		initView();
		getDataContent();// 获取帖子正文
	}

	private void initData() {
		blogContent.setBlogId(getIntent().getStringExtra("id"));
		blogContent.setUserName(getIntent().getStringExtra("userName"));
		blogContent.setUserPhoto(getIntent().getStringExtra("photo"));
		page = 1;
	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);// 后退
		btnBack.setOnClickListener(btnClick);

		btnRight = (Button) findViewById(R.id.titleBar_btnRight);
		btnRight.setText("评论");
		btnRight.setOnClickListener(btnClick);
		// The right-hand button gets a label and listener but is hidden, so it never receives
		// clicks.
		btnRight.setVisibility(View.GONE);

		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("帖子正文");

	}

	private void initView() {
		ivUserPhoto = (ImageView) findViewById(R.id.blogDetail_ivUserPhoto);
		Common.setImageView(ivUserPhoto, blogContent.getUserPhoto(), R.drawable.user_default_head);

		tvBlogTitle = (TextView) findViewById(R.id.blogDetail_tvBlogTitle);

		tvUserName = (TextView) findViewById(R.id.blogDetail_tvUserName);
		tvUserName.setText(blogContent.getUserName());

		tvTime = (TextView) findViewById(R.id.blogDetail_tvTime);

		btnMore = (Button) findViewById(R.id.blogComment_btnMore);// 更多评论
		btnMore.setOnClickListener(btnClick);

		webView = (WebView) findViewById(R.id.blogDetail_wv);
		WebSettings webSettings = webView.getSettings();
		// SINGLE_COLUMN makes the WebView lay the post out in one column that fits the screen
		// width.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		btnSubmit = (Button) findViewById(R.id.blogDetail_btnSubmit);
		btnSubmit.setOnClickListener(btnClick);

		etInputComm = (EditText) findViewById(R.id.blogDetail_etInputComm);

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");

		lvComments = (MListView) findViewById(R.id.blogComment_lvComments);

		tvNoData = (TextView) findViewById(R.id.blogComment_tvNoData);
		tvNoData.setOnClickListener(btnClick);// 加载评论失败点击重新获取
	}

	/**
	 * 获取帖子正文：提交帖子ID获取
	 */
	private void getDataContent() {
		progressDialog.show();
		// The dialog stays up through the whole chain: handler closes it on 101 or 120, and on 100
		// getComments reopens it until handler2 dismisses it.
		TaskUtil.submit(new getContentThread());
	}

	/**
	 * 根据帖子ID获取帖子的标题、正文和时间
	 */
	private void getContent() {
		String str = reqBakColation.readContentFromGet(ApiUtil.formatUrl(OABlogDetail.this, R.string.get_oa_blog_detail,
				blogContent.getBlogId()), this);
		if (str != null && (!str.equalsIgnoreCase(""))) {
			try {
				JSONObject jsonObj = new JSONObject(str).getJSONObject("Datalist");
				blogContent.setTitle(jsonObj.getString("Title"));
				blogContent.setContent(jsonObj.getString("Content"));
				// EditTime is reduced to a number and formatted as a date before the UI is told to
				// refresh.
				blogContent.setStrPostTime(getTime(jsonObj.getString("EditTime")));
				Message m = handler.obtainMessage(100);
				handler.sendMessage(m);
			} catch (JSONException e) {
				e.printStackTrace();
				Message m = handler.obtainMessage(101);
				handler.sendMessage(m);
			}
		} else {
			Message m = handler.obtainMessage(101);
			handler.sendMessage(m);
		}
	}

	/**
	 * 将long值的time转为正常时间格式
	 * 
	 * @param str
	 * @return
	 */
	private String getTime(String str) {
		// The filtered string must be all digits for Long.parseLong; it is read as milliseconds
		// since the epoch and formatted as yyyy-MM-dd in the device's default time zone.
		str = StringUtil.screeningDigital(str);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(Long.parseLong(str));
		return formatter.format(curDate);
	}

	/**
	 * 检测提交评论字符串是否填写符合条件，以及为空
	 * 
	 * @return
	 */
	private boolean isOK() {
		boolean bool = false;
		if (StringUtil.trimSpace(etInputComm.getText().toString()).equals("")) {
			UIUtil.toastShow(OABlogDetail.this, "请输入评论内容");
		} else if (etInputComm.getText().toString().length() != StringUtil.trimSpace(etInputComm.getText().toString())
				.length()) {
			UIUtil.toastShow(OABlogDetail.this, "评论不能有空格和回车换行");
		} else {
			bool = true;
		}
		return bool;
	}

	/**
	 * 提交评论
	 */
	private void submitComm() {
		progressDialog.show();
		TaskUtil.submit(new submitCommThread());
	}

	private void getSubmitBlogComm() {
		String str = reqBakColation.readContentFromGet(ApiUtil.formatUrl(OABlogDetail.this,
				R.string.get_blog_comments_submit, blogContent.getBlogId(), Common.USER.getId(), etInputComm.getText()
						.toString()), this);
		if (str != null && str.equals("评论成功")) {
			Message m = handler1.obtainMessage(100);
			handler1.sendMessage(m);
		} else {
			Message m = handler1.obtainMessage(101);
			handler1.sendMessage(m);
		}
	}

	/**
	 * 加载更多评论
	 */
	private void getMoreComment() {
		// Advances one page at a time only while pages remain; for example, with page 2 and
		// totalPage 3 it requests page 3, and at page 3 it does nothing.
		if (page < totalPage) {
			page++;
			getComments();
		}
	}

	/**
	 * 评论成功后，重置页码并重新加载
	 */
	private void refreshComments() {
		// Without resetting page, the reload would fetch the current page instead of starting from
		// the first.
		page = 1;
		// Each loaded page is appended to the list, so clearing it first keeps the reload from
		// duplicating comments.
		listComments.clear();
		getComments();
	}

	/**
	 * 加载评论
	 */
	private void getComments() {
		progressDialog.show();
		TaskUtil.submit(new getCommentsThread());
	}

	/**
	 * 加载评论列表
	 * 
	 * @param page
	 */
	private void getCommentsList(int page) {
		String str = reqBakColation.readContentFromGet(ApiUtil.formatUrl(OABlogDetail.this, R.string.get_blog_discuss,
				page, blogContent.getBlogId()), this);
		if (str != null && (!str.equalsIgnoreCase(""))) {
			try {
				JSONObject jsonOject = new JSONObject(str);
				// Entries are collected for this page and appended on the UI thread. If a JSON
				// error occurs partway through, none of them are added and 120 is posted.
				totalPage = jsonOject.getInt("PgCount");
				JSONArray jsonArray = jsonOject.getJSONArray("List");
				List<Comments> pageComments = new ArrayList<Comments>();
				Comments comments;
				for (int i = 0; i < jsonArray.length(); i++) {
					comments = new Comments();
					comments.setId(jsonArray.getJSONObject(i).getString("ID"));
					comments.setBlogId(jsonArray.getJSONObject(i).getString("BlogID"));
					comments.setUserName(jsonArray.getJSONObject(i).getString("UserName"));
					comments.setUserId(jsonArray.getJSONObject(i).getString("UserID"));
					comments.setContent(jsonArray.getJSONObject(i).getString("Content"));
					comments.setPostTime(jsonArray.getJSONObject(i).getString("PostTime"));
					pageComments.add(comments);
				}
				// The parsed page travels in msg.obj, so listComments is touched only on the main
				// thread.
				Message m = handler2.obtainMessage(110, pageComments);
				handler2.sendMessage(m);
			} catch (JSONException e) {
				Message m = handler2.obtainMessage(120);
				handler2.sendMessage(m);
				e.printStackTrace();
			}
		} else {
			Message m = handler2.obtainMessage(120);
			handler2.sendMessage(m);
		}
	}

	/**
	 * 生成评论列表
	 */
	private void createCommentsList() {
		if (listComments.size() > 0) {// 有评论时
			tvNoData.setVisibility(View.GONE);
			lvComments.setVisibility(View.VISIBLE);
			// The more button appears only while pages remain; for example, page 1 of 3 shows it
			// and page 3 of 3 hides it.
			if (page < totalPage) {
				btnMore.setVisibility(View.VISIBLE);
			} else {
				btnMore.setVisibility(View.GONE);
			}
			// A new adapter is built over the whole accumulated list after each page.
			adapter = new CommentsListAdapter(OABlogDetail.this, listComments);
			lvComments.setAdapter(adapter);
		} else {
			noData();
		}
	}

	/**
	 * 无评论
	 */
	private void noData() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvComments.setVisibility(View.GONE);
		btnMore.setVisibility(View.GONE);
	}

	/**
	 * 加载评论失败
	 */
	private void dataLoadErr() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvComments.setVisibility(View.GONE);
		btnMore.setVisibility(View.GONE);
	}

	/**
	 * Code 100 renders the loaded post and chains into the first comment load, 101 closes the
	 * page, and 120 reports an invalid id.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (100 == msg.what) {
				tvTime.setText(blogContent.getStrPostTime());// 时间
				tvBlogTitle.setText(blogContent.getTitle());// 标题
				String str = blogContent.getContent();
				// Removes zero width and height attributes (each with its trailing space) and
				// forces every img to full width, so the images scale to the WebView.
				str = str.replace("width=\"0\" ", "");
				str = str.replace("height=\"0\" ", "");
				str = str.replace("<img", "<img width=\"100%\"");
				webView.loadDataWithBaseURL("", str, "text/html", "UTF-8", "");
				getComments();// 加载评论
			} else if (101 == msg.what) {
				finish();
				progressDialog.dismiss();
			} else if (120 == msg.what) {
				// The page stays open with an empty body and no comments are requested.
				UIUtil.toastShow(OABlogDetail.this, "ID获取有误");
				progressDialog.dismiss();
			}
		}
	};

	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (100 == msg.what) {
				UIUtil.toastShow(OABlogDetail.this, "评论成功");
				etInputComm.setText("");
				progressDialog.dismiss();
				// Reloads from page 1 so the new comment appears in the list.
				refreshComments();
			} else if (101 == msg.what) {
				UIUtil.toastShow(OABlogDetail.this, "评论失败");
				progressDialog.dismiss();
			} else if (120 == msg.what) {
				UIUtil.toastShow(OABlogDetail.this, "服务器返回的数据解析错误");
				progressDialog.dismiss();
			}
		}
	};

	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				listComments.addAll((List<Comments>) msg.obj);
				createCommentsList();
			} else if (120 == msg.what) {
				dataLoadErr();
			}
			// Runs for every code, closing the dialog opened by getComments.
			progressDialog.dismiss();
		}
	};

	/**
	 * 获取帖子正文：提交帖子ID获取
	 */
	class getContentThread implements Runnable {
		@Override
		public void run() {
			// A null or non-numeric id never reaches the network; 120 is posted instead.
			if (blogContent.getBlogId() == null || !StringUtil.isNum(blogContent.getBlogId())) {
				Message m = handler.obtainMessage(120); // id有问题
				handler.sendMessage(m);
			} else {
				getContent();
			}
		}
	}

	/**
	 * 提交评论
	 */
	class submitCommThread implements Runnable {
		@Override
		public void run() {
			getSubmitBlogComm();
		}
	}

	/**
	 * 获取评论
	 */
	class getCommentsThread implements Runnable {
		@Override
		public void run() {
			getCommentsList(page);
		}
	}

	View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack: // 后退
				finish();
				break;
			case R.id.blogDetail_btnSubmit:// 评论
				// Posting requires both the IS_MUST_LOGIN flag and a non-empty user id; otherwise
				// the login screen opens.
				if (Common.IS_MUST_LOGIN && !Common.USER.getId().equals("")) {
					if (isOK()) {
						submitComm();
					}
				} else {
					Intent intent = new Intent(OABlogDetail.this, Login.class);
					startActivity(intent);
				}
				break;
			case R.id.blogComment_tvNoData:// 加载评论
				// Retries the current page number, which after a failed first load is still 1.
				getComments();
				break;
			case R.id.blogComment_btnMore:// 加载更多评论
				getMoreComment();
				break;
			default:
				break;
			}
		}
	};
}
