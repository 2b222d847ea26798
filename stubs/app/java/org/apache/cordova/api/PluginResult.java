package org.apache.cordova.api;

/**
 * Stand-in for Cordova 2.x's api.PluginResult (outside code): a plugin's answer to the page.
 */
public class PluginResult {
	public enum Status {
		OK
	}

	private final Status status;
	private final String message;

	public PluginResult(Status status, String message) {
		this.status = status;
		this.message = message;
	}

	public Status getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
