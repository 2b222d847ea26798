// Stand-in for the app server's OA entry jobs: membership, companies, OA login, joining, OA profile and password.
package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONObject;

/** Companies, their departments and positions, and the OA employees (one row per user and company:
 * id, companyId, userId, name, sex 0/1, departmentId, positionId, password, hid, photo), seeded from
 * seed/oa.json. OA login sets the cookie GXRBOAUserPassPort; {@link #me} answers its employee. */
public class OA {
	public static final String COOKIE = "GXRBOAUserPassPort";
	private static final Map<String, Integer> sessions = new ConcurrentHashMap<>();
	/** uploaded OA photo id (Hid) -> URL */
	private static final Map<Integer, String> photos = new ConcurrentHashMap<>();

	static List<JSONObject> rows(String key) {
		return Store.seeded("oa." + key, () -> Seed.json("oa").optJSONArray(key));
	}

	static List<JSONObject> where(String key, String field, int value) {
		List<JSONObject> all = rows(key), out = new ArrayList<>();
		synchronized (all) { for (JSONObject r : all) if (r.optInt(field) == value) out.add(r); }
		return out;
	}

	static JSONObject first(String key, String field, int value) {
		List<JSONObject> l = where(key, field, value);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The OA employee that the request's OA cookie names, or null. */
	public static JSONObject me(Req req) {
		String token = req.cookie(COOKIE);
		Integer id = token == null ? null : sessions.get(token);
		return id == null ? null : first("employees", "id", id);
	}

	public static List<JSONObject> employees(int companyId) { return where("employees", "companyId", companyId); }
	public static List<JSONObject> departments(int companyId) { return where("departments", "companyId", companyId); }
	public static List<JSONObject> positions(int companyId) { return where("positions", "companyId", companyId); }
	public static JSONObject company(int id) { return first("companies", "ID", id); }

	public static String departmentName(int id) { JSONObject d = first("departments", "id", id); return d == null ? "" : d.getString("name"); }
	public static String positionName(int id) { JSONObject p = first("positions", "id", id); return p == null ? "" : p.getString("name"); }


	/** Adds user's employee row in a company (the OA password starts as the user's login password). */
	static JSONObject addEmployee(Store.Account a, int companyId, String name, int sex, int dep, int pos, String photo) {
		JSONObject e = new JSONObject().put("id", Store.nextId()).put("companyId", companyId).put("userId", a.id).put("name", name)
				.put("sex", sex).put("departmentId", dep).put("positionId", pos).put("password", a.password)
				.put("hid", Store.nextId()).put("photo", photo);
		rows("employees").add(e);
		return e;
	}

	public static void register(Http http) throws Exception {
		// MainTopSettingDialog "My OA": 200 = in some OA, 300 = in none
		http.on("/api/post_UserIsInOAUser", req -> where("employees", "userId", req.intParam("UserID", 0)).isEmpty()
				? Http.code(300, "您还没有加入任何OA") : Http.code(200, "获取成功"));
		// OAList: the companies the user belongs to
		http.on("/api/get_oa_list", req -> {
			JSONArray a = new JSONArray();
			for (JSONObject e : where("employees", "userId", req.intParam("uid", 0))) {
				JSONObject c = company(e.getInt("companyId"));
				if (c != null) a.put(new JSONObject().put("CompanyName", c.getString("CompanyName")).put("ID", c.getInt("ID")));
			}
			return new JSONObject().put("CompanyList", a);
		});
		// OALogin: Errcode1 0 = ok, sets the OA cookie
		http.on("/api/get_oa_login", req -> {
			JSONObject e = null;
			for (JSONObject r : where("employees", "userId", req.intParam("Uid", 0))) if (r.getInt("companyId") == req.intParam("Cid", -1)) e = r;
			if (e == null) return Http.code(1, "您不是该公司的成员");
			if (!e.getString("password").equals(req.param("password"))) return Http.code(2, "密码错误");
			String token = Long.toHexString(Double.doubleToLongBits(Math.random())) + e.getInt("id");
			sessions.put(token, e.getInt("id"));
			req.setCookie(COOKIE, token);
			return Http.code(0, "登录成功").put("Datalist", new JSONObject().put("CompanyID", e.getInt("companyId")).put("DeparmentiD", e.getInt("departmentId"))
					.put("Sex", e.getInt("sex")).put("ID", e.getInt("id")).put("EmployeeName", e.getString("name"))
					.put("Positionid", e.getInt("positionId")).put("Portrait", e.getString("photo")).put("HID", e.getInt("hid")));
		});
		http.on("/api/get_oa_companyclass", req -> {
			JSONArray a = new JSONArray();
			for (JSONObject c : rows("companyClasses")) a.put(c);
			return new JSONObject().put("ErrCode", 0).put("Msg", "").put("TotalPageCount", 1).put("OACompanyClassList", a);
		});
		// SetUpCompany image slots (multipart "file")
		http.on("/api/post_oa_upload_pic", req -> {
			byte[] data = req.file("file");
			if (data == null) return Http.code(300, "上传失败");
			return Http.code(200, "上传成功").put("Datalist", new JSONArray().put(new JSONObject().put("Pic1", Store.putFile("oa_pic.jpg", data))));
		});
		// SetUpCompany: the company opens at once, with the applicant as its first employee
		http.on("/api/post_applyOA", req -> {
			Store.Account a = Store.byId(req.intParam("UserID", 0));
			String name = req.param("CompanyName");
			if (a == null) return Http.code(1, "请先登录");
			if (name == null || name.trim().isEmpty() || req.intParam("CompanyClass", 0) <= 0) return Http.code(1, "请填写完整的公司信息");
			synchronized (rows("companies")) { for (JSONObject c : rows("companies")) if (c.getString("CompanyName").equals(name.trim())) return Http.code(1, "该公司名称已存在"); }
			int id = Store.nextId();
			rows("companies").add(new JSONObject().put("ID", id).put("CompanyName", name.trim()).put("Logo", String.valueOf(req.param("Logo")))
					.put("CompanyClass", req.intParam("CompanyClass", 0)).put("Corporation", String.valueOf(req.param("Corporation")))
					.put("Introduction", String.valueOf(req.param("Introduction"))));
			int dep = Store.nextId(), pos = Store.nextId();
			rows("departments").add(new JSONObject().put("id", dep).put("companyId", id).put("name", "总经办"));
			rows("positions").add(new JSONObject().put("id", pos).put("companyId", id).put("name", "总经理"));
			rows("departments").add(new JSONObject().put("id", Store.nextId()).put("companyId", id).put("name", "综合部"));
			rows("positions").add(new JSONObject().put("id", Store.nextId()).put("companyId", id).put("name", "职员"));
			addEmployee(a, id, a.userName, "女".equals(a.gender) ? 1 : 0, dep, pos, a.head);
			return Http.code(0, "开通成功，OA密码与登录密码相同");
		});
		// SearchCompany: key, page (10 a page)
		http.on("/api/get_select_company", req -> {
			String key = req.param("key") == null ? "" : req.param("key").trim();
			List<JSONObject> hits = new ArrayList<>();
			synchronized (rows("companies")) { for (JSONObject c : rows("companies")) if (c.getString("CompanyName").contains(key)) hits.add(c); }
			JSONArray a = new JSONArray();
			int page = Math.max(req.intParam("page", 1), 1);
			for (int i = (page - 1) * 10; i < hits.size() && i < page * 10; i++)
				a.put(new JSONObject().put("CompanyName", hits.get(i).getString("CompanyName")).put("ID", hits.get(i).getInt("ID")).put("Logo", hits.get(i).optString("Logo")));
			return new JSONObject().put("TotalPageCount", (hits.size() + 9) / 10).put("CompanyList", a);
		});
		// JoinCompany / ModifyOAInfo / SendMessage: departments in Datalists, positions in Datalist
		http.on("/api/get_department", req -> {
			int cid = req.intParam("cid", 0);
			if (company(cid) == null) return Http.code(300, "没有该公司");
			JSONArray d = new JSONArray(), p = new JSONArray();
			for (JSONObject r : departments(cid)) d.put(new JSONObject().put("CompanyID", cid).put("Dept_id", r.getInt("id")).put("Name", r.getString("name")));
			for (JSONObject r : positions(cid)) p.put(new JSONObject().put("CompanyID", cid).put("ID", r.getInt("id")).put("Name", r.getString("name")));
			return Http.code(200, "成功").put("Datalists", d).put("Datalist", p);
		});
		// JoinCompany: Errcode1 0 = joined
		http.on("/api/get_join_company", req -> {
			Store.Account a = Store.byId(req.intParam("uid", 0));
			int cid = req.intParam("cid", 0), dep = req.intParam("depid", 0), pos = req.intParam("posid", 0);
			String name = req.param("name");
			if (a == null) return Http.code(1, "请先登录");
			if (company(cid) == null || first("departments", "id", dep) == null || first("positions", "id", pos) == null) return Http.code(1, "公司、部门或职位不存在");
			if (name == null || name.trim().isEmpty()) return Http.code(1, "请填写姓名");
			for (JSONObject e : employees(cid)) if (e.getInt("userId") == a.id) return Http.code(1, "您已是该公司的成员");
			addEmployee(a, cid, name.trim(), req.intParam("sex", 0), dep, pos, String.valueOf(req.param("photo")));
			return Http.code(0, "加入成功，OA密码与登录密码相同");
		});
		// ModifyOAInfo photo (multipart "file"): State 200, Hid, URL
		http.on("/api/post_upload_oa_photo", req -> {
			byte[] data = req.file("file");
			if (data == null || me(req) == null) return new JSONObject().put("State", 300);
			int hid = Store.nextId();
			String url = Store.putFile("oa_photo.jpg", data);
			photos.put(hid, url);
			return new JSONObject().put("State", 200).put("Hid", hid).put("URL", url);
		});
		http.on("/api/get_modify_oa_info", req -> {
			JSONObject e = me(req);
			if (e == null) return Http.code(300, "请先登录OA");
			String name = req.param("name");
			int dep = req.intParam("depid", 0), pos = req.intParam("posid", 0), hid = req.intParam("hid", 0);
			if (name == null || name.trim().isEmpty()) return Http.code(300, "请填写姓名");
			JSONObject d = first("departments", "id", dep), p = first("positions", "id", pos);
			if (d == null || p == null || d.getInt("companyId") != e.getInt("companyId") || p.getInt("companyId") != e.getInt("companyId")) return Http.code(300, "部门或职位不存在");
			synchronized (e) {
				e.put("name", name.trim()).put("sex", req.intParam("sex", 0)).put("departmentId", dep).put("positionId", pos);
				if (photos.containsKey(hid)) e.put("hid", hid).put("photo", photos.get(hid));
			}
			return Http.code(200, "修改成功");
		});
		http.on("/api/get_modiry_oa_password", req -> {
			JSONObject e = me(req);
			if (e == null) return Http.code(300, "请先登录OA");
			String pwd = req.param("newpwd");
			if (!e.getString("password").equals(req.param("oldpwd"))) return Http.code(300, "当前密码不正确");
			if (pwd == null || pwd.length() < 6) return Http.code(300, "密码必须大于5位");
			synchronized (e) { e.put("password", pwd); }
			return Http.code(200, "修改成功");
		});
	}
}
