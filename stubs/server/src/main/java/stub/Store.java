// Stand-in for the app server's database: what the app's calls create, kept in memory while the server runs.
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import org.json.JSONArray;
import org.json.JSONObject;

/** Shared state. Accounts (each with its chat account), friendships, stored files, and named
 * lists of JSON rows that areas may use for what they create. */
public class Store {
	public static class Account {
		public int id;
		public String userName, password, chatPassword, gender = "男", email = "", phone = "", sign = "", area = "", head, theme;
		/** friend id -> remark */
		public final Map<Integer, String> friends = new LinkedHashMap<>();
	}

	private static final Map<Integer, Account> accounts = new LinkedHashMap<>();
	private static final AtomicInteger ids = new AtomicInteger(10000);
	private static final Map<String, List<JSONObject>> lists = new ConcurrentHashMap<>();
	private static final Map<String, byte[]> files = new ConcurrentHashMap<>();

	/** The account whose chat password (the app's "vector") is pwd, else null. */
	public static Account auth(int id, String pwd) {
		Account a = byId(id);
		return a != null && a.chatPassword.equals(pwd) ? a : null;
	}

	/** A new id, unique across everything the server creates. */
	public static int nextId() { return ids.incrementAndGet(); }

	/** Adds an account and its chat account; id 0 takes a new id. Null when the name is taken. */
	public static synchronized Account addAccount(Account a) throws Exception {
		if (byName(a.userName) != null) return null;
		if (a.id <= 0) a.id = nextId();
		else ids.accumulateAndGet(a.id, Math::max);
		if (a.chatPassword == null) a.chatPassword = Long.toHexString(Double.doubleToLongBits(Math.random())).substring(0, 10);
		if (a.head == null) a.head = "http://wap.portal.example/images/head/u" + a.id + ".png";
		if (a.theme == null) a.theme = "http://wap.portal.example/images/theme/t" + a.id + ".png";
		StubServer.addChatUser(a.userName, a.chatPassword);
		accounts.put(a.id, a);
		return a;
	}

	public static synchronized Account byId(int id) { return accounts.get(id); }

	public static synchronized Account byName(String name) {
		for (Account a : accounts.values()) if (a.userName.equalsIgnoreCase(String.valueOf(name))) return a;
		return null;
	}

	public static synchronized List<Account> accounts() { return new ArrayList<>(accounts.values()); }

	/** Makes a and b friends of each other (remark = the other's name unless given). */
	public static synchronized void befriend(Account a, Account b, String remark) {
		a.friends.put(b.id, remark != null ? remark : b.userName);
		b.friends.put(a.id, a.userName);
	}

	public static synchronized void unfriend(Account a, Account b) { a.friends.remove(b.id); b.friends.remove(a.id); }

	/** The named list of rows (created empty on first use; synchronize on it when iterating). */
	public static List<JSONObject> list(String name) {
		return lists.computeIfAbsent(name, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
	}

	/** Stores bytes and answers the URL that serves them (/upload/...). */
	public static String putFile(String name, byte[] data) {
		String key = nextId() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
		files.put(key.toLowerCase(), data);
		return "http://wap.portal.example/upload/" + key;
	}

	public static byte[] file(String key) { return files.get(key.toLowerCase()); }

	/** Rows of a seed array copied into the named list once (so later changes are kept); the seed
	 * is read only then, and a null seed gives an empty list. */
	public static List<JSONObject> seeded(String name, Supplier<JSONArray> seed) {
		synchronized (lists) {
			if (!lists.containsKey(name)) {
				JSONArray rows = seed.get();
				List<JSONObject> list = list(name);
				for (int i = 0; rows != null && i < rows.length(); i++) list.add(rows.getJSONObject(i));
			}
		}
		return list(name);
	}
}
