/*
 * Stand-in for Cordova 2.x (not served as a package): a plugin's answer to one call of the page.
 */
package org.apache.cordova.api;

import org.json.JSONObject;

public class PluginResult {

    public enum Status { NO_RESULT, OK, CLASS_NOT_FOUND_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR }

    private final Status status;
    private final String message;
    private boolean keepCallback = false;

    public PluginResult(Status status) {
        this(status, null);
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    /** The page's callback: cordova.callbackFromNative(id, success, status, [message], keepCallback). */
    String toScript(String callbackId) {
        return "javascript:cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + (status == Status.OK)
                + "," + status.ordinal() + ",[" + (message == null ? "" : JSONObject.quote(message)) + "],"
                + keepCallback + ")";
    }

    boolean getKeepCallback() {
        return keepCallback;
    }
}
