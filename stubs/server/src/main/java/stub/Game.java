// Stand-in for the app server's game jobs: the falling-blocks high scores and the prize wheel.
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

public class Game {
	public static void register(Http http) {
		// GetHightScoreList.GetString: the top ten, best first; one row (best score) per user
		http.on("/wap/blog/GameHandler.ashx?action=list", req -> {
			JSONArray out = new JSONArray();
			synchronized (scores()) {
				scores().stream().sorted((a, b) -> b.getInt("Score") - a.getInt("Score")).limit(10)
						.forEach(r -> out.put(new JSONObject().put("Score", r.getInt("Score")).put("UserName", r.getString("UserName"))));
			}
			return out;
		});
		// GetHightScoreList.SetUserScore: UserId, score, level (the app ignores the answer)
		http.on("/wap/blog/GameHandler.ashx?action=add", req -> {
			Store.Account a = Store.byId(req.intParam("UserId", 0));
			if (a == null) return "0";
			int score = req.intParam("score", 0);
			synchronized (scores()) {
				JSONObject row = scores().stream().filter(r -> r.getInt("UserId") == a.id).findFirst().orElse(null);
				if (row == null) scores().add(row = new JSONObject().put("UserId", a.id).put("UserName", a.userName).put("Score", -1));
				if (score > row.getInt("Score")) row.put("Score", score).put("Level", req.intParam("level", 1));
			}
			return "1";
		});
		// zhuanpan -> JasonParser.parseJsonAxajCJ_CJBList: the wheel and the user's points (UserName + Pwd = chat password)
		http.on("/wap/blog/discount/getnews.ashx?spage=qianghongbao", req -> {
			Store.Account a = user(req);
			return answer(a, a == null ? 1 : 0, a == null ? "用户名或密码错误" : "");
		});
		// a spin: cjbid = the wheel's Id, jpid = the sector the wheel landed on; costs Cjb.Jb points
		http.on("/wap/blog/discount/getnews.ashx?spage=zjjl", req -> {
			Store.Account a = user(req);
			JSONObject wheel = Seed.json("game").getJSONObject("wheel");
			JSONArray prizes = prizes();
			int sector = req.intParam("jpid", -1);
			if (a == null) return answer(null, 1, "用户名或密码错误");
			if (req.intParam("cjbid", 0) != wheel.getInt("Id") || sector < 0 || sector >= prizes.length())
				return answer(a, 2, "抽奖活动不存在");
			synchronized (Game.class) {
				JSONObject pts = points(a);
				if (pts.getInt("Integral") < wheel.getInt("Jb")) return answer(a, 3, "积分不足，无法抽奖");
				pts.put("Integral", pts.getInt("Integral") - wheel.getInt("Jb"));
				JSONObject prize = prizes.getJSONObject(sector);
				if (prize.getInt("hadcounts") >= prize.getInt("counts")) return answer(a, 0, "很遗憾，" + prize.getString("Name") + "已抽完");
				prize.put("hadcounts", prize.getInt("hadcounts") + 1);
				return answer(a, 0, "谢谢参与".equals(prize.getString("Name")) ? "谢谢参与，下次再来"
						: "恭喜您抽中" + prize.getString("Name") + "：" + prize.getString("comment"));
			}
		});
	}

	private static java.util.List<JSONObject> scores() {
		return Store.seeded("game.scores", () -> Seed.json("game").getJSONArray("scores"));
	}

	private static Store.Account user(Req req) {
		Store.Account a = Store.byName(req.param("UserName"));
		return a != null && a.chatPassword.equals(req.param("Pwd")) ? a : null;
	}

	/** The user's points row, starting at the seed's integral. */
	private static synchronized JSONObject points(Store.Account a) {
		java.util.List<JSONObject> list = Store.list("game.points");
		for (JSONObject r : list) if (r.getInt("UserId") == a.id) return r;
		JSONObject r = new JSONObject().put("UserId", a.id).put("Integral", Seed.json("game").getInt("integral"));
		list.add(r);
		return r;
	}

	/** The prizes with what has been given so far (kept while the server runs). */
	private static synchronized JSONArray prizes() {
		JSONArray out = new JSONArray();
		for (JSONObject p : Store.seeded("game.prizes", () -> Seed.json("game").getJSONArray("prizes"))) out.put(p.put("hadcounts", p.optInt("hadcounts")));
		return out;
	}

	/** The full shape the app's parser needs, whatever the outcome. */
	private static synchronized JSONObject answer(Store.Account a, int errCode, String msg) {
		JSONObject wheel = Seed.json("game").getJSONObject("wheel");
		JSONArray list = new JSONArray();
		JSONArray prizes = prizes();
		for (int i = 0; i < prizes.length(); i++) {
			JSONObject p = prizes.getJSONObject(i);
			list.put(new JSONObject().put("ID", p.getInt("ID")).put("CJBID", wheel.getInt("Id")).put("counts", p.getInt("counts"))
					.put("hadcounts", p.getInt("hadcounts")).put("comment", p.getString("comment")).put("Name", p.getString("Name"))
					.put("Strposttime", wheel.getString("Strposttime")).put("IP", ""));
		}
		return new JSONObject().put("ErrCode", errCode).put("Msg", msg).put("Pwd", a == null ? "" : a.chatPassword)
				.put("UserName", a == null ? "" : a.userName).put("UserID1", a == null ? 0 : a.id)
				.put("Integral", a == null ? 0 : points(a).getInt("Integral")).put("Cjb", wheel).put("JPBList", list);
	}
}
