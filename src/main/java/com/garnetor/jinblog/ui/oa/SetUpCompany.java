/*
 * Collects a company-opening application: company name, legal representative, business scope,
 * introduction, ID number and four images (licence, logo, two ID photos), then posts it to the
 * server. Each image is picked from the gallery or taken with the camera, shown in its ImageView,
 * and uploaded at once on a background task; the returned URL is kept in a per-slot field. The
 * static iswitch records which slot the current pick belongs to, so it must be set before the
 * chooser dialog opens. Pressing Next validates, sends the form with whatever URLs have been
 * stored, and reports through the handler, which always dismisses the shared progress dialog.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.dbutils.FileUtil;
import com.garnetor.dbutils.StringUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.jinblog.Login;
import com.garnetor.jinblog.R;
import com.garnetor.service.HttpImgLoad;
import com.garnetor.dbutils.TaskUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for the company application; the user must already have a stored user id, or the screen
 * closes itself in initData.
 */
public class SetUpCompany extends Activity{
	private TextView tvTitle;
	private LinearLayout btnBack;
	private ProgressDialog progressDialog = null; 
	private Button Next;
	private EditText ET_companyName;//公司名称
	private EditText ET_Corporation;//法人姓名
	private EditText ET_Scope;//经营范围
	private ImageView IV_License;//营业执照
	private ImageView IV_LOGO;//LOGO
	private ImageView IV_PIDpic1;//身份证正面
	private ImageView IV_PIDpic2;//身份证背面
	private EditText ET_Introduction;//公司简介
	private EditText ET_PID;//法人 身份证号码
	/**
	 * User id read from the local chat database; a value of zero or below is treated as not logged
	 * in.
	 */
	private int localgetUID;
	/**
	 * Slot being edited, one of the four iswitch constants or -1; it is static, so one value is
	 * shared by every instance of this screen.
	 */
	private static int iswitch=-1;
	private static final int iswitchLicense=0;
	private static final int iswitchLOGO=1;
	private static final int iswitchPIDpic1=2;
	private static final int iswitchPIDpic2=3;
	/**
	 * Latest decoded bitmap; getPath sets it just before postPhoto, so the new MyRunnable copies
	 * it, and requestPostPhoto clears it after sending.
	 */
	private Bitmap photo;
	private String localVector;
	/**
	 * Request codes that onActivityResult uses to tell gallery, camera and business-scope results
	 * apart.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	private static final int COMPANYCLASS_REQUEST_CODE = 3;
	/**
	 * Local file path and server URL for each image slot; a URL stays null until that slot's
	 * upload gets code 200 back.
	 */
	private String IV_Licensepath=null;
	private String IV_LicenseUrl=null;
	private String IV_LOGOpath=null;
	private String IV_LOGOUrl=null;
	private String IV_PIDpic1path=null;
	private String IV_PIDpic1Url=null;
	private String IV_PIDpic2path=null;
	private String IV_PIDpic2Url=null;
	/**
	 * Business-scope class id from the picker screen; 0 means none chosen, and isOK rejects the
	 * form until it is set.
	 */
	private int companyclaissid=0;
	private ReqBakColation reqBakColation = new ReqBakColation();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_setupcompany);
		// Title bar first, then views, then data: initData may call finish, and by then the views
		// already exist.
		initTitleBar();
		initView();
		initData();
	}
	
	private void initTitleBar(){	
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("开通公司申请");
	}

	private void initData(){	
		// Server base address from the "host" preferences, with a default when the key is missing.
		localVector = this.getSharedPreferences("host", Context.MODE_PRIVATE).getString("SERVER_VECTOR_KEY", "http://wap.example");
		DBChatManager localUDB =  new DBChatManager(getApplicationContext());
		localgetUID = localUDB.queryUserInfo().getUserId();
		if(localgetUID<=0){
			UIUtil.toastShow(SetUpCompany.this, "参数获取失败");
			finish();
		}
	}
	
	private void initView(){
		ET_companyName=(EditText)findViewById(R.id.ET_companyName);
		
		IV_License=(ImageView)findViewById(R.id.IV_License);
		IV_License.setOnClickListener(viewOnclick);
		
		IV_LOGO=(ImageView)findViewById(R.id.IV_LOGO);
		IV_LOGO.setOnClickListener(viewOnclick);
		
		ET_Scope=(EditText)findViewById(R.id.ET_Scope);
		// The scope field opens the class picker when it gains focus rather than on click, so it
		// behaves as a selector and its text is filled in from the picker result.
		ET_Scope.setOnFocusChangeListener(FocusView);
		
		ET_Corporation=(EditText)findViewById(R.id.ET_Corporation);
		
		IV_PIDpic1=(ImageView)findViewById(R.id.IV_PIDpic1);
		IV_PIDpic1.setOnClickListener(viewOnclick);
		
		IV_PIDpic2=(ImageView)findViewById(R.id.IV_PIDpic2);
		IV_PIDpic2.setOnClickListener(viewOnclick);
		
		ET_Introduction=(EditText)findViewById(R.id.ET_Introduction);
		
		ET_PID=(EditText)findViewById(R.id.ET_PID);

		Next=(Button)findViewById(R.id.btn_Next);
		Next.setOnClickListener(viewOnclick);
		
		progressDialog = new ProgressDialog(SetUpCompany.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载..."); 
	}
	
	/**
	 * Starts the business-scope picker for a result each time ET_Scope gains focus; losing focus
	 * does nothing.
	 */
	View.OnFocusChangeListener FocusView=new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.ET_Scope:
				if(hasFocus){
					Intent intentcompanyclass = new Intent(SetUpCompany.this,OACompanyClassGridview.class);
					startActivityForResult(intentcompanyclass, COMPANYCLASS_REQUEST_CODE);
				}
				break;
			}
		};
	};
	/**
	 * Routes clicks: each image view records its slot in iswitch before showing the source
	 * chooser, and Next starts the submit task with type -1.
	 */
	View.OnClickListener viewOnclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.IV_License:
				iswitch=iswitchLicense;
				showDialog();
				break;
			case R.id.IV_LOGO:
				iswitch=iswitchLOGO;
				showDialog();
				break;
			case R.id.ET_Scope:
				Intent intentcompanyclass = new Intent(SetUpCompany.this,OACompanyClassGridview.class);
				startActivityForResult(intentcompanyclass, COMPANYCLASS_REQUEST_CODE);
				break;
			case R.id.IV_PIDpic1:
				iswitch=iswitchPIDpic1;
				showDialog();
				break;
			case R.id.IV_PIDpic2:
				iswitch=iswitchPIDpic2;
				showDialog();
				break;
			case R.id.btn_Next:
				progressDialog.setMessage("正在提交...");
				progressDialog.show();
				// The network call runs off the UI thread; the handler dismisses the dialog once a
				// result message arrives.
				TaskUtil.execute(new MyRunnable(-1));
				break;
			default:
				// Any other view id clears the slot, so a later image result will match no case in
				// getPath.
				iswitch=-1;
				break;
			}
		};
	};
	
	
	  private String[] items = new String[] { "选择本地图片", "拍照" };  
		/**
		 * The title only depends on the slot; both ID sides share a title, and the licence title
		 * is the fallback for -1.
		 */
		private void showDialog() {  
			String title="营业执照";
			
			switch (iswitch) {
			case iswitchLicense:
				title="营业执照";
				break;
			case iswitchLOGO:
				title="LOGO";
				break;
			case iswitchPIDpic1:
				title="上传身份相片";
				break;
			case iswitchPIDpic2:
				title="上传身份相片";
				break;
			}
		    new AlertDialog.Builder(this)  
		            .setTitle(title)  
		            .setItems(items, new DialogInterface.OnClickListener() {  
		                public void onClick(DialogInterface dialog, int which) {  
		                    switch (which) {  
		                    case 0:  
		                        // Gallery pick; the chosen URI comes back in the result Intent and
		                        // getPath reads it there.
		                        Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		                        startActivityForResult(intent,IMAGE_REQUEST_CODE); 
		                        break;  
		                    case 1:  
		                    	takePhoto();
		                        break;  
		                    default:  
		                        break;  
		                    }  
		                }  
		            }) 
		            .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		                public void onClick(DialogInterface dialog, int which) {  
		                    dialog.dismiss();  
		                }  
		            })  
		            .show();  
		}  
		private Uri photoUri;  
		  
		/** 
		 * 拍照获取图片 
		 */  
		private void takePhoto() {  
		    //执行拍照前，应该先判断SD卡是否存在  
		    String SDState = Environment.getExternalStorageState();  
		    if(SDState.equals(Environment.MEDIA_MOUNTED))  
		    {  
		        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//"android.media.action.IMAGE_CAPTURE"
		        ContentValues values = new ContentValues();
		        // An empty ContentValues still creates a new image row; its URI is the camera's
		        // output target.
		        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);  
		        startActivityForResult(intent, CAMERA_REQUEST_CODE);
		    }else{  
		        Toast.makeText(SetUpCompany.this, "内存卡不存在", Toast.LENGTH_LONG).show();  
		    }  
		}  
		
		@Override  
		protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
			// Any result other than cancel is handled, including custom codes; the super call runs
			// in every case.
			if (resultCode != Activity.RESULT_CANCELED) {
			  switch (requestCode) {
			case COMPANYCLASS_REQUEST_CODE:
				// The picker returns the class id under "ID" and its display name under "Name";
				// the name only fills the text field, and the id is what gets submitted.
				Bundle extras = data.getExtras();  
				companyclaissid = extras.getInt("ID");
				String Namecalss=extras.getString("Name");
				ET_Scope.setText(Namecalss);
				break;
	            case IMAGE_REQUEST_CODE:  
	            case CAMERA_REQUEST_CODE:  
	            	// Camera results ignore data and rely on photoUri set in takePhoto; gallery
	            	// results take their URI from data.
	            	getPath(data,requestCode);
	        }  
			}
			super.onActivityResult(requestCode, resultCode, data);  
		}  

		/**
		 * Shows the spinner and uploads in the background; i is the slot, and the runnable also
		 * captures the current photo.
		 */
		public void postPhoto(int i) {
			progressDialog.show();
			TaskUtil.execute(new MyRunnable(i));
		}
		/**
		 * Runs on the main thread: 100 and 101 are upload outcomes, 112 and 122 show the server's
		 * Msg after a submit, and 121 is a failed submit or an unreadable reply.
		 */
		Handler handler = new Handler(){
			public void handleMessage(Message msg){
				if (100 == msg.what) {
						UIUtil.toastShow(SetUpCompany.this, "已上传");	
				}else if (101 == msg.what) {
					UIUtil.toastShow(SetUpCompany.this, "上传失败");
				} 
				else if (112 ==msg.what) {
					UIUtil.toastShow(SetUpCompany.this, msg.obj.toString());
				}else if(122==msg.what){
					UIUtil.toastShow(SetUpCompany.this, msg.obj.toString());
				}else if(121==msg.what){
					UIUtil.toastShow(SetUpCompany.this, "提交失败！");
				}
				// Dismissed for every message, including codes not listed above.
				progressDialog.dismiss();
			}
		};


		/**
		 * Background job; it holds its own bitmap reference, so a later pick that replaces photo
		 * does not change an upload already queued.
		 */
		public class MyRunnable implements Runnable {
			 private int type;
			 private Bitmap bitmap = photo;
			 
			 public int getType() {
			  return type;
			 }
			 
			 public void setType(int type) {
			  this.type = type;
			 }
			 public MyRunnable(int Type) {
				 setType(Type);
				}
				
			 @Override
			 public void run() {
			  // Type -1 means submit; any other value means upload. The upload uses type as the slot
			  // and the bitmap captured when this runnable was created.
			  if(type==-1){
				  //点击下一步
				  if (isOK()) {
					  Submit();
					}else {
						progressDialog.dismiss();
					}
			  }else {
				  //点击上传图片
				  requestPostPhoto(type, bitmap);
			  }
			 }
        }
		/**
		 * Posts the form and maps the reply to handler codes: Errcode1 0 gives 112, any other
		 * value gives 122, and an empty reply or parse error gives 121.
		 */
		private void Submit() {
			String response = reqBakColation.readContentFromPost(ApiUtil.formatUrl(SetUpCompany.this,R.string.post_applyOA), getPostParameters(),SetUpCompany.this);
			if (response != null && !response.equalsIgnoreCase("")) {
				try {
					JSONObject obj = new JSONObject(response);
					if(obj.getInt("Errcode1")==0){//提交成功
						Message m = handler.obtainMessage(112,obj.getString("Msg"));
						handler.sendMessage(m);
					}else {
						Message m = handler.obtainMessage(122,obj.getString("Msg"));
						handler.sendMessage(m);
					}
					
				} catch (Exception e) {
					Message m = handler.obtainMessage(121);
					handler.sendMessage(m);
					e.printStackTrace();
				}
			} else {
				Message m = handler.obtainMessage(121);
				handler.sendMessage(m);
			}
		}
		
		/**
		 * Image fields send the stored server URLs, not local paths; a slot whose upload has not
		 * succeeded sends null. Numbers are turned into strings by concatenating with "".
		 */
		private List<NameValuePair> getPostParameters() {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("UserID", localgetUID+""));
			parameters.add(new BasicNameValuePair("CompanyName", ET_companyName.getText().toString()));
			parameters.add(new BasicNameValuePair("Licens", IV_LicenseUrl));
			parameters.add(new BasicNameValuePair("Logo", IV_LOGOUrl));
			parameters.add(new BasicNameValuePair("CompanyClass", companyclaissid+""));
			parameters.add(new BasicNameValuePair("Corporation", ET_Corporation.getText().toString()));
			parameters.add(new BasicNameValuePair("CorporationID", ET_PID.getText().toString()));
			parameters.add(new BasicNameValuePair("PIDpic1", IV_PIDpic1Url));
			parameters.add(new BasicNameValuePair("PIDpic2", IV_PIDpic2Url));
			parameters.add(new BasicNameValuePair("Introduction", ET_Introduction.getText().toString()));
			return parameters;
		}
		
		/**
		 * Checks in a fixed order and shows only the first failure: login, business scope, company
		 * name, legal representative name. ID number, introduction and images are not checked
		 * here.
		 */
		private  boolean isOK() {
			boolean flag = false;
			if (localgetUID<=0) {
				UIUtil.toastShow(SetUpCompany.this, "请先登录");
				Intent intent =new Intent(SetUpCompany.this,Login.class);
				startActivity(intent);
			}else if(companyclaissid==0){ 
				UIUtil.toastShow(SetUpCompany.this, "请选择经营范围");
			}else if(StringUtil.trimSpace(ET_companyName.getText().toString()).equals("")){
				UIUtil.toastShow(SetUpCompany.this, "请填写公司名称");
			}else if(StringUtil.trimSpace(ET_Corporation.getText().toString()).equals("")){
				UIUtil.toastShow(SetUpCompany.this, "请填写法人姓名");
			}else {
				flag = true;
			}
			return flag;
		}
		/**
		 * Resolves the picked or captured image URI to a file path through the DATA column, checks
		 * its extension, then shows and uploads the image for the slot in iswitch.
		 */
		private void getPath(Intent data,int requestCode){
			  String picPath = null;
			    if(requestCode == IMAGE_REQUEST_CODE){  
			        if(data == null){  
			            UIUtil.toastShow(SetUpCompany.this, "选择图片文件出错");  
			            return;  
			        }  
			        photoUri = data.getData();  
			        if(photoUri == null ){  
			            UIUtil.toastShow(SetUpCompany.this, "选择图片文件出错");  
			            return;  
			        }  
			    }  
			      
			    String[] pojo = {MediaStore.Images.Media.DATA};  
			    // managedQuery ties the cursor to this activity's lifecycle; a null cursor leaves
			    // picPath null, and the image is rejected below.
			    Cursor cursor = managedQuery(photoUri, pojo, null, null,null);  
			    if(cursor != null ){  
			        int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
			        cursor.moveToFirst();  
			        picPath = cursor.getString(colunm_index);  
			    }  
			    // Only .png, .jpg and .jpeg in all-lower or all-upper case pass; for example
			    // "a.Jpg" matches no branch and is rejected with a toast.
			    if(picPath==null || !(picPath.endsWith(".png")|| picPath.endsWith(".PNG") ||picPath.endsWith(".JPEG")||picPath.endsWith(".jpeg")
						||picPath.endsWith(".jpg")||picPath.endsWith(".JPG")) ){
			    	UIUtil.toastShow(SetUpCompany.this, "选择图片文件不正确");
			    	return;
			    }
			    switch (iswitch) {
				case iswitchLicense:
					 IV_Licensepath=picPath;
					 // Each case stores the path, decodes it into photo, shows it, and then starts
					 // the upload; photo has to be set before postPhoto so the runnable picks it
					 // up.
					 photo = FileUtil.getLoacalBitmap(IV_Licensepath);
					 Drawable drawable = new BitmapDrawable(getResources(), photo);
					 IV_License.setImageDrawable(drawable);
					 postPhoto(iswitchLicense);
					break;

				case iswitchLOGO:
					IV_LOGOpath=picPath;
					photo = FileUtil.getLoacalBitmap(IV_LOGOpath);
					Drawable drawablelogo = new BitmapDrawable(getResources(), photo);
					IV_LOGO.setImageDrawable(drawablelogo);
					postPhoto(iswitchLOGO);
					break;
				case iswitchPIDpic1:
					IV_PIDpic1path=picPath;
					photo = FileUtil.getLoacalBitmap(IV_PIDpic1path);
					Drawable drawablePIDpic1 = new BitmapDrawable(getResources(), photo);
					IV_PIDpic1.setImageDrawable(drawablePIDpic1);
					postPhoto(iswitchPIDpic1);
					break;
				case iswitchPIDpic2:
					IV_PIDpic2path=picPath;
					photo = FileUtil.getLoacalBitmap(IV_PIDpic2path);
					Drawable drawablePIDpic2 = new BitmapDrawable(getResources(), photo);
					IV_PIDpic2.setImageDrawable(drawablePIDpic2);
					postPhoto(iswitchPIDpic2);
					break;
				}
			    
		}
		/**
		 * Re-encodes the bitmap as JPEG at quality 100 into memory, so PNG picks are also sent as
		 * JPEG, and the whole image sits in a byte array.
		 */
		public InputStream Bitmap2InputStream(Bitmap bm) { 
		    ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); 
		    InputStream is = new ByteArrayInputStream(baos.toByteArray()); 
		    return is; 
		} 
		
		/**
		 * Uploads with the shared slot and bitmap rather than the values captured by a runnable.
		 */
		private void requestPostPhoto(){
			requestPostPhoto(iswitch, photo);
		}
		/**
		 * Sends the image and treats Errcode1 200 as success; any other code, an empty reply or a
		 * parse error sends 101.
		 */
		private void requestPostPhoto(int slot, Bitmap bm){
			String url=ApiUtil.formatUrl(SetUpCompany.this,R.string.post_oa_upload_pic);
			InputStream is=Bitmap2InputStream(bm);
			String res=HttpImgLoad.uploadImg(url, is);
			// Cleared right after the request returns, whether the upload worked or not.
			photo=null;
			if (res != null && !res.equalsIgnoreCase("")) {
				try {
					JSONObject obj = new JSONObject(res);
					if(obj.getInt("Errcode1")==200){
						String pathfile=null;
						JSONArray jsonArray = obj.getJSONArray("Datalist");
						// If Datalist has several entries, the last Pic1 wins; for three entries
						// the third is stored. With none, pathfile stays null and the slot's URL
						// is set to null.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							pathfile = jsonObject.getString("Pic1");
						}
						// The returned URL goes to the slot chosen when the image was picked.
						switch (slot) {
						case iswitchLicense:
							IV_LicenseUrl=pathfile;
							break;
						case iswitchLOGO:
							IV_LOGOUrl=pathfile;
							break;
						case iswitchPIDpic1:
							IV_PIDpic1Url=pathfile;
							break;
						case iswitchPIDpic2:
							IV_PIDpic2Url=pathfile;
							break;
						}
						Message m = handler.obtainMessage(100,obj.getString("Msg"));
						handler.sendMessage(m);
					}else {
						Message m = handler.obtainMessage(101,obj.getString("Msg"));
						handler.sendMessage(m);
					}
				} catch (Exception e) {
					Message m = handler.obtainMessage(101);
					handler.sendMessage(m);
					e.printStackTrace();
				}
			}else {
				Message m = handler.obtainMessage(101);
				handler.sendMessage(m);
			}
		}
		/**
		 * Back button in the title bar; it closes the screen without saving anything.
		 */
		View.OnClickListener viewClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.titleBar_btnBack:
					finish();
					break;
				}
			}
		};

}
