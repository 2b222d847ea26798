// Stand-in for the app server's account jobs: login, register, user info and friend list.
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

public class Accounts {
	public static void register(Http http) throws Exception {
		JSONObject seed = Seed.json("accounts");
		JSONArray list = seed.optJSONArray("accounts");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			Store.Account a = new Store.Account();
			a.id = o.getInt("id");
			a.userName = o.getString("userName");
			a.password = o.getString("password");
			a.chatPassword = o.getString("chatPassword");
			a.gender = o.optString("gender", a.gender);
			a.email = o.optString("email");
			a.phone = o.optString("phone");
			a.sign = o.optString("sign");
			a.area = o.optString("area");
			Store.addAccount(a);
		}
		JSONArray fr = seed.optJSONArray("friends");
		for (int i = 0; fr != null && i < fr.length(); i++) {
			JSONArray f = fr.getJSONArray(i);
			Store.befriend(Store.byName(f.getString(0)), Store.byName(f.getString(1)), f.optString(2, null));
		}

		// LoadingActivity/Register.loginCheck -> JasonParser.parseJsonUserInfo
		http.on("/js/page/ajax.aspx?action=JinBlogLogin1", req -> {
			Store.Account a = Store.byName(req.param("username"));
			boolean ok = a != null && a.password.equals(req.param("password"));
			return new JSONObject().put("UserId", ok ? a.id : 0).put("UserName", ok ? a.userName : "")
					.put("Message", ok ? "登录成功" : "用户名或密码错误").put("Password", ok ? a.chatPassword : "");
		});

		// Register.registerThread: form UserName, PassWord, RePassWord, tel, Email, Sex (man/woman); text answer
		http.on("/api/post_register", req -> {
			String name = req.param("UserName"), pwd = req.param("PassWord");
			if (name == null || name.trim().isEmpty() || pwd == null || pwd.isEmpty()) return "请填写账号和密码";
			if (!pwd.equals(req.param("RePassWord"))) return "两次输入的密码不一致";
			Store.Account a = new Store.Account();
			a.userName = name.trim();
			a.password = pwd;
			a.email = String.valueOf(req.param("Email"));
			a.phone = String.valueOf(req.param("tel"));
			a.gender = "woman".equals(req.param("Sex")) ? "女" : "男";
			return Store.addAccount(a) == null ? "用户名已存在" : "注册成功";
		});

		// JasonParser.parseJsonContactInfo
		http.on("/wap/blog/discount/getdiscountlist.ashx?spage=userinfo", req -> {
			Store.Account a = Store.byId(req.intParam("userid", 0));
			return a == null ? new JSONObject() : new JSONObject().put("UserId", a.id).put("UserName", a.userName).put("Sex", a.gender)
					.put("PicHead", a.head).put("Sign", a.sign).put("Theme", a.theme).put("Area", a.area);
		});

		// JasonParser.parseJsonContactList / parseJsonToFriendList: a top-level array
		http.on("/wap/ChatHandler.ashx?rpage=friendlist", req -> {
			JSONArray out = new JSONArray();
			Store.Account a = Store.byId(req.intParam("uid", 0));
			if (a != null) synchronized (Store.class) {
				a.friends.forEach((id, remark) -> {
					Store.Account f = Store.byId(id);
					out.put(new JSONObject().put("UserId", f.id).put("UserName", f.userName).put("HeadPic", f.head)
							.put("Sign", f.sign).put("Remark", remark));
				});
			}
			return out;
		});
	}
}
