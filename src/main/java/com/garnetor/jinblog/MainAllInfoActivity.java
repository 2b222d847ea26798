/*
 * Shows one news, discount or blog item in a two-page pager: a WebView that renders a bundled HTML
 * template, and a pull-to-refresh comment list. The item arrives as a serialized extra. onCreate
 * reads settings and the user ID, then hands a runnable to TaskUtil that fetches fresh content and
 * page 1 of comments, saves changed content to the local database and signals a handler that binds
 * the list and reloads the WebView. The template pulls title, author, time, content and comments
 * back through a JavaScript bridge named "news", and image taps are routed through the same bridge
 * to a viewer activity. Comments are posted from a bottom bar, later comment pages are merged in
 * by an AsyncTask, and the author of a blog can open an edit dialog whose result replaces the
 * shown item.
 */
package com.garnetor.jinblog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import com.garnetor.entity.InfoComment;
import com.garnetor.entity.MainAllEntity;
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

/*
 * 首页新闻，优惠信息列表详情，分为内容，评论两个列表
 */
public class MainAllInfoActivity extends Activity {
	private ViewPager mTabPager;//新闻,优惠信息详情滑动切换控件
	private WebView webView;
	private String ServerHost;//服务器地址
	/**
	 * MyRunnable reports through this handler, and after a load only the handler touches the
	 * views.
	 */
	private Handler myHandler;
	private InputMethodManager im;
	private EditText etComment;//发布评论输入内容框
	private Button btnComment;//发布评论按钮
	private RelativeLayout rlBottom,rlNoComment;//发布评论区域
	private PullListView commentListView;//评论主列表控件
	/**
	 * Item ID from the intent, 0 if absent; it is sent as bid or nid in every request and as
	 * blogid to the edit dialog.
	 */
	private int infoID;
	/**
	 * Compared against "news", "discount" and "blog"; "news" switches the request URLs and blocks
	 * posting comments.
	 */
	private String infoType;
	private int displayWidth;//显示屏宽度
	/**
	 * Stays null until the list is bound with at least one comment, so code that adds comments
	 * checks for that before notifying.
	 */
	public MainInfoCommentAdapter commentListAdapter;//主列表Adpater
	/**
	 * Shared by the adapter, the JS bridge and the loaders; MyRunnable replaces the whole list,
	 * while posting and paging add to it.
	 */
	private List<InfoComment> commentList = new ArrayList<InfoComment>();//主列表显示数据值
	private MainAllEntity mainAllInfo;//Intent传递到该页面的数据集合
	/**
	 * Keeps the reference from the intent, so after an edit replaces mainAllInfo the entry that
	 * was received can still be returned.
	 */
	private MainAllEntity mainAllInfo1;
	/**
	 * Logged-in user's ID from the local database, compared with the item's author to decide
	 * whether to show the edit button.
	 */
	private int UserID;
	/**
	 * Text size pushed into the page through setTextSize, persisted under FONT_SIZE_KEY with a
	 * default of 20.
	 */
	private int FontSize;
	private static final String NEWS_HTML = "file:///android_asset/showinfo/showallinfo.html";//网页展示内容模板
	/**
	 * Last comment page requested by load-more; it starts at 1 because MyRunnable loads page 1.
	 */
	public int pageFlag = 1;//翻页页码值控制
	//Handler 事件处理标识
	private static final int SUCCESS_LOAD_MESSAGE = 1;//请求返回成功标识
	private static final int ERROR_LOAD_MESSAGE = 2;//请求出错标识
	/**
	 * Read from SERVER_VECTOR_KEY and sent as the pwd query parameter.
	 */
	private String userpwd;
	/** Called when the activity is first created. */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_all_info_detail);
		// getExtras() must be non-null, and the infotype extra must be present because equals is
		// called on it below.
		infoID=this.getIntent().getExtras().getInt("intent.jinblog.infoid.key",0);
		infoType=this.getIntent().getExtras().getString("intent.jinblog.infotype.key");
		mainAllInfo=(MainAllEntity)this.getIntent().getSerializableExtra("coll");
		mainAllInfo1 = mainAllInfo;
		Display currDisplay = getWindowManager().getDefaultDisplay();
		displayWidth = currDisplay.getWidth();
		System.out.println("*******屏幕宽度***"+displayWidth);
		// initData must run before the author check and before MyRunnable, which both read UserID,
		// ServerHost and userpwd.
		initData();
		TextView infoTitle = (TextView) this.findViewById(R.id.tv_main_all_info_title);
		ImageButton editBlog = (ImageButton) this.findViewById(R.id.btn_main_all_info_editblog);
		// The edit button appears only for a blog whose author is the logged-in user; a UserID of
		// 0 or below means no one is logged in.
		if(infoType.equals("blog") && UserID>0 && UserID == mainAllInfo.getUserId()){
			editBlog.setVisibility(View.VISIBLE);
			editBlog.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent();
			                intent.putExtra("intent.jinblog.userid.key", UserID);
							intent.putExtra("intent.jinblog.blogid.key", infoID);
				 			intent.setClass(MainAllInfoActivity.this, BlogTopSetingDialog.class);
				 			startActivityForResult(intent, 100);// 100: 跳转到BlogTopSetingDialog的请求码
							}					
			});
		}
		// Blog items keep the layout's default title.
		if(infoType.equals("news")){
			infoTitle.setText(R.string.txt_showinfo_title_news);
		}else if(infoType.equals("discount")){
			infoTitle.setText(R.string.txt_showinfo_title_discount);
		}
		// The content page is inflated separately rather than found in the activity layout because
		// it becomes page 0 of the pager.
		FrameLayout contentLayout = (FrameLayout)LayoutInflater.from(this).inflate(R.layout.main_all_info_detail_item, null);
		LinearLayout defaultTextLayout = (LinearLayout)contentLayout.findViewById(R.id.main_info_content_default_tx);
		WebView contentWebView = (WebView)contentLayout.findViewById(R.id.main_info_webview_content);
		im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		rlBottom = (RelativeLayout)this.findViewById(R.id.main_all_info_bottom);
		etComment = (EditText)this.findViewById(R.id.et_mainall_sendcommmet);
		btnComment = (Button)this.findViewById(R.id.btn_mainall_sendcomment);
		webView = (WebView)contentWebView;
		webView.getSettings().setJavaScriptEnabled(true);//可用JS
		// Registers the bridge under "news"; the template and the injected image script both call
		// window.news.
		webView.addJavascriptInterface(new JavaScriptInterface(this), "news");
		
		webView.loadData("","text/html", "utf-8");
		// The template fetches its data through the bridge, so a later reload shows whatever
		// mainAllInfo and commentList hold at that time.
		webView.loadUrl(NEWS_HTML);
		webView.loadUrl("javascript:setTextSize("+FontSize+")");
    	webView.setWebViewClient(new MyWebViewClient());	
    	defaultTextLayout.setVisibility(View.GONE);
    	mTabPager = (ViewPager) this.findViewById(R.id.main_all_info_tabpager);		 
    	mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());
    	//显示内容页面数据
    	View contentPage = contentLayout;
    	/*要在此页面处理添加评论页面*/
 	    View commentPage = (View)LayoutInflater.from(this).inflate(R.layout.main_all_info_comment, null);
 	    rlNoComment = (RelativeLayout)commentPage.findViewById(R.id.rl_main_all_info_nocomment);
 	    commentListView = (PullListView)commentPage.findViewById(R.id.main_info_comentlist_lv);
 	    commentListView.setPullLoadEnable(true);
 	    commentListView.setXListViewListener(new MainListPullListener());   
 		
    	// Page order matters: index 0 is the content and index 1 is the comments, which the
    	// comment icon jumps to.
    	final ArrayList<View> views = new ArrayList<View>();
    	views.add(contentPage);
    	views.add(commentPage);

    	// Both pages live in views for the activity's lifetime; destroyItem only detaches them, so
    	// instantiateItem can add the same View back later.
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
		mTabPager.setAdapter(mPagerAdapter);
		myHandler = new MyHandler();
		// Content refresh and first comment page; the outcome comes back through myHandler as
		// SUCCESS_LOAD_MESSAGE or ERROR_LOAD_MESSAGE.
		TaskUtil.execute(new MyRunnable());	
		ImageView addFontSizeView = (ImageView)this.findViewById(R.id.font_size_add);		
		addFontSizeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap adds 4 to the size, e.g. 20 becomes 24, saves it for later visits and
				// applies it to the open page.
				FontSize = FontSize+4;
				SharedPreferences sp = MainAllInfoActivity.this.getSharedPreferences("host", 0);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("FONT_SIZE_KEY",FontSize);
				editor.commit();
				webView.loadUrl("javascript:setTextSize("+FontSize+")");
			}
		});
		ImageView subFontSizeView = (ImageView)this.findViewById(R.id.font_size_sub);		
		subFontSizeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirror of the enlarge button: each tap subtracts 4, e.g. 20 becomes 16.
				FontSize = FontSize-4;
				SharedPreferences sp = MainAllInfoActivity.this.getSharedPreferences("host", 0);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("FONT_SIZE_KEY",FontSize);
				editor.commit();
				webView.loadUrl("javascript:setTextSize("+FontSize+")");
			}
		});
		
		ImageView commentIcon = (ImageView)this.findViewById(R.id.comment);		
		commentIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches to the comment page and toggles the input bar; the send listener is
				// attached here, so sending works only after the icon has been tapped once.
				mTabPager.setCurrentItem(1);
				btnComment.setOnClickListener(new OnBtnSendCommentListener());
				if(rlBottom.getVisibility()==View.VISIBLE){
					rlBottom.setVisibility(View.GONE);
					im.hideSoftInputFromWindow(etComment.getWindowToken(),0);
					etComment.clearFocus();
				}else{	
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
	/**
	 * Re-enables JavaScript at the start and end of each load and, once a page has finished,
	 * injects the image click script, which also happens after every reload.
	 */
	private class MyWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view,
				String url) {
			
			return super.shouldOverrideUrlLoading(view,url);
		}

    	@Override
    	public void onPageFinished(WebView view, String url) {
    		view.getSettings().setJavaScriptEnabled(true);
    		super.onPageFinished(view, url);
    		addImageClickListner();
    	} 
    	@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon){
    		 view.getSettings().setJavaScriptEnabled(true);
    		super.onPageStarted(view,url,favicon);
		}
	  @Override       
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){      
          super.onReceivedError(view, errorCode, description, failingUrl);      
       } 		
	}

   @Override  
        protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
   
        if(resultCode != 0){//按了"返回"键时不处理  
       
	        switch(requestCode){  
	            case 100:  
	                //处理返回的结果...  
	            	if (resultCode == 200) {// 编辑帖子：显示修改后的博客，返回列表时替换该项
	            		// Result 200 from the edit dialog shows the edited entry, passes it back
	            		// to the caller with state 200 under result code 120, and reloads so the
	            		// template reads the new data through the bridge.
	            		mainAllInfo = (MainAllEntity) intent.getSerializableExtra("coll");
	            		intent.putExtra("state", 200);
	            		this.setResult(120, intent);
	            		webView.reload();
	            		break;
	            	}
	            	// Any other result code returns the entry received in the intent, and the
	            	// screen then closes.
	            	intent.putExtra("coll", mainAllInfo1);
	            	intent.getIntExtra("state",0);
	            	this.setResult(120, intent);
	                break;  
	       
	        }  
	       
	        // Only a successful edit keeps the screen open; every other non-zero result finishes
	        // it, whatever the request code.
	        if (resultCode != 200)
	        	finish();
        }
       
        super.onActivityResult(requestCode, resultCode, intent);  
    }  
	/**
	 * Posts the typed comment for the current item and shows it at once in the list; in every
	 * branch it then closes the input bar, hides the keyboard and clears the text.
	 */
	private class OnBtnSendCommentListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			String strUrl = ServerHost+"/js/page/ajax.aspx?action=postcomm";
			final DBChatManager db = new DBChatManager(MainAllInfoActivity.this.getApplicationContext());            
            UserInfo uInfo = db.queryUserInfo();
            if(uInfo != null){
	            // Only a stored user ID of 1 or more counts as logged in; otherwise the login
	            // message is shown.
	            if(uInfo.getUserId() >=1){
	            	int uid = uInfo.getUserId();
		            String uname = uInfo.getUserName();
		            String strComment = etComment.getText().toString();		            
		            		if(strComment.equals("")){
		            			Toast.makeText(MainAllInfoActivity.this, "未输入评论内容", Toast.LENGTH_LONG).show();
		            		}else if(infoType.equals("news")){
		            			Toast.makeText(MainAllInfoActivity.this, "新闻暂不支持评论", Toast.LENGTH_LONG).show();		            			
		            		}else{
	
					            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					            nameValuePairs.add(new BasicNameValuePair("bid",String.valueOf(infoID)));
					            nameValuePairs.add(new BasicNameValuePair("uid",String.valueOf(uid)));
					            nameValuePairs.add(new BasicNameValuePair("comm",strComment));
					            // The request runs inside the click handler and its response text
					            // is shown as a toast; the local entry is added whatever the
					            // response says.
					            String res = HttpUtil.httpPostData(strUrl, nameValuePairs);
					            System.out.println("*******输出内容***"+strComment);
					            InfoComment info = new InfoComment();
					            info.setUserName(uname);
					            info.setContent(strComment);
					            // With no comments yet the adapter may not exist, so the first
					            // comment creates it and hides the empty-list view.
					            if(commentList.size()>0){
					            	commentList.add(info);
					            	commentListAdapter.notifyDataSetChanged();
					            }else{
					            	commentList.add(info);
					            	rlNoComment.setVisibility(View.GONE);
					            	commentListAdapter = new MainInfoCommentAdapter(MainAllInfoActivity.this,commentList);
									commentListView.setAdapter(commentListAdapter);
					            }
					            Toast.makeText(MainAllInfoActivity.this, res, Toast.LENGTH_LONG).show();
		            			}

	            }else{
	            	Toast.makeText(MainAllInfoActivity.this, R.string.txt_title_login_useless, Toast.LENGTH_LONG).show();
	            }
            }else{
            	Toast.makeText(MainAllInfoActivity.this, R.string.txt_title_login_useless, Toast.LENGTH_LONG).show();
            }
			rlBottom.setVisibility(View.GONE);
			im.hideSoftInputFromWindow(etComment.getWindowToken(),0);
			etComment.setText("");
			etComment.clearFocus();
		}
		
	}
	/**
	 * Loads the server host, font size and logged-in user's ID; the host falls back to a default
	 * address and the size to 20 when nothing is stored.
	 */
	private void initData() {
		SharedPreferences sp = this.getSharedPreferences("host", 0);
		ServerHost = sp.getString("SERVER_AREA_KEY","http://wap.blogserver.example");
		FontSize = sp.getInt("FONT_SIZE_KEY", 20);
		
		DBChatManager db = new DBChatManager(getApplicationContext());
		UserInfo uInfo = db.queryUserInfo();
		UserID = uInfo.getUserId();
		userpwd = sp.getString("SERVER_VECTOR_KEY", "http://wap.blogserver.example");
	}
	/**
	 * Registered on the pager; all three callbacks are empty.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int arg0) {


        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
  
        }
      @Override
        public void onPageScrollStateChanged(int arg0) {
  
        }
  
      }
	public void btn_back_showinfo(View v){
		finish();
	}


	/**
	 * Overrides dispatchMessage directly. On success it binds the fresh comment list or shows the
	 * empty view, then reloads the page so the template re-reads content and comments through the
	 * bridge; an error only logs.
	 */
	private class MyHandler extends Handler{
		@Override
		public void dispatchMessage(Message msg) {
			
			switch (msg.what) {
			case SUCCESS_LOAD_MESSAGE:
				System.out.println("重新加载页面了!");
				if(commentList.size()>0){
					// A new adapter is built because MyRunnable replaced commentList with a new
					// list object.
					commentListAdapter = new MainInfoCommentAdapter(MainAllInfoActivity.this,commentList);
					commentListView.setAdapter(commentListAdapter);
				}else{
					rlNoComment.setVisibility(View.VISIBLE);
				}
				
				webView.reload();
				break;
			case ERROR_LOAD_MESSAGE:
				System.out.println("出錯了!");
				break;
			default:
				System.out.println("nothing to do");			
			}
		}
		
	}
	/**
	 * Fetches the item's current content and first page of comments. When the content differs from
	 * the entry's stored content, it is written into mainAllInfo and saved with UpdateMainAllInfo;
	 * success is signalled either way. Any exception sends ERROR_LOAD_MESSAGE.
	 */
	private class MyRunnable implements Runnable{
		@Override
		public void run() {
			
				try {
					String resURL = ServerHost+"/wap/blog/discount/getdiscountlist.ashx?spage=info&bid="+infoID+"&UserId="+UserID+"&pwd="+userpwd;
					String commentURL = ServerHost+"/js/page/LoadCommentAndPaging.ashx?action=pageOrlazy&page=1&count=0&bid="+infoID;
			    	// News uses its own endpoints and passes the ID as nid instead of bid.
			    	if(infoType.equals("news")){
			    		resURL = ServerHost+"/wap/blog/discount/getnews.ashx?spage=newsinfo&nid="+infoID;
			    		commentURL = ServerHost+"/wap/blog/discount/getnews.ashx?spage=newsajaxcomment&action=pageOrlazy&page=1&count=0&nid="+infoID;	
			    	}
			    	String content = JasonParser.parseJsonBlogInfo(resURL);
			    	// Replaces the list object, so the adapter must be rebuilt in the handler.
			    	commentList = JasonParser.parseJsonInfoCommentList(commentURL);
			    	if(content.equals(mainAllInfo.getContent())){
			    		myHandler.sendEmptyMessage(SUCCESS_LOAD_MESSAGE);
			    	}else{
			    		DBChatManager db = new DBChatManager(getApplicationContext());    	
				    	mainAllInfo.setContent(content);
				    	int updateid = db.UpdateMainAllInfo(mainAllInfo);
				    	System.out.println("***********更新状态值："+updateid);
						myHandler.sendEmptyMessage(SUCCESS_LOAD_MESSAGE);	
			    	}
					
				} catch (Exception ex) {
					ex.printStackTrace();
					myHandler.sendEmptyMessage(ERROR_LOAD_MESSAGE);
				}
		}
	}

	private class MainListPullListener implements PullListView.IXListViewListener{


		@Override
		public void onRefresh(){	
			// Pull-down always reloads page 1 and leaves pageFlag as it is, so the next load-more
			// continues after the last page fetched.
			RefreshMainListTask task = new RefreshMainListTask(1);
			task.execute(100);
		}

		@Override
		public void onLoadMore() {
			// Advances the shared page counter before requesting; after the initial page 1, the
			// first load-more asks for page 2.
			pageFlag = pageFlag+1;
			int pageFlag = MainAllInfoActivity.this.pageFlag;
			RefreshMainListTask task = new RefreshMainListTask(pageFlag);
			task.execute(100);
		}
		
	}
	/**
	 * Ends both pull indicators and stamps the refresh time; every paging task calls it, with or
	 * without data.
	 */
	private void onLoad() {
		commentListView.stopRefresh();
		commentListView.stopLoadMore();
		commentListView.setRefreshTime(getCurrentDate());
	}
	@SuppressLint("SimpleDateFormat")
	private String getCurrentDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(new Date());
		
		return date;
	}
	/**
	 * Bridge object the template calls by name; each getter reads the activity's current fields
	 * when called, so a reload picks up edits and newly loaded comments.
	 */
	class JavaScriptInterface {
		 private Context context;
		 public JavaScriptInterface(Context context) {
		        this.context = context;
		    }

        /**
         * Called from the injected image script with the tapped image's src, which it opens in
         * ShowWebImageActivity.
         */
        public void openImage(String img) {  
            System.out.println(img);
            Intent intent = new Intent();
            intent.putExtra("image", img);
            intent.setClass(context, ShowWebImageActivity.class);
            context.startActivity(intent);
            System.out.println(img); 
        }
        public String getServerHost(){
            return ServerHost;
        }
        public String getInfoAuthor(){
        	return mainAllInfo.getUserName();
        }
        public int getImageWidth(){
        	// Screen width minus 190 pixels, e.g. a width of 720 gives 530.
        	return displayWidth-190;
        }
        public String getInfoContent(){
        	// Turns CRLF line breaks into <br/> so they survive HTML rendering; a lone \n is left
        	// as it is.
        	return mainAllInfo.getContent().replace("\r\n", "<br/>");
        }
        public String getInfoTime(){
        	return mainAllInfo.getPostTime();
        }
        public String getInfoTitle(){ 
        	return mainAllInfo.getTitle();
        }
        public String getInfoComments(){
        	// Empty string when there are no comments; otherwise one table row per comment, with
        	// the name in the 30% column and the text in the 70% column.
        	String comBody = "";
        	if(commentList.size()>0){
        		String table_tr ="";
        		for(InfoComment info:commentList){
        			table_tr = table_tr +"<tr><td width=\"30%\"><font color=\"#018FDB\">"+htmlText(info.getUserName())+"\ufffd\ufffd</font></td>"
        	        		+"<td width=\"70%\">"+htmlText(info.getContent())+"</td></tr>";
        			}
        		String table = "<table id=\"comtable\" width=\"100%\">"+table_tr+"</table>";
        	   comBody =table;
        	}
        	  	
        	   return comBody;
        }
        private String htmlText(String text){
        	// Escapes HTML special characters so names and comments show as text rather than
        	// markup; a null value appears as the text "null".
        	return text == null ? "null" : TextUtils.htmlEncode(text);
        }
	}
	private void addImageClickListner() 
	 {
		// 这段js函数的功能就是，遍历所有的img节点，并添加onclick函数，在执行时调用本地接口传递url过去
		webView.loadUrl("javascript:(function(){" +
			"var objs = document.getElementsByTagName(\"img\"); " +
			"for(var i=0;i<objs.length;i++)  " +
			"{    " +
			"objs[i].onclick=function()      " +
			"{          "+
			"window.news.openImage(this.src);      "+
			"}  " +
			"}" +
			"})()");			
 	}
	/**
	 * Loads one comment page and merges it into commentList. The parameter is a delay in
	 * milliseconds before the request. Page 1 entries go to the front, later pages to the end, and
	 * an entry whose comment ID is already listed is skipped.
	 */
	private class RefreshMainListTask extends AsyncTask<Integer,Integer,List<InfoComment>> {
		private int pageNum;
		RefreshMainListTask(int num){
			pageNum=num;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected List<InfoComment> doInBackground(Integer... params) {
			List<InfoComment> list = null;
			try{
				// Both callers pass 100, giving a 100 ms pause before the request.
				Thread.sleep(params[0]);
				String resURL = ServerHost+"/js/page/LoadCommentAndPaging.ashx?action=pageOrlazy&count=0&bid="+infoID+"&page="+pageNum;
				if(infoType.equals("news"))
					resURL = ServerHost+"/wap/blog/discount/getnews.ashx?spage=newsajaxcomment&action=pageOrlazy&count=0&nid="+infoID+"&page="+pageNum;
				list = new ArrayList<InfoComment>();
				// Any failure leaves list null, which onPostExecute treats as no data.
				list = JasonParser.parseJsonInfoCommentList(resURL);
				
			}catch (Exception e) {}
			return list;
		}
	
		@Override
		protected void onPostExecute(List<InfoComment> result) {
			// 请求失败时没有数据，只结束刷新状态
			if (result == null) {
				onLoad();
				return;
			}
			System.out.println("**********************************");
			System.out.println("执行刷新后:接收到的list数量为----"+result.size());
			if (result.size() > 0) {
				for (int i = 0; i < result.size(); i++) {
					int flag = commentList.size();
					// For page 1 each new entry is inserted at index 0, so new entries end up at
					// the front in reverse order: new A then B gives B, A, followed by the old
					// list.
					if(pageNum<2){
						flag =0;
					}
					InfoComment info = result.get(i);
					boolean isexsit = IsExsit(info);
					if(!isexsit)
						commentList.add(flag, info);
				}
				// The adapter exists only once the list has been bound; the first non-empty page
				// creates it and hides the empty-list view.
				if(commentListAdapter == null){
					rlNoComment.setVisibility(View.GONE);
					commentListAdapter = new MainInfoCommentAdapter(MainAllInfoActivity.this,commentList);
					commentListView.setAdapter(commentListAdapter);
				}
				commentListAdapter.notifyDataSetChanged();
			} 
			onLoad();
		}
		/**
		 * Linear scan by comment ID, so checking a page of n entries against m listed ones takes
		 * up to n×m comparisons.
		 */
		public boolean IsExsit(InfoComment info){
			boolean isexsit=false;
	         for (InfoComment t : commentList) {  
	             if (t.getCommentId() == info.getCommentId()) {  
	                 isexsit=true;
	                 break;
	             }
	         }
			return isexsit;
		}
	}

}
