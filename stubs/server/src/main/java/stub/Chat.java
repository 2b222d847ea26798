// Stand-in for the app server's chat groups: the group list, members, create, add, remove and
// leave. The messages themselves go through the chat server (XMPP) from user to user.
package stub;

import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class Chat {
	/** Rows {ID, Name, Host, Members:[user ids]} */
	static List<JSONObject> groups() { return Store.list("chat.groups"); }

	/** The caller, when UserID and PassWord (the chat password) match an account. */
	static Store.Account me(Req req) {
		return Store.auth(req.intParam("UserID", 0), req.param("PassWord"));
	}

	static JSONObject group(int id) {
		synchronized (groups()) {
			for (JSONObject g : groups()) if (g.getInt("ID") == id) return g;
		}
		return null;
	}

	static boolean member(JSONObject g, int userId) {
		JSONArray m = g.getJSONArray("Members");
		for (int i = 0; i < m.length(); i++) if (m.getInt(i) == userId) return true;
		return false;
	}

	static void remove(JSONObject g, int userId) {
		JSONArray m = g.getJSONArray("Members");
		for (int i = m.length() - 1; i >= 0; i--) if (m.getInt(i) == userId) m.remove(i);
	}

	/** Adds the friends listed as "id|id" who are not members yet. */
	static void addMembers(JSONObject g, String list) {
		for (String s : String.valueOf(list).split("\\|")) {
			try {
				int id = Integer.parseInt(s.trim());
				if (Store.byId(id) != null && !member(g, id)) g.getJSONArray("Members").put(id);
			} catch (NumberFormatException e) {
			}
		}
	}

	public static void register(Http http) {
		// GroupList / MainJinChat: the caller's groups
		http.on("/api/post_group_list", req -> {
			Store.Account a = me(req);
			if (a == null) return Http.code(401, "请先登录");
			JSONArray out = new JSONArray();
			synchronized (groups()) {
				for (JSONObject g : groups())
					if (member(g, a.id)) out.put(new JSONObject().put("ID", String.valueOf(g.getInt("ID"))).put("Name", g.getString("Name"))
							.put("Ishost", g.getInt("Host") == a.id ? 1 : 0));
			}
			return Http.code(200, "").put("Datalist", out);
		});

		// GroupChat / GroupSetting: the members of group Gid
		http.on("/api/post_group_user_list", req -> {
			Store.Account a = me(req);
			JSONObject g = group(req.intParam("Gid", 0));
			if (a == null || g == null || !member(g, a.id)) return Http.code(404, "群不存在");
			JSONArray out = new JSONArray(), m = g.getJSONArray("Members");
			for (int i = 0; i < m.length(); i++) {
				Store.Account u = Store.byId(m.getInt(i));
				out.put(new JSONObject().put("UserID", u.id).put("EmployeeID", 0).put("Name", u.userName).put("Headpic", u.head));
			}
			return Http.code(200, "").put("Datalist", out);
		});

		// CreateGroup: Name, UserList "id|id"; the creator is the host
		http.on("/api/post_create_group", req -> {
			Store.Account a = me(req);
			String name = req.param("Name");
			if (a == null) return Http.code(401, "请先登录");
			if (name == null || name.trim().isEmpty()) return Http.code(400, "群名称不能为空");
			JSONObject g = new JSONObject().put("ID", Store.nextId()).put("Name", name.trim()).put("Host", a.id)
					.put("Members", new JSONArray().put(a.id));
			addMembers(g, req.param("UserList"));
			groups().add(g);
			return Http.code(200, "创建成功").put("ID", g.getInt("ID"));
		});

		// GroupAddFriend: a member adds UserList to group Gid
		http.on("/api/post_add_friend_to_group", req -> {
			Store.Account a = me(req);
			JSONObject g = group(req.intParam("Gid", 0));
			if (a == null || g == null || !member(g, a.id)) return Http.code(404, "群不存在");
			synchronized (groups()) { addMembers(g, req.param("UserList")); }
			return Http.code(200, "添加成功");
		});

		// GroupSetting: the host removes ExitUserID from group Gid
		http.on("/api/post_del_friend_from_group", req -> {
			Store.Account a = me(req);
			JSONObject g = group(req.intParam("Gid", 0));
			int out = req.intParam("ExitUserID", 0);
			if (a == null || g == null) return Http.code(404, "群不存在");
			if (g.getInt("Host") != a.id || out == a.id) return Http.code(403, "只有群主可以删除成员");
			synchronized (groups()) { remove(g, out); }
			return Http.code(200, "删除成功");
		});

		// GroupSetting: the caller leaves group Gid; when the host leaves, the group is dissolved
		http.on("/api/post_exit_group", req -> {
			Store.Account a = me(req);
			JSONObject g = group(req.intParam("Gid", 0));
			if (a == null || g == null || !member(g, a.id)) return Http.code(404, "群不存在");
			synchronized (groups()) {
				if (g.getInt("Host") == a.id) groups().remove(g);
				else remove(g, a.id);
			}
			return Http.code(200, "退出成功");
		});
	}

}
