// Stand-in for the app server's life jobs: business kinds, shops, comments, menus, food orders and the help center.
package stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/** Kinds, shops (with lng/lat for the 5 km search), foods, afternoon-tea classes and help articles
 * come from seed/life.json; comments start there too. Orders are kept in Store list "life.orders". */
public class Life {
	static final int SHOPS = 5, COMMENTS = 5, FOODS = 10, HELP = 5;

	static List<JSONObject> rows(String key) {
		return Store.seeded("life." + key, () -> Seed.json("life").optJSONArray(key));
	}

	static List<JSONObject> where(String key, String field, String value) {
		List<JSONObject> all = rows(key), out = new ArrayList<>();
		synchronized (all) { for (JSONObject r : all) if (String.valueOf(r.opt(field)).equals(value)) out.add(r); }
		return out;
	}

	/** Rows of one page (1-based) under listKey, with TotalPageCount. */
	static JSONObject page(List<JSONObject> rows, int page, int size, String listKey) {
		JSONArray a = new JSONArray();
		for (int i = (Math.max(page, 1) - 1) * size; i < rows.size() && i < Math.max(page, 1) * size; i++) a.put(rows.get(i));
		return new JSONObject().put("TotalPageCount", (rows.size() + size - 1) / size).put(listKey, a);
	}

	static JSONObject shopList(List<JSONObject> shops, int page) { return page(shops, page, SHOPS, "ShopList"); }

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180, dLat = (lat2 - lat1) * r, dLng = (lng2 - lng1) * r;
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 12742 * Math.asin(Math.sqrt(h));
	}

	static JSONObject err(int code, String msg) { return new JSONObject().put("ErrCode", code).put("Msg", msg); }

	/** Epoch ms of the order's date and time as the two order forms send them; now when unreadable. */
	static long when(String date, String time) {
		for (String f : new String[] { "yyyy/MM/dd H:mm", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd H:mm" })
			try { return new SimpleDateFormat(f).parse(date + " " + time).getTime(); } catch (Exception e) { }
		try { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime(); } catch (Exception e) { }
		return System.currentTimeMillis();
	}

	/** Places an order from the order forms' fields; Goodslist from flist "foodId,num,isPackage|...". */
	static JSONObject order(Req req, String sid, boolean needAddr) {
		Store.Account a = Store.auth(req.intParam("uid", 0), req.param("pwd"));
		if (a == null) return err(1, "请先登录");
		List<JSONObject> shop = where("shops", "id", sid);
		String flist = req.param("flist"), name = req.param("cusname"), mobile = req.param("mobile"), addr = req.param("addr");
		if (shop.isEmpty()) return err(1, "没有该店铺");
		if (flist == null || flist.trim().isEmpty()) return err(1, "您还没有点菜");
		if (name == null || name.trim().isEmpty() || mobile == null || mobile.trim().isEmpty() || (needAddr && (addr == null || addr.trim().isEmpty())))
			return err(1, "请填写完整的订餐信息");
		JSONArray goods = new JSONArray();
		double total = 0;
		for (String item : flist.split("\\|")) {
			String[] f = item.split(",");
			List<JSONObject> food = where("foods", "FoodId", f[0].trim());
			int num = f.length > 1 ? Integer.parseInt(f[1].trim()) : 0;
			if (food.isEmpty() || !food.get(0).get("ShopId").toString().equals(sid) || num <= 0) return err(1, "菜品信息有误");
			JSONObject fd = food.get(0);
			total += Double.parseDouble(fd.getString("Price")) * num;
			goods.put(new JSONObject().put("Foodname", fd.getString("Name")).put("Foodpic", fd.getString("Pic")).put("Price", fd.getString("Price"))
					.put("Paystate", 0).put("IsTaoChan", fd.getBoolean("IsTaoChan")).put("FoodNUM", num).put("ShopId", sid).put("id", fd.getInt("FoodId")));
		}
		String now = String.valueOf(System.currentTimeMillis()), id = String.valueOf(Store.nextId());
		JSONObject o = new JSONObject().put("Trade_no", "").put("Paymethod", 0).put("Wl", 0).put("Paystate", 0).put("Isfrom", 1)
				.put("Shopname", shop.get(0).getString("ShopName")).put("id", id).put("EnterUserId", String.valueOf(a.id)).put("CustmerName", name)
				.put("Mobile", mobile).put("Address", addr == null ? "" : addr).put("OrderTime", String.valueOf(when(req.param("orderdate"), req.param("ordertime"))))
				.put("PostTime", now).put("State", "0").put("TableId", req.param("tid")).put("OrderPrice", req.param("oprice"))
				.put("FoodListIds", flist).put("TotalPrice", String.valueOf(total)).put("ModifyTime", now).put("OrderNum", "D" + id)
				.put("PeopleNUM", req.param("pnum")).put("ShopId", sid).put("OrderUserId", String.valueOf(a.id)).put("Goodslist", goods)
				.put("Remark", String.valueOf(req.param("comm")));
		rows("orders").add(0, o);
		return err(0, "下单成功");
	}

	public static void register(Http http) throws Exception {
		http.on("/api/get_business_kind_list", req -> {
			JSONArray a = new JSONArray();
			for (JSONObject k : rows("kinds")) a.put(k);
			return a;
		});
		http.on("/api/get_shop_list", req -> shopList(where("shops", "ClassID", String.valueOf(req.param("sid"))), req.intParam("page", 1)));
		http.on("/api/get_life_preferential", req -> {
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject s : rows("shops")) if (!s.isNull("Discount")) out.add(s);
			return shopList(out, req.intParam("page", 1));
		});
		// SearchShop: key in the name or address; with Longitude/Latitude, only shops within 5 km
		http.on("/api/post_search_shop", req -> {
			String key = req.param("key") == null ? "" : req.param("key").trim();
			String lng = req.param("Longitude"), lat = req.param("Latitude");
			boolean near = lng != null && !lng.isEmpty() && lat != null && !lat.isEmpty();
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject s : rows("shops")) {
				if (!s.getString("ShopName").contains(key) && !s.getString("AddRess").contains(key)) continue;
				if (near && km(Double.parseDouble(lat), Double.parseDouble(lng), s.getDouble("lat"), s.getDouble("lng")) > 5) continue;
				out.add(s);
			}
			return shopList(out, req.intParam("page", 1));
		});
		// ShopComments: "3" = this user may comment
		http.on("/api/get_if_can_comments", req -> Store.auth(req.intParam("uid", 0), req.param("pwd")) != null
				&& !where("shops", "id", String.valueOf(req.param("sid"))).isEmpty() ? "3" : "1");
		http.on("/api/get_shop_comments", req -> page(where("comments", "ShopID", String.valueOf(req.param("sid"))), req.intParam("page", 1), COMMENTS, "CommList"));
		http.on("/api/post_submit_shop_comments", req -> {
			Store.Account a = Store.byId(req.intParam("uid", 0));
			String sid = String.valueOf(req.param("sid")), text = req.param("comm");
			if (a == null || where("shops", "id", sid).isEmpty() || text == null || text.trim().isEmpty()) return err(1, "评论失败");
			String id = String.valueOf(Store.nextId());
			rows("comments").add(0, new JSONObject().put("id", id).put("PID", "0").put("UserID", String.valueOf(a.id))
					.put("PostTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())).put("PostIP", "127.0.0.1").put("Islock", false).put("commid", id)
					.put("cType", "shop").put("ShopID", sid).put("Content", text).put("UserName", a.userName).put("star", req.intParam("star", 0)));
			return err(0, "评论成功");
		});
		http.on("/api/get_food_list", req -> page(where("foods", "ShopId", String.valueOf(req.param("sid"))), req.intParam("page", 1), FOODS, "FoodList"));
		http.on("/api/get_afternoon_tea_kind", req -> {
			JSONArray a = new JSONArray();
			for (JSONObject k : rows("teaKinds")) a.put(k);
			return new JSONObject().put("ClassList", a);
		});
		http.on("/api/get_afternoon_tea_food", req -> {
			JSONArray a = new JSONArray();
			for (JSONObject f : where("foods", "ShopId", "13")) a.put(f);
			return new JSONObject().put("FoodList", a);
		});
		// OrderForm / OrderForm2 prefill: the buyer of the user's last order (ID 0 = none)
		http.on("/api/get_buy_info", req -> {
			for (JSONObject o : where("orders", "OrderUserId", String.valueOf(req.intParam("uid", 0))))
				return new JSONObject().put("ID", Integer.parseInt(o.getString("id"))).put("UserName", o.getString("CustmerName"))
						.put("Addr", o.getString("Address")).put("Mobile", o.getString("Mobile"));
			return new JSONObject().put("ID", 0).put("UserName", "").put("Addr", "").put("Mobile", "");
		});
		http.on("/api/post_order_form", req -> order(req, "13", true));
		http.on("/api/post_order_form_shop", req -> order(req, String.valueOf(req.param("sid")), false));
		http.on("/api/get_my_order", req -> {
			Store.Account a = Store.auth(req.intParam("uid", 0), req.param("pwd"));
			List<JSONObject> mine = a == null ? new ArrayList<>() : where("orders", "OrderUserId", String.valueOf(a.id));
			return page(mine, req.intParam("page", 1), SHOPS, "TableList");
		});
		// MyOrderList cancel: only an unpaid (0) or unshipped (1) order of this user; it becomes Paystate 4
		http.on("/api/get_chargebacks", req -> {
			Store.Account a = Store.byName(req.param("userName"));
			if (a == null || !a.chatPassword.equals(req.param("pwd"))) return err(1, "请先登录");
			for (JSONObject o : where("orders", "OrderNum", String.valueOf(req.param("orderNum")))) {
				if (!o.getString("OrderUserId").equals(String.valueOf(a.id))) break;
				synchronized (o) {
					if (o.getInt("Paystate") > 1) return err(1, "该订单已发货，不能退单");
					o.put("Paystate", 4).put("State", "4").put("ModifyTime", String.valueOf(System.currentTimeMillis()));
				}
				return err(0, "退单成功");
			}
			return err(1, "没有该订单");
		});
		http.on("/api/get_life_helper", req -> page(rows("help"), req.intParam("page", 1), HELP, "TableList"));
	}
}
