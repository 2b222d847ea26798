/*
 * Tests the OA flows end to end against the stub server: entering OA from the settings dialog,
 * choosing a company and logging in, the menu, setting up a company with images, searching for and
 * joining a company, and changing the OA info and password. Robolectric doesn't pass activity
 * results on its own, so the tests hand each started intent and result code back by hand with
 * receiveResult. A small content provider stands in for the gallery: every picked image resolves
 * to one PNG written by the test. Started intents are consumed from a queue, so each is read once
 * and kept in a variable.
 */
package com.garnetor.jinblog.ui.oa;

import static com.garnetor.jinblog.LifeFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.garnetor.common.Common;
import com.garnetor.entity.Company;
import com.garnetor.entity.UserInfo;
import com.garnetor.jinblog.MainTopSettingDialog;
import com.garnetor.jinblog.R;
import com.garnetor.tools.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My OA, OA list and login, setting up and joining a company, OA info and password. */
@RunWith(RobolectricTestRunner.class)
public class OAEntryTest {
	/**
	 * Base of the stub server's OA API, shared by oaList and founder.
	 */
	static final String API = "http://wap.portal.example/api/";

	/** The gallery: every picked image is the file in PATH. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so the test can set it before Robolectric creates the provider. Every query reads
		 * it.
		 */
		static String path;
		public boolean onCreate() { return true; }
		/**
		 * Ignores the URI and filters and returns one row, whose DATA column is path. Any picked
		 * content URI therefore resolves to the same file.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}
		public String getType(Uri u) { return "image/png"; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * A small bitmap used both as the gallery image and as the crop result.
	 */
	static Bitmap bitmap() { return Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888); }

	/** The companies that the OA list shows for u. */
	static JSONArray oaList(UserInfo u) throws Exception {
		// Reads the user's companies straight from the server, authenticated by the user id and
		// vector.
		return new JSONObject(HttpUtil.connServerForResult(API + "get_oa_list?uid=" + u.getUserId() + "&vector=" + u.getVector())).getJSONArray("CompanyList");
	}

	/** A new user who has opened a company of its own (OA password = login password). */
	static UserInfo founder(String company) throws Exception {
		UserInfo u = newUser("of");
		// Opens a company for the new user directly on the server. The tests below then log in to
		// its OA with the user's login password.
		post(API + "post_applyOA", "UserID=" + u.getUserId() + "&CompanyName=" + company + "&CompanyClass=1&Corporation=x");
		return u;
	}

	/** OALogin through the app; answers the OA menu that it opens. */
	static OAMainActivity oaLogin(int cid, String cName, String password) throws Exception {
		// Clears earlier toasts, so a wrong-password toast left from a previous call can't end the
		// wait at once.
		ShadowToast.reset();
		OALogin login = Robolectric.buildActivity(OALogin.class, new Intent().putExtra("cid", cid).putExtra("cName", cName)).setup().get();
		((EditText) login.findViewById(R.id.oaLogin_etPassword)).setText(password);
		login.findViewById(R.id.oaLogin_btnLogin).performClick();
		// The login either finishes the screen or shows the wrong-password toast. Waiting for
		// either one covers both outcomes.
		waitFor(() -> login.isFinishing() || "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// Returns null when the password was refused. Otherwise it returns the OA menu built from
		// the intent the login started.
		return login.isFinishing() ? next(login, OAMainActivity.class) : null;
	}

	/**
	 * Takes the next started intent off the activity's queue, so a second call returns the one
	 * after it or null.
	 */
	static Intent started(Activity a) { return shadowOf(a).getNextStartedActivity(); }

	@Test
	public void myOaOpensListForMemberAndRegisterOtherwise() throws Exception {
		login(RuntimeEnvironment.getApplication(), account("zhangsan", "zs123456"));
		MainTopSettingDialog d = Robolectric.buildActivity(MainTopSettingDialog.class).setup().get();
		d.setting_btn_myOA(null);
		waitFor(d::isFinishing);
		// A user who belongs to a company goes from the settings dialog to the company list.
		assertEquals(OAList.class.getName(), started(d).getComponent().getClassName());

		// A brand-new user has no company, so the same button leads to the OA register screen
		// instead.
		login(RuntimeEnvironment.getApplication(), newUser("no"));
		MainTopSettingDialog d2 = Robolectric.buildActivity(MainTopSettingDialog.class).setup().get();
		d2.setting_btn_myOA(null);
		waitFor(d2::isFinishing);
		OARegister reg = next(d2, OARegister.class);
		reg.findViewById(R.id.tv_company).performClick();
		assertEquals(SetUpCompany.class.getName(), started(reg).getComponent().getClassName());
	}

	@Test
	public void oaListLoginAndMenu() throws Exception {
		login(RuntimeEnvironment.getApplication(), account("zhangsan", "zs123456"));
		OAList list = Robolectric.buildActivity(OAList.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.OAList_lvMyOAList);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals("金博网络科技有限公司", ((Company) lv.getAdapter().getItem(0)).getCompanyName());
		row(lv, 0).findViewById(R.id.itemOAList_rltItem).performClick();
		Intent toLogin = started(list);
		// The first listed company has id 1 in the intent that opens the login.
		assertEquals(1, toLogin.getIntExtra("cid", -1));
		// A wrong password returns null, and the correct one after it opens the menu.
		assertNull(oaLogin(1, toLogin.getStringExtra("cName"), "wrong1"));
		OAMainActivity menu = oaLogin(1, toLogin.getStringExtra("cName"), "oa123456");
		assertEquals("张三", Common.USER.getOAUserInfo().getOaUserName());
		// A successful OA login fills in Common.USER's OA user and stores a session cookie.
		assertTrue(Common.USER.getCookie().startsWith("GXRBOAUserPassPort="));
		// Parallel arrays: the menu button at index i must start the screen class at index i.
		int[] ids = { R.id.oaMainActivity_btnPublicFile, R.id.oaMainActivity_btnOAForum, R.id.oaMainActivity_btnMailList,
				R.id.oaMainActivity_btnApprovalDoc, R.id.oaMainActivity_btnMessageManagement, R.id.oaMainActivity_btnCustomerManagement,
				R.id.oaMainActivity_btnMyOA, R.id.oaMainActivity_btnUploadFile };
		Class<?>[] to = { PublicFile.class, OAForum.class, AddressBook.class, DocumentAudit.class, MessageManagr.class,
				CustomerManagement.class, MyOA.class, UploadFile.class };
		for (int i = 0; i < ids.length; i++) {
			menu.findViewById(ids[i]).performClick();
			assertEquals(to[i].getName(), started(menu).getComponent().getClassName());
		}
	}

	@Test
	public void setUpCompanyWithFourImages() throws Exception {
		UserInfo me = newUser("su");
		login(RuntimeEnvironment.getApplication(), me);
		// Writes a real PNG file, because the gallery provider hands out its path as the picked
		// image.
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
		try (FileOutputStream out = new FileOutputStream(png)) { bitmap().compress(Bitmap.CompressFormat.PNG, 100, out); }
		Gallery.path = png.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		SetUpCompany su = Robolectric.buildActivity(SetUpCompany.class).setup().get();
		String name = "测试公司" + me.getUserId();
		((EditText) su.findViewById(R.id.ET_companyName)).setText(name);
		((EditText) su.findViewById(R.id.ET_Corporation)).setText("王五");
		// Focusing the scope field starts the class picker rather than taking typed input.
		su.findViewById(R.id.ET_Scope).requestFocus();
		Intent pick = started(su);
		OACompanyClassGridview classes = Robolectric.buildActivity(OACompanyClassGridview.class, pick).setup().get();
		GridView gv = (GridView) classes.findViewById(R.id.gridview);
		waitFor(() -> gv.getAdapter() != null);
		// Picks grid position 1. The picker's result intent is then handed back to the set-up
		// screen, which fills the scope field with that class name.
		gv.performItemClick(row(gv, 1), 1, 1);
		shadowOf(su).receiveResult(pick, shadowOf(classes).getResultCode(), shadowOf(classes).getResultIntent());
		assertEquals("餐饮服务", ((EditText) su.findViewById(R.id.ET_Scope)).getText().toString());
		// Each of the four image slots opens a choice dialog. Item 0 leads to the gallery, the
		// gallery's result is handed back, and the upload has finished once the toast shows.
		for (int slot : new int[] { R.id.IV_License, R.id.IV_LOGO, R.id.IV_PIDpic1, R.id.IV_PIDpic2 }) {
			ShadowToast.reset();
			su.findViewById(slot).performClick();
			AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(dlg).clickOnItem(0);
			Intent gallery = started(su);
			shadowOf(su).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
			waitFor(() -> "已上传".equals(ShadowToast.getTextOfLatestToast()));
		}
		su.findViewById(R.id.btn_Next).performClick();
		// String.valueOf turns a missing toast into "null", so startsWith never sees null while
		// the wait polls.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("开通成功"));
		// The new user's only company is the one just set up, so it is entry 0 of the list.
		assertEquals(name, oaList(me).getJSONObject(0).getString("CompanyName"));
	}

	@Test
	public void setUpCompanyChecks() throws Exception {
		login(RuntimeEnvironment.getApplication(), newUser("sc"));
		SetUpCompany su = Robolectric.buildActivity(SetUpCompany.class).setup().get();
		((EditText) su.findViewById(R.id.ET_companyName)).setText("某公司");
		// Only the name is filled in, so the first missing field reported is the business scope.
		su.findViewById(R.id.btn_Next).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("请选择经营范围", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchAndJoinCompany() throws Exception {
		UserInfo me = newUser("jc");
		login(RuntimeEnvironment.getApplication(), me);
		OAList list = Robolectric.buildActivity(OAList.class).setup().get();
		// 0 is View.VISIBLE: the no-data text shows because the new user has no company yet.
		waitFor(() -> list.findViewById(R.id.OAList_tvNoData).getVisibility() == 0);
		list.findViewById(R.id.OAList_btnJoin).performClick();
		Intent toSearch = started(list);
		SearchCompany sc = Robolectric.buildActivity(SearchCompany.class, toSearch).setup().get();
		((EditText) sc.findViewById(R.id.searchCompany_etKeyWord)).setText("金博餐饮");
		sc.findViewById(R.id.searchCompany_iBtnSearch).performClick();
		ListView lv = (ListView) sc.findViewById(R.id.searchCompany_lvCompany);
		waitFor(() -> lv.getAdapter() != null);
		// The search keyword matches exactly one company.
		assertEquals(1, data(lv).getCount());
		row(lv, 0).findViewById(R.id.itemCompanyList_rltItem).performClick();
		Intent toJoin = started(sc);
		JoinCompany jc = Robolectric.buildActivity(JoinCompany.class, toJoin).setup().get();
		Spinner dep = (Spinner) jc.findViewById(R.id.joinCompany_spDepartment);
		// The department spinner fills asynchronously, so submitting earlier would check an empty
		// form.
		waitFor(() -> dep.getAdapter() != null);
		jc.findViewById(R.id.joinCompany_btnSubmit).performClick();
		// The submit checks run in order: photo, then name, then gender. Each assertion below
		// fills in one more field.
		assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());
		jc.findViewById(R.id.joinCompany_btnUploadPgoto).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The photo takes two results: first the picked image URI, then a bitmap in the "data"
		// extra, handed back in the same order as the intents started.
		shadowOf(jc).receiveResult(started(jc), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/2")));
		shadowOf(jc).receiveResult(started(jc), Activity.RESULT_OK, new Intent().putExtra("data", bitmap()));
		waitFor(() -> "头像已上传".equals(ShadowToast.getTextOfLatestToast()));
		jc.findViewById(R.id.joinCompany_btnSubmit).performClick();
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
		((EditText) jc.findViewById(R.id.joinCompany_etUserName)).setText("赵六");
		jc.findViewById(R.id.joinCompany_btnSubmit).performClick();
		assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
		jc.findViewById(R.id.joinCompany_btnFemale).performClick();
		dep.setSelection(1);
		((Spinner) jc.findViewById(R.id.joinCompany_spPosition)).setSelection(1);
		// Gives the spinners' selection listeners time to run before the final submit.
		idle(100);
		jc.findViewById(R.id.joinCompany_btnSubmit).performClick();
		waitFor(() -> shadowOf(jc).peekNextStartedActivity() != null);
		Intent toResult = started(jc);
		JoinCompanyResult done = Robolectric.buildActivity(JoinCompanyResult.class, toResult).setup().get();
		done.findViewById(R.id.joinCompanyResult_btnBack).performClick();
		shadowOf(jc).receiveResult(toResult, shadowOf(done).getResultCode(), null);
		// Once the result screen returns, the join screen ends with result code 211. That code is
		// then passed up through search to the list.
		assertEquals(211, shadowOf(jc).getResultCode());
		shadowOf(sc).receiveResult(toJoin, 211, shadowOf(jc).getResultIntent());
		// Receiving the chained result makes the list reload, and it now shows the joined company.
		shadowOf(list).receiveResult(toSearch, shadowOf(sc).getResultCode(), shadowOf(sc).getResultIntent());
		ListView mine = (ListView) list.findViewById(R.id.OAList_lvMyOAList);
		waitFor(() -> mine.getAdapter() != null);
		assertEquals("金博餐饮管理有限公司", ((Company) mine.getAdapter().getItem(0)).getCompanyName());
	}

	@Test
	public void changeInfoAndPasswordThenLogInAgain() throws Exception {
		// A random suffix keeps the company name unique across runs against the same server.
		String company = "改资料公司" + (long) (Math.random() * 1e9);
		UserInfo me = founder(company);
		login(RuntimeEnvironment.getApplication(), me);
		// The founder's only company is entry 0, and its ID is what the OA login needs.
		int cid = oaList(me).getJSONObject(0).getInt("ID");
		OAMainActivity menu = oaLogin(cid, company, "pw123456");
		menu.findViewById(R.id.oaMainActivity_btnMyOA).performClick();
		Intent toMyOA = started(menu);
		MyOA my = Robolectric.buildActivity(MyOA.class, toMyOA).setup().get();

		my.findViewById(R.id.myOA_rltModifyInfo).performClick();
		Intent toInfo = started(my);
		ModifyOAInfo info = Robolectric.buildActivity(ModifyOAInfo.class, toInfo).setup().get();
		// The form is only ready once the department spinner has its adapter.
		waitFor(() -> ((Spinner) info.findViewById(R.id.modifyOAInfo_spDepartment)).getAdapter() != null);
		((EditText) info.findViewById(R.id.modifyOAInfo_etUserName)).setText("新名字");
		info.findViewById(R.id.modifyOAInfo_btnSubmit).performClick();
		waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
		Intent toResult = started(info);
		assertEquals(JoinCompanyResult.class.getName(), toResult.getComponent().getClassName());
		// The result screen's return is given code 211. The info screen passes it on, and My OA
		// ends with the same code.
		shadowOf(info).receiveResult(toResult, 211, null);
		shadowOf(my).receiveResult(toInfo, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertEquals(211, shadowOf(my).getResultCode());

		// A fresh My OA is built from the same intent, because the first one has already finished
		// with its result.
		MyOA my2 = Robolectric.buildActivity(MyOA.class, toMyOA).setup().get();
		my2.findViewById(R.id.myOA_rltModifyPassword).performClick();
		Intent toPwd = started(my2);
		ModifaOAPassword pwd = Robolectric.buildActivity(ModifaOAPassword.class, toPwd).setup().get();
		((EditText) pwd.findViewById(R.id.modifyOAPassword_etOldPassword)).setText("pw123456");
		((EditText) pwd.findViewById(R.id.modifyOAPassword_etNewPassword)).setText("new123");
		((EditText) pwd.findViewById(R.id.modifyOAPassword_etRePassword)).setText("new124");
		pwd.findViewById(R.id.modifyOAPassword_btnSubmit).performClick();
		// New and repeated passwords that differ are refused locally with a toast before any
		// request is made.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		((EditText) pwd.findViewById(R.id.modifyOAPassword_etRePassword)).setText("new123");
		pwd.findViewById(R.id.modifyOAPassword_btnSubmit).performClick();
		waitFor(pwd::isFinishing);
		shadowOf(my2).receiveResult(toPwd, shadowOf(pwd).getResultCode(), null);
		// Handing the password screen's result up to the menu makes the menu start the OA login
		// again for the same company.
		shadowOf(menu).receiveResult(toMyOA, shadowOf(my2).getResultCode(), null);
		Intent relogin = started(menu);
		assertEquals(OALogin.class.getName(), relogin.getComponent().getClassName());
		assertEquals(company, relogin.getStringExtra("cName"));

		// The old password is now refused, and only the new one logs in. The name changed earlier
		// is visible after that login.
		assertNull(oaLogin(cid, company, "pw123456"));
		oaLogin(cid, company, "new123");
		assertEquals("新名字", Common.USER.getOAUserInfo().getOaUserName());
	}
}
