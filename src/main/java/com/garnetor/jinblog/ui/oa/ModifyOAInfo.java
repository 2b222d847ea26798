/*
 * Lets a user edit their OA profile (name, gender, department, position and avatar) and submit it
 * to the server. On creation it reads the company id and name from the intent and seeds gender,
 * department, position and photo id from the cached user info. It then fetches the department and
 * position lists on a background task and fills the two spinners. The avatar flow goes from
 * gallery or camera to a 90x90 square crop, then to an upload whose returned id is stored in
 * photoId, which submission requires. Each background task reports through its own Handler with
 * what codes 100 (success), 101 (failure) or 120 (server message), and each handler dismisses the
 * shared progress dialog.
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

public class ModifyOAInfo extends Activity {

    /**
     * Shared by the department fetch, avatar upload and submission: each shows it before starting
     * its background task, and its handler dismisses it.
     */
    private ProgressDialog progressDialog = null;
    
    private ReqBakColation reqBakColation = new ReqBakColation();
    private LinearLayout btnBack;
    private TextView tvTitle;

    private Button btnUploadPgoto;  // 上传头像按钮

    private ImageView ivSelectPgoto;// 头像预览图
    

    // 内容相关
    private EditText etUserName;    // 姓名
    private Button btnMale;         // 男性按钮
    private Button btnFemale;       // 女性按钮
    private Spinner spDepartment;   // 部门
    private Spinner spPosition;     // 职位
    private Button btnSubmit;       // 提交申请
    private EditText etCompanyName; // 公司名称

    private int companyId;          // 公司ID
    private String companyName;       // 公司名称
    /**
     * Overwritten in initData from the cached user info; the gender buttons set 0 or 1, and isOK
     * rejects -1.
     */
    private int gender = -1;         // 性别
    private int departmentId;         // 部门ID
    private int positionId;           // 职位ID
    
    /**
     * Server id of the uploaded avatar; starts from the cached user info, is replaced after a
     * successful upload, and must be above 0 for isOK to allow submission.
     */
    private int photoId = 0;        // 图像ID

    /**
     * Filled once by getDepartment on a worker thread and read by the spinner listeners by row
     * index, so row n of each spinner maps to element n of its list.
     */
    private List<Department> listDepartment = new ArrayList<Department>();
    private List<Position> listPosition = new ArrayList<Position>();

    /**
     * Request codes routed in onActivityResult: 0 for a gallery pick, 1 for a camera capture, 2
     * for a crop result.
     */
    private static final int IMAGE_REQUEST_CODE = 0; // 头像选择判断条件
    private static final int CAMERA_REQUEST_CODE = 1; // 头像添加判断条件
    private static final int RESULT_REQUEST_CODE = 2; // 图片剪切判断条件
    /**
     * Indexes match the switch in showDialog: 0 opens the gallery, 1 the camera.
     */
    private String[] items = new String[] { "选择本地图片", "拍照" };
    /**
     * Used both for the camera output file under DCIM and for the private file written after
     * cropping.
     */
    private final String IMAGE_FILE_NAME = "headImage.png";
    /**
     * Cropped bitmap; set in getImageToView, uploaded by requestPostPhoto and shown by handler
     * when the upload succeeds.
     */
    private Bitmap photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_oa_info);
        // initData must run before initView, which reads companyName and gender, and initView must
        // run before requestDepartment, which shows the progress dialog created there.
        initData();
        initTitleBar();
        initView();
        requestDepartment();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed leaks its window, so it is
        // dismissed first.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
    
    // 初始化数据
    private void initData(){
        companyId = getIntent().getIntExtra("cid", -1);
        companyName = getIntent().getStringExtra("cName");
        departmentId = Common.USER.getOAUserInfo().getDepartmentId();
        positionId = Common.USER.getOAUserInfo().getPositionId();
        gender = Common.USER.getOAUserInfo().getOaUserGender();
        photoId = Common.USER.getOAUserInfo().getHid();
        // Both the id and the name are required; if either is missing, a toast is shown and the
        // screen closes.
        if(companyId == -1 || companyName == null){
            UIUtil.toastShow(this, "参数获取失败");
            finish();
        }
    }
    
    // 初始化标题栏
    private void initTitleBar() {
        btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
        btnBack.setOnClickListener(viewClick);

        tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
        tvTitle.setText("修改OA信息");
    }
    
    // 初始化控件
    private void initView() {

        // 头像上传按钮
        btnUploadPgoto = (Button) findViewById(R.id.modifyOAInfo_btnUploadPgoto);
        btnUploadPgoto.setOnClickListener(viewClick);

        // 头像预览图
        ivSelectPgoto = (ImageView) findViewById(R.id.modifyOAInfo_ivSelectPgoto);

        // 用户名称输入框
        etUserName = (EditText) findViewById(R.id.modifyOAInfo_etUserName);

        // 性别选择按钮
        btnMale = (Button) findViewById(R.id.modifyOAInfo_btnMale);
        btnMale.setOnClickListener(viewClick);
        btnFemale = (Button) findViewById(R.id.modifyOAInfo_btnFemale);
        btnFemale.setOnClickListener(viewClick);

        spDepartment = (Spinner) findViewById(R.id.modifyOAInfo_spDepartment);
        spPosition = (Spinner) findViewById(R.id.modifyOAInfo_spPosition);
        
        // 提交按钮
        btnSubmit = (Button) findViewById(R.id.modifyOAInfo_btnSubmit);
        btnSubmit.setOnClickListener(viewClick);

        etCompanyName = (EditText) findViewById(R.id.modifyOAInfo_etCompanyName);
        etCompanyName.setText(companyName);
        
        // 初始化头像
        Common.setImageView(ivSelectPgoto,Common.USER.getOAUserInfo().getOaPhotoURL(), R.drawable.mini_avatar_shadow);
        // 初始化名称
        etUserName.setText(Common.USER.getOAUserInfo().getOaUserName());
        // 初始化性别
        if(gender == 0){
            btnMale.setBackgroundResource(R.drawable.pic_colore_grey_dark);
            btnFemale.setBackgroundResource(R.drawable.btn_grey_selector);
        }else{
            btnMale.setBackgroundResource(R.drawable.btn_grey_selector);
            btnFemale.setBackgroundResource(R.drawable.pic_colore_grey_dark);
        }
        
        // One spinner-style dialog reused by all three background tasks; requestDepartment shows
        // it right after initView.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setMessage("正在加载...");

    }
    
    // 获取部门、职位数据
    private void requestDepartment(){
        this.progressDialog.show();
        // The network call runs off the main thread; its result reaches the UI only through
        // handler2.
        TaskUtil.submit(new requestDepartmentThread());
    }
    
    class requestDepartmentThread implements Runnable {
        @Override
        public void run() {
            getDepartment();
        }
    }
    
    // 获取部门、职位数据
    private void getDepartment(){
        // formatUrl is given the get_department resource and companyId to build the request
        // address.
        String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(
                this, R.string.get_department, companyId), this);
        // A null or empty body counts as failure (code 101), which closes the screen.
        if (response == null || response.equalsIgnoreCase("")) {
            Message m = handler2.obtainMessage(101);
            handler2.sendMessage(m);
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(response);

            // Only an Errcode1 of 200 is success; any other value, or a missing key or type
            // mismatch that raises JSONException, sends 101.
            if (jsonObj.getInt("Errcode1") == 200) {
                // 部门
                JSONArray departmentArray = jsonObj.getJSONArray("Datalists");
                for (int i = 0; i < departmentArray.length(); i++) {
                    Department department = new Department();
                    department.setCompanyId(departmentArray.getJSONObject(i)
                            .getInt("CompanyID"));
                    department.setDepartmentId(departmentArray.getJSONObject(i)
                            .getInt("Dept_id"));
                    department.setDepartmentName(departmentArray.getJSONObject(i)
                            .getString("Name"));
                    // Entries are appended in array order, which becomes the spinner row order.
                    listDepartment.add(department);
                }
                // 职位
                JSONArray positionArray = jsonObj.getJSONArray("Datalist");
                for (int i = 0; i < positionArray.length(); i++) {
                    Position position = new Position();
                    position.setCompanyId(positionArray.getJSONObject(i)
                            .getInt("CompanyID"));
                    position.setPositionId(positionArray.getJSONObject(i)
                            .getInt("ID"));
                    position.setPositionName(positionArray.getJSONObject(i)
                            .getString("Name"));
                    listPosition.add(position);
                }

                // 100 is sent only after both lists are filled, so initSpinner sees complete data.
                Message m = handler2.obtainMessage(100);
                handler2.sendMessage(m);
            } else {
                Message m = handler2.obtainMessage(101);
                handler2.sendMessage(m);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Message m = handler2.obtainMessage(101);
            handler2.sendMessage(m);
        }
    }
    
    /**
     * Runs on the main thread, where views may be touched; failure closes the screen because the
     * form needs both lists.
     */
    Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (100 == msg.what) { // 部门职位获取成功
                initSpinner();
            } else if (101 == msg.what) {
                UIUtil.toastShow(ModifyOAInfo.this, "部门职位信息获取失败");
                finish();
            }
            // Dismissed for every message, including after finish on failure.
            progressDialog.dismiss();
        }
    };
    
    // 绑定信息到控件上
    private void initSpinner() {
        DepartmentListAdapter adapter1 = new DepartmentListAdapter(this,
                listDepartment);
        spDepartment.setAdapter(adapter1);
        // Each selection copies the row's id into departmentId, the value later sent on submit.
        spDepartment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                departmentId = listDepartment.get(position).getDepartmentId();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // 初始化部门
        int position1 = adapter1.getPosition(Common.USER.getOAUserInfo().getDepartmentId());
        // The stored department id is mapped back to a row; -1 means it is absent from the fetched
        // list, and the spinner stays on its default row.
        if(position1 != -1){
            spDepartment.setSelection(position1, true);
        }
        
        PositionListAdapter adapter2 = new PositionListAdapter(this,listPosition);
        spPosition.setAdapter(adapter2);
        spPosition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // Same rule as for departments: the selected row's id becomes positionId for
                // submission.
                positionId = listPosition.get(position).getPositionId();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // 初始化职位
        int position2 = adapter2.getPosition(Common.USER.getOAUserInfo().getPositionId());
        // As with departments, -1 leaves the position spinner on its default row.
        if(position2 != -1){
            spPosition.setSelection(position2, true);
        }
    }

    // 控件点击处理事件
    View.OnClickListener viewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back closes the screen, the upload button opens the avatar source dialog, the gender
            // buttons swap highlights and set 0 or 1, and submit sends only after isOK passes.
            switch (v.getId()) {
            case R.id.titleBar_btnBack:
                finish();
                break;
            case R.id.modifyOAInfo_btnUploadPgoto:
                showDialog();
                break;
            case R.id.modifyOAInfo_btnMale:
                btnMale.setBackgroundResource(R.drawable.pic_colore_grey_dark);
                btnFemale.setBackgroundResource(R.drawable.btn_grey_selector);
                gender = 0;
                break;
            case R.id.modifyOAInfo_btnFemale:
                btnMale.setBackgroundResource(R.drawable.btn_grey_selector);
                btnFemale
                        .setBackgroundResource(R.drawable.pic_colore_grey_dark);
                gender = 1;
                break;
            case R.id.modifyOAInfo_btnSubmit:
                if (isOK()) {
                    joinComplany();
                }
                break;
            }
        }
    };
    
    
    
    
    
    // 提交申请
    private void joinComplany(){
        this.progressDialog.show();
        // Submission runs on a worker thread and reports through handler1.
        TaskUtil.submit(new getJoinComplanyThread());
    }
    
    class getJoinComplanyThread implements Runnable {
        @Override
        public void run() {
            getJoinComplany();
        }
    }
    
    // 提交数据
    private void getJoinComplany(){
        // All five form values go into one GET request built from the get_modify_oa_info resource,
        // in the order name, gender, departmentId, positionId, photoId.
        String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(
                this, R.string.get_modify_oa_info, etUserName.getText().toString(), gender,
                departmentId, positionId, photoId), this);
        if (response == null || response.equalsIgnoreCase("")) {
            Message m = handler1.obtainMessage(101);
            handler1.sendMessage(m);
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(response);
            // 200 gives 100. Any other code passes the server's Msg text as 120 for display. A
            // body that is not valid JSON or lacks these keys gives 101.
            if (jsonObj.getInt("Errcode1") == 200) {
                Message m = handler1.obtainMessage(100);
                handler1.sendMessage(m);
            } else {
                Message m = handler1.obtainMessage(120, jsonObj.getString("Msg"));
                handler1.sendMessage(m);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Message m = handler1.obtainMessage(101);
            handler1.sendMessage(m);
        }
    }
    
    Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (100 == msg.what) { // 信息提交成功
                // 保存个人信息
                Common.USER.getOAUserInfo().setOaUserGender(gender);
                // The cached user info is updated only after the server accepts the change, so a
                // failed submit leaves it as it was.
                Common.USER.getOAUserInfo().setDepartmentId(departmentId);
                Common.USER.getOAUserInfo().setPositionId(positionId);
                Common.USER.getOAUserInfo().setOaUserName(etUserName.getText().toString());
                // 跳转到结果页
                Intent intent = new Intent(ModifyOAInfo.this, JoinCompanyResult.class);
                // When the result screen returns RESULT_CODE_OK, onActivityResult hands the
                // company id back to the caller and finishes.
                startActivityForResult(intent, PersistenceKey.REQUEST_CODE_1);
            } else if (120 == msg.what) {
                UIUtil.toastShow(ModifyOAInfo.this, msg.obj.toString());
            } else if (101 == msg.what) {
                UIUtil.toastShow(ModifyOAInfo.this, "加入公司失败");
            }
            progressDialog.dismiss();
        }
    };
    
    // 检测信息是否合格
    private boolean isOK() {
        // Checks run in the order photo, name, gender, department, position. The first failing
        // check shows its toast and the method returns false, so only one message appears per tap.
        // A name made only of spaces fails after trimSpace.
        if (photoId <= 0) { // 头像
            UIUtil.toastShow(this, "请上传头像");
        } else if (StringUtil.trimSpace(etUserName.getText().toString()).equals(
                "")) { // 姓名
            UIUtil.toastShow(this, "请填写姓名");
        } else if (gender == -1) { // 性别
            UIUtil.toastShow(this, "请选择性别");
        } else if (spDepartment.getSelectedItem() == null || StringUtil.trimSpace(
                spDepartment.getSelectedItem().toString().toString()).equals("")) { // 部门
            UIUtil.toastShow(this, "请选择部门");
        } else if (spPosition.getSelectedItem() == null || StringUtil.trimSpace(spPosition.getSelectedItem().toString())
                .equals("")) { // 职位
            UIUtil.toastShow(this, "请选择职位");
        } else {
            return true;
        }
        return false;
    }
    
    // 图片处理
    private void showDialog() {

        // Choosing gallery or camera starts an activity whose result comes back to
        // onActivityResult under its request code.
        new AlertDialog.Builder(this)
                .setTitle("设置头像")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case 0:
                            Intent intentFromGallery = new Intent(
                                    Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                            break;
                        case 1:
                            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // With external storage, the camera is told to write its full image to
                            // DCIM/headImage.png; without it no output file is given.
                            if (Common.isExsitSDCard()) {
                                File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(new File(path, IMAGE_FILE_NAME)));
                            }
                            startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                            break;
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks, captures and crops are ignored, leaving the current avatar in place.
        if (resultCode != RESULT_CANCELED) {

            switch (requestCode) {
            case IMAGE_REQUEST_CODE:
                // The picked image's content URI goes straight to the cropper.
                startPhotoZoom(data.getData());
                break;
            case CAMERA_REQUEST_CODE:
                // Reads back the file the camera was told to write in showDialog; the storage
                // check is repeated because no path is known without it.
                if (Common.isExsitSDCard()) {
                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    File tempFile = new File(path, IMAGE_FILE_NAME);
                    startPhotoZoom(Uri.fromFile(tempFile));
                } else {
                    UIUtil.toastShow(this, "未找到存储卡，无法存储照片！");
                }
                break;
            case RESULT_REQUEST_CODE:
                // The crop result carries the bitmap in its extras, so a missing intent is
                // skipped.
                if (data != null) {
                    getImageToView(data);
                }
                break;
            }
        }
        // Checked for every request code: when the JoinCompanyResult screen returns
        // RESULT_CODE_OK, the company id is returned to the caller and this screen closes.
        if(resultCode == PersistenceKey.RESULT_CODE_OK){
            Intent intent = new Intent();
            intent.putExtra("cid", companyId);
            setResult(PersistenceKey.RESULT_CODE_OK,intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** 剪切图片 */
    public void startPhotoZoom(Uri uri) {
        // Asks a crop activity for a 1:1 region scaled to 90x90 pixels. return-data makes it send
        // the bitmap back in the result extras under data, which getImageToView reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 90);
        intent.putExtra("outputY", 90);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /** 保存裁剪之后的图片数据 */
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();

        if (extras != null) {
            // The cropped bitmap is saved as PNG to the app's private file headImage.png, where
            // MODE_PRIVATE overwrites any earlier copy, and is then uploaded.
            photo = extras.getParcelable("data");
            FileOutputStream fos = null;
            try {
                fos = openFileOutput(IMAGE_FILE_NAME, Context.MODE_PRIVATE);
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                // 把位图的压缩信息写入到一个指定的输出流中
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
            // The upload starts only when the crop returned a bitmap; otherwise the user is asked
            // to crop again.
            if (photo != null) {
                postPhoto();
            } else {
                UIUtil.toastShow(ModifyOAInfo.this, "图片截取失败，请重新截取");
            }
        }
    }
    
    public void postPhoto() {
        this.progressDialog.show();
        // The upload runs off the main thread and reports through handler.
        TaskUtil.submit(new postPhotoThread());
    }
    
    class postPhotoThread implements Runnable {
        @Override
        public void run() {
            requestPostPhoto();
        }
    }
    
    /**
     * Encodes the bitmap as JPEG at quality 100 into an in-memory buffer and wraps those bytes in
     * a stream for the upload.
     */
    public InputStream Bitmap2InputStream(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        InputStream is = new ByteArrayInputStream(baos.toByteArray());
        return is;
    }
    
    // 发送头像
    private void requestPostPhoto() {
        String url = ApiUtil.formatUrl(this, R.string.post_upload_oa_photo);
        InputStream is = Bitmap2InputStream(photo);
        String res = HttpImgLoad.uploadImg(url, is);
        try {
            JSONObject obj = new JSONObject(res);
            // On State 200, the returned Hid becomes photoId, which isOK requires and submission
            // sends, and URL replaces the cached avatar address. Anything else, including invalid
            // JSON, gives 101.
            if(obj.getInt("State") == 200){
                photoId = obj.getInt("Hid");
                Common.USER.getOAUserInfo().setOaPhotoURL(obj.getString("URL"));
                Message m = handler.obtainMessage(100);
                handler.sendMessage(m);
            }else{
                Message m = handler.obtainMessage(101);
                handler.sendMessage(m);     
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Message m = handler.obtainMessage(101);
            handler.sendMessage(m);
        }
    }
    

    
    /**
     * On success the uploaded bitmap replaces the preview; on failure the preview and photoId keep
     * their earlier values.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (100 == msg.what) { // 头像上传成功
                Drawable drawable = new BitmapDrawable(getResources(), photo);
                ivSelectPgoto.setImageDrawable(drawable);
                UIUtil.toastShow(ModifyOAInfo.this, "头像已上传");
            } else if (101 == msg.what) {
                UIUtil.toastShow(ModifyOAInfo.this, "头像上传失败");
            }
            progressDialog.dismiss();
        }
    };
}
