/*
 * Builds a dialog around a ListView of one folder, starting at external storage. createDialog
 * hands the view its dialog after construction, and onItemClick needs that dialog to dismiss it.
 * refresh rebuilds the rows as maps for a SimpleAdapter: away from the root, a root row and a
 * parent row come first, then folders, then files that pass the suffix filter. Clicking a folder
 * row changes path and refreshes; clicking a file dismisses the dialog and calls back.
 */
package com.garnetor.jinblog.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.garnetor.jinblog.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件选择对话框：从存储卡根目录开始浏览文件夹，点文件夹进入，点文件后关闭对话框，
 * 以 Bundle 的 "path" 把文件路径交给 CallbackBundle。
 * suffix 为 ";" 分隔的后缀（如 ".jpg;.png;"），空串表示所有文件。
 * images 的键："/" 根目录，".." 上一级，"." 文件夹，文件的扩展名（如 "wav"），"" 其它文件。
 */
public class OpenFileDialog {

	public static Dialog createDialog(int id, Context context, String title, CallbackBundle callback, String suffix,
			Map<String, Integer> images) {
		FileSelectView view = new FileSelectView(context, callback, suffix, images);
		Dialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(view).create();
		view.dialog = dialog;
		return dialog;
	}

	static class FileSelectView extends ListView implements AdapterView.OnItemClickListener {

		private String root = Environment.getExternalStorageDirectory().getPath();
		private String path = root;
		private CallbackBundle callback;
		private String suffix;
		private Map<String, Integer> images;
		private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Dialog dialog;

		FileSelectView(Context context, CallbackBundle callback, String suffix, Map<String, Integer> images) {
			super(context);
			this.callback = callback;
			this.suffix = suffix == null ? "" : suffix.toLowerCase();
			this.images = images;
			setOnItemClickListener(this);
			refresh();
		}

		private int getImage(String key) {
			Integer res = images.get(key);
			// Unknown keys fall back to the icon stored under the empty key; for example "jpg"
			// gets that icon when only "" is given.
			return res != null ? res : images.get("");
		}

		private void addItem(String name, String path, String imageKey) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", name);
			map.put("path", path);
			map.put("img", getImage(imageKey));
			list.add(map);
		}

		private void refresh() {
			list.clear();
			if (!path.equals(root)) {
				addItem(root, root, "/");
				addItem("..", new File(path).getParent(), "..");
			}
			// listFiles returns null when the folder can't be read, and the list then holds just
			// the navigation rows.
			File[] files = new File(path).listFiles();
			if (files != null) {
				// Sorting File objects compares their paths, so names appear in alphabetical order
				// within the folders and within the files.
				Arrays.sort(files);
				for (File f : files) {
					if (f.isDirectory()) {
						addItem(f.getName(), f.getPath(), ".");
					}
				}
				for (File f : files) {
					String name = f.getName().toLowerCase();
					int dot = name.lastIndexOf('.');
					// Suffix test: "Photo.JPG" is lowercased to ".jpg", and ".jpg;" is found in
					// ".jpg;.jpeg;.png;". The added ";" stops ".jp" from matching ".jpg". Files
					// with no dot pass only when suffix is empty.
					if (f.isFile() && (suffix.equals("") || (dot != -1 && suffix.contains(name.substring(dot) + ";")))) {
						addItem(f.getName(), f.getPath(), dot == -1 ? "" : name.substring(dot + 1));
					}
				}
			}
			setAdapter(new SimpleAdapter(getContext(), list, R.layout.file_dialog_item, new String[] { "img", "name", "path" },
					new int[] { R.id.filedialogitem_img, R.id.filedialogitem_name, R.id.filedialogitem_path }));
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			String selected = (String) list.get(position).get("path");
			// Rows are told apart by checking the path on disk, so the root and ".." rows navigate
			// like folders.
			if (new File(selected).isDirectory()) {
				path = selected;
				refresh();
			} else {
				dialog.dismiss();
				Bundle bundle = new Bundle();
				bundle.putString("path", selected);
				callback.callback(bundle);
			}
		}
	}
}
