/*
 * Returning false from shouldOverrideUrlLoading makes the WebView load http and https pages
 * itself; every other URL is decided by CordovaWebViewClient.
 */
package com.valvalio.ec.unitdesk.web;

import android.webkit.WebView;

import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.DroidGap;

/**
 * 应用内网页的WebViewClient：http(s)链接留在本页面中打开，其余的交给Cordova处理（外部应用）。
 */
public class LocalWebViewClient extends CordovaWebViewClient {

	public LocalWebViewClient(DroidGap ctx) {
		super(ctx);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The check is case-sensitive: only lowercase scheme prefixes match.
		if (url.startsWith("http:") || url.startsWith("https:")) {
			return false;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}
}
