// Stand-in for the app's web servers: one HTTP server that answers for every host in stubs/hosts.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import org.json.JSONArray;
import org.json.JSONObject;

/** Routes requests by path (host ignored, case ignored). A pattern is a path, optionally with
 * "?key=value&..." that the request's params must hold, or ending in "*" for a prefix. */
public class Http {
	public interface Handler { Object handle(Req req) throws Exception; }

	private static class Route { String path; boolean prefix; Map<String, String> need = new LinkedHashMap<>(); Handler h; }
	private final List<Route> routes = new ArrayList<>();

	/** Adds a route; more specific patterns (with params, then exact paths) win over others. */
	public synchronized void on(String pattern, Handler h) {
		Route r = new Route();
		int q = pattern.indexOf('?');
		r.path = (q < 0 ? pattern : pattern.substring(0, q)).toLowerCase();
		if (r.path.endsWith("*")) { r.prefix = true; r.path = r.path.substring(0, r.path.length() - 1); }
		if (q >= 0) for (String kv : pattern.substring(q + 1).split("&")) {
			int e = kv.indexOf('=');
			r.need.put(kv.substring(0, e), kv.substring(e + 1));
		}
		r.h = h;
		routes.add(r);
		routes.sort((a, b) -> a.prefix != b.prefix ? (a.prefix ? 1 : -1)
				: a.prefix ? b.path.length() - a.path.length() : b.need.size() - a.need.size());
	}

	private synchronized Handler find(Req req) {
		String p = req.path().toLowerCase();
		for (Route r : routes) {
			if (r.prefix ? !p.startsWith(r.path) : !p.equals(r.path)) continue;
			boolean ok = true;
			for (Map.Entry<String, String> e : r.need.entrySet())
				ok &= e.getValue().equalsIgnoreCase(req.param(e.getKey()));
			if (ok) return r.h;
		}
		return null;
	}

	public void start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 50);
		server.createContext("/", this::serve);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	private void serve(HttpExchange ex) {
		int code = 200;
		byte[] body;
		String type = "text/plain; charset=utf-8";
		Req req = null;
		try {
			req = new Req(ex);
			Handler h = find(req);
			Object out = h == null ? null : h.handle(req);
			if (h == null || out == null) { code = 404; body = "not found".getBytes(); }
			else if (out instanceof byte[]) { body = (byte[]) out; type = req.type != null ? req.type : "application/octet-stream"; }
			else {
				String s = out.toString();
				if (out instanceof JSONObject || out instanceof JSONArray) type = "application/json; charset=utf-8";
				else if (s.startsWith("<?xml")) type = "text/xml; charset=utf-8";
				if (req.type != null) type = req.type;
				body = s.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		System.out.println(ex.getRequestMethod() + " " + (req == null ? "?" : req.host()) + ex.getRequestURI() + " -> " + code);
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(body); }
		} catch (Exception e) {
			e.printStackTrace();
		}
		ex.close();
	}

	/** The {Errcode1, Msg} answer that most of the app's API calls parse. */
	public static JSONObject code(int code, String msg) { return new JSONObject().put("Errcode1", code).put("Msg", msg); }

	/** A small solid PNG whose colour follows the given name (placeholder pictures). */
	public static byte[] png(String name) throws Exception {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = (name.hashCode() & 0x7f7f7f) | 0x404040;
		for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bos);
		return bos.toByteArray();
	}
}
