/*
 * Runs the ordering flows end to end against the server: a fresh account is registered and logged
 * in, food is picked from a shop's menu or from the afternoon tea kinds, and the order form is
 * filled, confirmed and submitted, then seen in my orders. Other tests place an order by a direct
 * post and cancel it, walk the form's field checks and its redirect to login once the local user
 * is gone, and check a one-decimal total. Each opened form is followed by settle(), so its
 * worker-loaded details are in place before fields are filled.
 */
package com.garnetor.jinblog;

import static com.garnetor.jinblog.LifeFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.entity.Food;
import com.garnetor.entity.Shop;
import com.garnetor.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Ordering from a menu and from the afternoon tea, my orders; the order form's checks. */
@RunWith(RobolectricTestRunner.class)
public class LifeOrderTest {

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Fills the entry page, goes to the confirm page, submits, and confirms the success dialog. */
	static void confirmAndSubmit(android.app.Activity form) throws Exception {
		((EditText) form.findViewById(R.id.orderForm_etName)).setText("王先生");
		((EditText) form.findViewById(R.id.orderForm_etPhone)).setText("13912345678");
		// Next validates the entries and switches to the confirm page, sv2.
		form.findViewById(R.id.orderForm_btnNext).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.orderForm_sv2).getVisibility());
		form.findViewById(R.id.orderForm_btnSubmit).performClick();
		// A ProgressDialog is itself an AlertDialog and shows while the order posts, so the wait
		// skips it and stops at the result dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		assertEquals("恭喜您下单成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The OK button's effect goes through the looper, so it is idled before the result code
		// 211 and finishing are checked.
		idle(100);
		assertEquals(211, shadowOf(form).getResultCode());
		assertTrue(form.isFinishing());
	}

	@Test
	public void orderFromShopMenu() throws Exception {
		// A new account per test keeps orders from other tests out of this user's list.
		login(RuntimeEnvironment.getApplication(), newUser("od"));
		Shop shop = new Shop();
		shop.setShopId("2");
		shop.setShopName("邕城酒家");
		shop.setContent("null"); shop.setBusinessHours("null"); shop.setDiscount("null");
		shop.setUsuallyPay("null"); shop.setQQ("null"); shop.setStyle("null");
		ShopDetails sd = Robolectric.buildActivity(ShopDetails.class, new Intent().putExtra("shop", shop)).setup().get();
		sd.findViewById(R.id.shopDetails_btnSchedule).performClick();
		FoodList fl = next(sd, FoodList.class);
		ListView lv = (ListView) fl.findViewById(R.id.foodList_lvBlog);
		waitFor(() -> lv.getAdapter() != null);
		// Three adds and one reduce leave 2 of the first dish at 18; one add of the second at 48.
		row(lv, 0).findViewById(R.id.itemFoodList_btnAdd).performClick();   // 虾饺 18
		row(lv, 0).findViewById(R.id.itemFoodList_btnAdd).performClick();
		row(lv, 0).findViewById(R.id.itemFoodList_btnAdd).performClick();
		row(lv, 0).findViewById(R.id.itemFoodList_btnReduction).performClick();
		row(lv, 1).findViewById(R.id.itemFoodList_btnAdd).performClick();   // 白切鸡 48
		// 2 + 1 = 3 dishes, and 2 × 18 + 48 = 84, shown as the double 84.0.
		assertEquals("3", text(fl, R.id.foodList_tvAllNum));
		assertEquals("84.0", text(fl, R.id.foodList_tvAllMoney));
		fl.findViewById(R.id.foodList_btnSubmit).performClick();
		// next() fails unless the started intent names OrderForm2.
		OrderForm2 form = next(fl, OrderForm2.class);
		settle();   // the buyer's details, then the totals, as the wait dialog holds the user
		confirmAndSubmit(form);
		assertEquals("84.0元", text(form, R.id.orderForm_tvMoney));
		MyOrderList ml = Robolectric.buildActivity(MyOrderList.class).setup().get();
		ListView orders = (ListView) ml.findViewById(R.id.myOrderList_lvOrder);
		waitFor(() -> orders.getAdapter() != null);
		// Row 0 is the order just placed, since this fresh account has no other.
		assertEquals("店名：邕城酒家", ((TextView) row(orders, 0).findViewById(R.id.itemMyOrderList_tvShopName)).getText().toString());
	}

	@Test
	public void orderAfternoonTea() throws Exception {
		login(RuntimeEnvironment.getApplication(), newUser("at"));
		StartOrdering so = Robolectric.buildActivity(StartOrdering.class).setup().get();
		GridView gv = (GridView) so.findViewById(R.id.startOrdering_gv);
		waitFor(() -> gv.getAdapter() != null);
		// kind() finds the afternoon tea position by name, so the grid's order doesn't matter.
		row(gv, LifeShopTest.kind(gv, "下午茶")).performClick();
		AfternoonFoodList af = next(so, AfternoonFoodList.class);
		ListView kinds = (ListView) af.findViewById(R.id.afternoonFoodList_lvKind);
		ListView foods = (ListView) af.findViewById(R.id.afternoonFoodList_lvBlog);
		// The first kind shows two foods out of three kinds listed.
		waitFor(() -> foods.getAdapter() != null && foods.getAdapter().getCount() == 2);
		assertEquals(3, kinds.getAdapter().getCount());
		assertEquals("珍珠奶茶", ((Food) foods.getAdapter().getItem(0)).getFoodName());
		// Choosing the second kind reloads the foods; the wait holds until the dessert leads the
		// list.
		row(kinds, 1).findViewById(R.id.itemAfternoonFoodKindList_rltItem).performClick();   // 甜点
		waitFor(() -> "提拉米苏".equals(((Food) foods.getAdapter().getItem(0)).getFoodName()));
		row(foods, 0).findViewById(R.id.itemAfternoonFoodList_btnAdd).performClick();
		// One item at 22 gives 22.0.
		assertEquals("22.0", text(af, R.id.afternoonFoodList_tvAllMoney));
		af.findViewById(R.id.afternoonFoodList_btnSubmit).performClick();
		// Afternoon tea goes to OrderForm, which has an address field, not OrderForm2.
		OrderForm form = next(af, OrderForm.class);
		settle();
		((EditText) form.findViewById(R.id.orderForm_etAddress)).setText("民族大道100号");
		confirmAndSubmit(form);
		assertEquals("民族大道100号", text(form, R.id.orderForm_tvAddress));
	}

	@Test
	public void myOrdersShowDetailAndCancel() throws Exception {
		UserInfo me = newUser("mo");
		login(RuntimeEnvironment.getApplication(), me);
		// The order is posted directly, so the list holds exactly one order of known content.
		post("http://wap.portal.example/api/post_order_form_shop", "uid=" + me.getUserId() + "&pwd=" + me.getVector()
				+ "&sid=9&orderdate=2026/12/20&ordertime=18:30&mobile=139&cusname=wang&comm=x&pnum=1&tid=0&oprice=0&flist=901,1,0|902,2,0");
		MyOrderList ml = Robolectric.buildActivity(MyOrderList.class).setup().get();
		ListView lv = (ListView) ml.findViewById(R.id.myOrderList_lvOrder);
		waitFor(() -> lv.getAdapter() != null);
		// The fresh account makes this count exactly 1.
		assertEquals(1, data(lv).getCount());
		View r = row(lv, 0);
		assertEquals("店名：巴蜀火锅", ((TextView) r.findViewById(R.id.itemMyOrderList_tvShopName)).getText().toString());
		// The total and state texts are built by the row from the order's fields.
		assertEquals("总价：130.0元", ((TextView) r.findViewById(R.id.itemMyOrderList_tvTotalPrice)).getText().toString());
		assertEquals("订单状态：下单成功但没有付款", ((TextView) r.findViewById(R.id.itemMyOrderList_tvState)).getText().toString());
		r.findViewById(R.id.itemMyOrderList_lltItem).performClick();
		MyOrderDetails md = next(ml, MyOrderDetails.class);
		ListView goods = (ListView) md.findViewById(R.id.myOrderDetails_lvFood);
		assertEquals(2, goods.getAdapter().getCount());
		assertEquals("总价：72.0元", ((TextView) row(goods, 1).findViewById(R.id.itemMyOrderFoodList_tvAllPrice)).getText().toString());
		// The old row view r still carries its order, so its cancel button acts on it.
		r.findViewById(R.id.itemMyOrderList_btnCancel).performClick();
		waitFor(() -> "退单成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the cancel the list reloads with the same single order, now state "4".
		waitFor(() -> data(lv).getCount() == 1 && "4".equals(((com.garnetor.entity.Order) data(lv).getItem(0)).getState()));
		View after = row(lv, 0);
		assertEquals("订单状态：已退单", ((TextView) after.findViewById(R.id.itemMyOrderList_tvState)).getText().toString());
		// A cancelled order offers no cancel button.
		assertEquals(View.GONE, after.findViewById(R.id.itemMyOrderList_btnCancel).getVisibility());
	}

	@Test
	public void orderFormChecksAndLoginFirst() throws Exception {
		login(RuntimeEnvironment.getApplication(), newUser("ck"));
		Food f = new Food();
		f.setFoodId(1303); f.setFoodName("提拉米苏"); f.setPrice("22"); f.setBuyNum(2);
		List<Food> foods = new ArrayList<Food>();
		foods.add(f);
		OrderForm form = Robolectric.buildActivity(OrderForm.class, new Intent().putExtra("listFood", (java.io.Serializable) foods)).setup().get();
		settle();
		// Empty fields are reported one per click, in order: name, then phone, then address.
		form.findViewById(R.id.orderForm_btnNext).performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.orderForm_etName)).setText("王先生");
		form.findViewById(R.id.orderForm_btnNext).performClick();
		assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.orderForm_etPhone)).setText("139");
		form.findViewById(R.id.orderForm_btnNext).performClick();
		assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.orderForm_etAddress)).setText("民族大道");
		// Removing the local user and resetting makes the form treat the buyer as logged out.
		new com.garnetor.dbutils.DBChatManager(form).deleteUserInfo();   // logged out
		CoreFixture.reset();
		form.findViewById(R.id.orderForm_btnNext).performClick();
		Intent toLogin = shadowOf(form).getNextStartedActivity();
		assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());
		// The form stays on its entry page, sv1, instead of the confirm page.
		assertEquals(View.VISIBLE, form.findViewById(R.id.orderForm_sv1).getVisibility());

		// logging in there as another user goes back to the form, with that user's name for the orders
		UserInfo other = newUser("cl");
		Robolectric.buildActivity(MainJinChat.class).setup();
		Login login = Robolectric.buildActivity(Login.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.login_user_edit)).setText(other.getUserName());
		((EditText) login.findViewById(R.id.login_passwd_edit)).setText("pw123456");
		// The login handler ignores its view argument here, so null is passed.
		login.login_mainweixin(null);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		waitFor(() -> loading.isFinishing());
		// LoadingActivity finishes without starting anything, so the flow returns to the waiting
		// form.
		assertNull(shadowOf(loading).getNextStartedActivity());
		// The shared user now names the other account, used for the orders placed next.
		assertEquals(other.getUserName(), com.garnetor.common.Common.USER.getUserName());
	}

	/** A price with one decimal place gives an exact total on the confirm page. */
	@Test
	public void confirmPageTotalIsExact() throws Exception {
		// 3 × 9.9 must show as exactly 29.7, with no floating-point tail in the text.
		login(RuntimeEnvironment.getApplication(), newUser("rt"));
		Food f = new Food();
		f.setFoodId(1303); f.setFoodName("提拉米苏"); f.setPrice("9.9"); f.setBuyNum(3);
		List<Food> foods = new ArrayList<Food>();
		foods.add(f);
		OrderForm form = Robolectric.buildActivity(OrderForm.class, new Intent().putExtra("listFood", (java.io.Serializable) foods)).setup().get();
		settle();
		((EditText) form.findViewById(R.id.orderForm_etName)).setText("王先生");
		((EditText) form.findViewById(R.id.orderForm_etPhone)).setText("139");
		((EditText) form.findViewById(R.id.orderForm_etAddress)).setText("民族大道");
		form.findViewById(R.id.orderForm_btnNext).performClick();
		assertEquals("29.7元", text(form, R.id.orderForm_tvMoney));
	}
}
