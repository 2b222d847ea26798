/*
 * Shows one locally stored activity, blog or info record in a two-page ViewPager. Page 0 is a
 * WebView that loads a bundled HTML page, and that page reads the record's fields back through a
 * JavaScript bridge registered as "news". Page 1 is a pull-to-refresh comment list. onCreate reads
 * the id and type from the intent and loads the record and current user from the local database
 * through initData. It then starts MyRunnable on a worker thread, which fetches fresh content and
 * the first comment page and posts to MyHandler; MyHandler binds the list and reloads the WebView
 * so the page re-reads the fields. Comment paging, posting and sign-up each run through their own
 * inner classes, all sharing the activity's fields.
 */
package com.garnetor.jinblog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnetor.adapter.MainInfoCommentAdapter;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.entity.ActiveAllEntity;
import com.garnetor.entity.InfoComment;
import com.garnetor.entity.UserInfo;
import com.garnetor.tools.HttpUtil;
import com.garnetor.tools.JasonParser;
import com.garnetor.tools.PullListView;
import com.garnetor.dbutils.TaskUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActiveAllInfoActivity extends Activity {

	private ViewPager mTabPager;
	/**
	 * Bundled page shown on page 0; the javascript: calls in this class invoke setTextSize on it,
	 * and its img elements are wired to window.news.openImage after each load.
	 */
	private final static String ACTIVE_HTML = "file:///android_asset/showinfo/showactiveinfo.html";
	private String ServerHost;
	/**
	 * Read from preference key FONT_SIZE_KEY with default 20; each tap of the add or subtract
	 * button moves it by 4 and saves it, so one add tap gives 24 on this and later openings.
	 */
	private int FontSize;
	private final static int SUCCESS_LOAD_MESSAGE = 1;
	private final static int ERROR_LOAD_MESSAGE = 2;
	private WebView webView;
	// 异步加载使用的handler类
	private Handler myHandler;
	/**
	 * Loaded in initData from the local database by id and type; the edit-button check and every
	 * bridge getter dereference it, so a stored row must exist for the id and type.
	 */
	private ActiveAllEntity ActiveAllInfo;

	/**
	 * Stays null until a non-empty comment list is first shown; MyHandler, RefreshMainListTask and
	 * the send listener each create it when they find it missing or the list empty.
	 */
	public MainInfoCommentAdapter commentListAdapter;
	/**
	 * Replaced wholesale by MyRunnable with the first comment page, then appended to or inserted
	 * into by the refresh task and the send listener.
	 */
	private List<InfoComment> commentList = new ArrayList<InfoComment>();
	private PullListView commentListView;

	private RelativeLayout rlBottom;
	private EditText etComment;
	private Button btnComment;
	private InputMethodManager im;

	/**
	 * Defaults to 0 when the extra is absent; used as aid and bid in every server request.
	 */
	private int infoID;
	/**
	 * Compared against "blog", "news" and "discount" with equals, so the extra must be present.
	 */
	private String infoType;
	private Handler subBlogHandler;
	private int displayWidth;
	private RelativeLayout rlNoComment;
	/**
	 * Id of the locally stored user; values of 0 or less keep the edit button hidden.
	 */
	private int UserID;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_all_info_detail);
		// 传值获得文章ID
		this.infoID = this.getIntent().getExtras()
				.getInt("intent.jinblog.infoid.key", 0);

		// 获得类型
		this.infoType = this.getIntent().getExtras()
				.getString("intent.jinblog.infotype.key");
		// 获得当前显示器
		Display currDisplay = getWindowManager().getDefaultDisplay();
		this.displayWidth = currDisplay.getWidth();
		System.out.println("*******屏幕宽度***" + this.displayWidth);
		// 初始化数据
		this.initData();

		TextView infoTitle = (TextView) this
				.findViewById(R.id.tv_active_all_info_title);
		ImageButton editBlog = (ImageButton) this
				.findViewById(R.id.btn_active_all_info_editblog);
		// 判断是否显示编辑按钮
		if (this.infoType.equals("blog") && UserID > 0
				&& this.UserID == this.ActiveAllInfo.getUserId()) {
			editBlog.setVisibility(View.VISIBLE);
			editBlog.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent localIntent = new Intent();
					localIntent.putExtra("intent.jinblog.userid.key", UserID);
					localIntent.putExtra("intent.jinblog.blogid.key", infoID);
					localIntent.setClass(ActiveAllInfoActivity.this,
							MainAllInfoEditDialog.class);
					startActivity(localIntent);
				}
			});
		}

		// News and discount get their own titles; any other type keeps the layout's default title.
		if (this.infoType.equals("news")) {
			infoTitle.setText(R.string.txt_showinfo_title_news);
		} else if (this.infoType.equals("discount")) {
			infoTitle.setText(R.string.txt_showinfo_title_discount);
		}

		FrameLayout infoItemLayout = (FrameLayout) LayoutInflater.from(this)
				.inflate(R.layout.active_all_info_detail_item, null);
		LinearLayout defaultTextLayout = (LinearLayout) infoItemLayout
				.findViewById(R.id.active_info_content_default_tx);

		WebView contentWebView = (WebView) infoItemLayout
				.findViewById(R.id.active_info_webview_content);

		this.im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		this.rlBottom = (RelativeLayout) findViewById(R.id.active_all_info_bottom);
		this.etComment = (EditText) this.findViewById(R.id.et_activeall_sendcommmet);
		this.btnComment = (Button) this
				.findViewById(R.id.btn_activeall_sendcomment);

		this.webView = contentWebView;
		// JavaScript and the "news" bridge are set up before the page loads, so window.news exists
		// when the page's scripts run.
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.addJavascriptInterface(new JavaScriptInterface(this),
				"news");
		this.webView.loadData("", "text/html", "utf-8");

		// 加载web页面
		this.webView.loadUrl(ACTIVE_HTML);
		// 设置显示字体大小
		this.webView.loadUrl("javascript:setTextSize(" + this.FontSize + ")");
		// This client re-enables JavaScript on page start and finish, and injects the image click
		// handlers once each page finishes.
		this.webView.setWebViewClient(new MyWebViewClient());
		// 设置TextView不显示
		defaultTextLayout.setVisibility(View.GONE);

		// 添加ViewPageW内容
		this.mTabPager = (ViewPager) findViewById(R.id.active_all_info_tabpager);
		this.mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// 获得界面
		View infoView = (View) infoItemLayout;
		View commentView = (View) LayoutInflater.from(this).inflate(
				R.layout.active_all_info_comment, null);

		this.rlNoComment = (RelativeLayout) commentView
				.findViewById(R.id.rl_active_all_info_nocomment);
		this.commentListView = (PullListView) commentView
				.findViewById(R.id.active_info_comentlist_lv);
		this.commentListView.setPullLoadEnable(true);
		// Pulling down reloads page 1 of the comments; loading more advances pageFlag and requests
		// that page.
		this.commentListView.setXListViewListener(new MainListPullListener());

		final ArrayList<View> views = new ArrayList<View>();
		views.add(infoView);
		views.add(commentView);

		// Serves the two prebuilt views; each view is its own key object, so isViewFromObject
		// compares identity, and instantiateItem and destroyItem just add or remove the stored
		// view.
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));

			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};

		this.mTabPager.setAdapter(mPagerAdapter);

		// 实例化异步处理handler
		this.myHandler = new MyHandler();

		TaskUtil.execute(new MyRunnable());

		ImageView localAddFontSize = (ImageView) findViewById(R.id.font_size_add);
		localAddFontSize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Changes the size by 4 and saves it to the same "host" preferences that initData
				// reads, then applies it to the page at once.
				FontSize += 4;
				SharedPreferences sp = getSharedPreferences("host",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("FONT_SIZE_KEY", FontSize);
				editor.commit();
				webView.loadUrl("javascript:setTextSize(" + FontSize + ")");
			}
		});
		ImageView localSubFontSize = (ImageView) findViewById(R.id.font_size_sub);
		localSubFontSize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FontSize -= 4;
				SharedPreferences sp = getSharedPreferences("host",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("FONT_SIZE_KEY", FontSize);
				editor.commit();
				webView.loadUrl("javascript:setTextSize(" + FontSize + ")");
			}
		});

		ImageView localComment = (ImageView) findViewById(R.id.comment);
		localComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Jumps to the comment page and attaches the send listener. It then toggles the
				// input bar: a visible bar is hidden with the keyboard, otherwise the bar is
				// shown, focused and the keyboard forced open.
				mTabPager.setCurrentItem(1);
				btnComment.setOnClickListener(new OnBtnSendCommentListener());

				if (rlBottom.getVisibility() == View.VISIBLE) {
					rlBottom.setVisibility(View.GONE);
					im.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
					etComment.clearFocus();

				} else {
					rlBottom.setVisibility(View.VISIBLE);
					etComment.setFocusable(true);
					etComment.setFocusableInTouchMode(true);
					etComment.requestFocus();
					etComment.requestFocusFromTouch();
					im.showSoftInput(etComment, InputMethodManager.SHOW_FORCED);

				}
			}
		});

	}

	// 初始化系统数据
	private void initData() {
		// Host and font size come from the "host" preferences, the record and user from the local
		// database; queryUserInfo's result is used directly, so this path relies on a stored user
		// row.
		SharedPreferences sp = getSharedPreferences("host", Context.MODE_PRIVATE);
		this.ServerHost = sp.getString("SERVER_AREA_KEY",
				"http://wap.blogsite.example");
		this.FontSize = sp.getInt("FONT_SIZE_KEY", 20);
		DBChatManager localDB = new DBChatManager(this.getApplicationContext());
		ActiveAllInfo = localDB.queryActiveInfo(this.infoID, this.infoType);
		UserInfo uInfo = localDB.queryUserInfo();
		this.UserID = uInfo.getUserId();
	}

	// 关闭当前页面
	public void btn_back_showinfo(View v) {
		this.finish();
	}

	/**
	 * Has the public (View) signature Android uses for XML onClick handlers; opens the image
	 * upload screen with the activity and user ids under jinchat keys.
	 */
	public void btn_send_activeimg(View v) {

		Intent localIntent = new Intent();
		localIntent.putExtra("intent.jinchat.activeid.key", this.infoID);
		localIntent.putExtra("intent.jinchat.userid.key", this.UserID);
		localIntent.setClass(ActiveAllInfoActivity.this, UploadImgActivity.class);
		startActivity(localIntent);
	}

	// 报名按钮
	public void btn_Iv_baoming(View v) {
		// Shows a loading dialog and creates SubBlogHandler on the UI thread before starting
		// ContactMyRunnable, which sends its result to that handler.
		Intent localIntent = new Intent();
		localIntent.putExtra("intent.jinchat.dialoginfo.key", "subing");
		localIntent.setClass(ActiveAllInfoActivity.this,
				InfoLoadingDialog.class);
		startActivity(localIntent);
		this.subBlogHandler = new SubBlogHandler();
		TaskUtil.execute(new ContactMyRunnable());

	}

	// 显示提示对话框
	private void showDialog(String title, String mess) {
		// The only button closes the whole activity, so after a sign-up result the user leaves
		// this screen.
		new AlertDialog.Builder(this).setTitle(title).setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActiveAllInfoActivity.this.finish();
					}
				}).show();
	}

	/**
	 * Stops both the refresh and the load-more indicators, then stamps the refresh time; the
	 * refresh task calls it even when nothing new arrived.
	 */
	private void onLoad() {
		this.commentListView.stopRefresh();
		this.commentListView.stopLoadMore();
		// 设置刷新时间
		this.commentListView.setRefreshTime(this.getCurrentDate());
	}

	/**
	 * 得到当前的时间
	 * 
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private String getCurrentDate() {
		// 24-hour time with seconds, in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String str = sdf.format(date);
		return str;
	}

	/**
	 * Injects a script that gives each img element present at that moment an onclick calling the
	 * bridge's openImage with the image src, which opens ShowWebImageActivity.
	 */
	private void addImageClickListner() {
		this.webView
				.loadUrl("javascript:(function(){"
						+ "var objs = document.getElementsByTagName(\"img\"); "
						+ "for(var i=0;i<objs.length;i++)  " + "{"
						+ "    objs[i].onclick=function()  " + "    {  "
						+ "        window.news.openImage(this.src);  " + "    }"
						+ "  }" + "})()");
	}

	/**
	 * Last requested comment page; it starts at 1 because MyRunnable loads page 1, so the first
	 * load-more asks for page 2, and a pull-down refresh does not reset it.
	 */
	public int pageFlag = 1;

	// 下拉刷新List
	private class MainListPullListener implements PullListView.IXListViewListener {

		@Override
		public void onRefresh() {
			RefreshMainListTask task = new RefreshMainListTask(1);
			// The 100 passed here becomes the task's sleep in milliseconds before the request.
			task.execute(100);
		}

		@Override
		public void onLoadMore() {
			ActiveAllInfoActivity.this.pageFlag++;
			RefreshMainListTask task = new RefreshMainListTask(
					ActiveAllInfoActivity.this.pageFlag);
			task.execute(100);
		}
	}

	// 自定义一个内部类继承Handler
	private class MyHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			// Overriding dispatchMessage handles every message directly, bypassing handleMessage
			// and posted Runnables. On success it binds the list or shows the empty-comment view,
			// then reloads the WebView so the page re-reads content through the bridge; an error
			// is only logged.
			switch (msg.what) { // 更新载入页面
			case SUCCESS_LOAD_MESSAGE:
				System.out.println("重新加载页面了!");
				if (ActiveAllInfoActivity.this.commentList.size() > 0) {
					ActiveAllInfoActivity.this.commentListAdapter = new MainInfoCommentAdapter(
							ActiveAllInfoActivity.this,
							ActiveAllInfoActivity.this.commentList);
					// 添加数据
					ActiveAllInfoActivity.this.commentListView
							.setAdapter(ActiveAllInfoActivity.this.commentListAdapter);
				} else {
					ActiveAllInfoActivity.this.rlNoComment
							.setVisibility(View.VISIBLE);
				}

				ActiveAllInfoActivity.this.webView.reload();
				break;
			case ERROR_LOAD_MESSAGE:
				System.out.println("出錯了!");
				break;

			default:
				System.out.println("nothing to do");
				break;
			}
		}
	}

	// 获取活动内容并更新数据库的线程
	private class MyRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// Runs on a worker thread and fetches content for this id plus the first comment
				// page. When the content differs from the cached copy, it updates the in-memory
				// record and the database row. Both branches report success; any exception,
				// including one from a null content string, reports an error.
				String resURL = ServerHost
						+ "/wap/blog/discount/getdiscountlist.ashx?spage=activeinfo&aid="
						+ ActiveAllInfoActivity.this.infoID;

				String content = JasonParser.parseJsonBlogInfo(resURL);
				// 评论第一页，由 MyHandler 显示
				commentList = JasonParser.parseJsonInfoCommentList(ServerHost
						+ "/js/page/LoadCommentAndPaging.ashx?action=pageOrlazy&page=1&count=0&bid=" + infoID);
				if (content.equals(ActiveAllInfoActivity.this.ActiveAllInfo
						.getContent())) {
					myHandler.sendEmptyMessage(SUCCESS_LOAD_MESSAGE);
				} else {
					DBChatManager localDB = new DBChatManager(
							getApplicationContext());
					ActiveAllInfoActivity.this.ActiveAllInfo.setContent(content);
					int updateid = localDB
							.UpdateActiveAllInfo(ActiveAllInfoActivity.this.ActiveAllInfo);
					System.out.println("***********更新状态值：" + updateid);
					myHandler.sendEmptyMessage(SUCCESS_LOAD_MESSAGE);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				myHandler.sendEmptyMessage(ERROR_LOAD_MESSAGE);
			}
		}
	}

	/**
	 * All three callbacks are empty; page changes need no extra handling.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * Methods the page calls as window.news; the getters read the activity's fields at call time,
	 * so after the WebView reloads the page sees updated content and comments.
	 */
	class JavaScriptInterface {
		private Context context;

		public JavaScriptInterface(Context context) {
			this.context = context;
		}

		public void openImage(String img) {
			System.out.println(img);
			Intent intent = new Intent();
			intent.putExtra("image", img);
			intent.setClass(context, ShowWebImageActivity.class);
			context.startActivity(intent);
			System.out.println(img);
		}

		// 获得服务器主机
		public String getServerHost() {
			return ActiveAllInfoActivity.this.ServerHost;
		}

		// 获得咨询信息作者
		public String getInfoAuthor() {
			return ActiveAllInfoActivity.this.ActiveAllInfo.getUserName();
		}

		// 获得图片显示宽度
		public int getImageWidth() {
			// Leaves a 190-pixel margin from the screen width, so a 720-pixel screen yields 530.
			return ActiveAllInfoActivity.this.displayWidth - 190;
		}

		// 获得咨询信息内容
		public String getInfoContent() {
			// Turns CRLF pairs into <br/> so line breaks survive in HTML; a bare \n is left as is.
			return ActiveAllInfoActivity.this.ActiveAllInfo.getContent()
					.replace("\r\n", "<br/>");
		}

		// 获得咨询信息时间
		public String getInfoTime() {
			return ActiveAllInfoActivity.this.ActiveAllInfo.getPostTime();
		}

		// 获得咨询信息标题
		public String getInfoTitle() {
			return ActiveAllInfoActivity.this.ActiveAllInfo.getTitle();
		}

		// 开始时间
		public String getInfoStarttime() {
			return ActiveAllInfoActivity.this.ActiveAllInfo.getStartTime();
		}

		// 结束时间
		public String getInfoEndtime() {
			return ActiveAllInfoActivity.this.ActiveAllInfo.getEndTime();
		}

		public String getInfobaomingtime() {
			return ActiveAllInfoActivity.this.ActiveAllInfo.getBaomingTime();
		}

		// 活动地点
		public String getInfoAdr() {
				return ActiveAllInfoActivity.this.ActiveAllInfo.getAddRess();
		}

		// 活动状态
		public String getInfostate() {
				// Concatenating with "" turns the check state into its string form for the page.
				return ActiveAllInfoActivity.this.ActiveAllInfo.getIsChecks()+"";
		}

		// 评论列表
		public String getInfoComments() {
				// Builds one table row per comment, with the name in a blue 30% column and the
				// text in a 70% column, both HTML-escaped; a null name or text shows as "null",
				// and an empty list returns "".
				String comBody = "";
				if(ActiveAllInfoActivity.this.commentList.size()>0){
						String table = "";
						String table_tr = "";
						for (InfoComment info : ActiveAllInfoActivity.this.commentList) {
								table_tr += "<tr><td width=\"30%\"><font color=\"#018FDB\">";
								table_tr += TextUtils.htmlEncode(String.valueOf(info.getUserName()))
													+ "：</font></td>";
								table_tr += "<td width=\"70%\">"
													+ TextUtils.htmlEncode(String.valueOf(info.getContent()))
													+"</td></tr>";
						}
						table = "<table id=\"comtable\" width=\"100%\">"
								+ table_tr
								+ "</table>";
						comBody = table;
				}
				return comBody;
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return super.shouldOverrideUrlLoading(view, url);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			ActiveAllInfoActivity.this.addImageClickListner();

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

		}
	}

	// 异步加载评论列表
	private class RefreshMainListTask extends
			AsyncTask<Integer, Integer, List<InfoComment>> {
		// 页码
		private int pageNum;

		/**
		 * pageNum is the server page requested; values below 2 decide the insertion position in
		 * onPostExecute.
		 */
		RefreshMainListTask(int num) {

			this.pageNum = num;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<InfoComment> doInBackground(Integer... params) {
			List<InfoComment> list = null;
			try {
				// 模拟刷新
				Thread.sleep(params[0]);
				String resURL = ActiveAllInfoActivity.this.ServerHost
						+ "/js/page/LoadCommentAndPaging.ashx?action=pageOrlazy&count=0&bid="
						+ ActiveAllInfoActivity.this.infoID + "&page="
						+ this.pageNum;
				list = JasonParser.parseJsonInfoCommentList(resURL);

			} catch (Exception e) {

			}
			return list;
		}

		@Override
		protected void onPostExecute(List<InfoComment> result) {
			// 加载失败时按空列表处理
			if (result == null) {
				result = new ArrayList<InfoComment>();
			}

			System.out.println("**********************************");
			System.out.println("执行刷新后:接收到的list数量为----" + result.size());

			// Items whose comment id is already listed are skipped. For pages below 2 each new
			// item is inserted at index 0, so results A,B on [X] give [B,A,X]; later pages append
			// at the current end in server order.
			if (result.size() > 0) {
				for (int i = 0; i < result.size(); i++) {
					int flag = ActiveAllInfoActivity.this.commentList
							.size();
					if (pageNum < 2)
						flag = 0;

					InfoComment info = result.get(i);
					boolean isexsit = this.IsExsit(info);
					if (isexsit) {
						continue;
					}

					ActiveAllInfoActivity.this.commentList.add(flag, info);
				}
				// Covers the case where the first load was empty: hides the empty-comment view and
				// binds a new adapter to the shared list.
				if (ActiveAllInfoActivity.this.commentListAdapter == null) {
					ActiveAllInfoActivity.this.rlNoComment.setVisibility(View.GONE);
					ActiveAllInfoActivity.this.commentListAdapter = new MainInfoCommentAdapter(
							ActiveAllInfoActivity.this,
							ActiveAllInfoActivity.this.commentList);
					ActiveAllInfoActivity.this.commentListView
							.setAdapter(ActiveAllInfoActivity.this.commentListAdapter);
				}
				ActiveAllInfoActivity.this.commentListAdapter.notifyDataSetChanged();
			}
			ActiveAllInfoActivity.this.onLoad();

		}

		/**
		 * Linear scan by comment id, so each merge of n results over m comments costs about n*m
		 * comparisons.
		 */
		public boolean IsExsit(InfoComment info) {
			boolean exists = false;
			for (InfoComment t : ActiveAllInfoActivity.this.commentList) {
				if (t.getCommentId() == info.getCommentId()) {
					exists = true;
					break;
				}
			}
			return exists;
		}

	}

	// 声明发送评论监听器
	private class OnBtnSendCommentListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Requires a stored user with id 1 or more, non-empty text and a non-news type. It
			// then posts bid, uid and comm synchronously from the click handler and appends a
			// local comment with only name and text set. The server's reply is shown as a toast.
			String strUrl = ActiveAllInfoActivity.this.ServerHost
					+ "/js/page/ajax.aspx?action=postcomm";
			DBChatManager localDB = new DBChatManager(getApplicationContext());
			UserInfo uInfo = localDB.queryUserInfo();
			if (uInfo != null && uInfo.getUserId() >= 1) {
				int uid = uInfo.getUserId();
				String uname = uInfo.getUserName();
				// 获得评论内容
				String strComment = etComment.getText().toString();
				if (strComment.equals("")) {
					Toast.makeText(ActiveAllInfoActivity.this, "未输入评论内容",
							Toast.LENGTH_LONG).show();
				} else {
					if (ActiveAllInfoActivity.this.infoType.equals("news")) {
						Toast.makeText(ActiveAllInfoActivity.this, "新闻暂不支持评论",
								Toast.LENGTH_LONG).show();
					} else {
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
								2);
						nameValuePairs.add(new BasicNameValuePair("bid",
								String.valueOf(ActiveAllInfoActivity.this.infoID)));
						nameValuePairs.add(new BasicNameValuePair("uid", String
								.valueOf(uid)));
						nameValuePairs
								.add(new BasicNameValuePair("comm", strComment));
						String res = HttpUtil.httpPostData(strUrl,
								nameValuePairs);
						System.out.println("*******输出内容***" + strComment);
						InfoComment info = new InfoComment();
						info.setUserName(uname);
						info.setContent(strComment);
						// A non-empty list already has an adapter to notify; an empty one gets a
						// new adapter, and the empty-comment view is hidden.
						if (ActiveAllInfoActivity.this.commentList.size() > 0) {
							ActiveAllInfoActivity.this.commentList.add(info);
							ActiveAllInfoActivity.this.commentListAdapter
									.notifyDataSetChanged();
						} else {
							ActiveAllInfoActivity.this.commentList.add(info);
							ActiveAllInfoActivity.this.rlNoComment
									.setVisibility(View.GONE);
							ActiveAllInfoActivity.this.commentListAdapter = new MainInfoCommentAdapter(
									ActiveAllInfoActivity.this,
									ActiveAllInfoActivity.this.commentList);
							// 添加数据
							ActiveAllInfoActivity.this.commentListView
									.setAdapter(ActiveAllInfoActivity.this.commentListAdapter);
						}
						Toast.makeText(ActiveAllInfoActivity.this, res,
								Toast.LENGTH_LONG).show();
					}
				}

			} else {
				Toast.makeText(ActiveAllInfoActivity.this,
						R.string.txt_title_login_useless, Toast.LENGTH_LONG)
						.show();
			}

			// Runs on every path, including rejections, so the bar closes and the typed text is
			// discarded each time.
			rlBottom.setVisibility(View.GONE);
			im.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
			etComment.setText("");
			etComment.clearFocus();
		}

	}

	// 报名执行线程
	private class ContactMyRunnable implements Runnable {
		@Override
		public void run() {
			try {

				// 延时0.5秒给出加载页面效果
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			SharedPreferences sp = getSharedPreferences("host",
					Context.MODE_PRIVATE);
			String res = "失败";
			// Reads the server host from preferences again instead of using ServerHost, with the
			// same key and default.
			String serverArea = sp.getString("SERVER_AREA_KEY",
					"http://wap.blogsite.example");
			// 需要执行的URL
			String strUrl = serverArea
					+ "/wap/blog/mainalllist.ashx?action=JoinAtive&uid="
					+ ActiveAllInfoActivity.this.UserID + "&aid="
					+ ActiveAllInfoActivity.this.infoID + "&flag=2";
			// 参数
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					1);

			nameValuePairs.add(new BasicNameValuePair("flag", "2"));
			// 提交参数
			String result = HttpUtil.httpPostData(strUrl, nameValuePairs);
			// "1" means joined but pending review and "2" means joined; any other reply keeps the
			// failure text.
			if (result.equals("1")) {
				res = "成功参与了,但是需要审核！";
			} else if (result.equals("2")) {
				res = "报名成功";
			}

			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", res);
			message.setData(bundle);
			// The result text travels in the bundle under "msg", the key SubBlogHandler reads.
			ActiveAllInfoActivity.this.subBlogHandler.sendMessage(message);

		}

	}

	// 报名结果的后续处理类
	private class SubBlogHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closes the loading dialog through its static instance, strips spaces from the
			// message and shows the result dialog, whose button then finishes this activity.
			InfoLoadingDialog.instance.finish();
			String temp = msg.getData().getString("msg").replace(" ", "");
			ActiveAllInfoActivity.this.showDialog("提示信息", temp);
		}

	}
}
