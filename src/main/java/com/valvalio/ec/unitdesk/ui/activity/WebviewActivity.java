/*
 * Cordova (DroidGap) activity that shows the "url" extra in a web view above a back, forward,
 * refresh and home bar. Any URL containing ".pdf" is handed to DownloadPDFFileTask. Its onSuccess,
 * onFail and onCancel callbacks close the shared progress dialog, and onSuccess opens the file in
 * MuPDFActivity. The page can call unidesk.tokenInvalided() to wipe cache, cookies and user data
 * and restart at LoginActivity. The activity registers itself in Constants.activityList so the
 * same wipe can finish it along with others.
 */
package com.valvalio.ec.unitdesk.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.datastore.ActivityTaskManager;
import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.mupdf.MuPDFActivity;
import com.valvalio.ec.unitdesk.net.ApiClient;
import com.valvalio.ec.unitdesk.ui.activity.login.LoginActivity;
import com.valvalio.ec.unitdesk.ui2.widget.MyCordovaWebView;
import com.valvalio.ec.unitdesk.utils.CommonUtil;
import com.valvalio.ec.unitdesk.utils.setup.DownloadPDFFileTask;
import com.valvalio.ec.unitdesk.web.LocalWebViewClient;

import java.io.File;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.DroidGap;

public class WebviewActivity extends DroidGap implements View.OnClickListener, MyCordovaWebView.OnCustomViewListener,
		DownloadPDFFileTask.DownloadCallback {
	ImageView backImg;
	ImageView forwordImg;
	ImageView refreshImg;
	ImageView homeImg;
	private String url;
	Bundle activityParams;
	private CommonApplication ctx;
	int screenWidth;
	int screenHeight;
	/**
	 * Created and shown in init, hidden rather than dismissed after a page load or a download
	 * callback so showMyProgressDialog can show it again, and dismissed and nulled in onDestroy.
	 */
	public ProgressDialog myPdDialog = null;
	private View bottomView;
	/**
	 * Holds the most recently started PDF download. onDestroy detaches it.
	 */
	private DownloadPDFFileTask task;
    public final String TAG = "WebviewActivity";
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = CommonApplication.getInstance();
		Constants.getInstance().activityList.add(this);
		// CookieSyncManager.getInstance in onResume and onDestroy only works after createInstance
		// has been called.
		CookieSyncManager.createInstance(this);
		initView();
		initData();
		// Must follow initData, because init reads url to decide between loading and downloading.
		init();
		
	}

	public void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	@Override
	public void init() {
		MyCordovaWebView webView=new MyCordovaWebView(this);
		webView.setOnCustomViewListener(this);
		BrowserLocalWebViewClient webViewClient = new BrowserLocalWebViewClient(this);
		CordovaChromeClient myCordovaChromeClient=new CordovaChromeClient(this, webView);
		this.init(webView, webViewClient,myCordovaChromeClient);
	}

	@Override
	public void init(CordovaWebView webView,CordovaWebViewClient webViewClient,CordovaChromeClient webChromeClient) {
		appView = webView;
		appView.setId(100);
		// 下载文件
		appView.setDownloadListener(new WebViewDownLoadListener());
		// a page reports an expired token through unidesk.tokenInvalided()
		appView.addJavascriptInterface(this, "unidesk");
		appView.setWebViewClient(webViewClient);
		appView.setWebChromeClient(webChromeClient);
		
		webViewClient.setWebView(appView);
		webChromeClient.setWebView(appView);
		
		// With weight 1 the web view takes the height the bottom bar added after it leaves free.
		android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
		appView.setLayoutParams(layoutParams);
		appView.setVisibility(View.INVISIBLE);

		root.addView(appView);

		// 底部栏部分
		bottomView = LayoutInflater.from(ctx).inflate(
				R.layout.web_layout_bottom, null);
		backImg = (ImageView) bottomView.findViewById(R.id.backImg);
		forwordImg = (ImageView) bottomView.findViewById(R.id.forwordImg);
		refreshImg = (ImageView) bottomView.findViewById(R.id.refreshImg);
		homeImg = (ImageView) bottomView.findViewById(R.id.homeImg);
		backImg.setOnClickListener(this);
		forwordImg.setOnClickListener(this);
		refreshImg.setOnClickListener(this);
		homeImg.setOnClickListener(this);
		root.addView(bottomView);
		root.setBackgroundColor(Color.rgb(0xe5, 0xe5, 0xe5));
		setContentView(root);
		cancelLoadUrl = false;
		// The match is on the whole string, so "doc.pdf?x=1" is downloaded as well, not loaded.
		if (url.contains(".pdf")) {
			task = new DownloadPDFFileTask(url, this);
			task.execute();
		} else {
			appView.loadUrl(url);
		}
		// The dialog is shown right after loading starts. Cancelling it stops ApiClient requests
		// and the web view load.
		initProgressDialog();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// A null URL means the web view never loaded a page, which happens when the start URL was
		// a PDF. The activity then only hosts the viewer, so it closes once the viewer returns
		// RESULT_OK.
		if (appView.getUrl() == null) {
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
			
		}

	}

	public void initData() {
		activityParams = getIntent().getExtras();
		if (activityParams != null && activityParams.containsKey("url")) {
			url = activityParams.getString("url");
			System.out.println(url);
		}
	}

	/**
	 * Hides the dialog and refreshes the arrow icons after each page, and sends PDF links to the
	 * download task instead of the web view.
	 */
	private class BrowserLocalWebViewClient extends LocalWebViewClient {

		public BrowserLocalWebViewClient(DroidGap context) {
			super(context);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		 
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			closeMyProgressDialog();
			// The arrows switch to the dimmed drawables when there is no history in that
			// direction.
			backImg.setImageResource(view.canGoBack() ? R.drawable.ic_back_for_web : R.drawable.ic_back_for_web_dispay);
			forwordImg.setImageResource(view.canGoForward() ? R.drawable.ic_go_for_web : R.drawable.ic_go_for_web_dispay);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The text argument is ignored; the same loading dialog is shown again. Returning true
			// keeps the web view on its current page.
			if (url.contains(".pdf")) {//文件加载处理
				showMyProgressDialog("加载中...");
				task = new DownloadPDFFileTask(url, WebviewActivity.this);
				task.execute();
				return true;
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
		

	}

	@Override
	protected void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().startSync();
	}


	@Override
	@SuppressLint("NewApi")
	protected void onPause() {
		appView.onPause();
		super.onPause();

	}
	
	
	/**
	 * Sets one cookie string for the URL, then forces a sync so the web view sees it.
	 */
	public void synCookies(Context context, String url, String cookies) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, cookies);
		CookieSyncManager.getInstance().sync();
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onDestroy() {
		// Detaches the download and dismisses the dialog before unregistering from the shared list
		// and stopping cookie sync.
		if (task != null) {
			task.detach();
		}
		destoryProgressDialog();
		Constants.getInstance().activityList.remove(this);
		CookieSyncManager.getInstance().stopSync();
		try {
			if (appView != null) {
				appView.removeAllViews();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Downloads the web view does not render go to whatever app handles ACTION_VIEW for the URL.
	 */
	private class WebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	/**
	 * Shows the dialog before setting its content view and cancel behaviour. An exception from
	 * show is only printed.
	 */
	private void initProgressDialog() {
		myPdDialog = new ProgressDialog(this);
		try {
			myPdDialog.show();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		myPdDialog.setCanceledOnTouchOutside(true);
		myPdDialog.setContentView(R.layout.loading_process_dialog);
		myPdDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ApiClient.stop();//取消网络请求
				appView.stopLoading();

			}
		});
	}

	public void showMyProgressDialog(String content) {
		if (myPdDialog != null)
			myPdDialog.show();
	}

	public void closeMyProgressDialog() {
		if (myPdDialog != null && myPdDialog.isShowing()) {
			myPdDialog.hide();
		}
	}

	public void destoryProgressDialog() {
		if (myPdDialog != null) {

			myPdDialog.dismiss();
			myPdDialog = null;

		}
	}

	/**
	 * Recurses into a subdirectory before the age check, so its old files are gone before the
	 * directory itself is tried. For example, with an old a.txt and an old sub/b.txt, the
	 * recursion deletes b.txt (1), then sub (2), then a.txt (3), and 3 is returned. If an
	 * exception occurs, the count reached so far is returned.
	 */
	public int clearCacheFolder(File dir, long time) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, time);
					}
					if (child.lastModified() < time) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}

	// 释放userService info
	public void releaseUserData() {
		ctx.staffId = null;
		ctx.userName = null;
		ctx.userAreas = null;
		ctx.Uname = null;
		ctx.areaCode = null;
		ctx.webCookies = null;
		ctx.userAreas = null;
	}
	/**
	 * Stops the background service, then clears cache, cookies and both web view databases;
	 * failures there are printed and the wipe goes on. It then drops user data, finishes every
	 * activity known to both registries and opens LoginActivity.
	 */
	@JavascriptInterface
	public void tokenInvalided() {
		if (ctx.serviceManager != null) {
			ctx.serviceManager.stopService();
			ctx.serviceManager = null;
		}
		try {
			File file = this.getCacheDir();
			// Using the current time as the cutoff makes every cached file count as old.
			this.clearCacheFolder(file, System.currentTimeMillis());
			CookieManager.getInstance().removeAllCookie();
			CookieManager.getInstance().removeSessionCookie();
			CookieSyncManager.getInstance().sync();
			ctx.deleteDatabase("webview.db");
			ctx.deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
		releaseUserData();
		ActivityTaskManager.getInstance().closeAllActivity();
		for (Activity act : Constants.getInstance().activityList) {
			act.finish();
		}
		Constants.getInstance().activityNameList.clear();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		// The icon is reset from the history state right after goBack; onPageFinished sets it
		// again when the page loads.
		if (v == backImg) {
			if (appView != null && appView.canGoBack()) {
				appView.stopLoading();
				appView.goBack();
				if (appView.canGoBack()) {
					backImg.setImageResource(R.drawable.ic_back_for_web);
				} else {
					backImg
							.setImageResource(R.drawable.ic_back_for_web_dispay);
				}
			}
		} else if (v == forwordImg) {
			if (appView != null && appView.canGoForward()) {
				appView.stopLoading();
				appView.goForward();
				if (appView.canGoForward()) {
					forwordImg.setImageResource(R.drawable.ic_go_for_web);
				} else {
					forwordImg
							.setImageResource(R.drawable.ic_go_for_web_dispay);
				}
			}
		} else if (v == refreshImg) {
			if (appView != null) {
				appView.stopLoading();
				appView.reload();
			}
		} else if (v == homeImg) {
			// Home closes this activity rather than navigating inside the web view.
			finish();
		}
	}

	/**
	 * Called from MyCordovaWebView when its custom view goes away, bringing the bottom bar back
	 * after onShowCustomView removed it.
	 */
	public void onHideCustomView() {
		bottomView.setVisibility(View.VISIBLE);
	}

	public void onShowCustomView() {
		bottomView.setVisibility(View.GONE);
	}

	/**
	 * Opens the downloaded file's URI in MuPDFActivity with request code 10 through Cordova's
	 * plugin-aware startActivityForResult; the result comes back to onActivityResult.
	 */
	public void onSuccess(String urlStr) {
		closeMyProgressDialog();
		Uri uri = Uri.parse(urlStr);
		   Intent intent = new Intent(ctx, MuPDFActivity.class);
		   intent.setAction(Intent.ACTION_VIEW);
		   intent.setData(uri);
		   startActivityForResult(activityResultCallback, intent, 10);
	}

	public void onFail() {
		
		closeMyProgressDialog();
		CommonUtil.showMessage(ctx,"文件加载失败，请稍后再试！");
		// If the start URL was the PDF, no page is loaded behind it, so the activity closes.
		if (appView.getUrl() == null) {
			finish();
		}
	}

	public void onCancel() {
		closeMyProgressDialog();
		CommonUtil.showMessage(ctx,"加载取消！");
		// Same rule as onFail: with no page behind the cancelled download there is nothing left to
		// show.
		if (appView.getUrl() == null) {
			finish();
		}
	}
}
