// Stand-in for the app server's home feed: news, public blogs and discounts in one list, newest
// first, paged (MainJinChat's page 1, through JasonParser.parseJsondefaultList).
package stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class Home {
	static final int PAGE = 4;

	static long time(JSONObject o) {
		try { return new SimpleDateFormat("yyyy/M/d H:mm:ss").parse(o.getString("PostTime")).getTime(); } catch (Exception e) { return 0; }
	}

	public static void register(Http http) {
		// Type: 0 news, 1 blog, 2 discount
		http.on("/wap/blog/mainalllist.ashx?action=GetNewsAndBlogAndDiscoulist", req -> {
			List<JSONObject[]> all = new ArrayList<>();
			String[] kinds = { "news", "blogs", "discounts" };
			for (int t = 0; t < 3; t++)
				synchronized (Feeds.rows(kinds[t])) {
					for (JSONObject o : Feeds.rows(kinds[t]))
						if (t != 1 || o.optInt("Privacy") == 0) all.add(new JSONObject[] { o, new JSONObject().put("Type", t) });
				}
			all.sort((a, b) -> Long.compare(time(b[0]), time(a[0])));
			JSONArray out = new JSONArray();
			int page = Math.max(req.intParam("page", 1), 1);
			for (int i = (page - 1) * PAGE; i < all.size() && out.length() < PAGE; i++)
				out.put(Feeds.row(all.get(i)[0]).put("Type", all.get(i)[1].getInt("Type")));
			return new JSONObject().put("List", out);
		});
	}
}
