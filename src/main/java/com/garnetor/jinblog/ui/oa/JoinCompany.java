/*
 * Collects a request to join one company and sends it to the server in the background. On start it
 * reads the company id and name from the launching Intent, fetches that company's departments and
 * positions on a worker task, and fills two spinners when handler2 receives code 100. The user
 * picks a head photo from the gallery or camera; it is cropped to 90x90, saved privately and
 * uploaded, and the returned URL is kept in photoURL. Submit checks the form with isOK and sends
 * user id, company id, gender, department, position, photo URL and name; on success
 * JoinCompanyResult opens, and its RESULT_CODE_OK closes this screen with the company id. Worker
 * Runnables report back through three Handlers with codes 100, 101 and 120, and each handler
 * dismisses the shared progress dialog.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.garnetor.adapter.DepartmentListAdapter;
import com.garnetor.adapter.PositionListAdapter;
import com.garnetor.common.Common;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.StringUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.Department;
import com.garnetor.entity.Position;
import com.garnetor.jinblog.R;
import com.garnetor.service.HttpImgLoad;
import com.garnetor.common.PersistenceKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请加入公司
 **/
public class JoinCompany extends Activity {
	private LinearLayout btnBack;
	private TextView tvTitle;
	private Button btnUploadPgoto;
	private ImageView ivSelectPgoto;
	private EditText etUserName;
	private Button btnMale;
	private Button btnFemale;
	private Spinner spDepartment;
	private Spinner spPosition;
	private Button btnSubmit;
	private EditText etCompanyName;
	private ProgressDialog progressDialog = null;
	/**
	 * Performs the blocking GET requests for the department lookup and the join request.
	 */
	private ReqBakColation reqBakColation = new ReqBakColation();
	/**
	 * Filled by getDepartment on a worker thread and read by the spinner adapters only after
	 * handler2 calls initSpinner on the main thread.
	 */
	private List<Department> listDepartment = new ArrayList<Department>();
	private List<Position> listPosition = new ArrayList<Position>();
	/**
	 * Holds -1 when the launching Intent has no companyId extra.
	 */
	private int companyId;
	private String companyName = null;
	/**
	 * departmentId and positionId are written only by the spinner selection listeners and stay 0
	 * until a selection event arrives.
	 */
	private int departmentId;
	private int positionId;
	/**
	 * -1 means no gender chosen and blocks submission in isOK; btnMale sets 0 and btnFemale sets
	 * 1.
	 */
	private int gender = -1;
	/**
	 * Stays empty until an upload succeeds, and isOK refuses to submit while it is empty.
	 */
	private String photoURL = "";
	
	/**
	 * Request codes tell onActivityResult which started activity is answering: gallery, camera or
	 * crop.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/**
	 * Used both for the camera's output file in DCIM and for the private copy written after
	 * cropping.
	 */
	private final String IMAGE_FILE_NAME = "headImage.png";
	/**
	 * The cropped bitmap, shared by getImageToView, the upload task and handler, which shows it
	 * once the upload succeeds.
	 */
	private Bitmap photo;

	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_company);
		
		// initData must run before initView, which copies companyName into etCompanyName; initView
		// creates the progress dialog that requestDepartment shows.
		initData();
		initTitleBar();
		initView();
		requestDepartment();
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses a still-showing dialog so its window is not left attached to the destroyed
		// activity while a request is in flight.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	private void initData() {
		companyId = getIntent().getIntExtra("companyId", -1);
		companyName = getIntent().getStringExtra("companyName");
		
		// getIntExtra returns the -1 default when the extra is missing, so either missing extra
		// ends the screen with a toast.
		if(companyId == -1 || companyName == null) {
			UIUtil.toastShow(this, "参数获取失败");
			finish();
		}
	}
	
	
	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("我要加公司");
	}
	
	private void initView() {
		btnUploadPgoto = (Button) findViewById(R.id.joinCompany_btnUploadPgoto);
		btnUploadPgoto.setOnClickListener(viewClick);
		ivSelectPgoto = (ImageView) findViewById(R.id.joinCompany_ivSelectPgoto);
		etUserName = (EditText) findViewById(R.id.joinCompany_etUserName);
		btnMale = (Button) findViewById(R.id.joinCompany_btnMale);
		btnMale.setOnClickListener(viewClick);
		btnFemale = (Button) findViewById(R.id.joinCompany_btnFemale);
		btnFemale.setOnClickListener(viewClick);
		spDepartment = (Spinner) findViewById(R.id.joinCompany_spDepartment);
		spPosition = (Spinner) findViewById(R.id.joinCompany_spPosition);
		btnSubmit = (Button) findViewById(R.id.joinCompany_btnSubmit);
		btnSubmit.setOnClickListener(viewClick);
		etCompanyName = (EditText) findViewById(R.id.joinCompany_etCompanyName);
		etCompanyName.setText(companyName);
		
		progressDialog = new ProgressDialog(JoinCompany.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
	}
	
	
	private void requestDepartment() {
		progressDialog.show();
		TaskUtil.submit(new requestDepartmentThread());
	}
	
	
	/**
	 * Runs on the worker task and blocks on a GET whose URL is built from the get_department
	 * string resource and companyId.
	 */
	private void getDepartment() {
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, 
				R.string.get_department, companyId), JoinCompany.this);
		// A null or empty response, a JSONException, or an Errcode1 other than 200 all send 101,
		// and handler2 then closes the screen.
		if(response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				if(jsonObj.getInt("Errcode1") == 200) {
					// Departments come from the "Datalists" array and positions from "Datalist" in
					// the same response; a missing key throws and falls to the 101 path.
					JSONArray departmentArray = jsonObj.getJSONArray("Datalists");
					for(int i = 0; i < departmentArray.length(); i++) {
						Department department = new Department();
						department.setCompanyId(departmentArray.getJSONObject(i).getInt("CompanyID"));
						department.setDepartmentId(departmentArray.getJSONObject(i).getInt("Dept_id"));
						department.setDepartmentName(departmentArray.getJSONObject(i).getString("Name"));
						listDepartment.add(department);
					}
					
					//获取职位信息
					JSONArray positionArray = jsonObj.getJSONArray("Datalist");
					for(int i = 0; i < positionArray.length(); i++) {
						Position position = new Position();
						position.setCompanyId(positionArray.getJSONObject(i).getInt("CompanyID"));
						position.setPositionId(positionArray.getJSONObject(i).getInt("ID"));
						position.setPositionName(positionArray.getJSONObject(i).getString("Name"));
						listPosition.add(position);
					}
					
					// Sent after both lists are filled, so initSpinner builds its adapters from
					// complete lists.
					Message m = handler2.obtainMessage(100);
					handler2.sendMessage(m);
				} else {
					Message m = handler2.obtainMessage(101);
					handler2.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler2.sendEmptyMessage(101);
			}
		} else {
			Message m = handler2.obtainMessage(101);
			handler2.sendMessage(m);
		}
	}
	
	
	private void initSpinner() {
		// Each adapter is bound to its list, and each listener maps the selected row index back to
		// that list's id.
		DepartmentListAdapter adapter1 = new DepartmentListAdapter(this, listDepartment);
		spDepartment.setAdapter(adapter1);
		spDepartment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: choosing the second row sets departmentId to
				// listDepartment.get(1).getDepartmentId().
				departmentId = listDepartment.get(position).getDepartmentId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		PositionListAdapter adapter2 = new PositionListAdapter(this, listPosition);
		spPosition.setAdapter(adapter2);
		spPosition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				positionId = listPosition.get(position).getPositionId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
	}
	
	
	/**
	 * 申请加入公司
	 */
	private void joinComplany() {
		progressDialog.show();
		TaskUtil.submit(new getJoinComplanyThread());
	}
	
	private void getJoinComplany() {
		
		// Runs on the worker task; the URL arguments follow the order of the get_join_company
		// resource: user id, company id, gender, department, position, photo URL and the typed
		// name.
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_join_company
				, Common.USER.getId(), companyId, gender, departmentId, positionId, photoURL, etUserName.getText().toString()), JoinCompany.this);
		if(response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				// This request treats Errcode1 0 as success, not 200 as the department lookup
				// does; any other code sends the server's Msg text as code 120.
				if(jsonObj.getInt("Errcode1") == 0) {
					Message m = handler1.obtainMessage(100);
					handler1.sendMessage(m);
				} else {
					Message m = handler1.obtainMessage(120, jsonObj.getString("Msg"));
					handler1.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed response or a missing "Msg" field ends here and shows the generic
				// failure toast.
				handler1.sendEmptyMessage(101);
			}
		} else {
			Message m = handler1.obtainMessage(101);
			handler1.sendMessage(m);
		}
	}
	
	
	/**
	 * Checks photo, name, gender, department and position in that order, toasts only the first
	 * failure and returns false; for example a name that StringUtil.trimSpace reduces to "" stops
	 * at the name check even when gender is also unset.
	 */
	private boolean isOK() {
		boolean isok = false;
		if(photoURL.equals("")) {
			UIUtil.toastShow(this, "请上传头像");
		} else {
			if(StringUtil.trimSpace(etUserName.getText().toString()).equals("")) {
				UIUtil.toastShow(this, "请填写姓名");
			} else {
				if(gender == -1) {
					UIUtil.toastShow(this, "请选择性别");
				} else {
					if(spDepartment.getSelectedItem() == null || StringUtil.trimSpace(spDepartment.getSelectedItem().toString().toString()).equals("")) {
						UIUtil.toastShow(this, "请选择部门");
					} else {
						if(spPosition.getSelectedItem() == null || StringUtil.trimSpace(spPosition.getSelectedItem().toString()).equals("")) {
							UIUtil.toastShow(this, "请选择职位");
						} else {
							isok = true;
						}
					}
				}
			}
		}
		
		return isok;
	}
	
	
	
	/**
	 * One listener shared by the back, upload, gender and submit buttons, dispatched on view id.
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.joinCompany_btnUploadPgoto:
				showDialog();
				break;
			case R.id.joinCompany_btnMale:
				// The chosen gender button gets the dark background and the other the selector, so
				// the backgrounds show the current choice.
				btnMale.setBackgroundResource(R.drawable.pic_colore_grey_dark);
				btnFemale.setBackgroundResource(R.drawable.btn_grey_selector);
				gender = 0;
				break;
			case R.id.joinCompany_btnFemale:
				btnMale.setBackgroundResource(R.drawable.btn_grey_selector);
				btnFemale.setBackgroundResource(R.drawable.pic_colore_grey_dark);
				gender = 1;
				break;
			case R.id.joinCompany_btnSubmit:
				if(isOK()) {
					// The join request starts only after every isOK check passes.
					joinComplany();
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	
	private void showDialog() {
		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setItems(items,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// which is the index into items: 0 opens the gallery picker, 1
								// opens the camera.
								switch (which) {
								case 0:
									Intent intentFromGallery = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									startActivityForResult(intentFromGallery,IMAGE_REQUEST_CODE);
									break;
								case 1:
									Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									// 判断存储卡是否可以用
									if (Common.isExsitSDCard()) {
										File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
										intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(path,IMAGE_FILE_NAME)));
									}
									startActivityForResult(intentFromCapture,CAMERA_REQUEST_CODE);
									break;
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results skip the photo steps, but the RESULT_CODE_OK check below still runs.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// The gallery result carries the picked image's Uri in its data, which goes
				// straight to cropping.
				startPhotoZoom(data.getData());
				break;
			// The camera result is not read from data; the image is reopened from the DCIM file
			// named in showDialog.
			case CAMERA_REQUEST_CODE:
				if (Common.isExsitSDCard()) {
					File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					File tempFile = new File(path,IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					UIUtil.toastShow(this, "未找到存储卡，无法存储照片！");
				}
				break;
			case RESULT_REQUEST_CODE:
				// The crop result delivers its bitmap in extras because startPhotoZoom asks for
				// return-data.
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
		} 
		// Checked for every request code: when JoinCompanyResult answers with RESULT_CODE_OK, this
		// screen passes companyId back as "cid" and finishes.
		if(resultCode == PersistenceKey.RESULT_CODE_OK) {
			Intent intent = new Intent();
			intent.putExtra("cid", companyId);
			setResult(PersistenceKey.RESULT_CODE_OK, intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Asks the system crop activity for a 1:1 crop scaled to 90x90 and returned inline; request
	 * code 2 equals RESULT_REQUEST_CODE, which routes the answer to getImageToView.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 90);
		intent.putExtra("outputY", 90);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}
	
	
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {

			// The cropped bitmap arrives under the "data" extra; it can be null, which is caught
			// before upload.
			photo = extras.getParcelable("data");
		
			FileOutputStream fos = null;
			try {
				// Writes the bitmap as PNG to the app's private headImage.png; a missing file or a
				// close error is silently ignored.
				fos = openFileOutput(IMAGE_FILE_NAME, Context.MODE_PRIVATE);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				if (photo != null) {
					photo.compress(Bitmap.CompressFormat.PNG, 90, fos);
				}


			} catch (FileNotFoundException e) {
			} finally {
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
					}
				}
			}
			 
			
			// The upload starts only when the crop returned a bitmap.
			if(photo != null) {
				postPhoto();
			} else {
				UIUtil.toastShow(this, "图片截取失败，请重新截取");
			}
		}
	}
	
	
	public void postPhoto() {
		progressDialog.show();
		TaskUtil.submit(new postPhotoThread());
	}
	
	/** 
	 * Bitmap转化为InputStream 
	 */  
	public InputStream Bitmap2InputStream(Bitmap bm) {  
	    // Encodes the bitmap as JPEG at quality 100 into memory and wraps the bytes in a stream,
	    // so the server receives JPEG even though the private copy is PNG.
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
	    InputStream is = new ByteArrayInputStream(baos.toByteArray());  
	    return is;  
	}  
	
	
	private void requestPostPhoto() {
		// Runs on the worker task; the upload URL carries the current user's id and getRePassword
		// value.
		String url = ApiUtil.formatUrl(this, R.string.post_upload_head, Common.USER.getId(), Common.USER.getRePassword());
		InputStream is = Bitmap2InputStream(photo);
		String res = HttpImgLoad.uploadImg(url, is);
		if(StringUtil.containsAny(res, "http://")) {
			photoURL = res;
			Message m = handler.obtainMessage(100);
	    	handler.sendMessage(m);
		} else {
			Message m = handler.obtainMessage(101);
	    	handler.sendMessage(m);
		}
	}
	
	
	
	Handler handler = new Handler() {
    	public void handleMessage(Message msg) {
    		if(100 == msg.what) {
    			// Shows the uploaded bitmap in the ImageView only after the server accepted it.
    			Drawable drawable=new BitmapDrawable(getResources(), photo);
				ivSelectPgoto.setImageDrawable(drawable);
    			UIUtil.toastShow(JoinCompany.this, "头像已上传");
    		} else if(101 == msg.what) {
    			UIUtil.toastShow(JoinCompany.this, "头像上传失败");
    		}
    		progressDialog.dismiss();
    	}
	};
	
	
	Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
    		if(100 == msg.what) {
    			Intent intent = new Intent(JoinCompany.this, JoinCompanyResult.class);
        		// Opens the result screen for a result so its RESULT_CODE_OK answer reaches
        		// onActivityResult here.
        		startActivityForResult(intent, PersistenceKey.REQUEST_CODE_1);
    		} else if(120 == msg.what) {
    			UIUtil.toastShow(JoinCompany.this, msg.obj.toString());
    		} else if(101 == msg.what) {
    			UIUtil.toastShow(JoinCompany.this, "加入公司失败");
    		} 
    		progressDialog.dismiss();
    	}
	};
	
	
	Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
    		if(100 == msg.what) {
    			// Code 100 binds the spinners; code 101 closes the screen, since the form cannot
    			// be completed without department and position lists.
    			initSpinner();
    		} else if(101 == msg.what) {
    			UIUtil.toastShow(JoinCompany.this, "部门职位信息获取失败");
    			finish();
    		} 
    		progressDialog.dismiss();
    	}
	};
	
	
	
	/**
	 * The three Runnables only forward to their methods so TaskUtil.submit can run each request
	 * off the main thread.
	 */
	class requestDepartmentThread implements Runnable {
		@Override
		public void run() {
			getDepartment();
		}
	}
	
	
	class getJoinComplanyThread implements Runnable {
		@Override
		public void run() {
			getJoinComplany();
		}
	}
	
	
	class postPhotoThread implements Runnable {
		@Override
		public void run() {
			requestPostPhoto();
		}
	}
}
