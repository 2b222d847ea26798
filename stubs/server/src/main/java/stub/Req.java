// Stand-in for the request side of the app's web servers: query, form, multipart and cookies.
package stub;

import com.sun.net.httpserver.HttpExchange;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/** One request. Parameter and cookie names are matched without regard to case. */
public class Req {
	private final HttpExchange ex;
	private final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, byte[]> files = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, String> fileNames = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, String> cookies = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final byte[] body;
	String type;

	/** The host of the request that this thread answers (Feeds: each regional site has its own items). */
	static final ThreadLocal<String> HOST = new ThreadLocal<>();

	Req(HttpExchange ex) throws Exception {
		this.ex = ex;
		HOST.set(host());
		body = ex.getRequestBody().readAllBytes();
		form(ex.getRequestURI().getRawQuery());
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (ct.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.ISO_8859_1));
		else if (ct.startsWith("multipart/")) multipart(ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
		String c = ex.getRequestHeaders().getFirst("Cookie");
		if (c != null) for (String kv : c.split(";")) {
			int e = kv.indexOf('=');
			if (e > 0) cookies.put(kv.substring(0, e).trim(), kv.substring(e + 1).trim());
		}
	}

	/** Query or form text sent unencoded arrives as raw bytes: read those as UTF-8. */
	private static String utf8(String s) {
		for (char ch : s.toCharArray()) if (ch > 0xff) return s;
		return new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	private void form(String q) {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			int e = kv.indexOf('=');
			String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
			try { v = URLDecoder.decode(utf8(v), "UTF-8"); k = URLDecoder.decode(k, "UTF-8"); } catch (Exception x) { v = utf8(v); }
			params.put(k, v);
		}
	}

	private void multipart(String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1), sep = "--" + boundary;
		for (int at = all.indexOf(sep); at >= 0; ) {
			int next = all.indexOf(sep, at + sep.length());
			if (next < 0) break;
			String part = all.substring(at + sep.length(), next);
			at = next;
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) continue;
			String head = part.substring(0, split);
			byte[] data = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			String name = attr(head, "name"), file = attr(head, "filename");
			if (name == null) continue;
			if (file != null) { files.put(name, data); fileNames.put(name, utf8(file)); }
			else params.put(name, new String(data, StandardCharsets.UTF_8));
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf("; " + key + "=\"");
		if (i < 0 && (i = head.indexOf(";" + key + "=\"")) >= 0) i--;
		if (i < 0) return null;
		i += key.length() + 4;
		return head.substring(i, head.indexOf('"', i));
	}

	/** A query, urlencoded-form or multipart parameter, or null. */
	public String param(String name) { return params.get(name); }
	/** The parameter as an int, or def when it is missing or not a number. */
	public int intParam(String name, int def) {
		try { return Integer.parseInt(params.get(name).trim()); } catch (Exception e) { return def; }
	}
	public Map<String, String> params() { return params; }
	/** The bytes of a multipart file part, or null. */
	public byte[] file(String name) { return files.get(name); }
	/** The file name sent with a multipart file part, or null. */
	public String fileName(String name) { return fileNames.get(name); }
	public String cookie(String name) { return cookies.get(name); }
	public void setCookie(String name, String value) { ex.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/"); }
	public String header(String name) { return ex.getRequestHeaders().getFirst(name); }
	/** The request host without port. */
	public String host() { String h = String.valueOf(ex.getRequestHeaders().getFirst("Host")); return h.replaceAll(":\\d+$", ""); }
	public String path() { return ex.getRequestURI().getPath(); }
	public String method() { return ex.getRequestMethod(); }
	/** The raw body as UTF-8 text (for posts that send XML or JSON). */
	public String body() { return new String(body, StandardCharsets.UTF_8); }
	/** Sets the answer's Content-Type. */
	public void type(String contentType) { type = contentType; }
}
