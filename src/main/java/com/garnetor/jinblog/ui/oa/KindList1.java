/*
 * Displays the CustomerKind list from the "kindList" extra in the path_list ListView, rendered by
 * KindListAdapter1 instead of KindListAdapter. The extra is read before the adapter is built and
 * attached.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.garnetor.adapter.KindListAdapter1;
import com.garnetor.entity.CustomerKind;
import com.garnetor.jinblog.R;

import java.util.List;

public class KindList1 extends Activity {
	private ListView lvPath;
	private List<CustomerKind> listCustomerKind;
	private KindListAdapter1 adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.path_list);

		initData();
		initView();
		createList();
	}

	private void initData() {
		// Unchecked cast; without the extra the list is null and goes to the adapter as it is.
		listCustomerKind = (List<CustomerKind>) getIntent().getSerializableExtra("kindList");
	}

	private void initView() {
		lvPath = (ListView) findViewById(R.id.pathList_lvPath);
	}

	private void createList() {
		adapter = new KindListAdapter1(this, listCustomerKind);
		lvPath.setAdapter(adapter);
	}
}
