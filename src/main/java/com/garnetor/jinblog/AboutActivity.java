/*
 * Shows the about screen: onCreate fills the version label from CurrentVersion.getVerName and has
 * CreateQRImageTest render a QR code of a fixed download address into the card image.
 * btn_backtosetting, whose public void (View) signature is the form the android:onClick layout
 * attribute requires, only finishes the activity.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.updateapp.CurrentVersion;
import com.zijunlin.Zxing.Demo.CreateQRImageTest;

public class AboutActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_aboutus);
		
		// 设置当前版本号
		String version = CurrentVersion.getVerName(this);
		TextView tvVersion = (TextView) findViewById(R.id.tv_setting_aboutus_version_content);
		tvVersion.setText(version);
		// 生成下载地址二维码
		ImageView ivQRM = (ImageView) findViewById(R.id.setting_mycard_sweepimg);
		CreateQRImageTest qrm=new CreateQRImageTest(ivQRM);
		String url="http://news.app.example/web/appdownload.aspx";
		qrm.createQRImage(url);
	}
	
	/**
	 * 返回设置页面
	 */
	public void btn_backtosetting(View v) {
		finish();
	}
}
