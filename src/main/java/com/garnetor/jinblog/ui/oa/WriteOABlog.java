/*
 * Builds a new forum post from a title, a body and a grid of picked images, then sends it from a
 * worker thread. listPainting backs the grid adapter and starts with a placeholder tile whose
 * local path is empty; showDialog inserts picked files before that tile, and setCheckImg and
 * delCheckedImg edit the selection. On submit, isOK validates on the UI thread, postBlog uploads
 * each image and appends an img tag per returned URL to the body, and the handler turns message
 * 100, 101 or 102 into a toast and, on 100, finishes with RESULT_CODE_OK.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.adapter.PaintingListAdapter;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.StringUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.Painting;
import com.garnetor.jinblog.R;
import com.garnetor.jinblog.widget.CallbackBundle;
import com.garnetor.jinblog.widget.OpenFileDialog;
import com.garnetor.service.HttpImgLoad;
import com.garnetor.common.PersistenceKey;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 发帖：标题、内容和图片。图片格子最后一格是"添加图片"（本地地址为空），点它选择图片；
 * 点图片勾选，"删除"去掉勾选的图片。发表时先逐张上传图片，再把图片地址附在正文后提交，成功以 211 返回论坛。
 */
public class WriteOABlog extends Activity {

	private LinearLayout btnBack;
	private TextView tvTitle;
	private Button btnRight, btnDelImg;
	private EditText etTitle, etContent;
	private GridView gvImg;
	private PaintingListAdapter adapter;
	private List<Painting> listPainting = new ArrayList<Painting>();
	private ProgressDialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_oa_blog);
		initTitleBar();
		initView();
	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("发帖");
		btnRight = (Button) findViewById(R.id.titleBar_btnRight);
		btnRight.setOnClickListener(viewClick);
	}

	private void initView() {
		etTitle = (EditText) findViewById(R.id.writeBlog_etTitle);
		etContent = (EditText) findViewById(R.id.writeBlog_etContent);
		btnDelImg = (Button) findViewById(R.id.writeBlog_btnDelImg);
		btnDelImg.setOnClickListener(viewClick);
		gvImg = (GridView) findViewById(R.id.writeBlog_gvImg);
		Painting add = new Painting();
		// An empty local path marks the add-image tile, and postBlog skips it when uploading.
		add.setLocalUrl("");
		listPainting.add(add);
		adapter = new PaintingListAdapter(this, listPainting);
		gvImg.setAdapter(adapter);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在提交...");
	}

	/** 选择要添加的图片 */
	public void showDialog() {
		Map<String, Integer> images = new HashMap<String, Integer>();
		images.put("/", R.drawable.filedialog_root);
		images.put("..", R.drawable.filedialog_folder_up);
		images.put(".", R.drawable.filedialog_folder);
		images.put("", R.drawable.filedialog_file);
		OpenFileDialog.createDialog(0, this, "选择图片", new CallbackBundle() {
			@Override
			public void callback(Bundle bundle) {
				Painting painting = new Painting();
				painting.setLocalUrl(bundle.getString("path"));
				// 新图片放在"添加图片"格子之前
				listPainting.add(listPainting.size() - 1, painting);
				adapter.notifyDataSetChanged();
			}
		}, ".jpg;.jpeg;.png;", images).show();
	}

	/** 勾选或取消勾选一张图片 */
	public void setCheckImg(int position, boolean checked) {
		listPainting.get(position).setIsChecked(checked);
	}

	private void delCheckedImg() {
		// Walks from the end so that removing an entry does not shift the indices still to be
		// visited.
		for (int i = listPainting.size() - 1; i >= 0; i--) {
			if (listPainting.get(i).getIsChecked()) {
				listPainting.remove(i);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private boolean isOK() {
		boolean result = false;
		// trimSpace makes a title of only spaces count as empty; the title is checked before the
		// content, so at most one toast shows.
		if (StringUtil.trimSpace(etTitle.getText().toString()).equals("")) {
			UIUtil.toastShow(this, "请填写标题");
		} else if (StringUtil.trimSpace(etContent.getText().toString()).equals("")) {
			UIUtil.toastShow(this, "请填写内容");
		} else {
			result = true;
		}
		return result;
	}

	/** 上传图片并提交帖子（工作线程） */
	private void postBlog() {
		String content = etContent.getText().toString();
		try {
			// Images are uploaded in grid order, so their tags follow the typed text in that
			// order: two images add two "<br/><img src=...>" tags after the content.
			for (Painting painting : listPainting) {
				if (!painting.getLocalUrl().equals("")) {
					String url = HttpImgLoad.uploadImg(ApiUtil.formatUrl(this, R.string.post_upload_oa_img_blog),
							new FileInputStream(painting.getLocalUrl()));
					if (url == null || !StringUtil.containsAny(url, "http://")) {
						handler.sendEmptyMessage(101);
						return;
					}
					painting.setImgUrl(url);
					content += "<br/><img src=\"" + url + "\"/>";
				}
			}
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("Title", etTitle.getText().toString()));
			parameters.add(new BasicNameValuePair("Content", content));
			String str = reqBakColation.readContentFromPost(ApiUtil.formatUrl(this, R.string.post_write_oa_blog), parameters, this);
			// The post counts as sent only when the JSON field Errcode1 is 200; any other value, a
			// reply that is not JSON, or an exception gives 102.
			handler.sendEmptyMessage(new JSONObject(str).getInt("Errcode1") == 200 ? 100 : 102);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(102);
		}
	}

	/**
	 * The Handler is created on the UI thread together with the activity, so postBlog's messages
	 * from the worker are handled there, where dismissing the dialog and touching views is
	 * allowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every outcome dismisses the spinner first; on failure the form stays filled, so the
			// user can try again.
			progressDialog.dismiss();
			if (100 == msg.what) {
				UIUtil.toastShow(WriteOABlog.this, "发帖成功");
				setResult(PersistenceKey.RESULT_CODE_OK);
				finish();
			} else if (101 == msg.what) {
				UIUtil.toastShow(WriteOABlog.this, "图片上传失败");
			} else {
				UIUtil.toastShow(WriteOABlog.this, "发帖失败");
			}
		}
	};

	View.OnClickListener viewClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.writeBlog_btnDelImg:
				delCheckedImg();
				break;
			case R.id.titleBar_btnRight:
				if (isOK()) {
					// The spinner is shown before the task is queued and is dismissed only by the
					// handler.
					progressDialog.show();
					TaskUtil.submit(new Runnable() {
						public void run() {
							postBlog();
						}
					});
				}
				break;
			default:
				break;
			}
		}
	};
}
