/*
 * Shows the success page after a join or profile form is sent. The OK result is set as soon as the
 * page opens, so any way of leaving hands it back to the caller.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garnetor.jinblog.R;
import com.garnetor.common.PersistenceKey;

/**
 * 提交成功页（JoinCompany、ModifyOAInfo 提交成功后打开）。离开时返回 211，调用者随之关闭。
 */
public class JoinCompanyResult extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_company_result);
		// Setting the result here means even the Back key returns RESULT_CODE_OK.
		setResult(PersistenceKey.RESULT_CODE_OK);
		findViewById(R.id.joinCompanyResult_btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
