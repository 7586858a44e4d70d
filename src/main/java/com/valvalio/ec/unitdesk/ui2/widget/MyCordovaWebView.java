/*
 * Extends Cordova's web view so that an optional listener is told when full-screen custom content
 * is shown or hidden. In both cases the listener runs first, before the base class makes the
 * change.
 */
package com.valvalio.ec.unitdesk.ui2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;

import org.apache.cordova.CordovaWebView;

/**
 * 在WebView全屏视图显示和隐藏时通知监听者
 */
public class MyCordovaWebView extends CordovaWebView {
	
	/**
	 * May stay null; both overrides then skip the notice and only call the superclass.
	 */
	private OnCustomViewListener mOnCustomViewListener;


	public void setOnCustomViewListener(OnCustomViewListener onCustomViewListener) {
		mOnCustomViewListener = onCustomViewListener;
	}

	public MyCordovaWebView(Context context) {
		super(context);
	}
	
	public MyCordovaWebView(Context context, AttributeSet attrs, int defStyle,
	        boolean privateBrowsing) {
	    super(context, attrs, defStyle, privateBrowsing);
	}

	public MyCordovaWebView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}

	public MyCordovaWebView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	@Override
	public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		if (mOnCustomViewListener != null) {
			mOnCustomViewListener.onShowCustomView();
		}
		super.showCustomView(view, callback);
	}
	
	@Override
	public void hideCustomView() {
		if (mOnCustomViewListener != null) {
			mOnCustomViewListener.onHideCustomView();
		}
		super.hideCustomView();
	}

	public interface OnCustomViewListener {
		
		public void onShowCustomView();

		public void onHideCustomView();

	}
	
}
