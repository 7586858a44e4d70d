/*
 * Stand-in for Cordova 2.x (not served as a package): the chrome client of a DroidGap screen. A
 * page's full-screen view goes to the web view's showCustomView / hideCustomView.
 */
package org.apache.cordova;

import android.view.View;
import android.webkit.WebChromeClient;

import org.apache.cordova.api.CordovaInterface;

public class CordovaChromeClient extends WebChromeClient {
    protected final CordovaInterface cordova;
    protected CordovaWebView appView;

    public CordovaChromeClient(CordovaInterface cordova, CordovaWebView view) {
        this.cordova = cordova;
        this.appView = view;
    }

    public void setWebView(CordovaWebView view) {
        this.appView = view;
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        appView.showCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        appView.hideCustomView();
    }
}
