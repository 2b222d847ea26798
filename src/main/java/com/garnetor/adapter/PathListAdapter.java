/*
 * Lets the user pick an upload folder: rows show folder names. Tapping a row's container puts the
 * chosen FilePath into the filePath extra, sets RESULT_CODE_OK on the hosting Activity and
 * finishes it. The result thus goes back to whoever started that Activity.
 */
package com.garnetor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnetor.entity.FilePath;
import com.garnetor.jinblog.R;
import com.garnetor.common.PersistenceKey;

import java.util.List;

/**
 * 上传位置列表（PathList）：点击把所选文件夹（extra "filePath"）以 211 返回给 UploadFile。
 */
public class PathListAdapter extends BaseAdapter {

	/**
	 * The caller's list by reference; the click handler reads the element at click time.
	 */
	private List<FilePath> list;
	private Context mContext;
	private LayoutInflater mInflater;

	public PathListAdapter(Context context, List<FilePath> list) {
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
		// The listener is reset on every bind with the current position, so recycled rows return
		// the folder they now show.
		convertView.findViewById(R.id.itemPathList_rltItem).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The whole FilePath object is sent, so it must be a type putExtra accepts. The
				// casts that follow require mContext to be an Activity.
				intent.putExtra("filePath", list.get(position));
				((Activity) mContext).setResult(PersistenceKey.RESULT_CODE_OK, intent);
				((Activity) mContext).finish();
			}
		});
		return convertView;
	}
}
