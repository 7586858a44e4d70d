/*
 * Checks an announced upgrade against the installed versionCode, then runs offer dialog,
 * background download and installer in turn. update shows the offer, and its positive button calls
 * download, which shows a progress dialog and runs fetch on a new thread. fetch streams the APK
 * into the directory saveDir picks and posts progress to the UI thread after each chunk. Back on
 * the UI thread, the state left in the shared FileDownloadInfo decides between install and an
 * error message. With force set, a failed download calls update again, so the offer keeps
 * returning until a download completes.
 */
package com.valvalio.ec.unitdesk.utils.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.models.exception.SDNotEnouchSpaceException;
import com.valvalio.ec.unitdesk.models.exception.SDUnavailableException;
import com.valvalio.ec.unitdesk.models.http.UpgradeInfo;
import com.valvalio.ec.unitdesk.utils.CommonUtil;
import com.valvalio.ec.unitdesk.utils.FileDownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The update the server announced: offers it (or, when forced, leaves no way to skip it),
 * downloads the APK from Constants.desktopApkUrl to local storage and hands it to the installer.
 * When the announced version is not newer than this app, the screen's handler gets
 * IS_LATEST_VERSION.
 */
public class AutoUpdate {
	/**
	 * Value of Message.what sent to the handler when notifyLatest is set and the announced version
	 * is not newer.
	 */
	public static final int IS_LATEST_VERSION = 10001;
	private final Activity activity;
	private final Handler handler;

	public AutoUpdate(Activity activity, Handler handler, Intent intent) {
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * @param notifyLatest tell the handler when there is nothing newer
	 * @param force the user can't skip the update
	 */
	public void update(final boolean notifyLatest, final boolean force, final UpgradeInfo info) {
		// A version code that is missing or not a number also lands here, because isNewer answers
		// false for it.
		if (!isNewer(info)) {
			if (notifyLatest) {
				handler.sendEmptyMessage(IS_LATEST_VERSION);
			}
			return;
		}
		// The dialog is non-cancelable when forced, so back and outside touches don't dismiss it;
		// only optional updates get the negative button.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("发现新版本 v" + info.softVersion)
				.setMessage(info.contentDesc).setCancelable(!force)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The flags and info are passed along so that a failed forced download can
						// call update again with the same arguments.
						download(notifyLatest, force, info);
					}
				});
		if (!force) {
			builder.setNegativeButton("以后再说", null);
		}
		builder.show();
	}

	private boolean isNewer(UpgradeInfo info) {
		try {
			// Example: " 12 " trims to 12, which beats an installed 11, so the result is true;
			// "12a" throws NumberFormatException and a null code throws NullPointerException, and
			// both are caught as false.
			return Integer.parseInt(info.softVersoinCode.trim()) > CommonApplication.getInstance().versionCode;
		} catch (RuntimeException e) {
			return false;
		}
	}

	private void download(final boolean notifyLatest, final boolean force, final UpgradeInfo info) {
		final FileDownloadInfo file = new FileDownloadInfo();
		file.url = Constants.getInstance().desktopApkUrl;
		// A fixed name means every download writes to the same file, and FileOutputStream
		// truncates whatever an earlier run left there.
		file.name = "UnitDesk.apk";
		final ProgressDialog progress = new ProgressDialog(activity);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setMessage("正在下载新版本");
		// The download thread has no cancel path, so the dialog can't be dismissed until the
		// thread reports back.
		progress.setCancelable(false);
		progress.show();
		// Network and file I/O run off the UI thread; dialogs and views are touched only through
		// runOnUiThread.
		new Thread() {
			@Override
			public void run() {
				String error = null;
				try {
					fetch(file, progress);
				} catch (Exception e) {
					file.state = FileDownloadInfo.STATE_DOWNLOAD_FAIL;
					// An IOException gets a generic retry message, while the SD-card exceptions
					// from saveDir carry their own text for the user.
					error = e instanceof IOException ? "下载失败，请稍后再试！" : e.getMessage();
				}
				// A final copy is needed so that the Runnable below can capture the message.
				final String message = error;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progress.dismiss();
						// The state is COMPLETED only when fetch returned normally; the catch
						// above sets DOWNLOAD_FAIL otherwise.
						if (file.state == FileDownloadInfo.STATE_COMPLETED) {
							install(file);
						} else {
							CommonUtil.showMessage(activity, message);
							if (force) {
								// This re-runs update, which re-checks the version and shows the
								// non-skippable offer again.
								update(notifyLatest, force, info);
							}
						}
					}
				});
			}
		}.start();
	}

	private void fetch(FileDownloadInfo file, final ProgressDialog progress)
			throws IOException, SDUnavailableException, SDNotEnouchSpaceException {
		HttpURLConnection conn = (HttpURLConnection) new URL(file.url).openConnection();
		try {
			// A non-OK status becomes an IOException, so the user sees the generic download-failed
			// text.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// getContentLength is -1 when the server sends no length, and saveDir's space
			// comparison then passes for any free space.
			file.size = conn.getContentLength();
			File apk = new File(saveDir(file.size), file.name);
			file.filePath = apk.getPath();
			file.state = FileDownloadInfo.STATE_LOADING;
			final int max = (int) file.size;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buffer = new byte[8192];
				// read returns -1 at end of stream; each pass copies at most 8192 bytes, often
				// fewer.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					file.loadedSize += n;
					// The running total is copied into a final local for each chunk. Example:
					// 20000 bytes read in full chunks posts progress 8192, 16384 and 20000.
					final int loaded = (int) file.loadedSize;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progress.setMax(max);
							progress.setProgress(loaded);
						}
					});
				}
			} finally {
				// The finally block closes both streams even when a read or write throws; the
				// output is closed first so the written bytes reach the file.
				out.close();
				in.close();
			}
			// This is reached only after the loop and the closes finish without an exception.
			file.state = FileDownloadInfo.STATE_COMPLETED;
		} finally {
			conn.disconnect();
		}
	}

	private File saveDir(long size) throws SDUnavailableException, SDNotEnouchSpaceException {
		// getExternalFilesDir returns null when shared storage is not available, which is reported
		// the same way as an unmounted card.
		File dir = activity.getExternalFilesDir(null);
		if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			throw new SDUnavailableException("SD卡不可用，无法下载新版本");
		}
		// Free space is compared with the expected size before any byte is written, so a full card
		// fails early with its own message.
		if (dir.getUsableSpace() < size) {
			throw new SDNotEnouchSpaceException("SD卡空间不足，无法下载新版本");
		}
		return dir;
	}

	private void install(FileDownloadInfo file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file Uri with the APK MIME type lets the package installer take the file.
		intent.setDataAndType(Uri.fromFile(new File(file.filePath)), "application/vnd.android.package-archive");
		// The flag makes the installer start as a task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
