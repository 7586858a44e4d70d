/*
 * Hosts a Cordova web view that shows the page or PDF whose address comes in the launching
 * intent's "url" extra, with a bottom bar for back, forward, reload and close. onCreate reads the
 * screen size, then the intent data, then builds the web view, so the url is always read before
 * init() uses it. Links to PDFs are downloaded by DownloadPDFFileTask, and its success callback
 * opens the file in MuPDFActivity, while links with other schemes go to outside apps. Pages can
 * call back into the activity through the "unidesk" JavaScript object to log the user out. Each
 * instance is held in the shared Constants activity list from creation to destruction.
 */
package com.valvalio.ec.unitdesk.ui2.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import com.blueware.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.io.File;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.DroidGap;

public class WebviewActivity2 extends DroidGap implements View.OnClickListener ,MyCordovaWebView.OnCustomViewListener ,DownloadPDFFileTask.DownloadCallback {

    public final String TAG = "WebviewActivity2";
    /**
     * It stays null until initProgressDialog runs.
     */
    public ProgressDialog myPdDialog = null;

    /**
     * Set only from the intent's "url" extra in initData; init() reads it to choose between a PDF
     * download and a normal page load.
     */
    private String url;
    private Context ctx;
    /**
     * Holds the most recent PDF download; a new link replaces it, and onDestroy calls detach() on
     * whatever is held.
     */
    private DownloadPDFFileTask task;
    private CommonApplication application;

    Bundle activityParams;
    int screenWidth;
    int screenHeight;
    private View bottomView;
    ImageView backImg, forwordImg, refreshImg, homeImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.application = CommonApplication.getInstance();
        ctx = this.getApplicationContext();
        // Registering here lets tokenInvalided finish every listed activity; onDestroy removes
        // this entry again.
        Constants.getInstance().activityList.add(this);
        CookieSyncManager.createInstance(this);
        initView();
        initData();
        // The order matters: initData must set url before init() tests it for ".pdf".
        init();
    }

    /**
     * Stores the display size in pixels for this screen.
     */
    public void initView() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    public void init() {
        // The custom web view reports full-screen custom views to this activity, which hides or
        // shows the bottom bar in response.
        MyCordovaWebView webView = new MyCordovaWebView(this);
        webView.setOnCustomViewListener(this);
        BrowserLocalWebViewClient webViewClient = new BrowserLocalWebViewClient(this);
        CordovaChromeClient myCordovaChromeClient = new CordovaChromeClient(this, webView);
        init(webView, webViewClient, myCordovaChromeClient);
    }

    @Override
    public void init(CordovaWebView webView, CordovaWebViewClient webViewClient, CordovaChromeClient webChromeClient) {
        this.appView = webView;
        this.appView.setId(100);

        this.appView.setDownloadListener(new WebViewDownLoadListener());
        // a page reports an expired token through unidesk.tokenInvalided()
        this.appView.addJavascriptInterface(this, "unidesk");
        this.appView.setWebViewClient(webViewClient);
        this.appView.setWebChromeClient(webChromeClient);
        // Both clients are handed the same appView they were registered on.
        webViewClient.setWebView(this.appView);
        webChromeClient.setWebView(this.appView);

        // Weight 1 lets the web view take the height left over after the bottom bar is added below
        // it in root.
        this.appView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1));
        this.appView.setVisibility(View.INVISIBLE);
        this.root.addView(this.appView);

        bottomView = LayoutInflater.from(ctx).inflate(R.layout.web_layout_bottom, null);
        backImg = (ImageView) bottomView.findViewById(R.id.backImg);
        forwordImg = (ImageView) bottomView.findViewById(R.id.forwordImg);
        refreshImg = (ImageView) bottomView.findViewById(R.id.refreshImg);
        homeImg = (ImageView) bottomView.findViewById(R.id.homeImg);

        backImg.setOnClickListener(this);
        forwordImg.setOnClickListener(this);
        refreshImg.setOnClickListener(this);
        homeImg.setOnClickListener(this);

        root.addView(bottomView);
        root.setBackgroundColor(Color.rgb(229, 229, 229));
        setContentView(root);

        cancelLoadUrl = false;
        // A plain substring test, so any address containing ".pdf" anywhere, query string
        // included, is downloaded rather than loaded.
        if (url.contains(".pdf")) {
            task = new DownloadPDFFileTask(url, this);
            // run the download through the APM agent's instrumentation when possible
            Void[] params = new Void[0];
            if (task instanceof AsyncTask) {
                AsyncTaskInstrumentation.execute(task, params);
            } else {
                task.execute(params);
            }
        } else {
            appView.loadUrl(url);
        }
    }

    /**
     * Leaves url unchanged when there are no extras or no "url" key.
     */
    public void initData() {
        activityParams = this.getIntent().getExtras();
        if (activityParams != null) {
            if (activityParams.containsKey("url")) {
                url = activityParams.getString("url");
                System.out.println("webView URL:" + url);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (appView.getUrl() == null) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
        // Each resume flips the left padding between 0 and 1 pixel, so the web view is laid out
        // again every time it returns.
        int paddingleft = appView.getPaddingLeft();
        if (paddingleft > 0) {
            appView.setPadding(0, 0, 0, 0);
        } else {
            appView.setPadding(1, 0, 0, 0);
        }
    }

    /**
     * WebView.onPause only exists from API 11, hence the lint suppression.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        appView.onPause();
        super.onPause();
    }

    /**
     * Substring checks; ".doc" and ".xls" already match ".docx" and ".xlsx".
     */
    private boolean officeDocuments(String url) {
        return url.contains(".doc") || url.contains(".docx") || url.contains(".xls")
                || url.contains(".xlsx");
    }

    /**
     * Turns on cookie acceptance, stores the cookie string for url, then flushes it through
     * CookieSyncManager.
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
     * Shows the dialog first and then sets its content view; a failed show is only printed.
     * Cancelling it stops the page load and calls ApiClient.stop().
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
                appView.stopLoading();
                ApiClient.stop();
            }
        });
    }

    /**
     * Does nothing while myPdDialog is null.
     */
    public void showMyProgressDialog() {
        if (myPdDialog != null) {
            myPdDialog.show();
        }
    }

    /**
     * hide() keeps the dialog object so showMyProgressDialog can show it again; only
     * destoryProgressDialog dismisses it and drops the reference.
     */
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
     * Works depth first: a subfolder is emptied before its own age is checked, so an old, emptied
     * folder can be deleted too. Example: a folder with two old files and an old subfolder holding
     * one old file returns 1 + 1 + 2 = 4.
     */
    public int clearCacheFolder(File dir, long time) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                // If listFiles() returns null the exception is caught and the count so far is
                // returned.
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, time);
                    }
                    // time is compared with lastModified(), so it is a millisecond cutoff. Passing
                    // System.currentTimeMillis() deletes everything older than now.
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

    /**
     * Clears the login and cookie fields kept on the shared CommonApplication.
     */
    public void releaseUserData() {
        application.staffId = null;
        application.userName = null;
        application.userAreas = null;
        application.Uname = null;
        application.areaCode = null;
        application.webCookies = null;
        application.userAreas = null;
    }

    @JavascriptInterface
    public void tokenInvalided() {
        if (application.serviceManager != null) {
            application.serviceManager.stopService();
            application.serviceManager = null;
        }
        try {
            File file = getCacheDir();
            // The current time as the cutoff makes every cache file older than now eligible for
            // deletion.
            clearCacheFolder(file, System.currentTimeMillis());
            CookieManager.getInstance().removeAllCookie();
            CookieManager.getInstance().removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        releaseUserData();
        ActivityTaskManager.getInstance().closeAllActivity();

        // Activities registered in Constants are finished here, in addition to those closed
        // through ActivityTaskManager.
        for (Activity act : Constants.getInstance().activityList) {
            act.finish();
        }
        Constants.getInstance().activityNameList.clear();
        Intent mIntent = new Intent(this, LoginActivity.class);
        startActivity(mIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The arrow icon is picked from canGoBack() right after goBack(); onPageFinished sets both
        // arrow icons again once the page loads.
        if (v == backImg) {
            if (appView != null && appView.canGoBack()) {
                appView.stopLoading();
                appView.goBack();
                if (appView.canGoBack()) {
                    backImg.setImageResource(R.drawable.ic_back_for_web);
                } else {
                    backImg.setImageResource(R.drawable.ic_back_for_web_dispay);
                }
            }
        } else if (v == forwordImg) {
            if (appView != null && appView.canGoForward()) {
                appView.stopLoading();
                appView.goForward();
                if (appView.canGoForward()) {
                    forwordImg.setImageResource(R.drawable.ic_go_for_web);
                } else {
                    forwordImg.setImageResource(R.drawable.ic_go_for_web_dispay);
                }
            }
        } else if (v == refreshImg) {
            if (appView != null) {
                appView.stopLoading();
                appView.reload();
            }
        } else if (v == homeImg) {
            // The home button closes the screen instead of loading a start page.
            finish();
        }
    }

    @Override
    public void onHideCustomView() {
        bottomView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onShowCustomView() {
        bottomView.setVisibility(View.GONE);
    }

    /**
     * Adds to LocalWebViewClient the progress dialog, the bar icon updates and the routing of PDF,
     * office and non-HTTP links.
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
            // After each page finishes, the dialog is hidden and both arrows show enabled or
            // disabled icons based on the current history.
            super.onPageFinished(view, url);
            closeMyProgressDialog();
            backImg.setImageResource(view.canGoBack() ? R.drawable.ic_back_for_web : R.drawable.ic_back_for_web_dispay);
            forwordImg.setImageResource(view.canGoForward() ? R.drawable.ic_go_for_web : R.drawable.ic_go_for_web_dispay);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains(".pdf")) {
                showMyProgressDialog();
                task = new DownloadPDFFileTask(url, WebviewActivity2.this);
                // run the download through the APM agent's instrumentation when possible
                Void[] params = new Void[0];
                if (task instanceof AsyncTask) {
                    AsyncTaskInstrumentation.execute(task, params);
                } else {
                    task.execute(params);
                }
                // The PDF is handled by the download task and the onSuccess, onFail and onCancel
                // callbacks, so the web view does not navigate.
                return true;
            } else if (officeDocuments(url)) {
                // Shows a toast about needing an office suite, but the link is still passed on to
                // the superclass.
                Toast.makeText(ctx, "请安装office套件以便打开文件！", Toast.LENGTH_SHORT).show();
                return super.shouldOverrideUrlLoading(view, url);
            } else if (url.startsWith("http") || url.startsWith("https")) {

            } else {
                // Other schemes, for example "tel:" or an app's own scheme, open through
                // ACTION_VIEW when CommonUtil.hasThridApp returns true.
                if (CommonUtil.hasThridApp(url, getActivity())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    Toast.makeText(ctx, "请安装app！", Toast.LENGTH_SHORT).show();
                    // With no matching app, false lets the web view try to load the link itself.
                    return false;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

    }

    /**
     * Every download the web view reports is passed to the system as an ACTION_VIEW intent for its
     * address.
     */
    private class WebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    public void onSuccess(String filePath) {
        closeMyProgressDialog();
        Uri uri = Uri.parse(filePath);
        Intent intent = new Intent(this, MuPDFActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivityForResult(activityResultCallback, intent, 10);
    }

    @Override
    public void onFail() {
        closeMyProgressDialog();
        CommonUtil.showMessage(ctx, "文件加载失败，请稍后再试！");
        if (appView.getUrl() == null) {
            finish();
        }
    }

    @Override
    public void onCancel() {
        closeMyProgressDialog();
        CommonUtil.showMessage(ctx, "加载取消！");
        if (appView.getUrl() == null) {
            finish();
        }
    }

}
