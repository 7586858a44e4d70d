/*
 * Stand-in for Cordova 2.x (not served as a package): sends a plugin's results for one call back
 * to the page. After a final result (one not kept with setKeepCallback) further ones are ignored.
 */
package org.apache.cordova.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.apache.cordova.CordovaWebView;

public class CallbackContext {
    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public synchronized void sendPluginResult(PluginResult result) {
        if (finished) {
            Log.w("CallbackContext", "second result for callback " + callbackId + " ignored");
            return;
        }
        finished = !result.getKeepCallback();
        final String script = result.toScript(callbackId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
    }

    public void success(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }
}
