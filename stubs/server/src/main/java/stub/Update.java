// Stand-in for the app's update server: version.xml and the apk download.
package stub;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.json.JSONObject;

public class Update {
	public static void register(Http http) {
		// PULLParser.getVersionList: <Row> with appName, apkName, verName, verCode (seed/version.json)
		http.on("/wap/blog/xml/version.xml", req -> {
			JSONObject v = Seed.json("version");
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Versions><Row><appName>" + v.getString("appName")
					+ "</appName><apkName>" + v.getString("apkName") + "</apkName><verName>" + v.getString("verName")
					+ "</verName><verCode>" + v.getInt("verCode") + "</verCode></Row></Versions>";
		});
		// Appstart/JumpActivity download: an archive named like the seed's version
		http.on("/Download/apk/jinblog.apk", req -> {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bos)) {
				zip.putNextEntry(new ZipEntry("version.txt"));
				zip.write(Seed.json("version").toString().getBytes("UTF-8"));
			}
			req.type("application/vnd.android.package-archive");
			return bos.toByteArray();
		});
	}
}
