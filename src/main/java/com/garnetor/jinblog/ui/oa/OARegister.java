/*
 * Offers a user with no OA two routes: creating a company, or searching for one to join. Company
 * setup is started without waiting for a result. The join search is started for a result, and when
 * it returns PersistenceKey.RESULT_CODE_OK, onActivityResult opens the OA list and closes this
 * screen so that Back does not lead here again.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garnetor.jinblog.R;
import com.garnetor.common.PersistenceKey;

/**
 * 还没有加入任何OA的用户（MainTopSettingDialog 打开）：开通公司或申请加入公司。
 * 加入成功（211）后转到我的OA列表。
 */
public class OARegister extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oaregister);
		findViewById(R.id.tv_company).setOnClickListener(viewClick);
		findViewById(R.id.tv_joincompany).setOnClickListener(viewClick);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == PersistenceKey.RESULT_CODE_OK) {
			startActivity(new Intent(this, OAList.class));
			finish();
		}
	}

	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_company:
				startActivity(new Intent(OARegister.this, SetUpCompany.class));
				break;
			case R.id.tv_joincompany:
				startActivityForResult(new Intent(OARegister.this, SearchCompany.class), PersistenceKey.REQUEST_CODE_1);
				break;
			}
		}
	};
}
