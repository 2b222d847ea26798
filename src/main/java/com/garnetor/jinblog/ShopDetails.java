/*
 * Shows one shop that arrives in the launching Intent as a serializable "shop" extra. The title
 * bar, picture, name, view count and contact rows are always filled, while six optional sections
 * are shown only when their field is not the text "null". onCreate reads the shop first and stops
 * early if it is missing, then wires the title bar and the body. A single click listener, shared
 * by the clickable views, dials the mobile or landline number, opens the menu list or the comments
 * screen, or closes the page, reading the same shop that onCreate loaded.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.common.Common;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.Shop;

public class ShopDetails extends Activity {

	private LinearLayout btnBack;
	private TextView tvTitle;
	private Button btnRight;

	private ImageView ivImg;
	private TextView tvShopName;
	private TextView tvSeeNum;
	private RelativeLayout rltMobile;
	private TextView tvMobile;
	private RelativeLayout rltPhone;
	private TextView tvPhone;
	private RelativeLayout rltAddress;
	private TextView tvAddress;
	private Button btnSchedule;

	private RelativeLayout rltContent;
	private TextView tvContent;
	private View viewContent;
	private RelativeLayout rltTime;
	private TextView tvTime;
	private View viewTime;
	private RelativeLayout rltDiscount;
	private TextView tvDiscount;
	private View viewDiscount;
	private RelativeLayout rltUsuallyPay;
	private TextView tvUsuallyPay;
	private View viewUsuallyPay;
	private RelativeLayout rltQQ;
	private TextView tvQQ;
	private View viewQQ;
	private RelativeLayout rltStyle;
	private TextView tvStyle;
	private View viewStyle;

	/**
	 * Set once in initData from the Intent; later setup methods and every click handler read it,
	 * so it must be non-null before initTitleBar and initView run.
	 */
	private Shop shop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_details);
		initData();
		// initData already calls finish() when the extra is absent, but finish() does not stop
		// onCreate, so this return is what keeps initView from dereferencing a null shop.
		if (shop == null) {
			return;
		}
		initTitleBar();
		initView();
	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("店铺详情");
		btnRight = (Button) findViewById(R.id.titleBar_btnRight);
		// The right-hand title button is relabelled as the comments entry; its click opens
		// ShopComments for this shop.
		btnRight.setText("评论");
		btnRight.setOnClickListener(viewClick);
	}

	private void initView() {
		ivImg = (ImageView) findViewById(R.id.shopDetails_ivImg);
		Common.setImageView(ivImg, shop.getPicUrl());

		tvShopName = (TextView) findViewById(R.id.shopDetails_tvShopName);
		tvShopName.setText(shop.getShopName());

		tvSeeNum = (TextView) findViewById(R.id.shopDetails_tvSeeNum);
		// The view count is stored as a string by the list parser, so it is appended as-is, e.g.
		// "123" gives "浏览量：123".
		tvSeeNum.setText("浏览量："+shop.getClick());

		rltMobile = (RelativeLayout) findViewById(R.id.shopDetails_rltMobile);
		// The whole row is clickable, not just the number text, so a tap anywhere on it opens the
		// dialer.
		rltMobile.setOnClickListener(viewClick);
		tvMobile = (TextView) findViewById(R.id.shopDetails_tvMobile);
		tvMobile.setText(shop.getMobile());

		rltPhone = (RelativeLayout) findViewById(R.id.shopDetails_rltPhone);
		rltPhone.setOnClickListener(viewClick);
		tvPhone = (TextView) findViewById(R.id.shopDetails_tvPhone);
		tvPhone.setText(shop.getTel());

		rltAddress = (RelativeLayout) findViewById(R.id.shopDetails_rltAddress);
		rltAddress.setOnClickListener(viewClick);
		tvAddress = (TextView) findViewById(R.id.shopDetails_tvAddress);
		tvAddress.setText(shop.getAddress());

		btnSchedule = (Button) findViewById(R.id.shopDetails_btnSchedule);
		btnSchedule.setOnClickListener(viewClick);

		// Each optional section follows one pattern: when the field is the literal text "null",
		// its row and divider are left untouched; otherwise both are set VISIBLE and the text is
		// filled. The views are looked up only inside the branch, so the fields of a skipped
		// section stay null.
		if (!shop.getContent().equals("null")) {
			rltContent = (RelativeLayout) findViewById(R.id.shopDetails_rltContent);
			rltContent.setVisibility(View.VISIBLE);
			viewContent = findViewById(R.id.shopDetails_viewContent);
			viewContent.setVisibility(View.VISIBLE);
			tvContent = (TextView) findViewById(R.id.shopDetails_tvContent);
			tvContent.setText(shop.getContent());
		}

		// Business hours come from the server's YYTime field, as parsed in ShopList.getShopList.
		if (!shop.getBusinessHours().equals("null")) {
			rltTime = (RelativeLayout) findViewById(R.id.shopDetails_rltTime);
			rltTime.setVisibility(View.VISIBLE);
			viewTime = findViewById(R.id.shopDetails_viewTime);
			viewTime.setVisibility(View.VISIBLE);
			tvTime = (TextView) findViewById(R.id.shopDetails_tvTime);
			tvTime.setText(shop.getBusinessHours());
		}

		if (!shop.getDiscount().equals("null")) {
			rltDiscount = (RelativeLayout) findViewById(R.id.shopDetails_rltDiscount);
			rltDiscount.setVisibility(View.VISIBLE);
			viewDiscount = findViewById(R.id.shopDetails_viewDiscount);
			viewDiscount.setVisibility(View.VISIBLE);
			tvDiscount = (TextView) findViewById(R.id.shopDetails_tvDiscount);
			tvDiscount.setText(shop.getDiscount());
		}

		// UsuallyPay is filled from the XiaoFei field by the list parser.
		if (!shop.getUsuallyPay().equals("null")) {
			rltUsuallyPay = (RelativeLayout) findViewById(R.id.shopDetails_rltUsuallyPay);
			rltUsuallyPay.setVisibility(View.VISIBLE);
			viewUsuallyPay = findViewById(R.id.shopDetails_viewUsuallyPay);
			viewUsuallyPay.setVisibility(View.VISIBLE);
			tvUsuallyPay = (TextView) findViewById(R.id.shopDetails_tvUsuallyPay);
			tvUsuallyPay.setText(shop.getUsuallyPay());
		}

		if (!shop.getQQ().equals("null")) {
			rltQQ = (RelativeLayout) findViewById(R.id.shopDetails_rltQQ);
			rltQQ.setVisibility(View.VISIBLE);
			viewQQ = findViewById(R.id.shopDetails_viewQQ);
			viewQQ.setVisibility(View.VISIBLE);
			tvQQ = (TextView) findViewById(R.id.shopDetails_tvQQ);
			tvQQ.setText(shop.getQQ());
		}

		if (!shop.getStyle().equals("null")) {
			rltStyle = (RelativeLayout) findViewById(R.id.shopDetails_rltStyle);
			rltStyle.setVisibility(View.VISIBLE);
			viewStyle = findViewById(R.id.shopDetails_viewStyle);
			viewStyle.setVisibility(View.VISIBLE);
			tvStyle = (TextView) findViewById(R.id.shopDetails_tvStyle);
			tvStyle.setText(shop.getStyle());
		}
	}

	private void initData() {
		// The sender must put a Shop under the key "shop"; a missing extra yields null and the
		// page closes with a toast.
		shop = (Shop) getIntent().getSerializableExtra("shop");
		if (shop == null) {
			UIUtil.toastShow(this, "参数获取失败");
			this.finish();
		}
	}

	/**
	 * One listener serves the back button, both phone rows, the schedule button and the comments
	 * button, dispatching on the view id.
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.titleBar_btnBack:
				ShopDetails.this.finish();
				break;
			case R.id.shopDetails_rltMobile:
				// 拨打号码
				Intent it = new Intent();
				// ACTION_DIAL only opens the dialer with the number prefilled and places no call,
				// e.g. mobile "12345" becomes the URI tel:12345.
				it.setAction(Intent.ACTION_DIAL);
				it.setData(Uri.parse("tel:" + shop.getMobile()));
				ShopDetails.this.startActivity(it);
				break;
			case R.id.shopDetails_rltPhone:
				// 拨打座机
				it = new Intent();
				it.setAction(Intent.ACTION_DIAL);
				it.setData(Uri.parse("tel:" + shop.getTel()));
				ShopDetails.this.startActivity(it);
				break;
				
			case R.id.shopDetails_btnSchedule:
				//跳转到菜单列表
				it = new Intent(ShopDetails.this, FoodList.class);
				// FoodList receives the shop id and name under the keys "id" and "name".
				it.putExtra("id", shop.getShopId());
				it.putExtra("name",shop.getShopName());
				ShopDetails.this.startActivity(it);
				
				break;

			case R.id.titleBar_btnRight:
				// 跳转到评论界面
				it = new Intent(ShopDetails.this, ShopComments.class);
				// ShopComments receives only the shop id, under the key "shopId".
				it.putExtra("shopId",shop.getShopId());
				ShopDetails.this.startActivity(it);
				break;
			}
		}
	};

}
