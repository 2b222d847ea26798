/*
 * Confirms a finished upload. Result 213 is set in onCreate, before any button is pressed, so the
 * caller receives it whether the user taps the back button here or leaves with the system Back
 * key.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garnetor.jinblog.R;

/**
 * 文件上传结果：告知上传完成，返回时以 213 让 UploadFile 清空表单。
 */
public class UploadFileResult extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_upload_result);
		setResult(213);
		findViewById(R.id.fileUploadResult_btnBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
