/*
 * Stand-in for Cordova 2.x (not served as a package): the web view of a DroidGap screen. It runs
 * JavaScript and carries the bridge through which a page calls native plugins:
 * _cordovaNative.exec(service, action, callbackId, argumentsJson). The service names map to plugin
 * classes in res/xml/config.xml (<plugin name="..." value="class"/>); each plugin is made once per
 * view, with its cordova (the hosting DroidGap) and webView set, and its results go back to the page
 * through CallbackContext.
 */
package org.apache.cordova;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class CordovaWebView extends WebView {
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public CordovaWebView(Context context) {
        super(context);
        setup();
    }

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public CordovaWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    public CordovaWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle);
        setup();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setup() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new Bridge(), "_cordovaNative");
    }

    /** The page's side of the bridge; the plugin runs on the main thread. */
    public class Bridge {
        @JavascriptInterface
        public void exec(final String service, final String action, final String callbackId, final String arguments) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    CallbackContext callback = new CallbackContext(callbackId, CordovaWebView.this);
                    try {
                        CordovaPlugin plugin = plugin(service);
                        if (plugin == null) {
                            callback.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
                        } else if (!plugin.execute(action, new JSONArray(arguments), callback)) {
                            callback.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
                        }
                    } catch (JSONException e) {
                        callback.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage()));
                    }
                }
            });
        }
    }

    private CordovaPlugin plugin(String service) {
        if (!plugins.containsKey(service)) {
            String className = pluginClass(service);
            CordovaPlugin plugin = null;
            try {
                plugin = className == null ? null : (CordovaPlugin) Class.forName(className).newInstance();
            } catch (Exception e) {
                android.util.Log.e("CordovaWebView", "plugin " + className, e);
            }
            if (plugin != null) {
                plugin.cordova = getContext() instanceof CordovaInterface ? (CordovaInterface) getContext() : null;
                plugin.webView = this;
            }
            plugins.put(service, plugin);
        }
        return plugins.get(service);
    }

    /** The class registered for the service in res/xml/config.xml, or null. */
    private String pluginClass(String service) {
        Context ctx = getContext();
        int id = ctx.getResources().getIdentifier("config", "xml", ctx.getPackageName());
        if (id == 0) {
            return null;
        }
        XmlResourceParser xml = ctx.getResources().getXml(id);
        try {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && "plugin".equals(xml.getName())
                        && service.equals(xml.getAttributeValue(null, "name"))) {
                    return xml.getAttributeValue(null, "value");
                }
            }
        } catch (Exception e) {
            android.util.Log.e("CordovaWebView", "res/xml/config.xml", e);
        } finally {
            xml.close();
        }
        return null;
    }

    /** Shows a page's full-screen view (e.g. a video) in this view's place. */
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        ViewGroup parent = (ViewGroup) getParent();
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setVisibility(View.GONE);
    }

    public void hideCustomView() {
        if (customView == null) {
            return;
        }
        ((ViewGroup) customView.getParent()).removeView(customView);
        customView = null;
        customViewCallback.onCustomViewHidden();
        setVisibility(View.VISIBLE);
    }
}
