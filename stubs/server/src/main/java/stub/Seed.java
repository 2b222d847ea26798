// Stand-in for the app server's read-only content: JSON files under stubs/server/seed/.
package stub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.json.JSONObject;

public class Seed {
	/** The seed folder: -Dstub.seed.dir, else the seed/ folder above the server's classes. */
	static Path dir() throws Exception {
		String d = System.getProperty("stub.seed.dir");
		if (d != null) return Paths.get(d);
		Path p = Paths.get(Seed.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		while (!Files.isDirectory(p.resolve("seed"))) p = p.getParent();
		return p.resolve("seed");
	}

	/** The content of seed/<area>.json (read afresh at each call), or an empty object. */
	public static JSONObject json(String area) {
		try {
			Path p = dir().resolve(area + ".json");
			return Files.exists(p) ? new JSONObject(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)) : new JSONObject();
		} catch (Exception e) {
			throw new RuntimeException("seed " + area + ": " + e, e);
		}
	}
}
