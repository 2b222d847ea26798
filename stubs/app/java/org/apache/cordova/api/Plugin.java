package org.apache.cordova.api;

import org.json.JSONArray;

/**
 * Stand-in for Cordova 2.x's api.Plugin (outside code; later Cordova versions dropped this API):
 * a native service that the page calls through cordova.exec. DroidGap makes one from the class
 * that res/xml/config.xml names for the service and runs execute with the page's arguments.
 */
public abstract class Plugin {
	public abstract PluginResult execute(String action, JSONArray args, String callbackId);
}
