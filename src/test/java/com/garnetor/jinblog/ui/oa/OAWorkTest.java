/*
 * Drives the OA work screens under Robolectric: the address book, approval documents and flows,
 * notices and customers. Each test logs in through OAFixture as the applicant or the approver
 * account and clicks through from the OA main menu. apply is the shared step that files an
 * application with a chosen flow. Later steps log in again as either account and find the document
 * by its unique, nanoTime-stamped title. Results a child screen sets are passed to its parent with
 * receiveResult before the parent is checked, and the text, find and has helpers read labels and
 * locate rows.
 */
package com.garnetor.jinblog.ui.oa;

import static com.garnetor.jinblog.LifeFixture.data;
import static com.garnetor.jinblog.LifeFixture.next;
import static com.garnetor.jinblog.LifeFixture.row;
import static com.garnetor.jinblog.ui.oa.OAFixture.open;
import static com.garnetor.jinblog.LifeFixture.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garnetor.entity.ApprovalDoc;
import com.garnetor.entity.Customer;
import com.garnetor.entity.Notice;
import com.garnetor.entity.OAAddressBook;
import com.garnetor.entity.UserInfo;
import com.garnetor.jinblog.LifeFixture;
import com.garnetor.jinblog.R;
import com.garnetor.jinblog.SayHello;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/** The OA work jobs, each from the OA main menu, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class OAWorkTest {

	static String text(android.app.Activity a, int id) {
		// The view at id must be a TextView, or the cast fails.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Same read, but within a row view such as one built by row.
	 */
	static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Index of the list row whose item answers name (by toString of what get gives). */
	static int find(ListAdapter a, java.util.function.Function<Object, String> get, String name) {
		// First match wins; with no match the test fails with an AssertionError naming the row.
		for (int i = 0; i < a.getCount(); i++) if (name.equals(get.apply(a.getItem(i)))) return i;
		throw new AssertionError("no row " + name);
	}

	/** 张三 applies through WriteApplication with the flow at row flowRow ("请假审批" = 0). */
	static void apply(String title, int flowRow) throws Exception {
		// apply logs in afresh, so it can run before a test logs in as another account.
		OAMainActivity main = OAFixture.login("zhangsan", "zs123456");
		DocumentAudit audit = open(main, R.id.oaMainActivity_btnApprovalDoc, DocumentAudit.class);
		WriteApplication write = open(audit, R.id.documentAudit_btnSend, WriteApplication.class);
		// The form comes prefilled with the logged-in user's name.
		assertEquals("张三", text(write, R.id.writeApplication_tvUserName));
		FlowList flows = open(write, R.id.writeApplication_btnGetFlow, FlowList.class);
		// The select button on the flow row must set result 211 with an intent carrying the
		// choice, which is handed to WriteApplication.
		row((ListView) flows.findViewById(R.id.pathList_lvPath), flowRow).findViewById(R.id.itemFlowList_btnSelect).performClick();
		assertEquals(211, shadowOf(flows).getResultCode());
		shadowOf(write).receiveResult(flows.getIntent(), 211, shadowOf(flows).getResultIntent());
		((EditText) write.findViewById(R.id.writeApplication_etTitle)).setText(title);
		((EditText) write.findViewById(R.id.writeApplication_etContent)).setText("请审批");
		write.findViewById(R.id.writeApplication_btnSend).performClick();
		settle();
		// Sending must toast success and finish the screen; callers then look the document up by
		// its title.
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(write.isFinishing());
	}

	@Test
	public void addressBookCardAndMyCard() throws Exception {
		OAMainActivity main = OAFixture.login("zhangsan", "zs123456");
		AddressBook book = open(main, R.id.oaMainActivity_btnMailList, AddressBook.class);
		ListView lv = (ListView) book.findViewById(R.id.oaaddress_lvaddressbook);
		// At least two entries are needed before the card and search steps.
		assertTrue(data(lv).getCount() >= 2);

		// my card: loaded, changed, saved; the list reloads with it
		WriteOAAddress write = open(book, R.id.oa_address_btnaddaddress, WriteOAAddress.class);
		assertEquals("张三", text(write, R.id.tv_UserName));
		assertEquals("总经办", text(write, R.id.tv_depar));
		// The mobile is 139 followed by nanoTime mod 10^8, unique per run and without zero
		// padding. Example: nanoTime 1234567890123 gives 13967890123.
		String mobile = "139" + (System.nanoTime() % 100000000L);
		((TextView) write.findViewById(R.id.tv_tel)).setText(mobile);
		((TextView) write.findViewById(R.id.tv_QQ)).setText("10001");
		write.findViewById(R.id.oa_address_submit).performClick();
		settle();
		// Saving must set 211; handing it to the book reloads the list, so the owner's entry,
		// found by name, must carry the new mobile.
		assertEquals(211, shadowOf(write).getResultCode());
		shadowOf(book).receiveResult(write.getIntent(), 211, null);
		settle();
		int me = find(data(lv), o -> ((OAAddressBook) o).getEmployeeName(), "张三");
		assertEquals(mobile, ((OAAddressBook) data(lv).getItem(me)).getMobile());

		// search, then a card: call and say hello
		((EditText) book.findViewById(R.id.oa_et_seach)).setText("技术部");
		book.findViewById(R.id.oa_head_btnSearch).performClick();
		settle();
		// A search by department must leave exactly one row, and that row's card is opened next.
		assertEquals(1, data(lv).getCount());
		row(lv, 0).findViewById(R.id.itemOaAdress_rltItem).performClick();
		OAAddressDetail card = next(book, OAAddressDetail.class);
		assertEquals("李四", text(card, R.id.tv_UserName));
		assertEquals("部门经理", text(card, R.id.tv_dute));
		card.findViewById(R.id.iv_address_tel).performClick();
		// getNextStartedActivity takes the call intent off the queue, so the next read sees only
		// the hello intent.
		Intent call = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000002", call.getDataString());
		card.findViewById(R.id.oa_btn_addfriend).performClick();
		Intent hello = shadowOf(card).getNextStartedActivity();
		assertEquals(SayHello.class.getName(), hello.getComponent().getClassName());
		assertEquals("lisi", hello.getStringExtra("toUserName"));
	}

	/** More: with more than ten employees in company 1, load-more appends the second page of ten. */
	@Test
	public void addressBookMoreAppendsTheSecondPage() throws Exception {
		for (int n = 0; n < 9; n++) { // new users join company 1 as 市场部 职员, as JoinCompany sends it
			UserInfo u = LifeFixture.newUser("ab");
			// Each join must answer Errcode1 0 in its JSON before the book is opened.
			assertTrue(LifeFixture.post("http://wap.portal.example/api/get_join_company", "uid=" + u.getUserId()
					+ "&cid=1&sex=0&depid=13&posid=23&photo=&name=" + u.getUserName()).contains("\"Errcode1\":0"));
		}
		OAMainActivity main = OAFixture.login("zhangsan", "zs123456");
		AddressBook book = open(main, R.id.oaMainActivity_btnMailList, AddressBook.class);
		ListView lv = (ListView) book.findViewById(R.id.oaaddress_lvaddressbook);
		assertEquals(10, data(lv).getCount());
		// The tenth item is kept by reference; after load-more the same object must still sit at
		// index 9, so the second page was appended and the list not replaced.
		Object tenth = data(lv).getItem(9);
		book.onLoadMore();
		OAFixture.pull();
		assertTrue(data(lv).getCount() > 10);
		assertTrue(tenth == data(lv).getItem(9));
		Set<Integer> ids = new HashSet<>();
		for (int i = 0; i < data(lv).getCount(); i++) ids.add(((OAAddressBook) data(lv).getItem(i)).getId());
		// A set of ids as large as the list shows that no entry of the first page came back on the
		// second.
		assertEquals(data(lv).getCount(), ids.size());
	}

	@Test
	public void newApplicationWithAChosenFlow() throws Exception {
		String title = "出差申请" + System.nanoTime();
		// Files with flow row 1, then logs in again to read the stored document.
		apply(title, 1);
		OAMainActivity main = OAFixture.login("zhangsan", "zs123456");
		DocumentAudit audit = open(main, R.id.oaMainActivity_btnApprovalDoc, DocumentAudit.class);
		ApprovalDocument mine = open(audit, R.id.documentAudit_rltApplicationForApproval, ApprovalDocument.class);
		ListView lv = (ListView) mine.findViewById(R.id.approvalDocument_lvFile);
		ApprovalDoc doc = (ApprovalDoc) data(lv).getItem(find(data(lv), o -> ((ApprovalDoc) o).getTitle(), title));
		// A new document filed with flow row 1 is expected to hold state 3 and flow id 2.
		assertEquals(3, doc.getState());
		assertEquals(2, doc.getFlowId());
	}

	@Test
	public void myApplicationAndItsRoute() throws Exception {
		String title = "请假" + System.nanoTime();
		apply(title, 0);
		OAMainActivity main = OAFixture.login("zhangsan", "zs123456");
		DocumentAudit audit = open(main, R.id.oaMainActivity_btnApprovalDoc, DocumentAudit.class);
		ApprovalDocument mine = open(audit, R.id.documentAudit_rltApplicationForApproval, ApprovalDocument.class);
		ListView lv = (ListView) mine.findViewById(R.id.approvalDocument_lvFile);
		row(lv, find(data(lv), o -> ((ApprovalDoc) o).getTitle(), title)).findViewById(R.id.itemDocumentList_rltItem).performClick();
		DocContent content = next(mine, DocContent.class);
		assertEquals(title, text(content, R.id.docContent_tvTitle2));
		// A freshly filed document must show the not-reviewed state.
		assertEquals("状态：未审核", text(content, R.id.docContent_tvState));
		SeeApproval route = open(content, R.id.docContent_btnSeeFlow, SeeApproval.class);
		ListView steps = (ListView) route.findViewById(R.id.seeApproval_lvLeaders);
		// The route has four rows: row 0 names the applicant, and row 1 the first approver, not
		// yet reviewed.
		assertEquals(4, data(steps).getCount());
		assertEquals("申请人：张三", text(row(steps, 0), R.id.itemFlowDetail_tvContent));
		assertEquals("技术部部门经理 李四  未审核", text(row(steps, 1), R.id.itemFlowDetail_tvContent));
	}

	@Test
	public void approverRejectsWithAnOpinion() throws Exception {
		String title = "采购" + System.nanoTime();
		apply(title, 0);
		// The approver account finds the document among those waiting for it.
		OAMainActivity main = OAFixture.login("lisi", "ls123456");
		DocumentAudit audit = open(main, R.id.oaMainActivity_btnApprovalDoc, DocumentAudit.class);
		WantApprovalList todo = open(audit, R.id.documentAudit_rltApproveFoeMe, WantApprovalList.class);
		ListView lv = (ListView) todo.findViewById(R.id.wantApprovalList_lvFile);
		row(lv, find(data(lv), o -> ((ApprovalDoc) o).getTitle(), title)).findViewById(R.id.itemDocumentList_rltItem).performClick();
		ApprovalByMeDoc doc = next(todo, ApprovalByMeDoc.class);
		// The title bar joins the applicant's name, two spaces and the title.
		assertEquals("张三  " + title, text(doc, R.id.titleBar_tvTitle));
		assertEquals("提交人：张三", text(doc, R.id.approvalByMeDoc_tvUserName));
		assertEquals(android.view.View.VISIBLE, doc.findViewById(R.id.approvalByMeDoc_lltApproval).getVisibility());
		((EditText) doc.findViewById(R.id.approvalByMeDoc_etOpinion)).setText("预算不足");
		// Not-through with an opinion must toast success and set 211. Handing that to the list
		// reloads it without the document.
		doc.findViewById(R.id.approvalByMeDoc_btnNotThrough).performClick();
		settle();
		assertEquals("审批成功", ShadowToast.getTextOfLatestToast());
		assertEquals(211, shadowOf(doc).getResultCode());
		shadowOf(todo).receiveResult(doc.getIntent(), 211, null);
		settle();
		assertFalse(has(data(lv), title));

		OAMainActivity main2 = OAFixture.login("zhangsan", "zs123456");
		ApprovalDocument mine = open(open(main2, R.id.oaMainActivity_btnApprovalDoc, DocumentAudit.class),
				R.id.documentAudit_rltApplicationForApproval, ApprovalDocument.class);
		ListView lv2 = (ListView) mine.findViewById(R.id.approvalDocument_lvFile);
		// Back as the applicant, the rejected document's state must read 2.
		assertEquals(2, ((ApprovalDoc) data(lv2).getItem(find(data(lv2), o -> ((ApprovalDoc) o).getTitle(), title))).getState());
	}

	/**
	 * Answers whether any row's ApprovalDoc title equals title. Unlike find it does not fail on a
	 * miss, so it can assert absence.
	 */
	static boolean has(ListAdapter a, String title) {
		for (int i = 0; i < a.getCount(); i++) if (title.equals(((ApprovalDoc) a.getItem(i)).getTitle())) return true;
		return false;
	}

	@Test
	public void noticesListAndSendToADepartment() throws Exception {
		OAMainActivity main = OAFixture.login("zhangsan", "zs123456");
		MessageManagr menu = open(main, R.id.oaMainActivity_btnMessageManagement, MessageManagr.class);
		SendMessage send = open(menu, R.id.messageManager_rltSendMessage, SendMessage.class);
		Spinner sp = (Spinner) send.findViewById(R.id.sendMessage_spDepartment);
		// The spinner must start on 总经办. The loop finds 技术部 by its label, keeping the last match,
		// and leaves tech at -1 if there is none.
		assertEquals("总经办", sp.getSelectedItem().toString());
		int tech = -1;
		for (int i = 0; i < sp.getCount(); i++) if (sp.getItemAtPosition(i).toString().equals("技术部")) tech = i;
		sp.setSelection(tech);
		// Idling lets the selection be delivered before the title and send.
		shadowOf(Looper.getMainLooper()).idle();
		String title = "通知" + System.nanoTime();
		((EditText) send.findViewById(R.id.sendMessage_etTitle)).setText(title);
		((EditText) send.findViewById(R.id.sendMessage_etContent)).setText("明天九点开会");
		send.findViewById(R.id.sendMessage_btnSend).performClick();
		settle();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		// 李四 of 技术部 reads it
		OAMainActivity main2 = OAFixture.login("lisi", "ls123456");
		MessageList list = open(open(main2, R.id.oaMainActivity_btnMessageManagement, MessageManagr.class),
				R.id.messageManager_rltMessageList, MessageList.class);
		ListView lv = (ListView) list.findViewById(R.id.messageList_lvMessage);
		// The notice is found by its unique title and its row opened.
		row(lv, find(data(lv), o -> ((Notice) o).getTitle(), title)).findViewById(R.id.itemMessageList_rltItem).performClick();
		MessageDetail detail = next(list, MessageDetail.class);
		assertEquals("明天九点开会", text(detail, R.id.messageDetail_tvContent));
		assertEquals("发送者：张三", text(detail, R.id.messageDetail_tvUserName));
	}

	@Test
	public void customersChangeOneAndAddOne() throws Exception {
		OAMainActivity main = OAFixture.login("zhangsan", "zs123456");
		CustomerManagement kinds = open(main, R.id.oaMainActivity_btnCustomerManagement, CustomerManagement.class);
		ListView lvKind = (ListView) kinds.findViewById(R.id.customerManagement_lvKind);
		// Kind row 0 opens the list titled 重点客户.
		row(lvKind, 0).performClick();
		CustomerList list = next(kinds, CustomerList.class);
		settle();
		assertEquals("重点客户", text(list, R.id.titleBar_tvTitle));
		ListView lv = (ListView) list.findViewById(R.id.customerList_lvCustomer);
		row(lv, find(data(lv), o -> ((Customer) o).getCustomerName(), "南宁商贸有限公司")).performClick();
		CustomerInfo info = next(list, CustomerInfo.class);
		assertEquals("王经理", text(info, R.id.addCustomer_tvName1));
		ModifyCutomerInfo modify = open(info, R.id.addCustomer_btnModify, ModifyCutomerInfo.class);
		String explain = "合作" + System.nanoTime();
		((EditText) modify.findViewById(R.id.addCustomer_etExplain)).setText(explain);
		modify.findViewById(R.id.addCustomer_btnSubmit).performClick();
		settle();
		// Saving must set 211; handing it to CustomerInfo must make that screen finish.
		assertEquals(211, shadowOf(modify).getResultCode());
		shadowOf(info).receiveResult(modify.getIntent(), 211, null);
		assertTrue(info.isFinishing());

		// add one of kind 普通客户, chosen in KindList
		AddCustomer add = open(kinds, R.id.customerManagement_btnAddCustomer, AddCustomer.class);
		String name = "新客户" + System.nanoTime();
		((EditText) add.findViewById(R.id.addCustomer_etCompanyName)).setText(name);
		KindList pick = open(add, R.id.addCustomer_btnKind, KindList.class);
		// KindList row 1 is chosen, and its result must set the kind shown on the form to 普通客户.
		row((ListView) pick.findViewById(R.id.pathList_lvPath), 1).performClick();
		shadowOf(add).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("普通客户", text(add, R.id.addCustomer_tvKind));
		add.findViewById(R.id.addCustomer_btnSubmit).performClick();
		settle();
		assertTrue(add.isFinishing());

		// Kind row 1 must now list the new customer; find fails if it is absent.
		row(lvKind, 1).performClick();
		CustomerList list2 = next(kinds, CustomerList.class);
		settle();
		ListView lv2 = (ListView) list2.findViewById(R.id.customerList_lvCustomer);
		find(data(lv2), o -> ((Customer) o).getCustomerName(), name);
		// Kind row 0 is opened again, so the changed explain is read from a freshly loaded list.
		row(lvKind, 0).performClick();
		CustomerList list3 = next(kinds, CustomerList.class);
		settle();
		ListView lv3 = (ListView) list3.findViewById(R.id.customerList_lvCustomer);
		assertEquals(explain, ((Customer) data(lv3).getItem(find(data(lv3), o -> ((Customer) o).getCustomerName(), "南宁商贸有限公司"))).getCustomerExplain());
	}

	/** The route's layers: one per step, parallel approvers of a step in one layer, then the end. */
	@Test
	public void flowDetailLayersAStepWithTwoApprovers() throws Exception {
		OAMainActivity main = OAFixture.login("zhangsan", "zs123456");
		WriteApplication write = open(open(main, R.id.oaMainActivity_btnApprovalDoc, DocumentAudit.class), R.id.documentAudit_btnSend, WriteApplication.class);
		FlowList flows = open(write, R.id.writeApplication_btnGetFlow, FlowList.class);
		// The details button of flow row 1 opens FlowDetail instead of selecting the flow.
		row((ListView) flows.findViewById(R.id.pathList_lvPath), 1).findViewById(R.id.itemFlowList_btnDetails).performClick();
		FlowDetail detail = next(flows, FlowDetail.class);
		settle();
		ListView lv = (ListView) detail.findViewById(R.id.flowDetail_lvLeaders);
		assertEquals(4, data(lv).getCount());
		assertEquals("申请人：全体员工", text(row(lv, 0), R.id.itemFlowDetail_tvContent));
		// The two approvers of one step share a single row, joined by 或者 on separate lines.
		assertEquals("由 技术部部门经理\n 或者 市场部部门经理\n审批", text(row(lv, 1), R.id.itemFlowDetail_tvContent));
		assertEquals("由 总经办总经理\n审批", text(row(lv, 2), R.id.itemFlowDetail_tvContent));
		assertEquals("审批完成", text(row(lv, 3), R.id.itemFlowDetail_tvContent));
	}

	/** SeeApproval shows each approver's decision in its step, and later steps as not yet reviewed. */
	@Test
	public void seeApprovalShowsDecisionsPerStep() throws Exception {
		String title = "报销" + System.nanoTime();
		apply(title, 0);
		OAMainActivity main = OAFixture.login("lisi", "ls123456");
		WantApprovalList todo = open(open(main, R.id.oaMainActivity_btnApprovalDoc, DocumentAudit.class), R.id.documentAudit_rltApproveFoeMe, WantApprovalList.class);
		ListView lv = (ListView) todo.findViewById(R.id.wantApprovalList_lvFile);
		// The document is read from the adapter first for its id, used below to open the route
		// screen directly.
		ApprovalDoc doc = (ApprovalDoc) data(lv).getItem(find(data(lv), o -> ((ApprovalDoc) o).getTitle(), title));
		row(lv, find(data(lv), o -> ((ApprovalDoc) o).getTitle(), title)).findViewById(R.id.itemDocumentList_rltItem).performClick();
		ApprovalByMeDoc byMe = next(todo, ApprovalByMeDoc.class);
		// Pass approves as the first approver.
		byMe.findViewById(R.id.approvalByMeDoc_btnPass).performClick();
		settle();

		// SeeApproval is built directly with the document id under the extra fId, not reached
		// through the screens.
		Intent i = new Intent(todo, SeeApproval.class).putExtra("fId", doc.getId());
		SeeApproval route = org.robolectric.Robolectric.buildActivity(SeeApproval.class, i).setup().get();
		settle();
		ListView steps = (ListView) route.findViewById(R.id.seeApproval_lvLeaders);
		assertEquals("技术部部门经理 李四  审核通过", text(row(steps, 1), R.id.itemFlowDetail_tvContent));
		assertEquals("总经办总经理 张三  未审核", text(row(steps, 2), R.id.itemFlowDetail_tvContent));
		assertEquals("审批完成", text(row(steps, 3), R.id.itemFlowDetail_tvContent));
	}

	/** An application goes out only with a flow, a title and a content, checked in that order. */
	@Test
	public void applicationNeedsAFlowATitleAndAContent() throws Exception {
		OAMainActivity main = OAFixture.login("zhangsan", "zs123456");
		WriteApplication write = open(open(main, R.id.oaMainActivity_btnApprovalDoc, DocumentAudit.class), R.id.documentAudit_btnSend, WriteApplication.class);
		// With an empty form the flow check fires first.
		write.findViewById(R.id.writeApplication_btnSend).performClick();
		assertEquals("请选择流程", ShadowToast.getTextOfLatestToast());
		FlowList flows = open(write, R.id.writeApplication_btnGetFlow, FlowList.class);
		row((ListView) flows.findViewById(R.id.pathList_lvPath), 0).findViewById(R.id.itemFlowList_btnSelect).performClick();
		// With a flow chosen, the title check fires next; after a title, the content check. The
		// screen stays open through all three.
		shadowOf(write).receiveResult(flows.getIntent(), 211, shadowOf(flows).getResultIntent());
		write.findViewById(R.id.writeApplication_btnSend).performClick();
		assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.writeApplication_etTitle)).setText("标题");
		write.findViewById(R.id.writeApplication_btnSend).performClick();
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		assertFalse(write.isFinishing());
	}
}
