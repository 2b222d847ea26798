/*
 * Shows the current user's card: name, sex icon, head image and a QR code built from a profile URL
 * carrying the user id. The head image is taken from a local file when one exists, otherwise from
 * its remote URL. A default avatar fills the view until a loaded image replaces it.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetor.common.DataValidityUtil;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.entity.UserInfo;
import com.garnetor.tools.ImageLoaderTask;
import com.garnetor.tools.ImageSaveTask;
import com.zijunlin.Zxing.Demo.CreateQRImageTest;

public class MyCardActivity extends Activity{
	
	
	private ImageView ivQRM;//二维码
	private ImageView ivHead;//头像
	private ImageView ivSex;//性别
	private TextView tvUsername;//用户名
		
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
	    setContentView(R.layout.setting_mycard);  
	    
	   
	    ivQRM = (ImageView)findViewById(R.id.setting_mycard_sweepimg);
	    ivHead=(ImageView)findViewById(R.id.contact_uhead);
	    ivSex=(ImageView)findViewById(R.id.contact_sex);
	    tvUsername=(TextView)findViewById(R.id.contact_uname);
	    DBChatManager localUDB = new DBChatManager(getApplicationContext());
	    //加载用户信息
	    UserInfo uInfo=localUDB.queryUserInfo();
	    // The female icon is set only when the sex text contains the tested character; otherwise
	    // the layout's own image stays. A null sex throws here.
	    if(uInfo.getSex().indexOf("女")>=0)
	    	ivSex.setImageResource(R.drawable.ic_sex_female);
	    
	    tvUsername.setText(uInfo.getUserName());
	    String picHead=uInfo.getPicHead();
		
		
		String imageUrl = DataValidityUtil.URLFormat(picHead);
		String fileName = uInfo.getPicHeadName();
		// A saved copy in the app's head-image folder, named by getPicHeadName, takes precedence
		// over the remote URL.
		String filePath = "/data/data/com.garnetor.jinblog/images/head/y0/" + fileName;
		boolean ImageExists = ImageSaveTask.fileIsExists(filePath);
		if(ImageExists){
			imageUrl = filePath;
		}
		// default avatar first, so a loaded head image replaces it
		ivHead.setImageResource(R.drawable.default_avatar);
		ImageLoaderTask localimageload = new ImageLoaderTask();
		// Both outcomes are handled: a non-null return is applied directly below, and the callback
		// sets the image whenever it fires.
		Drawable cacheImage = localimageload.loadDrawable(imageUrl, new ImageLoaderTask.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				ivHead.setImageDrawable(imageDrawable);
			}
		});
		if (cacheImage != null) {
			ivHead.setImageDrawable(cacheImage);
		}
	    
	    CreateQRImageTest qrm=new CreateQRImageTest(ivQRM);
	    // %1$s inserts the user id, e.g. id 42 yields a URL ending in uid=42.
	    String url=String.format("http://app.example/user/default.aspx?uid=%1$s", uInfo.getUserId());
	    qrm.createQRImage(url);
	}  

	  
	public void btn_backtosetting(View v){
		finish();
	}



	
}
