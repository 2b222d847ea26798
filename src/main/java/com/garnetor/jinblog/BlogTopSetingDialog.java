/*
 * Settings screen for one blog post, offering delete, make private and edit. The post id comes
 * from the launching intent, and the user's id and name come from the local chat database;
 * together they fill the POST bodies. Delete runs after a confirmation dialog and privacy runs at
 * once, each on a TaskUtil background task. Each reports a numeric code to the UI-thread handler,
 * which toasts the outcome and finishes the screen. Only delete outcomes set result code 100,
 * while editing forwards NewBlogActivity's result past this screen.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.dbutils.TaskUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogTopSetingDialog extends Activity {

	private LinearLayout ll_set_delete;
	private LinearLayout ll_set_private;
	private ProgressDialog progressDialog = null;
	private int UserID;
	private int BlogID;
	private String UserName;
	private ReqBakColation reqBakColation = new ReqBakColation();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_top_right_setting);
		initdate();
		initview();
	}

	/**
	 * Runs before initview so the ids and name are filled before any click can build a request; a
	 * missing blog id extra falls back to 0.
	 */
	private void initdate() {
		DBChatManager localUDB=new DBChatManager(getApplicationContext());
		int localgetUID=localUDB.queryUserInfo().getUserId();
		UserID=localgetUID;

		BlogID = this.getIntent().getExtras().getInt("intent.jinblog.blogid.key", 0);
		UserName=localUDB.queryUserInfo().getUserName();
	}

	private void initview() {
		ll_set_delete= (LinearLayout) findViewById(R.id.ll_set_delete);
		ll_set_private= (LinearLayout) findViewById(R.id.ll_set_private);
		ll_set_delete.setOnClickListener(viewclick);
		ll_set_private.setOnClickListener(viewclick);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
	}


	View.OnClickListener viewclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_set_delete:
				showdeletedialog();
				break;
			case R.id.ll_set_private:
				 setprivacy();
				break;
			}
		}
	};

	/**
	 * Sends the privacy request with no confirmation step, unlike delete.
	 */
	private void setprivacy() {
		TaskUtil.execute(new Runnable() {
			public void run() {
				setblogprivacy();
			}
		});
	}

	public void btn_blogedit(View v) {
		Intent intent = new Intent(this, NewBlogActivity.class);
		intent.putExtra("intent.jinblog.userid.key", UserID);
		intent.putExtra("intent.jinblog.blogid.key", BlogID);
		// 修改后的博客（200, coll）越过本页交回详情页，与删除的结果一样
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
		finish();
	}

	/**
	 * The request starts only from the positive button; the negative button just dismisses the
	 * dialog and leaves this screen open.
	 */
	public void showdeletedialog() {
		StringBuffer sb = new StringBuffer();
		sb.append("确定要删除该帖子吗？");
        // 删除确认对话框
        Dialog dialog = new AlertDialog.Builder(this).setTitle("提示信息").setMessage(sb.toString())
                .setPositiveButton(R.string.btn_exit_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        TaskUtil.execute(new Runnable() {
                            public void run() {
                                deleteblog();
                            }
                        });
                    }
                }).setNegativeButton(R.string.btn_exit_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }
    /**
     * Fields shared by both requests: post id, user name, user id, and a value read from the
     * "host" shared preferences under SERVER_VECTOR_KEY, with a built-in default when that key is
     * unset.
     */
    private List<NameValuePair> getPostParameters() {
        String localVector = getSharedPreferences("host", 0).getString("SERVER_VECTOR_KEY", "http://wap.app.example");
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("bid", BlogID+""));
        parameters.add(new BasicNameValuePair("UserName", UserName));
        parameters.add(new BasicNameValuePair("PassWord",localVector));
        parameters.add(new BasicNameValuePair("UserID", UserID+""));

        return parameters;
    }
    /**
     * Same four fields as getPostParameters, plus the fixed values Privacy "2", state "0" and an
     * empty UserList; because these are constants, this screen always sends the same privacy
     * setting.
     */
    private List<NameValuePair> getPostParametersSetprivacy() {
        String localVector = getSharedPreferences("host", 0).getString("SERVER_VECTOR_KEY", "http://wap.app.example");
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("bid", BlogID+""));
        parameters.add(new BasicNameValuePair("UserName", UserName));
        parameters.add(new BasicNameValuePair("PassWord",localVector));
        parameters.add(new BasicNameValuePair("UserID", UserID+""));
        parameters.add(new BasicNameValuePair("Privacy", "2"));
        parameters.add(new BasicNameValuePair("state", "0"));
        parameters.add(new BasicNameValuePair("UserList", ""));

        return parameters;
    }
    /**
     * Runs on a background thread because it performs the network post; its outcomes become 110,
     * 101 carrying the server's Msg, or 120.
     */
    public void deleteblog() {
        String url = ApiUtil.formatUrl(this, R.string.post_delete_my_blog);
        String response = reqBakColation.readContentFromPost(url,getPostParameters(),this);
        if (response != null && !response.equalsIgnoreCase("")) {
            try {
                JSONObject jsonOject = new JSONObject(response);
                // Errcode1 of 200 is success, and any other code sends Msg to be shown as the
                // toast. A missing field or malformed JSON counts as no reply (120).
                int state = jsonOject.getInt("Errcode1");
                String mess = jsonOject.getString("Msg");
                if (state == 200) {
                    Message m = handler.obtainMessage(110);
                    handler.sendMessage(m);
                } else {
                    Message m = handler.obtainMessage(101, mess);
                    handler.sendMessage(m);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(120));
            }
        } else {
            Message m = handler.obtainMessage(120);
            handler.sendMessage(m);
        }
    }
    //设置帖子隐私
	public void setblogprivacy() {
		String url = ApiUtil.formatUrl(this, R.string.post_set_privacy_blog);
		String response = reqBakColation.readContentFromPost(url,getPostParametersSetprivacy(),this);
		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONObject jsonOject = new JSONObject(response);
				// Follows the same Errcode1 convention as deleteblog but sends codes 111, 122 and
				// 121, which the handler keeps apart so that privacy outcomes set no result.
				int state = jsonOject.getInt("Errcode1");
                String mess = jsonOject.getString("Msg");
				if (state == 200) {
					Message m = handler.obtainMessage(111);
					handler.sendMessage(m);
				} else {
                    Message m = handler.obtainMessage(122, mess);
                    handler.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(121));
			}
		} else {
			Message m = handler.obtainMessage(121);
			handler.sendMessage(m);
		}
	}
	/**
	 * The result's "state" extra carries the message code, so a caller can tell 110 (deleted), 101
	 * (refused, with the server's text) and 120 (no usable reply) apart. All three return result
	 * code 100, while privacy codes 111, 121 and 122 only toast. Every message, including an
	 * unknown code, ends with finish, so any request closes the screen.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent=new Intent();
			intent.putExtra("state", msg.what);
			if (110 == msg.what) {
				UIUtil.toastShow(BlogTopSetingDialog.this, "删除成功");
				BlogTopSetingDialog.this.setResult(100, intent);
			} else if (120 == msg.what) {
				UIUtil.toastShow(BlogTopSetingDialog.this, "删除失败");
				BlogTopSetingDialog.this.setResult(100, intent);
			}else if (111 == msg.what) {
				UIUtil.toastShow(BlogTopSetingDialog.this, "设置成功");
			} else if (121 == msg.what) {
				UIUtil.toastShow(BlogTopSetingDialog.this, "设置失败");
			}else if (101 == msg.what) {
				UIUtil.toastShow(BlogTopSetingDialog.this, msg.obj.toString());
				BlogTopSetingDialog.this.setResult(100, intent);
			}else if (122 == msg.what) {
                UIUtil.toastShow(BlogTopSetingDialog.this, msg.obj.toString());
            }
			finish();
		}
	};


}
