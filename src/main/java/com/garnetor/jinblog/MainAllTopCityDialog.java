/*
 * Lets the user pick a city, which sets the server base for the main list and reloads it. Each
 * click stores the base in the "host" preferences and in ServerHost, opens InfoLoadingDialog over
 * MainJinChat, and starts MyRunnable on TaskUtil. It then closes this picker. MyRunnable downloads
 * blog, news and discount lists, stores new entries in the local database tagged with the area,
 * and reads back page 1 for that area. MyHandler, created on the main thread before the task
 * starts, refills MainJinChat's list and closes the loading dialog.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.common.DateTimeUtil;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.entity.MainAllEntity;
import com.garnetor.tools.JasonParser;
import com.garnetor.dbutils.TaskUtil;

import java.util.List;

public class MainAllTopCityDialog extends Activity {
	
	/**
	 * Replaced on each click before the task starts, because MyRunnable reads it to post its
	 * result.
	 */
	private Handler myHandler;
	
	private static final int SUCCESS_LOAD_MESSAGE = 1;
	private static final int ERROR_LOAD_MESSAGE = 2;
	
	
	/**
	 * Shared between the click handler, which sets it, and MyRunnable, which builds URLs from it
	 * and uses it to tag and filter database rows.
	 */
	private String ServerHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_top_city_select);

		SharedPreferences sp = this.getSharedPreferences("host",
				Context.MODE_PRIVATE);
		// Holds the last chosen area, or the default base if none was ever saved.
		ServerHost = sp.getString("SERVER_AREA_KEY", "http://wap.hostsite.example");

		/*
		 * 设置选择的城市。
		 */
		LinearLayout layout = (LinearLayout) findViewById(R.id.main_all_top_city_layout);

		// The layout must hold seven LinearLayout rows of three TextViews each, and the listeners
		// bind by child index. Reordering or adding children in the layout changes which city a
		// button picks, and a new city also needs a branch in onClick.
		LinearLayout childll = (LinearLayout) layout.getChildAt(0);
		TextView childtv = null;
		childtv = (TextView) childll.getChildAt(0);
		childtv.setOnClickListener(new cityBtnOnclickListener(this.getResources().getString(R.string.city_site_liuzhou)));
		childtv = (TextView) childll.getChildAt(1);
		childtv.setOnClickListener(new cityBtnOnclickListener(this.getResources().getString(R.string.city_site_nanning)));
		childtv = (TextView) childll.getChildAt(2);
		childtv.setOnClickListener(new cityBtnOnclickListener(this.getResources().getString(R.string.city_site_guilin)));

		childll = (LinearLayout) layout.getChildAt(1);
		childtv = (TextView) childll.getChildAt(0);
		childtv.setOnClickListener(new cityBtnOnclickListener(this.getResources().getString(R.string.city_site_wuzhou)));
		childtv = (TextView) childll.getChildAt(1);
		childtv.setOnClickListener(new cityBtnOnclickListener(this.getResources().getString(R.string.city_site_beihai)));
		childtv = (TextView) childll.getChildAt(2);
		childtv.setOnClickListener(new cityBtnOnclickListener(this.getResources().getString(R.string.city_site_fangchenggang)));

		childll = (LinearLayout) layout.getChildAt(2);
		childtv = (TextView) childll.getChildAt(0);
		childtv.setOnClickListener(new cityBtnOnclickListener(this.getResources().getString(R.string.city_site_qinzhou)));
		childtv = (TextView) childll.getChildAt(1);
		childtv.setOnClickListener(new cityBtnOnclickListener(this.getResources().getString(R.string.city_site_guigang)));
		childtv = (TextView) childll.getChildAt(2);
		childtv.setOnClickListener(new cityBtnOnclickListener(this.getResources().getString(R.string.city_site_yulin)));

		childll = (LinearLayout) layout.getChildAt(3);
		childtv = (TextView) childll.getChildAt(0);
		childtv.setOnClickListener(new cityBtnOnclickListener(this.getResources().getString(R.string.city_site_baise)));
		childtv = (TextView) childll.getChildAt(1);
		childtv.setOnClickListener(new cityBtnOnclickListener(this.getResources().getString(R.string.city_site_hezhou)));
		childtv = (TextView) childll.getChildAt(2);
		childtv.setOnClickListener(new cityBtnOnclickListener(this.getResources().getString(R.string.city_site_hechi)));

		childll = (LinearLayout) layout.getChildAt(4);
		childtv = (TextView) childll.getChildAt(0);
		childtv.setOnClickListener(new cityBtnOnclickListener(this.getResources().getString(R.string.city_site_chongzuo)));
		childtv = (TextView) childll.getChildAt(1);
		childtv.setOnClickListener(new cityBtnOnclickListener(this.getResources().getString(R.string.city_site_laibin)));
		childtv = (TextView) childll.getChildAt(2);
		childtv.setOnClickListener(new cityBtnOnclickListener(this.getResources().getString(R.string.city_site_pingxiang)));

		childll = (LinearLayout) layout.getChildAt(5);
		childtv = (TextView) childll.getChildAt(0);
		childtv.setOnClickListener(new cityBtnOnclickListener(this.getResources().getString(R.string.city_site_heshan)));
		childtv = (TextView) childll.getChildAt(1);
		childtv.setOnClickListener(new cityBtnOnclickListener(this.getResources().getString(R.string.city_site_cenxi)));
		childtv = (TextView) childll.getChildAt(2);
		childtv.setOnClickListener(new cityBtnOnclickListener(this.getResources().getString(R.string.city_site_beiliu)));

		childll = (LinearLayout) layout.getChildAt(6);
		childtv = (TextView) childll.getChildAt(0);
		childtv.setOnClickListener(new cityBtnOnclickListener(this.getResources().getString(R.string.city_site_guiping)));
		childtv = (TextView) childll.getChildAt(1);
		childtv.setOnClickListener(new cityBtnOnclickListener(this.getResources().getString(R.string.city_site_yizhou)));
		childtv = (TextView) childll.getChildAt(2);
		childtv.setOnClickListener(new cityBtnOnclickListener(this.getResources().getString(R.string.city_site_dongxing)));

	}
	
	/**
	 * A touch outside the buttons closes the picker and leaves the current area unchanged.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	/**
	 * Keeps the city's display name. onClick compares it with the same string resources to choose
	 * a server base.
	 */
	private class cityBtnOnclickListener implements View.OnClickListener{
		
		private String cityName;
		
		cityBtnOnclickListener(String name){
			cityName=name;
		}

		@Override
		public void onClick(View v) {
			// The loading dialog and advert image belong to the main screen, reached through the
			// static MainJinChat.instance. The dialog stays up until MyHandler closes it.
			Activity localMain=MainJinChat.instance;
			// 进度条提示
			Intent localIntent = new Intent();
			localIntent.putExtra("intent.jinchat.dialoginfo.key","loading");
			localIntent.setClass(localMain, InfoLoadingDialog.class);
			
			MainAllTopCityDialog.this.startActivity(localIntent);
			
			
			// Every pick restores the default advert first, and only the city_site_hezhou branch
			// swaps in its own image.
			ImageView mainAdiv=(ImageView)localMain.findViewById(R.id.iv_main_all_list_ad);
			mainAdiv.setImageResource(R.drawable.mainpage_advert);
			
			// The name is matched with equals against each resource string in turn.
			// city_site_liuzhou has no branch, so it reaches the final else and gets the default
			// base.
			if(cityName.equals(MainAllTopCityDialog.this.getResources().getString(R.string.city_site_hezhou)))
			{
				this.setServerHost("http://hz.hostsite.example");
				mainAdiv.setImageResource(R.drawable.hz_mainpage_advert);
			}
			else if(cityName.equals(MainAllTopCityDialog.this.getResources().getString(R.string.city_site_nanning)))
			{
				this.setServerHost("http://nn.hostsite-cn.example");
			}
			else if(cityName.equals(MainAllTopCityDialog.this.getResources().getString(R.string.city_site_guilin)))
			{
				this.setServerHost("http://gl.hostsite-cn.example");
			}
			else if(cityName.equals(MainAllTopCityDialog.this.getResources().getString(R.string.city_site_wuzhou)))
			{
				this.setServerHost("http://wz.hostsite-cn.example");
			}
			else if(cityName.equals(MainAllTopCityDialog.this.getResources().getString(R.string.city_site_beihai)))
			{
				this.setServerHost("http://bh.hostsite-cn.example");
			}
			else if(cityName.equals(MainAllTopCityDialog.this.getResources().getString(R.string.city_site_fangchenggang)))
			{
				this.setServerHost("http://fcg.hostsite-cn.example");
			}
			else if(cityName.equals(MainAllTopCityDialog.this.getResources().getString(R.string.city_site_qinzhou)))
			{
				this.setServerHost("http://qz.hostsite-cn.example");
			}
			else if(cityName.equals(MainAllTopCityDialog.this.getResources().getString(R.string.city_site_guigang)))
			{
				this.setServerHost("http://gg.hostsite-cn.example");
			}
			else if(cityName.equals(MainAllTopCityDialog.this.getResources().getString(R.string.city_site_yulin)))
			{
				this.setServerHost("http://yl.hostsite-cn.example");
			}
			else if(cityName.equals(MainAllTopCityDialog.this.getResources().getString(R.string.city_site_baise)))
			{
				this.setServerHost("http://bs.hostsite-cn.example");
			}
			else if(cityName.equals(MainAllTopCityDialog.this.getResources().getString(R.string.city_site_hechi)))
			{
				this.setServerHost("http://hc.hostsite-cn.example");
			}
			else if(cityName.equals(MainAllTopCityDialog.this.getResources().getString(R.string.city_site_chongzuo)))
			{
				this.setServerHost("http://cz.hostsite-cn.example");
			}
			else if(cityName.equals(MainAllTopCityDialog.this.getResources().getString(R.string.city_site_laibin)))
			{
				this.setServerHost("http://lb.hostsite-cn.example");
			}
			else if(cityName.equals(MainAllTopCityDialog.this.getResources().getString(R.string.city_site_pingxiang)))
			{
				this.setServerHost("http://px.hostsite-cn.example");
			}
			else if(cityName.equals(MainAllTopCityDialog.this.getResources().getString(R.string.city_site_heshan)))
			{
				this.setServerHost("http://hs.hostsite-cn.example");
			}
			else if(cityName.equals(MainAllTopCityDialog.this.getResources().getString(R.string.city_site_cenxi)))
			{
				this.setServerHost("http://cx.hostsite-cn.example");
			}
			else if(cityName.equals(MainAllTopCityDialog.this.getResources().getString(R.string.city_site_beiliu)))
			{
				this.setServerHost("http://bl.hostsite-cn.example");
			}
			else if(cityName.equals(MainAllTopCityDialog.this.getResources().getString(R.string.city_site_guiping)))
			{
				this.setServerHost("http://gp.hostsite-cn.example");
			}
			else if(cityName.equals(MainAllTopCityDialog.this.getResources().getString(R.string.city_site_yizhou)))
			{
				this.setServerHost("http://yz.hostsite-cn.example");
			}
			else if(cityName.equals(MainAllTopCityDialog.this.getResources().getString(R.string.city_site_dongxing)))
			{
				this.setServerHost("http://dx.hostsite-cn.example");
			}
			else 
			{
				this.setServerHost("http://wap.hostsite.example");
			}
			
			
			// The handler is created on the main thread so dispatchMessage runs there. It must
			// exist before execute because run posts to it at once. The task keeps running after
			// finish below and uses the application context.
			myHandler = new MyHandler();
			TaskUtil.execute(new MyRunnable());
			
			MainAllTopCityDialog.this.finish();
			
		}
		
		/**
		 * commit writes the preference synchronously, so the next onCreate of this picker reads
		 * the new area. Updating ServerHost as well gives MyRunnable the value without rereading
		 * preferences.
		 */
		public void setServerHost(String server){
			SharedPreferences sp = MainAllTopCityDialog.this.getSharedPreferences("host",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("SERVER_AREA_KEY", server);
			editor.commit();
			ServerHost = server;
		}
	}

	/**
	 * Each URL is ServerHost plus "/wap/blog/mainalllist.ashx?action=" with bloglist, newslist or
	 * discountlist filled into the %1$s slot.
	 */
	private class MyRunnable implements Runnable {
		@Override
		public void run() {
			try {
				String localListReq = "mainalllist.ashx?action=%1$s";
				String completeURL = ServerHost + "/wap/blog/" + localListReq;
				String resBlogURL = String.format(completeURL, "bloglist");
				String resNewsURL = String.format(completeURL, "newslist");
				String resDiscURL = String.format(completeURL, "discountlist");
				
				List<MainAllEntity> localMainList = JasonParser.parseJsonMainAllList(resBlogURL, "blog");
				List<MainAllEntity> localMainNewsList = JasonParser.parseJsonMainAllList(resNewsURL, "news");
				List<MainAllEntity> localMainDiscList = JasonParser.parseJsonMainAllList(resDiscURL, "discount");
				// News and discount items are appended after the blog items. This needs the list
				// returned by the parser to accept addAll.
				localMainList.addAll(localMainNewsList); localMainList.addAll(localMainDiscList);
				
				DBChatManager localDB=new DBChatManager(MainAllTopCityDialog.this.getApplicationContext());
				// An entry is skipped when a local row with the same InfoId and ContentType
				// already has an id above 0. Reloading an area therefore adds no duplicates, but
				// it also never updates rows already stored.
				for(MainAllEntity info:localMainList)
				{
					int infoID=info.getInfoId(); String infotype=info.getContentType();
					MainAllEntity localinfo=localDB.queryMainInfo(infoID, infotype);
					if(localinfo!=null&&localinfo.getInfoId()>0)
							continue;
					// Tagging each new row with the area lets the page query below filter by it.
					info.setServerArea(ServerHost);
					String posttime = DateTimeUtil.formatTimeStr(info.getPostTime());
					info.setPostTime(posttime);
					localDB.addMainInfo(info);
				}

				
				/*
				 * 目前直接从数据库查找
				 */
				String where = "ServerArea='%1$s'";
				where = String.format(where, ServerHost);
				// The list shown comes from page 1 of the local database for this area, not
				// straight from the download. Rows stored on earlier loads of the same area also
				// appear.
				List<MainAllEntity> localList = localDB.queryMainInfoListByPage(where, 1);
				myHandler.sendMessage(myHandler.obtainMessage(SUCCESS_LOAD_MESSAGE, localList));

			} catch (Exception ex) {
				// Any failure in download, parsing or the database ends up here, and the handler
				// still closes the loading dialog.
				ex.printStackTrace();
				myHandler.sendEmptyMessage(ERROR_LOAD_MESSAGE);
			}
		}

	}

	/**
	 * It overrides dispatchMessage itself, so messages are handled here and not through
	 * handleMessage.
	 */
	private class MyHandler extends Handler {

		@Override
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS_LOAD_MESSAGE:

				// pageFlag goes back to 1 to match the page just loaded. The list is cleared and
				// refilled in place so the adapter bound to it sees the new rows before
				// notifyDataSetChanged.
				MainJinChat.instance.pageFlag = 1;
				MainJinChat.instance.mainAllList.clear();
				for(MainAllEntity info:(List<MainAllEntity>)msg.obj){
					MainJinChat.instance.mainAllList.add(info);
				}
				MainJinChat.instance.mainListAdapter.notifyDataSetChanged();
				break;
			case ERROR_LOAD_MESSAGE:
				System.out.println("出錯了!");
				break;
			default:
				System.out.println("nothing to do");
				break;
			}
			// Runs for every message code, so the loading screen always closes.
			// InfoLoadingDialog.instance must be set by the time a message arrives.
			InfoLoadingDialog.instance.finish();
		}

	}
	
}
