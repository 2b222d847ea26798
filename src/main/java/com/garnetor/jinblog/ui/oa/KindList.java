/*
 * Displays the CustomerKind list passed in the launching Intent's "kindList" extra as rows of a
 * ListView bound through KindListAdapter. onCreate reads the extra before building the adapter, so
 * the list is in place when it is set.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.garnetor.adapter.KindListAdapter;
import com.garnetor.entity.CustomerKind;
import com.garnetor.jinblog.R;

import java.util.List;

public class KindList extends Activity {
	private ListView lvPath;
	private List<CustomerKind> listCustomerKind;
	private KindListAdapter adapter;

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
		adapter = new KindListAdapter(this, listCustomerKind);
		lvPath.setAdapter(adapter);
	}
}
