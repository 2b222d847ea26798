// Stand-in for the app server's OA work jobs: address book, approval documents and flows, notices, customers.
package stub;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/** All of it is per company, for the OA employee that the request's OA cookie names. Address
 * cards start from the company's employees; the rest is seeded from seed/oawork.json. */
public class OAWork {
	static final int PAGE = 10;

	/** Rows of one page (1-based) and the page count into out; answers out. */
	static JSONObject page(JSONObject out, List<JSONObject> rows, int page, int size, String listKey, String countKey) {
		JSONArray a = new JSONArray();
		for (int i = (Math.max(page, 1) - 1) * size; i < rows.size() && i < Math.max(page, 1) * size; i++) a.put(rows.get(i));
		return out.put(countKey, (rows.size() + size - 1) / size).put(listKey, a);
	}

	static JSONObject ok() { return Http.code(200, "成功"); }
	static JSONObject err(String msg) { return Http.code(300, msg); }

	/** The address card of an employee (made from the employee the first time). */
	static JSONObject card(JSONObject emp) {
		List<JSONObject> cards = Store.list("oa.cards");
		synchronized (cards) {
			for (JSONObject c : cards) if (c.getInt("employeeid") == emp.getInt("id")) return c;
			Store.Account acc = Store.byId(emp.optInt("userId"));
			JSONObject c = new JSONObject().put("id", emp.getInt("id")).put("employeeid", emp.getInt("id"))
					.put("UserId", emp.optInt("userId")).put("Username", acc == null ? "" : acc.userName)
					.put("EmployeeName", emp.getString("name")).put("Companyid", emp.getInt("companyId"))
					.put("DepartmentId", emp.getInt("departmentId")).put("Departmentname", OA.departmentName(emp.getInt("departmentId")))
					.put("DutyID", emp.getInt("positionId")).put("Duty", OA.positionName(emp.getInt("positionId")))
					.put("Sex", emp.optInt("sex") == 1 ? "女" : "男").put("Mobile", acc == null ? "" : acc.phone)
					.put("Email", acc == null ? "" : acc.email).put("Smallclever", "").put("Worktelephone", "").put("Extension", "")
					.put("Fax", "").put("QQ", "").put("MSN", "").put("Address", "").put("Remark", "");
			cards.add(c);
			return c;
		}
	}

	/** The cards of a company's employees, in employee order. */
	static List<JSONObject> cards(int companyId) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject emp : OA.employees(companyId)) out.add(card(emp));
		return out;
	}

	/** The named rows of seed/oawork.json, kept in the Store as the jobs change them. */
	static List<JSONObject> seeded(String key) {
		return Store.seeded("oa." + key, () -> Seed.json("oawork").optJSONArray(key));
	}

	static JSONObject byInt(List<JSONObject> rows, String key, int value) {
		synchronized (rows) { for (JSONObject r : rows) if (r.optInt(key, Integer.MIN_VALUE) == value) return r; }
		return null;
	}

	static List<JSONObject> ofCompany(List<JSONObject> rows, String key, int companyId) {
		List<JSONObject> out = new ArrayList<>();
		synchronized (rows) { for (JSONObject r : rows) if (r.optInt(key) == companyId) out.add(r); }
		return out;
	}

	/** The flow's node of the given id. */
	static JSONObject node(JSONObject flow, int htmlId) {
		JSONArray nodes = flow.getJSONArray("nodes");
		for (int i = 0; i < nodes.length(); i++) if (nodes.getJSONObject(i).getInt("HtmlId") == htmlId) return nodes.getJSONObject(i);
		return null;
	}

	/** The employees (cards) who approve at a node: those with its department and position. */
	static List<JSONObject> approvers(JSONObject node, int companyId) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject c : cards(companyId))
			if (c.getString("Departmentname").equals(node.getString("DepartmentName")) && c.getString("Duty").equals(node.getString("Position"))) out.add(c);
		return out;
	}

	/** The node of the document's current step at which this card approves, or null. */
	static JSONObject myStep(JSONObject doc, JSONObject me) {
		if (doc.getInt("State") != 3) return null;
		JSONObject flow = byInt(seeded("flows"), "id", doc.getInt("FlowId"));
		for (String id : doc.getString("current").split(",")) {
			JSONObject n = node(flow, Integer.parseInt(id.trim()));
			for (JSONObject c : approvers(n, doc.getInt("Company"))) if (c.getInt("employeeid") == me.getInt("employeeid")) return n;
		}
		return null;
	}

	static String now() { return String.valueOf(System.currentTimeMillis()); }

	public static void register(Http http) throws Exception {
		// AddressBook: page, key (name, department or duty)
		http.on("/api/get_oa_addressbook", req -> {
			JSONObject me = OA.me(req);
			if (me == null) return err("请先登录OA");
			String key = req.param("key") == null ? "" : req.param("key").trim();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : cards(me.getInt("companyId")))
				if (key.isEmpty() || c.getString("EmployeeName").contains(key) || c.getString("Departmentname").contains(key) || c.getString("Duty").contains(key)) rows.add(c);
			return page(ok(), rows, req.intParam("page", 1), PAGE, "Datalist", "TotalPageCount");
		});
		http.on("/api/get_oa_address_detail", req -> {
			JSONObject me = OA.me(req);
			JSONObject c = me == null ? null : byInt(cards(me.getInt("companyId")), "id", req.intParam("id", 0));
			return c == null ? err("没有该联系人") : ok().put("Datalist", c);
		});
		// WriteOAAddress: my own card
		http.on("/api/get_oa_address_detail_bycomid", req -> {
			JSONObject me = OA.me(req);
			return me == null ? err("请先登录OA") : ok().put("Datalist", card(me));
		});
		http.on("/api/get_oa_deparment_list", req -> {
			JSONObject me = OA.me(req);
			if (me == null) return err("请先登录OA");
			JSONArray a = new JSONArray();
			for (JSONObject d : OA.departments(me.getInt("companyId")))
				a.put(new JSONObject().put("Name", d.getString("name")).put("Dept_id", d.getInt("id")).put("CompanyID", me.getInt("companyId"))
						.put("dept_ParentPath", "0").put("ParentID", 0));
			return ok().put("TotalPageCount", 1).put("Datalist", a);
		});
		http.on("/api/get_oa_position_list", req -> {
			JSONObject me = OA.me(req);
			if (me == null) return err("请先登录OA");
			JSONArray a = new JSONArray();
			for (JSONObject p : OA.positions(me.getInt("companyId")))
				a.put(new JSONObject().put("Name", p.getString("name")).put("ID", p.getInt("id")).put("CompanyID", me.getInt("companyId")));
			return ok().put("TotalPageCount", 1).put("Datalist", a);
		});
		http.on("/api/post_write_oa_address", req -> {
			JSONObject me = OA.me(req);
			if (me == null) return err("请先登录OA");
			JSONObject c = card(me);
			synchronized (Store.list("oa.cards")) {
				for (String k : new String[] { "Mobile", "QQ", "Worktelephone", "Extension", "Fax", "Email", "MSN", "Address", "Remark" })
					if (req.param(k) != null) c.put(k, req.param(k));
				if (req.param("employeename") != null) c.put("EmployeeName", req.param("employeename"));
				int dep = req.intParam("depid", 0), pos = req.intParam("psid", 0);
				if (dep > 0) c.put("DepartmentId", dep).put("Departmentname", OA.departmentName(dep));
				if (pos > 0) c.put("DutyID", pos).put("Duty", OA.positionName(pos));
				c.put("Sex", req.intParam("sex", 0) == 1 ? "女" : "男");
			}
			return ok().put("Msg", "保存成功");
		});

		// Flows and approval documents
		http.on("/api/get_flow_list", req -> {
			JSONObject me = OA.me(req);
			JSONArray a = new JSONArray();
			if (me != null) for (JSONObject f : ofCompany(seeded("flows"), "Companyid", me.getInt("companyId")))
				a.put(new JSONObject().put("id", f.getInt("id")).put("Name", f.getString("Name")));
			return new JSONObject().put("Datalist", a);
		});
		http.on("/api/get_flow_detail", req -> {
			JSONObject f = byInt(seeded("flows"), "id", req.intParam("id", 0));
			return f == null ? err("没有该流程") : new JSONObject().put("Datalists", f.getJSONArray("nodes"));
		});
		http.on("/api/post_send_application", req -> {
			JSONObject me = OA.me(req);
			JSONObject flow = byInt(seeded("flows"), "id", req.intParam("FlowId", 0));
			if (me == null || flow == null) return err("提交失败");
			JSONObject my = card(me);
			String next = flow.getJSONArray("nodes").getJSONObject(0).getString("HmtlNext");
			JSONObject doc = new JSONObject().put("id", Store.nextId()).put("UseFlowId", Store.nextId()).put("AppleyUserId", my.getInt("employeeid"))
					.put("ApplyUserName", my.getString("EmployeeName")).put("PostTime", now()).put("State", next.equals("-1") ? 1 : 3)
					.put("FlowId", flow.getInt("id")).put("Title", String.valueOf(req.param("CName"))).put("Content", String.valueOf(req.param("context")))
					.put("Company", me.getInt("companyId")).put("current", next).put("checks", new JSONArray());
			seeded("docs").add(0, doc);
			return ok();
		});
		http.on("/api/get_my_document", req -> {
			JSONObject me = OA.me(req);
			List<JSONObject> rows = new ArrayList<>();
			if (me != null) for (JSONObject d : ofCompany(seeded("docs"), "AppleyUserId", card(me).getInt("employeeid"))) rows.add(d);
			return page(new JSONObject(), rows, req.intParam("page", 1), PAGE, "Datalist", "TotalPageCount");
		});
		http.on("/api/get_give_me_approval", req -> {
			JSONObject me = OA.me(req);
			List<JSONObject> rows = new ArrayList<>();
			if (me != null) for (JSONObject d : ofCompany(seeded("docs"), "Company", me.getInt("companyId")))
				if (myStep(d, card(me)) != null)
					rows.add(new JSONObject(d.toString()).put("companyid", d.getInt("Company")));
			return page(new JSONObject(), rows, req.intParam("page", 1), PAGE, "Datalist", "TotalPageCount");
		});
		// ApprovalByMeDoc: pass 1 / 2, fid = the document's UseFlowId, context = opinion
		http.on("/api/post_approval_doc", req -> {
			JSONObject me = OA.me(req);
			JSONObject doc = byInt(seeded("docs"), "UseFlowId", req.intParam("fid", 0));
			if (me == null || doc == null) return err("没有该文件");
			synchronized (doc) {
				JSONObject my = card(me), n = myStep(doc, my);
				if (n == null) return err("您不是当前审批人");
				int pass = req.intParam("pass", 0);
				if (pass != 1 && pass != 2) return err("参数错误");
				doc.getJSONArray("checks").put(new JSONObject().put("HtmlId", n.getInt("HtmlId")).put("EmployeeID", my.getInt("employeeid"))
						.put("EmployeeName", my.getString("EmployeeName")).put("State", pass).put("Opinion", String.valueOf(req.param("context"))));
				String next = n.getString("HmtlNext");
				if (pass == 2) doc.put("State", 2).put("current", "");
				else if (next.equals("-1")) doc.put("State", 1).put("current", "");
				else doc.put("current", next);
			}
			return ok();
		});
		// SeeApproval: fid = the document id; each node with its approvers' decisions (3 = not yet)
		http.on("/api/get_flow_to", req -> {
			JSONObject doc = byInt(seeded("docs"), "id", req.intParam("fid", 0));
			if (doc == null) return err("没有该文件");
			JSONObject flow = byInt(seeded("flows"), "id", doc.getInt("FlowId"));
			JSONArray nodes = new JSONArray(flow.getJSONArray("nodes").toString()), checks = doc.getJSONArray("checks");
			for (int i = 0; i < nodes.length(); i++) {
				JSONObject n = nodes.getJSONObject(i);
				JSONArray users = new JSONArray();
				if (i == 0) n.put("DepartmentName", doc.getString("ApplyUserName"));
				else for (JSONObject c : approvers(n, doc.getInt("Company"))) {
					int state = 3;
					for (int j = 0; j < checks.length(); j++)
						if (checks.getJSONObject(j).getInt("HtmlId") == n.getInt("HtmlId") && checks.getJSONObject(j).getInt("EmployeeID") == c.getInt("employeeid"))
							state = checks.getJSONObject(j).getInt("State");
					users.put(new JSONObject().put("EmployeeID", c.getInt("employeeid")).put("EmployeeName", c.getString("EmployeeName")).put("State", state));
				}
				n.put("CheckUser", users);
			}
			return new JSONObject().put("Datalists", nodes);
		});

		// Notices: MessageList (type 2 = notices to my department or sent by me), SendMessage
		http.on("/api/get_message_list", req -> {
			JSONObject me = OA.me(req);
			List<JSONObject> rows = new ArrayList<>();
			if (me != null) for (JSONObject n : ofCompany(seeded("notices"), "companyId", me.getInt("companyId")))
				if (n.getInt("depID") == card(me).getInt("DepartmentId") || n.getInt("employeeId") == me.getInt("id")) rows.add(n);
			return page(new JSONObject(), rows, req.intParam("page", 1), PAGE, "Datalist", "TotalPageCount");
		});
		http.on("/api/get_send_message", req -> {
			JSONObject me = OA.me(req);
			if (me == null || req.intParam("depID", 0) <= 0) return err("发送失败");
			seeded("notices").add(0, new JSONObject().put("id", Store.nextId()).put("posttime", now()).put("title", String.valueOf(req.param("title")))
					.put("content", String.valueOf(req.param("content"))).put("userid", me.optInt("userId")).put("employeeId", me.getInt("id"))
					.put("UserName", card(me).getString("EmployeeName")).put("depID", req.intParam("depID", 0)).put("companyId", me.getInt("companyId")));
			return ok();
		});

		// Customers
		http.on("/api/get_customer_kind_list", req -> {
			JSONObject me = OA.me(req);
			JSONArray a = new JSONArray();
			if (me != null) for (JSONObject k : ofCompany(seeded("customerKinds"), "Companyid", me.getInt("companyId"))) a.put(k);
			return ok().put("Datalist", a);
		});
		http.on("/api/get_customer_list", req -> {
			JSONObject me = OA.me(req);
			JSONArray a = new JSONArray();
			if (me != null) for (JSONObject c : ofCompany(seeded("customers"), "Companyid", me.getInt("companyId")))
				if (c.getInt("CustomerClass") == req.intParam("kindId", 0)) a.put(c);
			return ok().put("Datalist", a);
		});
		http.on("/api/get_add_customer", req -> {
			JSONObject me = OA.me(req);
			if (me == null) return err("请先登录OA");
			JSONObject c = new JSONObject().put("ID", Store.nextId()).put("Companyid", me.getInt("companyId")).put("Logo", "").put("posttime", now());
			if (!customer(req, c)) return err("请填写企业名称和类型");
			seeded("customers").add(c);
			return ok();
		});
		http.on("/api/get_modify_customer", req -> {
			JSONObject me = OA.me(req);
			JSONObject c = byInt(seeded("customers"), "ID", req.intParam("ID", 0));
			if (me == null || c == null || c.getInt("Companyid") != me.getInt("companyId")) return err("没有该客户");
			synchronized (c) { if (!customer(req, c)) return err("请填写企业名称和类型"); }
			return ok();
		});
	}

	/** Fills a customer row from AddCustomer's form; false when the name or the kind is missing. */
	static boolean customer(Req req, JSONObject c) {
		JSONObject kind = byInt(seeded("customerKinds"), "ID", req.intParam("CustomerClass", 0));
		String name = req.param("CustomerName");
		if (kind == null || name == null || name.trim().isEmpty()) return false;
		c.put("CustomerName", name).put("CustomerClass", kind.getInt("ID")).put("CustomerClassName", kind.getString("CName"));
		for (String k : new String[] { "HeadUser", "tel", "Email", "Address", "Introduction" }) c.put(k, String.valueOf(req.param(k) == null ? "" : req.param(k)));
		return true;
	}
}
