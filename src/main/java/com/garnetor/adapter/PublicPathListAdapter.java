/*
 * Lists public folders by name. Tapping a row's container opens PublicFileList for that folder,
 * passing the folder name as pathName and getDirId() as pathId. Unlike PathListAdapter, it starts
 * a new screen instead of returning a result.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnetor.entity.FilePath;
import com.garnetor.jinblog.R;
import com.garnetor.jinblog.ui.oa.PublicFileList;

import java.util.List;

/**
 * 公共文件夹列表（PublicFile）：点击打开该文件夹的 PublicFileList（pathName、pathId）。
 */
public class PublicPathListAdapter extends BaseAdapter {

	/**
	 * The caller's list by reference; the click handler reads the folder at click time.
	 */
	private List<FilePath> list;
	private Context mContext;
	private LayoutInflater mInflater;

	public PublicPathListAdapter(Context context, List<FilePath> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_path_list, null);
		}
		((TextView) convertView.findViewById(R.id.itemPathList_tvName)).setText(list.get(position).getName());
		// The listener is replaced on every bind with the current position, so a recycled row
		// opens the folder it now shows.
		convertView.findViewById(R.id.itemPathList_rltItem).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PublicFileList.class);
				intent.putExtra("pathName", list.get(position).getName());
				// The id extra comes from getDirId(), while the name comes from getName().
				intent.putExtra("pathId", list.get(position).getDirId());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
