/*
 * Shows a user's avatar full screen, taking the URL from the "friendPhoto" extra or, when that is
 * absent or null, from "intent.jinchat.imageurl.key"; any touch closes the screen.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.garnetor.common.Common;

/**
 * 好友头像详细信息
 *
 */
public class ContactInfoHead extends Activity{
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_info_detail_head);
		
		Bundle bundle = this.getIntent().getExtras();
		String localgetImageURL = bundle.getString("friendPhoto", bundle.getString("intent.jinchat.imageurl.key"));
		
		Common.setImageView((ImageView)findViewById(R.id.contact_image_view), 
				localgetImageURL,
	 			R.drawable.default_avatar);
	}
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

}
