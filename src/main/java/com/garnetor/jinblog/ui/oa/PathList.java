/*
 * Lists the FilePath objects handed over in the "listPath" extra through PathListAdapter, with no
 * network request. onCreate must read the data and find the ListView before createList builds the
 * adapter.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.garnetor.adapter.PathListAdapter;
import com.garnetor.entity.FilePath;
import com.garnetor.jinblog.R;

import java.util.List;

public class PathList extends Activity {

	private List<FilePath> listFilePath;
	private PathListAdapter adapter;
	private ListView lvPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.path_list);
		initData();
		initView();
		createList();
	}

	private void initData() {
		// Unchecked cast of the serializable extra; if "listPath" is missing, null is passed to
		// the adapter as is.
		listFilePath = (List<FilePath>) getIntent().getSerializableExtra("listPath");
	}

	private void initView() {
		lvPath = (ListView) this.findViewById(R.id.pathList_lvPath);
	}

	private void createList() {
		adapter = new PathListAdapter(this, listFilePath);
		lvPath.setAdapter(adapter);
	}
}
