/*
 * Shows a read-only view of the Customer passed in the starting intent under "customer", with a
 * button that opens ModifyCutomerInfo for that customer. When the edit screen returns
 * RESULT_CODE_OK, this screen also sets RESULT_CODE_OK and closes, so its own caller learns of the
 * change.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.common.Common;
import com.garnetor.entity.Customer;
import com.garnetor.jinblog.R;
import com.garnetor.common.PersistenceKey;

public class CustomerInfo extends Activity
{
	private LinearLayout btnBack;
	private TextView tvTitle;
	private Button btnModify;
	private Customer customer;
	
	private TextView tvCompanyName, tvName, tvPhone, tvEmail, tvAddress, tvExplain, tvKind;
	private ImageView ivLogo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_info);
		// initData must run before setValue, which reads every shown field from customer; the
		// starting intent has to carry a Customer under "customer".
		initData();
		initTitleBar();
		initView();
		setValue();
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so any other result, such as leaving the edit screen
		// with back, keeps this screen open.
		if(resultCode == PersistenceKey.RESULT_CODE_OK)
		{
			//修改成功返回
			setResult(PersistenceKey.RESULT_CODE_OK);
			finish();
		}
	}
	
	private void initTitleBar()
	{
		btnBack = (LinearLayout)findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		
		tvTitle = (TextView)findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("客户信息");
	}
	
	private void initData()
	{
		customer = (Customer)getIntent().getSerializableExtra("customer");
	}
	
	private void initView()
	{
		tvCompanyName = (TextView)findViewById(R.id.addCustomer_tvCompanyName1);
		tvName = (TextView)findViewById(R.id.addCustomer_tvName1);
		tvPhone = (TextView)findViewById(R.id.addCustomer_tvPhone1);
		tvEmail = (TextView)findViewById(R.id.addCustomer_tvEmail1);
		tvAddress = (TextView)findViewById(R.id.addCustomer_tvAddress1);
		tvExplain = (TextView)findViewById(R.id.addCustomer_tvExplain1);
		tvKind = (TextView)findViewById(R.id.addCustomer_tvKind1);
		ivLogo = (ImageView)findViewById(R.id.addCustomer_ivLogo);
		btnModify = (Button)findViewById(R.id.addCustomer_btnModify);
		btnModify.setOnClickListener(viewClick);
	}
	
	private void setValue()
	{
		tvCompanyName.setText(customer.getCustomerName());
		tvName.setText(customer.getCustomerHead());
		tvPhone.setText(customer.getPhone());
		tvEmail.setText(customer.getCustomerEmail());
		tvAddress.setText(customer.getCustomerAddress());
		tvExplain.setText(customer.getCustomerExplain());
		tvKind.setText(customer.getCustomerKind());
		Common.setImageView(ivLogo, customer.getCustomerLogo(), R.drawable.btn_add_pic);
	}
	
	View.OnClickListener viewClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch(view.getId())
			{
				case R.id.titleBar_btnBack:
					finish();
					break;
				case R.id.addCustomer_btnModify:
					Intent intent = new Intent(CustomerInfo.this, ModifyCutomerInfo.class);
					intent.putExtra("customer", customer);
					// The customer goes to the edit screen under the same key so it starts from
					// these values; the request code is not checked when the result comes back.
					startActivityForResult(intent, PersistenceKey.REQUEST_CODE_1);
					break;
			}
		}
	};
}
