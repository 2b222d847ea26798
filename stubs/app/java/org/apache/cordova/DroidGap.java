package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for Cordova 2.x's DroidGap (outside code; later Cordova versions dropped this API):
 * an Activity that shows a page in a WebView. The drawable set with
 * setIntegerProperty("splashscreen", id) covers the page for the milliseconds given to loadUrl.
 * The page's cordova.exec calls window._cordovaNative.exec(service, action, callbackId,
 * argsJson): the plugin class comes from res/xml/config.xml (plugin name = service, value =
 * class), its execute runs, and the page gets {"status", "message"} as JSON text (null when the
 * plugin gives no result or fails).
 */
public class DroidGap extends Activity {
	public static String TAG = "DroidGap";

	protected WebView appView;
	private final Bundle properties = new Bundle();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setIntegerProperty(String name, int value) {
		properties.putInt(name, value);
	}

	public void loadUrl(String url, int time) {
		FrameLayout root = new FrameLayout(this);
		appView = new WebView(this);
		appView.getSettings().setJavaScriptEnabled(true);
		appView.addJavascriptInterface(new Bridge(), "_cordovaNative");
		root.addView(appView);
		int splashId = properties.getInt("splashscreen", 0);
		if (splashId != 0 && time > 0) {
			final ImageView splash = new ImageView(this);
			splash.setImageResource(splashId);
			splash.setScaleType(ImageView.ScaleType.FIT_XY);
			root.addView(splash);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					splash.setVisibility(View.GONE);
				}
			}, time);
		}
		setContentView(root);
		appView.loadUrl(url);
	}

	private String pluginClass(String service) throws Exception {
		XmlResourceParser xml = getResources().getXml(
				getResources().getIdentifier("config", "xml", getPackageName()));
		for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
			if (e == XmlPullParser.START_TAG && "plugin".equals(xml.getName())
					&& service.equals(xml.getAttributeValue(null, "name")))
				return xml.getAttributeValue(null, "value");
		}
		throw new ClassNotFoundException(service);
	}

	class Bridge {
		@JavascriptInterface
		public String exec(String service, String action, String callbackId, String args) {
			try {
				Plugin plugin = (Plugin) Class.forName(pluginClass(service)).newInstance();
				PluginResult result = plugin.execute(action, new JSONArray(args), callbackId);
				if (result == null)
					return null;
				return new JSONObject().put("status", result.getStatus().name())
						.put("message", result.getMessage()).toString();
			} catch (Exception e) {
				Log.e(TAG, "exec " + service + "." + action, e);
				return null;
			}
		}
	}
}
