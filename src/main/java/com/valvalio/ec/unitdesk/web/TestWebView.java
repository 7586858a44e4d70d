/*
 * A WebView with JavaScript and DOM storage switched on whose touch handling can be turned off.
 * Once it is off, dispatchTouchEvent reports every event as unhandled, and the enclosing view gets
 * the events.
 */
package com.valvalio.ec.unitdesk.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 桌面组件里显示网页的WebView。setOwnTouch(false)后它不处理触摸，点击、长按和拖动都交给所在的组件。
 */
public class TestWebView extends WebView {
	private boolean ownTouch = true;

	@SuppressLint("SetJavaScriptEnabled")
	public TestWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
	}

	public void setOwnTouch(boolean ownTouch) {
		this.ownTouch = ownTouch;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// With ownTouch false, && skips the WebView's own dispatch entirely.
		return ownTouch && super.dispatchTouchEvent(event);
	}
}
