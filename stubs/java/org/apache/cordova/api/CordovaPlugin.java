/*
 * Stand-in for Cordova 2.x (not served as a package): the base of a native plugin that a page
 * calls through the bridge of CordovaWebView.
 */
package org.apache.cordova.api;

import android.content.Intent;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
    /** Set by the bridge before the plugin's first call. */
    public CordovaInterface cordova;
    public CordovaWebView webView;

    /** Runs the page's action; false when the plugin has no such action. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    /** The result of an activity the plugin started through cordova.startActivityForResult. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
