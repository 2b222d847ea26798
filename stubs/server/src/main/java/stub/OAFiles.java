// Stand-in for the app server's OA forum and public files: posts, comments, folders, uploads and downloads.
package stub;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/** Per company, for the OA employee of the request's OA cookie; seeded from seed/oawork.json. */
public class OAFiles {

	/** Seeded files keep their text in "text" until first listed; then the bytes are stored and served. */
	static JSONObject file(JSONObject f) {
		synchronized (f) {
			if (!f.has("DownLoadUrl")) f.put("DownLoadUrl", Store.putFile(f.getString("Name"), f.getString("text").getBytes(StandardCharsets.UTF_8)));
		}
		return new JSONObject().put("DirID", f.getInt("DirID")).put("Name", f.getString("Name")).put("DownLoadUrl", f.getString("DownLoadUrl"));
	}

	public static void register(Http http) throws Exception {
		// OAForum: newest first
		http.on("/api/get_oa_blog", req -> {
			JSONObject me = OA.me(req);
			if (me == null) return OAWork.err("请先登录OA");
			return OAWork.page(OAWork.ok(), OAWork.ofCompany(OAWork.seeded("blogs"), "CompanyID", me.getInt("companyId")), req.intParam("page", 1),
					OAWork.PAGE, "Datalist", "TotalPageCount");
		});
		http.on("/api/get_oa_blog_detail", req -> {
			JSONObject b = OAWork.byInt(OAWork.seeded("blogs"), "ID", req.intParam("id", 0));
			if (b == null) return OAWork.err("没有该帖子");
			synchronized (b) { b.put("click", b.getInt("click") + 1); }
			return new JSONObject().put("Datalist", new JSONObject().put("Title", b.getString("Title")).put("Content", b.getString("Content"))
					.put("EditTime", b.getString("EditTime")));
		});
		// OABlogDetail comments: 5 a page, oldest first
		http.on("/api/get_blog_discuss", req -> {
			List<JSONObject> rows = new ArrayList<>();
			List<JSONObject> all = OAWork.seeded("comments");
			synchronized (all) { for (JSONObject c : all) if (c.getString("BlogID").equals(req.param("id"))) rows.add(c); }
			return OAWork.page(new JSONObject(), rows, req.intParam("page", 1), 5, "List", "PgCount");
		});
		// plain-text answer
		http.on("/api/get_blog_comments_submit", req -> {
			JSONObject b = OAWork.byInt(OAWork.seeded("blogs"), "ID", req.intParam("id", 0));
			String text = req.param("content");
			if (b == null || text == null || text.trim().isEmpty()) return "评论失败";
			JSONObject me = OA.me(req);
			Store.Account acc = Store.byId(req.intParam("uid", 0));
			String name = me != null ? OAWork.card(me).getString("EmployeeName") : acc != null ? acc.userName : "";
			String now = OAWork.now();
			OAWork.seeded("comments").add(new JSONObject().put("ID", String.valueOf(Store.nextId())).put("BlogID", String.valueOf(b.getInt("ID")))
					.put("UserName", name).put("UserID", String.valueOf(req.intParam("uid", 0))).put("Content", text).put("PostTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
			synchronized (b) { b.put("Comments", b.getInt("Comments") + 1).put("Commenttime", now).put("comusername", name).put("comuserid", req.intParam("uid", 0)); }
			return "评论成功";
		});
		// WriteOABlog: the pictures first (multipart "file", answers the picture's URL), then the post
		http.on("/api/post_upload_oa_img_blog", req -> {
			byte[] data = req.file("file");
			return data == null ? "上传失败" : Store.putFile(String.valueOf(req.fileName("file")), data);
		});
		http.on("/api/post_write_oa_blog", req -> {
			JSONObject me = OA.me(req);
			String title = req.param("Title"), content = req.param("Content");
			if (me == null || title == null || title.trim().isEmpty() || content == null) return OAWork.err("发帖失败");
			JSONObject my = OAWork.card(me);
			String now = OAWork.now();
			OAWork.seeded("blogs").add(0, new JSONObject().put("ID", Store.nextId()).put("UserID", my.getInt("UserId")).put("EmployeeID", my.getInt("employeeid"))
					.put("EmployeeName", my.getString("EmployeeName")).put("CompanyID", me.getInt("companyId")).put("Title", title).put("Content", content)
					.put("PostTime", now).put("EditTime", now).put("Commenttime", now).put("Comments", 0).put("attnumber", 0).put("click", 0)
					.put("ShareNumber", 0).put("sysClassID", 0).put("Sgood", 0).put("Isclose", 0).put("comusername", "").put("comuserid", 0)
					.put("IsNoDelete", false));
			return OAWork.ok();
		});

		// Public files: folders, files of a folder, upload (multipart "file") into a folder
		http.on("/api/get_upload_path", req -> {
			JSONObject me = OA.me(req);
			if (me == null) return OAWork.err("请先登录OA");
			JSONArray a = new JSONArray();
			for (JSONObject d : OAWork.ofCompany(OAWork.seeded("dirs"), "CompanyID", me.getInt("companyId")))
				a.put(new JSONObject().put("DirID", d.getInt("DirID")).put("Name", d.getString("Name")));
			return OAWork.ok().put("Datalist", a);
		});
		http.on("/api/get_public_file", req -> {
			JSONArray a = new JSONArray();
			for (JSONObject f : OAWork.ofCompany(OAWork.seeded("files"), "DirID", req.intParam("dirId", 0))) a.put(file(f));
			return OAWork.ok().put("Datalist", a);
		});
		http.on("/api/get_upload_file", req -> {
			JSONObject me = OA.me(req);
			JSONObject dir = OAWork.byInt(OAWork.seeded("dirs"), "DirID", req.intParam("dirId", 0));
			byte[] data = req.file("file");
			if (me == null || dir == null || dir.getInt("CompanyID") != me.getInt("companyId") || data == null) return OAWork.err("上传失败");
			String name = String.valueOf(req.fileName("file"));
			OAWork.seeded("files").add(new JSONObject().put("DirID", dir.getInt("DirID")).put("Name", name)
					.put("DownLoadUrl", Store.putFile(name, data)).put("Remark", String.valueOf(req.param("remark"))));
			return OAWork.ok();
		});
	}
}
