/*
 * Builds one centred text page per entry in PAGES and shows them in a ViewPager. Only the last
 * page gets a start button. The button opens MainJinChat, passes on the incoming user id, and
 * closes this screen.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新版本介绍: one page per new feature; the last page's button opens the main screen.
 */
public class Whatsnew extends Activity {
	private static final String[] PAGES = { "金信：和好友文字、图片、语音聊天", "朋友圈：写博客，看好友的动态", "生活：优惠商家，在线订餐" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whatsnew_viewpager);
		final List<View> views = new ArrayList<View>();
		for (int i = 0; i < PAGES.length; i++) {
			LinearLayout page = new LinearLayout(this);
			page.setOrientation(LinearLayout.VERTICAL);
			page.setGravity(Gravity.CENTER);
			TextView tv = new TextView(this);
			tv.setText(PAGES[i]);
			tv.setTextSize(20);
			page.addView(tv);
			// The button is added only to the last of the three pages.
			if (i == PAGES.length - 1) {
				Button btnStart = new Button(this);
				btnStart.setText("开始使用");
				btnStart.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(Whatsnew.this, MainJinChat.class);
						intent.putExtra("intent.jinchat.userid.key",
								getIntent().getIntExtra("intent.jinchat.userid.key", 0));
						startActivity(intent);
						finish();
					}
				});
				page.addView(btnStart);
			}
			// The pages are built once and kept. The adapter adds and removes these same View
			// objects as the pager scrolls.
			views.add(page);
		}
		ViewPager viewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the page view itself, so the key and the view are the
				// same object.
				return arg0 == arg1;
			}

			public int getCount() {
				return views.size();
			}

			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		});
	}
}
