/*
 * doInBackground downloads on the worker thread and returns the saved absolute path, or null on
 * any failure or cancellation. onPostExecute turns that into onSuccess or onFail; a cancelled task
 * reports through onCancelled instead. detach clears the callback before cancelling, so the screen
 * that is leaving gets no call.
 */
package com.valvalio.ec.unitdesk.utils.setup;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.CookieManager;

import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载PDF文件到本地（带上网页的cookie），完成后在主线程回调。
 */
public class DownloadPDFFileTask extends AsyncTask<Void, Void, String> {
	private static final String TAG = "DownloadPDFFileTask";
	private final String url;
	private DownloadCallback callback;

	public DownloadPDFFileTask(String url, DownloadCallback callback) {
		this.url = url;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(Void... params) {
		File file = null;
		try {
			// SD卡可用时存到SD卡，否则存到应用自己的目录
			File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					? new File(Environment.getExternalStorageDirectory(), "UniDesk/PDF")
					: new File(CommonApplication.getInstance().getFilesDir(), "PDF");
			// The result of mkdirs is not checked; if the folder can't be made, the
			// FileOutputStream below throws and the task ends in onFail.
			dir.mkdirs();
			// For a URL whose path ends in /docs/a.pdf, the file is named a.pdf; if the URL has no
			// path segment, a timestamp name with .pdf is used.
			String name = Uri.parse(url).getLastPathSegment();
			file = new File(dir, name == null ? System.currentTimeMillis() + ".pdf" : name);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// The WebView's cookies for this URL are sent along, so the download uses the same
			// session as the page.
			String cookie = CookieManager.getInstance().getCookie(url);
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				// Checking isCancelled on every chunk stops the copy soon after cancel is called.
				for (int n; (n = in.read(buf)) > 0 && !isCancelled();) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			// If the task was cancelled, control falls through to the delete below, so no partial
			// file stays on disk.
			if (!isCancelled()) {
				return file.getAbsolutePath();
			}
		} catch (Exception e) {
			Log.e(TAG, "下载失败：" + url, e);
		}
		if (file != null) {
			file.delete();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String filePath) {
		if (filePath != null) {
			callback.onSuccess(filePath);
		} else {
			callback.onFail();
		}
	}

	@Override
	protected void onCancelled() {
		if (callback != null) {
			callback.onCancel();
		}
	}

	/**
	 * 界面退出时调用：取消下载并放开回调，之后不再回调到已退出的界面。
	 */
	public void detach() {
		// The callback is cleared first, so that onCancelled, which runs after cancel, finds it
		// null and calls nothing.
		callback = null;
		cancel(true);
	}

	public interface DownloadCallback {
		void onSuccess(String filePath);

		void onFail();

		void onCancel();
	}
}
