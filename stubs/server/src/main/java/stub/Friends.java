// Stand-in for the app server's friends and profile jobs: people search, shake, friend requests,
// remarks, deleting a friend, and the user's own sign, sex, area and head image.
package stub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONObject;

public class Friends {
	/** Seconds within which two shakes find each other. */
	private static final long SHAKE_WINDOW_MS = 30000;
	/** user id -> time of the last shake */
	private static final Map<Integer, Long> shakes = new ConcurrentHashMap<>();
	/** user id -> "pid/cid" of the chosen area */
	static final Map<Integer, String> areas = new ConcurrentHashMap<>();

	/** The account whose id and password (the chat password, the app's "vector") the request gives. */
	static Store.Account auth(Req req, String idKey, String pwdKey) {
		return Store.auth(req.intParam(idKey, 0), req.param(pwdKey));
	}

	static JSONObject person(Store.Account p) {
		return new JSONObject().put("UserId", p.id).put("UserName", p.userName).put("HeadPic", p.head).put("Sign", p.sign);
	}

	/** Pending friend requests: {"from","to","msg","time"}. */
	static List<JSONObject> requests() {
		return Store.list("friendRequests");
	}

	static JSONObject request(int from, int to) {
		synchronized (requests()) {
			for (JSONObject r : requests()) if (r.getInt("from") == from && r.getInt("to") == to) return r;
		}
		return null;
	}

	public static void register(Http http) {
		JSONObject ages = Seed.json("friends").optJSONObject("ages");

		// MyFriendList.getDelFriend: uid, pwd, fid
		http.on("/api/get_del_friend", req -> {
			Store.Account a = auth(req, "uid", "pwd"), f = Store.byId(req.intParam("fid", 0));
			if (a == null || f == null) return Http.code(500, "验证失败");
			Store.unfriend(a, f);
			return Http.code(200, "删除成功");
		});

		// ModifyFriendRemark: form fid, UserID, pwd, remark
		http.on("/api/post_friendremark", req -> {
			Store.Account a = auth(req, "UserID", "pwd");
			if (a == null) return Http.code(500, "验证失败");
			synchronized (Store.class) {
				if (!a.friends.containsKey(req.intParam("fid", 0))) return Http.code(500, "对方不是你的好友");
				a.friends.put(req.intParam("fid", 0), req.param("remark"));
			}
			return Http.code(200, "修改成功");
		});

		// FriendsAddActivity: uid, keys (may be "null"), sex -1 any / 0 man / 1 woman, syear/eyear ages (0 = no bound)
		http.on("/wap/blog/mainalllist.ashx?action=fsearch", req -> {
			Store.Account me = Store.byId(req.intParam("uid", 0));
			String keys = req.param("keys");
			int sex = req.intParam("sex", -1), from = req.intParam("syear", 0), to = req.intParam("eyear", 0);
			JSONArray out = new JSONArray();
			for (Store.Account p : Store.accounts()) {
				if (me != null && p.id == me.id) continue;
				if (keys != null && !keys.isEmpty() && !"null".equals(keys) && !p.userName.contains(keys) && !String.valueOf(p.id).equals(keys)) continue;
				if (sex >= 0 && !p.gender.equals(sex == 1 ? "女" : "男")) continue;
				int age = ages == null ? 0 : ages.optInt(p.userName, 0);
				if ((from > 0 || to > 0) && (age == 0 || (from > 0 && age < from) || (to > 0 && age > to))) continue;
				out.put(person(p).put("IsFriend", me != null && me.friends.containsKey(p.id)));
			}
			return out;
		});

		// ShakeActivity: the others who shook within the last seconds
		http.on("/wap/blog/mainalllist.ashx?action=GetRoct", req -> {
			int uid = req.intParam("uid", 0);
			long now = System.currentTimeMillis();
			JSONArray out = new JSONArray();
			if (Store.byId(uid) == null) return out;
			shakes.put(uid, now);
			shakes.forEach((id, t) -> {
				if (id != uid && now - t < SHAKE_WINDOW_MS && Store.byId(id) != null) out.put(person(Store.byId(id)));
			});
			return out;
		});

		// SayHello: fid = the one greeted, uid = me, msg, pwd; 500 = a request is already waiting
		http.on("/api/get_say_hello", req -> {
			Store.Account a = auth(req, "uid", "pwd"), f = Store.byId(req.intParam("fid", 0));
			if (a == null || f == null) return Http.code(400, "参数错误");
			if (request(a.id, f.id) != null) return Http.code(500, "已发送过请求");
			requests().add(new JSONObject().put("from", a.id).put("to", f.id).put("msg", String.valueOf(req.param("msg")))
					.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return Http.code(200, "发送成功");
		});

		// SayHiToMe: the requests waiting for uid
		http.on("/api/get_say_hello_to_me", req -> {
			Store.Account a = auth(req, "uid", "pwd");
			if (a == null) return Http.code(500, "验证失败");
			JSONArray list = new JSONArray();
			synchronized (requests()) {
				for (JSONObject r : requests()) {
					Store.Account f = Store.byId(r.getInt("from"));
					if (r.getInt("to") == a.id && f != null)
						list.put(new JSONObject().put("FriendID", f.id).put("UserName", f.userName).put("Descript", r.getString("msg")).put("TrueName", f.head));   // the app reads the head picture from TrueName
				}
			}
			return Http.code(200, "").put("Datalist", list);
		});

		// SayHiToMe: fid = the asker, uid = me, state 0 agree / 1 refuse
		http.on("/api/get_add_friend_response", req -> {
			Store.Account a = auth(req, "uid", "pwd"), f = Store.byId(req.intParam("fid", 0));
			JSONObject r = a == null || f == null ? null : request(f.id, a.id);
			if (r == null) return Http.code(500, "没有该好友请求");
			requests().remove(r);
			if (req.intParam("state", 1) == 0) Store.befriend(a, f, null);
			return Http.code(200, "回复成功");
		});

		// AddFriendMessage (older inbox): the requests waiting for uid, 8 a page
		http.on("/wap/blog/mainalllist.ashx?action=getaddfirendmsglist", req -> {
			int uid = req.intParam("uid", 0), page = Math.max(1, req.intParam("page", 1));
			JSONArray out = new JSONArray();
			int n = 0;
			synchronized (requests()) {
				for (JSONObject r : requests()) {
					Store.Account f = Store.byId(r.getInt("from"));
					if (r.getInt("to") != uid || f == null || n++ < (page - 1) * 8 || out.length() >= 8) continue;
					out.put(person(f).put("fid", uid).put("Posttime", r.getString("time")));
				}
			}
			return out;
		});

		// ModifyMySign: form UserID, PassWord, sign
		http.on("/api/post_mysign", req -> {
			Store.Account a = auth(req, "UserID", "PassWord");
			if (a == null) return Http.code(500, "验证失败");
			a.sign = String.valueOf(req.param("sign"));
			return Http.code(200, "修改成功");
		});

		// MyInfoActivity: form UserID, PassWord, sign = "0" man / "1" woman
		http.on("/api/post_mysex", req -> {
			Store.Account a = auth(req, "UserID", "PassWord");
			if (a == null) return Http.code(500, "验证失败");
			a.gender = "1".equals(req.param("sign")) ? "女" : "男";
			return Http.code(200, "修改成功");
		});

		// CityList: form UserID, PassWord, pid, cid
		http.on("/api/post_myarea", req -> {
			Store.Account a = auth(req, "UserID", "PassWord");
			if (a == null) return Http.code(500, "验证失败");
			areas.put(a.id, req.param("pid") + "/" + req.param("cid"));
			return Http.code(200, "修改成功");
		});

		// MyInfoActivity: uid, pwd and one multipart file part; answers the new head image's URL
		http.on("/api/post_upload_head", req -> {
			Store.Account a = auth(req, "uid", "pwd");
			byte[] data = req.file("file");
			if (a == null || data == null) return "上传失败";
			a.head = Store.putFile(a.id + "_head.jpg", data);
			return a.head;
		});
	}
}
