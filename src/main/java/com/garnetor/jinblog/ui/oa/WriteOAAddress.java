/*
 * Shows a screen for viewing and editing one OA contact entry, then sends the edited fields back
 * to the server. Network reads and the final POST run through TaskUtil on MyRunnable tasks, and
 * each task reports back by sending a numeric code to the handler, which updates views and dialogs
 * on the UI thread. The chosen department id, position id and sex index are kept in fields that
 * are first seeded from the loaded record and later changed by RadioOnClick. On submit,
 * getPostParameters sends those fields together with the text fields.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.adapter.Comlistadapter;
import com.garnetor.common.Common;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.StringUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.OAAddressBook;
import com.garnetor.entity.OAPosition;
import com.garnetor.entity.OAdeparment;
import com.garnetor.jinblog.Login;
import com.garnetor.jinblog.R;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.common.PersistenceKey;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: WriteOAAddress 
 * @Description: 填写获得编辑通讯录
 */
public class WriteOAAddress extends Activity {
	private LinearLayout btnBack;
	private TextView tvTitle;
	private ProgressDialog progressDialog = null;
	
	/**
	 * Shared HTTP helper used for the GET requests and the final POST; every call is made from a
	 * MyRunnable task.
	 */
	private ReqBakColation reqBakColation = new ReqBakColation();
	/**
	 * Replaced each time a chooser dialog opens, so it always belongs to the dialog that is
	 * currently showing.
	 */
	private RadioOnClick radioOnClick = null;
	private ListView areaRadioListView = null, positionListView = null , sexListView = null;
	/**
	 * Department and position hold server ids, and isOK treats 0 as nothing chosen; sex holds an
	 * index into sexs; totalPage takes TotalPageCount from whichever list was fetched last.
	 */
	private int radiodeparmentvalue = 0,radiopositionvalue= 0 ,radiosexvalue= 0, totalPage;
	/**
	 * Filled with OAdeparment items by getdeparment on a worker thread, then read on the UI thread
	 * by the handler and RadioOnClick.
	 */
	private List<Object> oaarea = new ArrayList<Object>();
	/**
	 * Same pattern as oaarea, but holds OAPosition items filled by getposition.
	 */
	private List<Object> oapositionlist = new ArrayList<Object>();
	/**
	 * Position matters: index 0 is sent as sex 0 and index 1 as sex 1.
	 */
	private String[] sexs = new String[] { "男", "女" };
	/**
	 * Holds the record loaded by getaddressfromser; the handler copies it into the text views on
	 * code 111.
	 */
	private OAAddressBook AddressContent = new OAAddressBook();

	private TextView tvtel, UserName, deparment, sex, QQ, email, Worktelephone, Extension, Fax, MSN, Address, Remark, dute;
	private Button btnsubmit, btncancle;

	private ImageView IVHead;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before GetAddress, because GetAddress shows progressDialog and
		// initView is where that dialog is created.
		setContentView(R.layout.oa_write_address);
		initTitleBar();// 初始化头部
		initView();// 初始化界面控件
		GetAddress();
	}

	/**
	 * 初始化标题栏及返回事件
	 */
	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("通讯人");
	}
	/**
	 * 获取通讯人信息
	 */
	private void GetAddress() {
		// The spinner stays up until the handler receives one of the codes sent by task 0.
		progressDialog.show();
		TaskUtil.execute(new MyRunnable(0));
	}

	private void initView() {
		IVHead = (ImageView) findViewById(R.id.iv_address_head);
		// Loads the logged-in user's photo from Common.USER and falls back to the launcher icon.
		Common.setImageView(IVHead, Common.USER.getOAUserInfo().getOaPhotoURL(), R.drawable.ic_launcher);

		tvtel = (TextView) findViewById(R.id.tv_tel);
		UserName = (TextView) findViewById(R.id.tv_UserName);
		deparment = (TextView) findViewById(R.id.tv_depar);
		deparment.setOnClickListener(viewClick);
		sex = (TextView) findViewById(R.id.tv_sex);
		sex.setOnClickListener(viewClick);
		QQ = (TextView) findViewById(R.id.tv_QQ);
		email = (TextView) findViewById(R.id.tv_email);
		Worktelephone = (TextView) findViewById(R.id.tv_Worktelephone);
		Extension = (TextView) findViewById(R.id.tv_Extension);
		Fax = (TextView) findViewById(R.id.tv_Fax);
		MSN = (TextView) findViewById(R.id.tv_MSN);
		Address = (TextView) findViewById(R.id.tv_Address);
		Remark = (TextView) findViewById(R.id.tv_Remark);
		dute = (TextView) findViewById(R.id.tv_dute);
		dute.setOnClickListener(viewClick);

		btnsubmit = (Button) findViewById(R.id.oa_address_submit);
		btnsubmit.setOnClickListener(viewClick);
		btncancle = (Button) findViewById(R.id.oa_address_cancle);
		btncancle.setOnClickListener(viewClick);

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
	}
	/**
	 * 
	 * @Title: Submit 
	 * @Description: 提交  
	 * @return void
	 */
	private void Submit() {
		// Runs on a worker thread through MyRunnable case 3, so this blocking POST does not stall
		// the UI.
		String post = ApiUtil.formatUrl(this, R.string.post_write_oa_address);
		String response = reqBakColation.readContentFromPost(post,getPostParameters(),this);
   
		// An empty reply sends 122 with no text, so the handler shows its default failure toast.
		if (response == null || response.equalsIgnoreCase("")){
			Message m =handler.obtainMessage(122);
			handler.sendMessage(m); 
			return;
		}
		try {
			JSONObject obj = new JSONObject(response);
			// A server code of 200 means success; any other code sends 122 with the server's Msg
			// so that message is shown as the toast.
			if (obj.getInt("Errcode1") == 200) {
				Message m =handler.obtainMessage(112,obj.getString("Msg"));
				handler.sendMessage(m); 
			} else {
				Message m =handler.obtainMessage(122,obj.getString("Msg"));
				handler.sendMessage(m); 
			}
		} catch (Exception e) {
			// Any exception here, including missing Errcode1 or Msg keys, is reported as 121.
			Message m =handler.obtainMessage(121);
			handler.sendMessage(m); 
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Title: getPostParameters 
	 * @Description: 参数
	 * @return List<NameValuePair>
	 */
	private List<NameValuePair> getPostParameters() {
		// Builds the POST body from the current view text and the selection fields, read at the
		// moment of submit.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("Mobile", tvtel.getText().toString()));
		parameters.add(new BasicNameValuePair("QQ", QQ.getText().toString()));
		parameters.add(new BasicNameValuePair("Worktelephone",Worktelephone.getText().toString()));
		parameters.add(new BasicNameValuePair("Extension", Extension.getText().toString()));
		parameters.add(new BasicNameValuePair("Fax", Fax.getText().toString()));
		parameters.add(new BasicNameValuePair("Email", email.getText().toString()));
		parameters.add(new BasicNameValuePair("MSN", MSN.getText().toString()));
		parameters.add(new BasicNameValuePair("Address", Address.getText().toString()));
		parameters.add(new BasicNameValuePair("Remark", Remark.getText().toString()));
		parameters.add(new BasicNameValuePair("employeename", UserName.getText().toString()));
		// Sends the id as plain decimal text, for example radiodeparmentvalue 7 becomes "7".
		parameters.add(new BasicNameValuePair("depid",new StringBuilder(String.valueOf(radiodeparmentvalue)).toString()));
		parameters.add(new BasicNameValuePair("psid",new StringBuilder(String.valueOf(radiopositionvalue)).toString()));
		// Sends the 0/1 index of the chosen sex, not its text.
		parameters.add(new BasicNameValuePair("sex",new StringBuilder(String.valueOf(radiosexvalue)).toString()));
		return parameters;
	}
	/**
	 * 
	 * @Title: isOK 
	 * @Description: 是否可以提交（）  
	 * @return boolean
	 */
	private boolean isOK() {
		// Checks run in order; the first one that fails shows its toast and the rest are skipped,
		// so flag becomes true only when every check passes.
		boolean flag = false;
		// An empty user id is taken as not logged in, and the Login screen is opened.
		if (Common.USER.getId().equals("")) {
			UIUtil.toastShow(WriteOAAddress.this, "请先登录");
			Intent intent = new Intent(this, Login.class);
			startActivity(intent);
		} else if (StringUtil.trimSpace(tvtel.getText().toString()).equals("")) {
			UIUtil.toastShow(WriteOAAddress.this, "请填写电话");
		} else if (StringUtil.trimSpace(UserName.getText().toString()).equals("")) {
			UIUtil.toastShow(WriteOAAddress.this, "请填写用户名");
		} else if (StringUtil.trimSpace(QQ.getText().toString()).equals("")) {
			UIUtil.toastShow(WriteOAAddress.this, "请填写用户名");
		} else if (radiodeparmentvalue == 0) {
			UIUtil.toastShow(WriteOAAddress.this, "请选择部门");
		} else if (radiopositionvalue == 0) {
			UIUtil.toastShow(WriteOAAddress.this, "请选择职位");
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Department and position clicks fetch their lists on a worker thread first; sex opens its
	 * fixed two-item list right away.
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {
		public void onClick(View paramView) {
				switch (paramView.getId()) {
				case R.id.titleBar_btnBack:
					finish();
					break;
				case R.id.tv_sex:
					progressDialog.show();
					getsex();
					break;
				case R.id.tv_depar:
					progressDialog.show();
					TaskUtil.execute(new MyRunnable(1));
					break;
				case R.id.tv_dute:
					progressDialog.show();
					TaskUtil.execute(new MyRunnable(2));
					break;
				case R.id.oa_address_submit:
					// The dialog keeps this new message for any later show, since nothing here
					// sets it back.
					progressDialog.setMessage("正在提交...");
					progressDialog.show();
					TaskUtil.execute(new MyRunnable(3));
					break;
				case R.id.oa_address_cancle:
					finish();
					break;
				default:
					break;
				}
		}
	};
	
	 /**
	  * Created as a field while the activity is being built, so handleMessage runs on that thread
	  * and can touch views; worker tasks talk to the UI only through the codes sent here.
	  */
	 Handler handler = new Handler(){
			public void handleMessage (Message msg) {
				if(100== msg.what){
					progressDialog.dismiss();
					int checkedDep = -1;
					// Finds the list position of the currently chosen id so the dialog opens with
					// it checked; for ids [3,7,9] and a chosen id of 7, checkedDep becomes 1, and
					// it stays -1 when there is no match, so no item is checked.
					for (int i = 0; i < oaarea.size(); i++) if (((OAdeparment) oaarea.get(i)).getDept_id() == radiodeparmentvalue) checkedDep = i;
					// Type 1 makes the click write to radiodeparmentvalue and the department view.
					radioOnClick = new RadioOnClick( checkedDep,1);
					Comlistadapter add = new Comlistadapter(WriteOAAddress.this,oaarea);
					AlertDialog ad = new AlertDialog.Builder(WriteOAAddress.this).setTitle("选择区域").setSingleChoiceItems(add, radioOnClick.getIndex(), radioOnClick).create();
					areaRadioListView = ad.getListView();
					ad.show();
				}else if (110 == msg.what) {
					progressDialog.dismiss();
					int checkedPos = -1;
					// Same lookup as for departments, matched against OAPosition ids.
					for (int i = 0; i < oapositionlist.size(); i++) if (((OAPosition) oapositionlist.get(i)).getId() == radiopositionvalue) checkedPos = i;
					radioOnClick = new RadioOnClick( checkedPos,2);
					Comlistadapter add = new Comlistadapter(WriteOAAddress.this,oapositionlist);
					AlertDialog ad = new AlertDialog.Builder(WriteOAAddress.this).setTitle("选择区域").setSingleChoiceItems(add, radioOnClick.getIndex(), radioOnClick).create();
					positionListView = ad.getListView();
					ad.show();
				}else if (111 == msg.what) {
					// Fills every view from AddressContent between show and dismiss.
					progressDialog.show();
					tvtel.setText(AddressContent.getMobile());
					UserName.setText(AddressContent.getEmployeeName());
					deparment.setText(AddressContent.getDepartmentname());
					sex.setText(AddressContent.getSex());
					dute.setText(AddressContent.getDuty());
					QQ.setText(AddressContent.getQq());
					email.setText(AddressContent.getEmail());
					Worktelephone.setText(AddressContent.getWorktelephone());
					Extension.setText(AddressContent.getExtension());
					Fax.setText(AddressContent.getFax());
					MSN.setText(AddressContent.getMsn());
					Address.setText(AddressContent.getAddress());
					Remark.setText(AddressContent.getRemark());
					progressDialog.dismiss();
				}else if (112 == msg.what) {
					progressDialog.dismiss();
					UIUtil.toastShow(WriteOAAddress.this, "恭喜，提交成功！");
					// Tells the calling screen that the contact was updated before this screen
					// closes.
					setResult(PersistenceKey.RESULT_CODE_OK);//通讯人更新
					finish();
				}else if(101 == msg.what){
					//获取部门或职位错误
					finish();
					progressDialog.dismiss();
				}else if(120 == msg.what){
					//ID有误
					UIUtil.toastShow(WriteOAAddress.this, "ID获取有误");
					progressDialog.dismiss();
				}else if(122 == msg.what){
					//数据请求出错
					UIUtil.toastShow(WriteOAAddress.this, msg.obj != null ? msg.obj.toString() : "获取失败");
					progressDialog.dismiss();
				}else if(121 == msg.what){
					//请求或解析出错
					UIUtil.toastShow(WriteOAAddress.this, "获取失败");
						progressDialog.dismiss();
				}
			};
		};
	 
	 /**
	 * 线程自定义类
	 */
	public class MyRunnable implements Runnable{
		/**
		 * 0 loads the contact, 1 loads departments, 2 loads positions, 3 validates and submits.
		 */
		private int type;
	
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public MyRunnable (int Type) {
			setType(Type);
		}
		@Override
		public void run() {
			switch (getType()) {
			case 0:
				getaddressfromser();
				break;
			case 1:
				//部门
				oaarea.clear();
				getdeparment();
				break;
			case 2:
				//职位
				oapositionlist.clear();
				getposition();
				break;
			case 3:
				// isOK is checked here, after the spinner was already shown by the click handler,
				// so a failed check has to dismiss it.
				if (isOK()) {
					//提交
					Submit();
				}else {
					progressDialog.dismiss();
				}
				break;
			default:
				break;
			}
			
		}
	}
	
	/**
	 * 
	 * @Title: getaddressfromser 
	 * @Description: 获取通讯人信息  
	 * @return void
	 */
	private void getaddressfromser() {
		// Loads the single contact record that this screen edits.
		String get = ApiUtil.formatUrl(this,R.string.get_oa_address_detail_bycomid);
		String response = reqBakColation.readContentFromGet(get, this);
		if (response == null || response.equalsIgnoreCase("")){
			Message m =handler.obtainMessage(121);
			handler.sendMessage(m); 
			return;
		}
		try {
			// A non-200 code still sends 111, so the handler refreshes the views from whatever
			// AddressContent already holds.
			if (!(new JSONObject(response).getInt("Errcode1") == 200)) {
				Message m =handler.obtainMessage(111);
				handler.sendMessage(m); 
				return;
			}
			JSONObject jsonOject = new JSONObject(response);
			JSONObject jsonObj = jsonOject.getJSONObject("Datalist");
			AddressContent.setEmployeeName(jsonObj.getString("EmployeeName"));
			AddressContent.setId(jsonObj.getInt("id"));
			AddressContent.setUserid(jsonObj.getInt("UserId"));
			AddressContent.setAddress(jsonObj.getString("Address"));
			AddressContent.setUsername(jsonObj.getString("Username"));
			AddressContent.setDepartmentname(jsonObj.getString("Departmentname"));
			AddressContent.setDepartmentid(jsonObj.getInt("DepartmentId"));
			AddressContent.setCompanyid(jsonObj.getInt("Companyid"));
			AddressContent.setEmployeeid(jsonObj.getInt("employeeid"));
			AddressContent.setDuty(jsonObj.getString("Duty"));
			AddressContent.setDutyID(jsonObj.getInt("DutyID"));
			AddressContent.setMobile(jsonObj.getString("Mobile"));
			AddressContent.setSmallclever(jsonObj.getString("Smallclever"));
			AddressContent.setWorktelephone(jsonObj.getString("Worktelephone"));
			AddressContent.setExtension(jsonObj.getString("Extension"));
			AddressContent.setFax(jsonObj.getString("Fax"));
			AddressContent.setEmail(jsonObj.getString("Email"));
			AddressContent.setQq(jsonObj.getString("QQ"));
			AddressContent.setMsn(jsonObj.getString("MSN"));
			AddressContent.setAddress(jsonObj.getString("Address"));
			AddressContent.setRemark(jsonObj.getString("Remark"));
			AddressContent.setSex(jsonObj.getString("Sex"));
			
			// Seeds the selections from the record, so submitting without opening the dialogs
			// sends the stored department and duty ids.
			radiodeparmentvalue = jsonObj.getInt("DepartmentId");
			radiopositionvalue = jsonObj.getInt("DutyID");
			// "男" maps to 0; any other text, including an empty one, maps to 1.
			radiosexvalue =  "男".equals(AddressContent.getSex())?0:1;
			Message m =handler.obtainMessage(111);
			handler.sendMessage(m); 
		} catch (JSONException e) {
			Message m =handler.obtainMessage(121);
			handler.sendMessage(m); 
		}
	}
	
	/**
	 * 
	 * @Title: getsex 
	 * @Description: 获取性别
	 * @return void
	 */
	private void getsex() {
		// Needs no network request, so the spinner shown by the click is closed at once.
		progressDialog.dismiss();
		// Opens with the current sex index checked.
		radioOnClick = new RadioOnClick (radiosexvalue,3);
		AlertDialog ad = new AlertDialog.Builder(WriteOAAddress.this).setTitle("选择区域").setSingleChoiceItems(sexs, radioOnClick.getIndex(), radioOnClick).create();
		sexListView = ad.getListView();
		ad.show();
	}
	
	
	/**
	 * 
	 * @Title: getdeparment 
	 * @Description: 获取部门   
	 * @return void
	 */
	private void getdeparment() {
			String get = ApiUtil.formatUrl(this, R.string.get_oa_deparment_list);
			String response = reqBakColation.readContentFromGet(get, this);
			if (response == null || response.equalsIgnoreCase("")) {
				Message m =handler.obtainMessage(101);
				handler.sendMessage(m); 
				return;
			}
			try {
				JSONObject jsonOject = new JSONObject(response);
				if (jsonOject.getInt("Errcode1") == 200) {
					// TotalPageCount is a required key; if it is missing, the JSONException path
					// sends 121.
					totalPage = jsonOject.getInt("TotalPageCount");
					JSONArray jsonArray = jsonOject.getJSONArray("Datalist");
					// Each entry must have all five keys; if one is missing, parsing stops, and
					// the items already added stay in oaarea until the next clear.
					for (int i = 0; i < jsonArray.length(); i++) {
						OAdeparment oaAddress = new OAdeparment();
						oaAddress.setName(jsonArray.getJSONObject(i).getString("Name"));
						oaAddress.setDept_id(jsonArray.getJSONObject(i).getInt("Dept_id"));
						oaAddress.setCompanyid(jsonArray.getJSONObject(i).getInt("CompanyID"));
						oaAddress.setDept_parentpath(jsonArray.getJSONObject(i).getString("dept_ParentPath"));
						oaAddress.setParentid(jsonArray.getJSONObject(i).getInt("ParentID"));
						oaarea.add(oaAddress);
					}
					// Code 100 makes the handler build the department chooser from oaarea.
					Message m =handler.obtainMessage(100);
					handler.sendMessage(m);
				} else {
					// Code 101 closes the screen; the Msg text attached here is not shown by the
					// handler.
					Message m =handler.obtainMessage(101,jsonOject.getString("Msg"));
					handler.sendMessage(m);
				}
			        
			} catch (JSONException e) {
			        e.printStackTrace();
			        Message m =handler.obtainMessage(121);
			        handler.sendMessage(m);
			}
	}
	
	/**
	 * 
	 * @Title: getposition 
	 * @Description: 职位 
	 * @return void
	 */
	private void getposition() {
		String get = ApiUtil.formatUrl(this, R.string.get_oa_position_list);
		// Same request, parse and message flow as getdeparment, but reads ID instead of Dept_id
		// and replies with 110 on success.
		String response = reqBakColation.readContentFromGet(get, this);
		if (response == null || response.equalsIgnoreCase("")) {
			Message m =handler.obtainMessage(101);
			handler.sendMessage(m); 
			return;
		}
		try {
			JSONObject jsonOject = new JSONObject(response);
			if (jsonOject.getInt("Errcode1") == 200) {
				totalPage = jsonOject.getInt("TotalPageCount");
				JSONArray jsonArray = jsonOject.getJSONArray("Datalist");
				for (int i = 0; i < jsonArray.length(); i++) {
					OAPosition oaposition = new OAPosition();
					oaposition.setName(jsonArray.getJSONObject(i).getString("Name"));
					oaposition.setId(jsonArray.getJSONObject(i).getInt("ID"));
					oaposition.setCompanyid(jsonArray.getJSONObject(i).getInt("CompanyID"));
					// Items are added in server order, which is also the order shown in the
					// dialog.
					oapositionlist.add(oaposition);
				}
				Message m =handler.obtainMessage(110);
				handler.sendMessage(m);
			} else {
				Message m =handler.obtainMessage(101,jsonOject.getString("Msg"));
				handler.sendMessage(m);
			}
		        
		} catch (JSONException e) {
		        e.printStackTrace();
		        Message m =handler.obtainMessage(121);
		        handler.sendMessage(m);
		}
	}
	/**
	 * 
	 * @ClassName: RadioOnClick
	 * @Description: 单选按钮点击事件
	 */
	class RadioOnClick implements DialogInterface.OnClickListener {
		/**
		 * The checked position passed to setSingleChoiceItems; -1 means no item is checked.
		 */
		private int index;
		private int type;
		// type 1 部门列表 2 职位列表 3 性别
		public RadioOnClick(int index,int type) {
			this.index = index;
			this.type = type;
		}
		
		public void setIndex(int index) {
			this.index = index;
		}
    
		public int getIndex() {
			return index;
		}
    
		/**
		 * whichButton is the position of the tapped item, and it becomes index; for a position
		 * list whose item at position 2 has ID 4, tapping it sets radiopositionvalue to 4.
		 */
		public void onClick(DialogInterface dialog, int whichButton) {
			setIndex(whichButton);
			switch (type) {
			case 1:
				// Reads from the same list the dialog was built from, so index points at the item
				// the user saw.
				radiodeparmentvalue = ((OAdeparment) oaarea.get(index)).getDept_id();
				deparment.setText(((OAdeparment) oaarea.get(index)).getName());
				break;case 2:
					radiopositionvalue = ((OAPosition) oapositionlist.get(index)).getId();
					dute.setText(((OAPosition) oapositionlist.get(index)).getName());
				break;case 3:
					radiosexvalue = index;
					// index is 0 or 1, so it is a valid position in sexs and also the value later
					// sent as sex.
					sex.setText(sexs[index]);
				break;
			default:
				break;
			}
			// One tap both saves the choice and closes the dialog.
			dialog.dismiss();
		}
	}
}
