/*
 * Edits a customer with AddCustomer's form and background flow. It fills the fields from the
 * Customer extra, uses KindList1 to pick a kind, posts to the modify address, and adds the
 * customer ID to the form fields.
 */
package com.garnetor.jinblog.ui.oa;

import android.os.Bundle;

import com.garnetor.dbutils.ApiUtil;
import com.garnetor.entity.Customer;
import com.garnetor.jinblog.R;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改客户信息：表单同 AddCustomer，预先填入传入的客户（extra "customer"），类型从 KindList1 选择；
 * 修改成功以 211 返回 CustomerInfo。
 */
public class ModifyCutomerInfo extends AddCustomer {

	private Customer customer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate has already shown the spinner and started loading kinds. The fields are
		// filled after that.
		super.onCreate(savedInstanceState);
		customer = (Customer) getIntent().getSerializableExtra("customer");
		tvTitle.setText("修改客户信息");
		etCompanyName.setText(customer.getCustomerName());
		etName.setText(customer.getCustomerHead());
		etPhone.setText(customer.getPhone());
		etEmail.setText(customer.getCustomerEmail());
		etAddress.setText(customer.getCustomerAddress());
		etExplain.setText(customer.getCustomerExplain());
		tvKind.setText(customer.getCustomerKind());
		// Presetting kindId lets the form pass the kind check without a new pick.
		kindId = customer.getCustomerKindId();
	}

	@Override
	protected Class<?> getKindListClass() {
		return KindList1.class;
	}

	@Override
	protected String getSubmitUrl() {
		return ApiUtil.formatUrl(this, R.string.get_modify_customer);
	}

	@Override
	protected List<NameValuePair> getPostParameters() {
		List<NameValuePair> parameters = super.getPostParameters();
		// ID is appended to the base fields, so the post carries the same fields as an add plus
		// this one.
		parameters.add(new BasicNameValuePair("ID", customer.getCustomerId() + ""));
		return parameters;
	}
}
