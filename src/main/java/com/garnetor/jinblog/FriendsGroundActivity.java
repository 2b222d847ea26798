/*
 * Shows a pull-to-refresh list of blog entries below a header that holds the local user's avatar,
 * name and background image. onCreate opens a loading screen and fills the list from the local
 * database's first page. A pool thread then fetches page 1 from the server, rewrites the cache and
 * posts the rows to the main thread, where MainAllListHandler refreshes the adapter and closes the
 * loading screen. Pull to refresh and pull to load more run RefreshListTask, which fetches a page
 * and then replaces or extends mainAllList. Results from child screens edit, remove or prepend
 * entries in that same list.
 */
package com.garnetor.jinblog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.adapter.FriendsGroundAdapter;
import com.garnetor.common.DateTimeUtil;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.entity.MainAllEntity;
import com.garnetor.entity.UserInfo;
import com.garnetor.tools.JasonParser;
import com.garnetor.tools.PullListView;
import com.garnetor.dbutils.TaskUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FriendsGroundActivity extends Activity implements com.garnetor.tools.PullListView.IXListViewListener  {

	/**
	 * Message codes sent from MainAllListRunnable to MainAllListHandler; every code, known or not,
	 * also closes the loading screen.
	 */
	private final static int SUCCESS_LOAD_MESSAGE = 1;

	private final static int ERROR_LOAD_MESSAGE = 2;
	
	/**
	 * Set in onCreate so listeners and the adapter can reach this activity; it holds the most
	 * recently created instance.
	 */
	public static FriendsGroundActivity instance = null;
	
	private View head;
	
	// 定义控件
	private PullListView mListView;
	/**
	 * Backing list shared with mAdapter; every change to it in this class runs on the main thread
	 * and is followed, directly or through the handler, by an adapter refresh.
	 */
	private List<MainAllEntity> mainAllList = new ArrayList<MainAllEntity>();
	private FriendsGroundAdapter mAdapter;
	private Handler myHandler;

	private ImageView ivhead,bghead;
	private TextView username;
	// blog当前类型
	private String FGroundType;
	private int UserID;
	private String ServerHost;//服务器地址
	private Button btnWriteBlog;
	private TextView tvTopTitle;
	/**
	 * Last page requested from the list; onRefresh resets it to 1 and onLoadMore increments it
	 * before requesting, so after a refresh two load-more pulls ask for pages 2 and 3.
	 */
	private int pageFlag = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_ground);
		instance = this;

		// 获取传入的类型和用户ID
		FGroundType = this.getIntent().getExtras()
				.getString("intent.jinchat.ftype.key");
		UserID = this.getIntent().getExtras()
				.getInt("intent.jinchat.userid.key");
		tvTopTitle = ((TextView) this.findViewById(R.id.tv_fg_toptitle));
		// Only the "my" type changes the title; any other type keeps the layout's default text.
		if (FGroundType.equals("my")) {
			tvTopTitle.setText(R.string.txt_setting_myblog);
		}
		btnWriteBlog = ((Button) this.findViewById(R.id.write_blog_btn));

		// The header is inflated without a parent and added to the list's top before the adapter
		// is attached in initDataMainList.
		head = LayoutInflater.from(this).inflate(R.layout.friend_header_item, null);
		// Taps on the header open the theme picker under request code 20, handled in
		// onActivityResult; the avatar consumes its own taps and opens MyInfoActivity instead.
		head.setOnClickListener(new HeadClickListener());
		ivhead = (ImageView) head.findViewById(R.id.avatar_iv);
		ivhead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(instance,
						MyInfoActivity.class);
				startActivity(intent);
			}
		});
		username = (TextView) head.findViewById(R.id.sign_tv);
		bghead = (ImageView) head.findViewById(R.id.sns_back_ll);
	
		//获取本地用户信息
		DBChatManager localDB = new DBChatManager(getApplicationContext());
		UserInfo uInfo = localDB.queryUserInfo();
		
		// The avatar comes only from the app's private head-image folder, looked up by the stored
		// file name.
		String localImgPath = "/data/data/com.garnetor.jinblog/images/head/y0/"
				+ uInfo.getPicHeadName();
		ivhead.setImageDrawable(Drawable.createFromPath(localImgPath));
		username.setText(uInfo.getUserName());

		int dex = uInfo.getPicTheme().lastIndexOf("/") + 1;
		String name = uInfo.getPicTheme().substring(dex);
		File uploadFile;
		//判断相册和网络
		if (uInfo.getPicTheme().toLowerCase().startsWith("http")) {
			uploadFile = new File("/data/data/com.garnetor.jinblog/images/head/y0/" + name);
		} else {
			uploadFile = new File("/data/data/com.garnetor.jinblog/images/head/y0/"
					+ uInfo.getPicTheme());
		}
		// The background is set only when that file already exists; otherwise the layout's default
		// stays.
		if (uploadFile.exists()) {
			if (uInfo.getPicTheme().toLowerCase().startsWith("http")) {
				bghead.setImageDrawable(Drawable.createFromPath("/data/data/com.garnetor.jinblog/images/head/y0/" + name));
			} else {
				bghead.setImageDrawable(Drawable.createFromPath("/data/data/com.garnetor.jinblog/images/head/y0/"
								+ uInfo.getPicTheme()));
			}
		}
		int localUID = uInfo.getUserId();
		// A local user ID of zero or less hides the write button (8 is View.GONE).
		if (localUID <= 0) {
			btnWriteBlog.setVisibility(8);
		}
		mListView = (PullListView) findViewById(R.id.pulllistview);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.addHeaderView(head);
		// The loading screen opened here is closed by MainAllListHandler once the first network
		// load finishes or fails.
		Intent localIntent = new Intent();
		localIntent.putExtra("intent.jinchat.dialoginfo.key", "loading");
		localIntent.setClass(this, InfoLoadingDialog.class);
		startActivity(localIntent);

		// Must run before the task is started. It creates myHandler, which MainAllListRunnable
		// uses, and it shows cached rows while the network load runs.
		initDataMainList();
		TaskUtil.execute(new MainAllListRunnable());
	}
	/**
	 * 子线程加载数据
	 */
	private class MainAllListRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// Only page 1 is loaded here; an exception anywhere in loading, including the
				// cache rewrite, is reported as ERROR_LOAD_MESSAGE.
				loadData(1);
				myHandler.sendEmptyMessage(SUCCESS_LOAD_MESSAGE);
			} catch (Exception ex) {
				ex.printStackTrace();
				myHandler.sendEmptyMessage(ERROR_LOAD_MESSAGE);
			}
		}
	}
	/**
	 * 加载圈子数据
	 */
	private void initDataMainList() {
		ServerHost = getSharedPreferences("host", 0).getString(
				"SERVER_AREA_KEY", "http://wap.server.example");
		DBChatManager localDB = new DBChatManager(getApplicationContext());
		String where = "UserID in(%1$s) and ServerArea='%2$s'";
		if (FGroundType.equals("my")) {
			where = String.format(where, UserID, ServerHost);
		} else {
			where = String.format(" ServerArea='%1$s'", ServerHost);
		}
		// Replaces the field's initial empty list with the cached first page, so the adapter below
		// wraps this new list object.
		mainAllList = localDB.queryMainInfoListByPage(where, 1);

		mAdapter = new FriendsGroundAdapter(this, mainAllList,instance);
		
		mListView.setAdapter(mAdapter);
		
		//刷新UI
		myHandler = new MainAllListHandler();
	}

	/**
	 * 刷新ui
	 */
	private class MainAllListHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {

			case SUCCESS_LOAD_MESSAGE:
				mAdapter.notifyDataSetChanged();
				break;
			case ERROR_LOAD_MESSAGE:
				System.out.println("出錯了!");
				break;
			default:
				System.out.println("nothing to do");
				break;
			}
			// InfoLoadingDialog.instance is set in that screen's onCreate; finishing it here ends
			// the loading state on success and on error alike.
			InfoLoadingDialog.instance.finish();
		}

	}

	/**
	 * Ends both pull indicators and stamps the header with the current time; it runs after every
	 * RefreshListTask, even one that returned nothing.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(getCurrentDate());
	}

	/**
	 * 刷新数据列表
	 */
	private class RefreshListTask extends
			AsyncTask<Integer, Integer, List<MainAllEntity>> {

		/**
		 * The page to fetch: 1 replaces both the list and the cache, while 2 or more appends rows
		 * without caching them.
		 */
		private int pageNum;

		RefreshListTask(int num) {
			pageNum = num;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<MainAllEntity> doInBackground(Integer... params) {
			List<MainAllEntity> noticeInfoList = null;
			try {
				// params[0] is a delay in milliseconds; onRefresh and onLoadMore both pass 100.
				Thread.sleep(params[0]);
				// 获取网络的json字符串
				String resURL = ServerHost
						+ "/wap/blog/mainalllist.ashx?action=bloglist&type="
						+ FGroundType + "&uid=" + UserID + "&page=" + pageNum
						+ "&classid=0";
				noticeInfoList = new ArrayList<MainAllEntity>();
				// Page 1 also rewrites the local cache; later pages are only parsed.
				if (pageNum < 2) {
					noticeInfoList = addIntoDBListRefresh(resURL);
				} else {
					noticeInfoList = addIntoDBListLoadMore(resURL);
				}
			} catch (Exception e) {
				e.getStackTrace();
				// A failure yields null, so onPostExecute leaves the list unchanged and only stops
				// the indicators.
				noticeInfoList = null;
			}
			return noticeInfoList;
		}

		@Override
		protected void onPostExecute(List<MainAllEntity> result) {
			if (result != null && result.size() > 0) {
				// A non-empty page-1 result replaces the whole list; results for later pages are
				// appended at its end.
				if (pageNum < 2)
					mainAllList.clear();
				MainAllEntity info;
				for (int i = 0; i < result.size(); i++) {
					info = result.get(i);
					if (pageNum < 2) {
						mainAllList.add(info);
					} else {
						mainAllList.add(info);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
			onLoad();
		}

	}

	/**
	 * Deletes the cached "blog" rows only when the server returned at least one row, so an empty
	 * response keeps the old cache. Each row gets the current server area and a reformatted post
	 * time before it is stored and returned.
	 */
	public List<MainAllEntity> addIntoDBListRefresh(String url) {
		String resURL = url;
		List<MainAllEntity> localMainList = JasonParser
				.parseJsonMainAllList(resURL,"blog");
		List<MainAllEntity> localNewList = new ArrayList<MainAllEntity>();
		DBChatManager localDB = new DBChatManager(getApplicationContext());
		if (localMainList.size() > 0) {
			localDB.deleteMainAllBlogInfo("blog");
		}
		for (MainAllEntity info : localMainList) {
			info.setServerArea(ServerHost);
			String posttime=DateTimeUtil.formatTimeStr(info.getPostTime());
			info.setPostTime(posttime);
			//向本地添加数据
			localDB.addMainInfo(info);
			localNewList.add(info);
		}
		return localNewList;
	}

	/**
	 * Parses one page without touching the local database, so pages past the first are never
	 * cached.
	 */
	private List<MainAllEntity> addIntoDBListLoadMore(String url) {
		String resURL = url;
		List<MainAllEntity> localMainList = JasonParser
				.parseJsonMainAllList(resURL,"blog");
		return localMainList;
	}

	// 向集合里加载数据
	private void loadData(final int pagenum) {
		// Runs on a pool thread; the shown list is changed on the main thread. Entries are
		// inserted at indexes 0..n-1, so they keep their order at the head of the list.
		String resURL = ServerHost
				+ "/wap/blog/mainalllist.ashx?action=bloglist&type="
				+ FGroundType + "&uid=" + UserID + "&page=" + pagenum
				+ "&classid=0";
		final List<MainAllEntity> localMainList = addIntoDBListRefresh(resURL);
		// An empty result skips the UI update, which leaves the cached rows shown by
		// initDataMainList.
		if (localMainList.size() > 0) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (pagenum == 1)
						mainAllList.clear();
					for (int i = 0; i < localMainList.size(); i++) {
						mainAllList.add(i, localMainList.get(i));
					}
				}
			});
		}
	}

	@Override
	public void onRefresh() {
		// A refresh always asks for page 1 after a 100 ms delay and resets the load-more counter.
		RefreshListTask localtask = new RefreshListTask(1);
		localtask.execute(100);
		pageFlag=1;
	}

	@Override
	public void onLoadMore() {
		pageFlag++;
		RefreshListTask localtask = new RefreshListTask(pageFlag);
		localtask.execute(100);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@SuppressLint("SimpleDateFormat")
	private String getCurrentDate() {
		// Local time in year-month-day hour:minute:second form, used for the list's refresh label.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String str = sdf.format(new Date());
		return str;
	}

	/**
	 * 隐藏输入法
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each finger-down, a tap outside the focused text field hides the bottom bar and the
		// keyboard; the event is still passed on, so the tap also reaches its target.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			RelativeLayout rlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
			int rlwidth = rlBottom.getWidth();
			if (isShouldHideInput(v, ev, rlwidth)) {
				if (rlBottom.getVisibility() == View.VISIBLE) {
					rlBottom.setVisibility(View.GONE);
				}
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when v is an EditText and the touch lies outside the box from its left
	 * edge to x = pwidthMeasure and from its top to its bottom. For example, with the field at
	 * left 20, top 500, height 60 and width 720, a touch at (100, 300) is above it and returns
	 * true.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event,
			int pwidthMeasure) {
		boolean z = false;
		if ((v != null) && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = pwidthMeasure;
			if (!((event.getX() > left) && (event.getX() < right)
					&& (event.getY() > top) && (event.getY() < bottom)))
				z = true;
		}
		return z;
	}

	private void hideSoftInput(IBinder token) {
		// Skipped when the view has no window token, since there is then no window to hide the
		// keyboard from.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, 0);
		}
	}

	/**
	 * 功能描述：事件监听
	 */
	public void btn_go_back(View v) {
		finish();
	}

	public void new_blog(View v) {
		Intent localIntent =new Intent();
		localIntent.putExtra("intent.jinblog.userid.key", UserID);
		localIntent.putExtra("intent.jinblog.blogid.key", 0);
		localIntent.setClass(this, NewBlogActivity.class);
		// The editor's result arrives with request code 200 and is handled as a new entry
		// prepended to the list.
		startActivityForResult(localIntent, 200);
		
	}
	/**
	 * 图片返回
	 */
	private static final int CAMERA_SELECT=2;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are matched by result code first and request code second. OK with 2 is a gallery
		// image, OK with 20 a new header background, 120 with 120 an edited or deleted entry, and
		// 200 with 200 a new entry.
		super.onActivityResult(requestCode, resultCode, data);
		//个人信息的头像返回
		if(resultCode==Activity.RESULT_OK){
			String name;
			switch (requestCode) {
			//相册
				case CAMERA_SELECT:
					ContentResolver resovle=this.getContentResolver();
					Uri imgUri=data.getData();
					try {
						
						// Large gallery images are shrunk to a fifth per side by zoomBitmap and
						// then encoded as JPEG.
						Bitmap photo =MediaStore.Images.Media.getBitmap(resovle, imgUri);
						photo=zoomBitmap(photo);
						String imgPath=getAbsoluteImagePath(imgUri);
						Log.e("相册图片的路径：", imgPath);
						InputStream is=Bitmap2InputStream(photo);
					
						
					} catch (Exception e) {
						
						
					}
					// The screen closes after a gallery result whether or not reading the image
					// succeeded.
					finish();
					break;
				case 20:
					// The theme picker returns the chosen file's name, which is loaded from the
					// same private folder used in onCreate.
					name=data.getExtras().getString("name");
					bghead.setImageDrawable(Drawable.createFromPath("/data/data/com.garnetor.jinblog/images/head/y0/"
									+ name));
					break;
			}
		}
		//blog页面返回
		if(resultCode==120){
			switch(requestCode)
			{
			  case 120:
				  // State 200 means the entry was edited, so it replaces the list item with the
				  // same info ID; any other state removes that item.
				  int statecode= data.getIntExtra("state",0);
					MainAllEntity coll=(MainAllEntity) data.getSerializableExtra("coll");
					//找出要删除的那项,删除（编辑过的 state 200：换成修改后的）,再给adapter-->mainAllList刷新
					for (int i = 0; i < mainAllList.size(); i++) {
						if (mainAllList.get(i).getInfoId()==coll.getInfoId()) {
							if (statecode == 200)
								mainAllList.set(i, coll);
							else
								mainAllList.remove(i);
						}
					}
					mAdapter.notifyDataSetChanged();
			  break;
			}
		}
		
		if(resultCode==200){
			switch(requestCode)
			{
			  case 200:
					// The created entry is shown at the top without reloading from the server.
					MainAllEntity colls=(MainAllEntity) data.getSerializableExtra("coll");
					//现向list中新添加一个到最上方
					mainAllList.add(0, colls);
					mAdapter.notifyDataSetChanged();
			  break;
			}
		}
	}
	/**
	 * 图片进行按比例缩放
	 * @param bitmap
	 * @return
	 */
	public Bitmap zoomBitmap(Bitmap bitmap) {  
        // Only images wider or taller than 800 pixels are scaled, by 0.2 on each axis: 1000x600
        // becomes 200x120, while 800x800 is returned as is.
        int w = bitmap.getWidth();   
        int h = bitmap.getHeight();   
        if(w>800||h>800){
        float wscale = w / 5.0F;   
        float hscale = h / 5.0F;  
        Matrix matrix = new Matrix();   
        float scaleWidth = (float)wscale / w;  
        float scaleHeight = (float)hscale / h;  
        matrix.postScale(scaleWidth, scaleHeight);   
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true); 
        bitmap=newbmp;
        }
        return bitmap;  
    }
	
	
	//头部点击事件
	private class HeadClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent localIntent =new Intent();
			localIntent.putExtra("intent.jinblog.userid.key", UserID);
			localIntent.setClass(FriendsGroundActivity.this, Theme_upload_img.class);
			startActivityForResult(localIntent, 20);
		}
	}
	/**
	 * 根据Uri获取图片绝对路径
	 * 
	 * @param uri
	 */
	protected String getAbsoluteImagePath(Uri uri) {
		// Reads the file-path column of the first row the media provider returns for uri.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, // Which columns to return
				null, // WHERE clause; which rows to return (all rows)
				null, // WHERE clause selection arguments (none)
				null); // Order-by clause (ascending by name)
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	/**
	 * Bitmap转换成InputStream
	 * @param bm
	 * @return
	 */
	public InputStream Bitmap2InputStream(Bitmap bm) {
		// Encodes the bitmap as JPEG at quality 100 into memory and wraps the bytes for reading.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		InputStream is = new ByteArrayInputStream(baos.toByteArray());
		return is;
	}
}
