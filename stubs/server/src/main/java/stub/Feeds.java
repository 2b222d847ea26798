// Stand-in for the app server's feed jobs: news, blogs, discounts and events, their comments,
// blog writing/deleting/privacy, event sign-up and photo upload.
package stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class Feeds {
	static final int PAGE = 8, ACTIVE_PAGE = 5, COMMENT_PAGE = 5;

	/** The regional sites seen so far (城市▼), numbered in that order. */
	static final Map<String, Integer> SITES = new HashMap<>();

	/** A kind's rows as the requested host keeps them. Each regional site is a server of its own:
	 * its own copy of the seed items, under ids of its own (the site's number * 100000 added). */
	static List<JSONObject> rows(String kind) {
		String host = String.valueOf(Req.HOST.get());
		if (!host.matches("[a-z]+\\.hostsite-cn\\.example|hz\\.hostsite\\.example"))
			return Store.seeded("feeds." + kind, () -> Seed.json("feeds").optJSONArray(kind));
		return Store.seeded(host + ".feeds." + kind, () -> {
			JSONArray seed = Seed.json("feeds").optJSONArray(kind), own = new JSONArray();
			int offset;
			synchronized (SITES) { offset = 100000 * SITES.computeIfAbsent(host, h -> SITES.size() + 1); }
			for (int i = 0; seed != null && i < seed.length(); i++) {
				JSONObject o = new JSONObject(seed.getJSONObject(i).toString());
				for (String k : new String[] { "Id", "ID", "BlogID" })
					if (o.has(k)) o.put(k, o.getInt(k) + offset);
				own.put(o);
			}
			return own;
		});
	}

	static JSONObject byId(String kind, int id) {
		synchronized (rows(kind)) { for (JSONObject o : rows(kind)) if (o.getInt("Id") == id) return o; }
		return null;
	}

	static String now() { return new SimpleDateFormat("yyyy/M/d H:mm:ss").format(new Date()); }

	/** The list row the app parses (JasonParser.parseJsonMainAllList, ActiveList). */
	static JSONObject row(JSONObject o) {
		Store.Account a = Store.byId(o.optInt("UserId"));
		int comments = 0;
		synchronized (rows("comments")) { for (JSONObject c : rows("comments")) if (c.getInt("BlogID") == o.getInt("Id")) comments++; }
		JSONObject r = new JSONObject().put("UserId", o.optInt("UserId")).put("Id", o.getInt("Id")).put("Comments", comments)
				.put("UserName", a != null ? a.userName : o.optString("UserName", "金博网")).put("UserPic", a != null ? a.head : "/images/logo.png")
				.put("PostTime", o.getString("PostTime")).put("Click", o.optString("Click", "0")).put("Title", o.getString("Title"))
				.put("Content", o.getString("Content").replaceAll("<[^>]+>", "")).put("Pic", o.optString("Pic", ""))
				.put("Strnun", String.valueOf(o.getInt("Id"))).put("Version", 1);
		for (String k : new String[] { "IsChecks", "PersionNumber", "StartTime", "EndTime", "BaoMingTime", "AddRess" })
			if (o.has(k)) r.put(k, o.get(k));
		return r;
	}

	/** Whether user uid may see blog b: own, public, or (privacy 1) listed friends / all but listed. */
	static boolean visible(JSONObject b, int uid) {
		if (b.getInt("UserId") == uid) return true;
		int p = b.optInt("Privacy");
		if (p == 0) return true;
		if (p == 2) return false;
		boolean listed = Arrays.asList(b.optString("UserList").split("\\|")).contains(String.valueOf(uid));
		return b.optInt("State") == 0 ? listed : !listed;
	}

	static JSONArray page(List<JSONObject> all, int page, int size) {
		JSONArray out = new JSONArray();
		for (int i = (Math.max(page, 1) - 1) * size; i < all.size() && out.length() < size; i++) out.put(row(all.get(i)));
		return out;
	}

	static JSONArray comments(int id, int page) {
		List<JSONObject> all = new ArrayList<>();
		synchronized (rows("comments")) { for (JSONObject c : rows("comments")) if (c.getInt("BlogID") == id) all.add(c); }
		JSONArray out = new JSONArray();
		for (int i = (Math.max(page, 1) - 1) * COMMENT_PAGE; i < all.size() && out.length() < COMMENT_PAGE; i++) {
			JSONObject c = all.get(i);
			Store.Account a = Store.byId(c.getInt("UserID"));
			out.put(new JSONObject(c.toString()).put("UserName", a != null ? a.userName : "游客"));
		}
		return out;
	}


	public static void register(Http http) {
		// item detail: blog/discount, news, event
		http.on("/wap/blog/discount/getdiscountlist.ashx?spage=info", req -> {
			JSONObject o = byId("blogs", req.intParam("bid", 0));
			Store.Account me = Store.auth(req.intParam("UserId", 0), req.param("pwd"));
			if (o != null && me != null && o.getInt("UserId") == me.id)   // the owner also gets who may see it (editor)
				return new JSONObject().put("Content", o.getString("Content")).put("Privacy", o.optInt("Privacy"))
						.put("State", o.optInt("State")).put("UserList", o.optString("UserList"));
			if (o == null) o = byId("discounts", req.intParam("bid", 0));
			return o == null ? new JSONObject() : new JSONObject().put("Content", o.getString("Content"));
		});
		http.on("/wap/blog/discount/getnews.ashx?spage=newsinfo", req -> {
			JSONObject o = byId("news", req.intParam("nid", 0));
			return o == null ? new JSONObject() : new JSONObject().put("Content", o.getString("Content"));
		});
		http.on("/wap/blog/discount/getdiscountlist.ashx?spage=activeinfo", req -> {
			JSONObject o = byId("actives", req.intParam("aid", 0));
			return o == null ? new JSONObject() : new JSONObject().put("Content", o.getString("Content"));
		});

		// comments: top-level arrays, COMMENT_PAGE per page
		http.on("/js/page/LoadCommentAndPaging.ashx", req -> comments(req.intParam("bid", 0), req.intParam("page", 1)));
		http.on("/wap/blog/discount/getnews.ashx?spage=newsajaxcomment", req -> comments(req.intParam("nid", 0), req.intParam("page", 1)));
		http.on("/js/page/ajax.aspx?action=postcomm", req -> {
			Store.Account a = Store.byId(req.intParam("uid", 0));
			String text = req.param("comm");
			if (a == null || text == null || text.trim().isEmpty()) return "评论失败";
			rows("comments").add(new JSONObject().put("ID", Store.nextId()).put("BlogID", req.intParam("bid", 0))
					.put("UserID", a.id).put("Content", text).put("PostTime", now()));
			return "评论成功";
		});

		// lists: bloglist (type my / myandfriend, or all public), newslist, discountlist
		http.on("/wap/blog/mainalllist.ashx?action=bloglist", req -> {
			int uid = req.intParam("uid", 0);
			String type = String.valueOf(req.param("type"));
			Store.Account me = Store.byId(uid);
			List<JSONObject> all = new ArrayList<>();
			synchronized (rows("blogs")) {
				for (int i = rows("blogs").size() - 1; i >= 0; i--) {
					JSONObject b = rows("blogs").get(i);
					int owner = b.getInt("UserId");
					boolean mine = "my".equals(type) ? owner == uid
							: "myandfriend".equals(type) ? owner == uid || me != null && me.friends.containsKey(owner) : true;
					if (mine && visible(b, uid)) all.add(b);
				}
			}
			return new JSONObject().put("List", page(all, req.intParam("page", 1), PAGE));
		});
		http.on("/wap/blog/mainalllist.ashx?action=newslist", req -> new JSONObject().put("List", page(rows("news"), req.intParam("page", 1), PAGE)));
		http.on("/wap/blog/mainalllist.ashx?action=discountlist", req -> new JSONObject().put("List", page(rows("discounts"), req.intParam("page", 1), PAGE)));

		// events: paged list with PgCount, and sign-up ("1" needs review, "2" signed up)
		http.on("/wap/blog/mainalllist.ashx?action=GetActive", req -> {
			List<JSONObject> all = rows("actives");
			return new JSONObject().put("PgCount", (all.size() + ACTIVE_PAGE - 1) / ACTIVE_PAGE)
					.put("List", page(all, req.intParam("page", 1), ACTIVE_PAGE));
		});
		http.on("/wap/blog/mainalllist.ashx?action=JoinAtive", req -> {
			JSONObject o = byId("actives", req.intParam("aid", 0));
			Store.Account a = Store.byId(req.intParam("uid", 0));
			if (o == null || a == null) return "0";
			synchronized (o) { o.put("PersionNumber", o.optInt("PersionNumber") + 1); }
			return o.optInt("IsChecks") == 1 ? "1" : "2";
		});

		// event photo upload (answers the picture's URL) and the event post that follows it
		http.on("/wap/blog/discount/uploadFiles.aspx", req -> {
			if (Store.auth(req.intParam("uid", 0), req.param("pwd")) == null) return "密码错误";
			byte[] b = req.file("file1");
			if (b == null) return "没有图片";
			String url = Store.putFile("active" + req.intParam("aid", 0) + ".jpg", b);
			rows("photos").add(new JSONObject().put("aid", req.intParam("aid", 0)).put("url", url));
			return url;
		});
		http.on("/wap/blog/discount/getdiscountlist.ashx?spage=newblog", req -> {
			if (Store.byId(req.intParam("UserId", 0)) == null) return "发布失败";
			rows("blogs").add(new JSONObject().put("Id", Store.nextId()).put("UserId", req.intParam("UserId", 0))
					.put("Title", String.valueOf(req.param("Title"))).put("Content", String.valueOf(req.param("Content")))
					.put("Privacy", req.intParam("privacy", 0)).put("PostTime", now()));
			return "发布成功";
		});

		// blog writing (new or edit), its pictures, deleting, privacy
		http.on("/api/post_upload_img_blog", req -> {
			if (Store.auth(req.intParam("uid", 0), req.param("pwd")) == null) return "密码错误";
			byte[] b = req.file("file");
			return b == null ? "没有图片" : Store.putFile("blog.jpg", b);
		});
		http.on("/api/post_write_blog", req -> {
			Store.Account a = Store.auth(req.intParam("UserID", 0), req.param("PassWord"));
			if (a == null) return Http.code(101, "用户验证失败");
			String title = req.param("Title");
			if (title == null || title.trim().isEmpty()) return Http.code(102, "标题不能为空");
			int bid = req.intParam("bid", 0);
			JSONObject b = bid > 0 ? byId("blogs", bid) : new JSONObject().put("Id", Store.nextId()).put("UserId", a.id).put("PostTime", now());
			if (b == null || b.getInt("UserId") != a.id) return Http.code(103, "博客不存在");
			synchronized (b) {
				b.put("Title", title).put("Content", String.valueOf(req.param("Content"))).put("Privacy", req.intParam("Privacy", 0))
						.put("State", req.intParam("state", 0)).put("UserList", String.valueOf(req.param("UserList")));
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("<img src=\"([^\"]+)\"").matcher(b.getString("Content"));
				b.put("Pic", m.find() ? m.group(1) : "");
			}
			if (bid == 0) rows("blogs").add(b);
			return Http.code(200, "发布成功").put("Id", b.getInt("Id"))
					.put("PostTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		});
		http.on("/api/post_delete_my_blog", req -> {
			Store.Account a = Store.auth(req.intParam("UserID", 0), req.param("PassWord"));
			JSONObject b = byId("blogs", req.intParam("bid", 0));
			if (a == null) return Http.code(101, "用户验证失败");
			if (b == null || b.getInt("UserId") != a.id) return Http.code(103, "博客不存在");
			rows("blogs").remove(b);
			return Http.code(200, "删除成功");
		});
		http.on("/api/post_set_privacy_blog", req -> {
			Store.Account a = Store.auth(req.intParam("UserID", 0), req.param("PassWord"));
			JSONObject b = byId("blogs", req.intParam("bid", 0));
			if (a == null) return Http.code(101, "用户验证失败");
			if (b == null || b.getInt("UserId") != a.id) return Http.code(103, "博客不存在");
			synchronized (b) {
				b.put("Privacy", req.intParam("Privacy", 0)).put("State", req.intParam("state", 0)).put("UserList", String.valueOf(req.param("UserList")));
			}
			return Http.code(200, "设置成功");
		});
	}
}
