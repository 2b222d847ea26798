/*
 * Shows the flows passed in the intent extra "flowList" through FlowListAdapter. It does no
 * loading or network work: onCreate reads the extra, finds the ListView, then binds the adapter.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.garnetor.adapter.FlowListAdapter;
import com.garnetor.entity.Flow;
import com.garnetor.jinblog.R;

import java.util.List;

/**
 * 审批流路线界面
 *
 */
public class FlowList extends Activity {
	
	private FlowListAdapter adapter;
	private List<Flow> listFlow; //审批流列表
	private ListView lvPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.path_list);
		
		initData();
		initView();
		createList();
	}
	
	
	/* 获取数据 */
	private void initData(){
		// The extra must be a serializable List of Flow; the cast is unchecked, and a missing
		// extra leaves listFlow null.
		listFlow = (List<Flow>)getIntent().getSerializableExtra("flowList");
	}
	
	
	/* 初始化主View */
	private void initView(){
		lvPath = (ListView)findViewById(R.id.pathList_lvPath);
	}

	
	/* 显示审批流路线 */
	private void createList(){
		adapter = new FlowListAdapter(this, listFlow);
		lvPath.setAdapter(adapter);
	}
	

}
