/*
 * Stand-in for Cordova 2.x (not served as a package): the web view client of a DroidGap screen.
 * The screen adds its web view hidden; it is shown once a page has loaded. Links other than file:
 * and data: go to an outside app (subclasses keep the ones they want in the view).
 */
package org.apache.cordova;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.api.CordovaInterface;

public class CordovaWebViewClient extends WebViewClient {
    protected final CordovaInterface cordova;
    protected CordovaWebView appView;

    public CordovaWebViewClient(CordovaInterface cordova) {
        this.cordova = cordova;
    }

    public void setWebView(CordovaWebView view) {
        this.appView = view;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("file:") || url.startsWith("data:")) {
            return false;
        }
        try {
            cordova.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            android.util.Log.w("CordovaWebViewClient", "no app for " + url);
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.setVisibility(View.VISIBLE);
    }
}
