/*
 * Runs a shake-to-find screen: a detected shake (or a tap that simulates one) plays a two-part
 * hand animation, vibrates and queues a request for a contact list keyed by the local user's id.
 * The request's outcome comes back as a message to ContactMyHandler, which fills a sliding drawer
 * with the contacts or shows a toast. The handler then cancels vibration and restarts shake
 * detection. mShakeListener is stopped while a real shake's request is in flight, and mDestroyed
 * keeps the handler from restarting it once the activity is destroyed.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import com.garnetor.adapter.ContactListAdapter;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.entity.JcContactEntity;
import com.garnetor.tools.JasonParser;
import com.garnetor.dbutils.TaskUtil;

import java.util.ArrayList;
import java.util.List;

public class ShakeActivity extends Activity {
	ShakeListener mShakeListener = null;
	Vibrator mVibrator;
	private ListView searchResLV;
	private int UserID;
	/**
	 * Replaced as a whole by each completed request rather than appended to, so it only ever holds
	 * the latest result.
	 */
	private List<JcContactEntity> contactList = new ArrayList<JcContactEntity>();
	private RelativeLayout mImgUp;
	private RelativeLayout mImgDn;
	private RelativeLayout mTitle;
	private SlidingDrawer mDrawer;
	private Button mDrawerBtn;
	/**
	 * Set in onDestroy and read by the handler, so a reply that arrives after destruction does not
	 * restart the shake listener.
	 */
	private boolean mDestroyed = false;
	
	private static final int FINISH_DOWNLOAD_MESSAGE = 2;
	private static final int ERROR_DOWNLOAD_MESSAGE = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_activity);
		mVibrator = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);
		/*
		 * 从本地数据库读取当前用户
		 */
		DBChatManager localUDB = new DBChatManager(getApplicationContext());
		// The stored user's id is kept in UserID and reused both in the request URL and as an
		// extra passed to ContactInfo.
		int localgetUID = localUDB.queryUserInfo().getUserId();
		UserID = localgetUID;
		searchResLV = (ListView) findViewById(R.id.friends_shake_listview);
		mImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
		mImgDn = (RelativeLayout) findViewById(R.id.shakeImgDown);
		mTitle = (RelativeLayout) findViewById(R.id.shake_title_bar);
		mDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer1);
		mDrawerBtn = (Button) findViewById(R.id.handle);
		mDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener(){
			@Override
			public void onDrawerOpened() {
				mDrawerBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shake_report_dragger_down));
				// Moves the title bar from its own position up by its full height (0 to -1.0 of
				// itself); fillAfter keeps it hidden while the drawer is open.
				TranslateAnimation titleup = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
						0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
				titleup.setDuration(200);
				titleup.setFillAfter(true);
				mTitle.startAnimation(titleup);
			}
			
		});
		mDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener(){
			@Override
			public void onDrawerClosed() {
				mDrawerBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shake_report_dragger_up));
				// Mirror of the open animation, from -1.0 back to 0; fillAfter is false so the bar
				// ends at its layout position.
				TranslateAnimation titledn = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
						0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
				titledn.setDuration(200);
				titledn.setFillAfter(false);
				mTitle.startAnimation(titledn);
				
			}
			
		});
		// Must be created here before any shake can fire, because the field starts out null and
		// the request runnable sends to it.
		ContactmyHandler = new ContactMyHandler();

		mShakeListener = new ShakeListener(ShakeActivity.this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				startAnim(); // 开始 摇一摇手掌动画
				// Stopping detection here means further shakes cannot queue more requests; the
				// handler calls start again once the reply is handled.
				mShakeListener.stop();
				startVibrato(); // 开始 震动
				TaskUtil.execute(new FAddMyRunnable(
						)); // 发送一次请求
			}
		});
	}

	public void startAnim() // 定义 摇一摇动画动画
	{
		// Each half runs two translations in one set: the second starts at 1000 ms, so over 2000
		// ms the upper half moves up by half its height and then back down by the same amount,
		// while the lower half does the reverse.
		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimup0.setDuration(1000);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimup1.setDuration(1000);
		mytranslateanimup1.setStartOffset(1000);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		mImgUp.startAnimation(animup);

		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimdn0.setDuration(1000);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimdn1.setDuration(1000);
		mytranslateanimdn1.setStartOffset(1000);
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
		mImgDn.startAnimation(animdn);
	}

	public void startVibrato() // 定义 震动
	{
		// Android reads the pattern as alternating off/on times, so this waits 500 ms, vibrates
		// 200 ms, waits 500 ms and vibrates 200 ms.
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1); // 第一个{}里面是节奏数组，
		// 第二个参数是重复起点下标，-1为不重复
	}

	public void shake_activity_back(View v) {
		finish();// 返回时直接销毁
	}

	/*
	 * 模拟摇晃
	 */

	public void shaking_simulate(View v) {
		// Uses the same sequence as a real shake but does not stop the listener first.
		startAnim(); // 开始 摇一摇手掌动画
		startVibrato(); // 开始 震动
		TaskUtil.execute(new FAddMyRunnable(
				)); // 发送一次请求
	}

	/**
	 * Assigned in onCreate; this initializer runs earlier, at construction.
	 */
	private Handler ContactmyHandler = null;

	private class FAddMyRunnable implements Runnable {
		FAddMyRunnable() {
			super();
		}

		@Override
		public void run() {
			try {
				String resURL = "http://wap.blog.example/wap/blog/mainAlllist.ashx?action=GetRoct&uid="
						+ UserID;

				// 将结果解析成联系人列表
				contactList = JasonParser.parseJsonContactList(resURL);
				ContactmyHandler.sendEmptyMessage(FINISH_DOWNLOAD_MESSAGE);
			} catch (Exception ex) {
				ex.printStackTrace();
				ContactmyHandler.sendEmptyMessage(ERROR_DOWNLOAD_MESSAGE);
			}
		}
	}

	private class ContactMyHandler extends Handler {
		/**
		 * Every message ends by cancelling vibration and, unless the screen is destroyed, resuming
		 * shake detection, whatever its what value.
		 */
		public void dispatchMessage(Message msg) {

			switch (msg.what) {
			case FINISH_DOWNLOAD_MESSAGE:

				// Captures the current list reference so the item click listener keeps indexing
				// the list it was shown, even if a later request replaces contactList.
				final List<JcContactEntity> shownList = contactList;
				// An empty result falls to the same toast as an error, so the user cannot tell "no
				// contacts" from a failed request.
				if (shownList.size() > 0) {
					/*
					 * 列表滑出
					 */
					mDrawer.open();
					mDrawerBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shake_report_dragger_down));
					TranslateAnimation titleup = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
							0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
							TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
					titleup.setDuration(200);
					titleup.setFillAfter(true);
					mTitle.startAnimation(titleup);
					ContactListAdapter adapter = new ContactListAdapter(
							ShakeActivity.this, shownList);
					searchResLV.setAdapter(adapter);
					searchResLV
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {

									// The position maps directly into shownList because the
									// adapter was built from that same list.
									int localcontactid = shownList
											.get(position).getContactId();
									Intent localIntent = new Intent();
									localIntent.putExtra(
											"intent.jinchat.userid.key",
											UserID);
									localIntent
											.putExtra(
													"intent.jinchat.touserid.key",
													localcontactid);
									localIntent.setClass(ShakeActivity.this,
											ContactInfo.class);
									ShakeActivity.this
											.startActivity(localIntent);
								}
							});
				} else {
					Toast mtoast = Toast.makeText(getApplicationContext(),
							R.string.txt_friends_shake_default_info,
							Toast.LENGTH_LONG);
					mtoast.show();

				}
				break;
			case ERROR_DOWNLOAD_MESSAGE:
				System.out.println("出錯了!");
				Toast mtoast = Toast.makeText(getApplicationContext(),
						R.string.txt_friends_shake_default_info,
						Toast.LENGTH_LONG);
				mtoast.show();
				break;
			default:
				System.out.println("nothing to do");
				break;
			
			}
			// Runs after every branch, so vibration is cut short even if the pattern has not
			// finished.
			mVibrator.cancel();
			if (!mDestroyed) {
				mShakeListener.start();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is set before the listener is stopped, so a message still queued afterwards
		// cancels vibration but does not start detection again.
		mDestroyed = true;
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}
}
