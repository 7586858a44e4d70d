package com.valvalio.ec.unitdesk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.models.BaseWordPosts;
import com.valvalio.ec.unitdesk.ui.activity.setting.AcctConfigEntranceActivity;
import com.valvalio.ec.unitdesk.ui2.activity.setting.AcctConfigEntranceActivity2;

import java.io.UnsupportedEncodingException;

/**
 * Helpers every screen shares: toasts, the common progress dialog, the one dialog of showDialog,
 * page jumps, the tile animations and tile shapes, and opening other apps.
 */
public class CommonUtil {
	private static final int ANIMATION_TIME = 300;
	private static ProgressDialog progressDialog;
	private static Dialog dialog;

	public static Toast showMessage(Context ctx, String msg) {
		Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
		toast.show();
		return toast;
	}

	public static void closeMessage(Toast toast) {
		toast.cancel();
	}

	/** Shows the progress dialog that the next reply to a CommonHandler closes. */
	public static void showCommonProgressDialog(Activity act, Handler handler, String msg, boolean cancelable) {
		closeCommonProgressDialog();
		progressDialog = new ProgressDialog(act);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(cancelable);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	public static void closeCommonProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (RuntimeException e) {
				// its screen is already gone
			}
		}
		progressDialog = null;
	}

	public static boolean isShowingCommonProgressDialog() {
		return progressDialog != null && progressDialog.isShowing();
	}

	/** Shows the view in a dialog of the given size (px); closeDialog() closes it. */
	public static Dialog showDialog(Activity act, View content, int width, int height) {
		closeDialog();
		dialog = new Dialog(act);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);
		dialog.show();
		dialog.getWindow().setLayout(width, height);
		return dialog;
	}

	public static void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	public static void jumpToPage(Activity act, Class<?> cls, Bundle bundle, boolean forResult, int requestCode,
			boolean finishSelf) {
		Intent intent = new Intent(act, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		if (forResult) {
			act.startActivityForResult(intent, requestCode);
		} else {
			act.startActivity(intent);
		}
		if (finishSelf) {
			act.finish();
		}
	}

	/** Shrinks the view away, then sends what to the handler. */
	public static void deleteAnimation(Activity act, Handler handler, View view, int what) {
		Animation animation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(ANIMATION_TIME);
		animation.setFillAfter(true);
		view.startAnimation(animation);
		handler.sendEmptyMessageDelayed(what, ANIMATION_TIME);
	}

	/** Slides the view from the offset (fromX, fromY) to (toX, toY) of its place. */
	public static void moveAnimation(View view, int fromX, int toX, int fromY, int toY) {
		Animation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setDuration(ANIMATION_TIME);
		view.startAnimation(animation);
	}

	/** One cell of the four-column grid. */
	public static boolean is1x1Posts(BaseWordPosts posts) {
		return "11".equals(posts.showSize);
	}

	public static boolean is2x2Posts(BaseWordPosts posts) {
		return "22".equals(posts.showSize);
	}

	/** As wide as the whole row. */
	public static boolean is4xXPosts(BaseWordPosts posts) {
		return posts.showSize != null && posts.showSize.startsWith("4");
	}

	/** Whether an installed app opens the address. */
	public static boolean hasThridApp(String uri, Activity act) {
		if (StringUtils.isEmpty(uri)) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		return !act.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * Opens the other app at its address with the bound account in the URL-encoded query; where no
	 * app takes it, the app's download address is opened instead.
	 */
	public static void openThridApp(String clientUri, String acct, String pwd, String areaCode, String staffId,
			String downloadUrl, String uname, Activity act) throws UnsupportedEncodingException {
		String param = "user=" + acct + "&pass=" + pwd + "&AreaId=" + areaCode + "&Pracct=" + staffId
				+ "&Uname=" + uname;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clientUri + EncodeUtil.enURLcode(param)));
		if (act.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		act.startActivity(intent);
	}

	/** Asks whether to bind the missing account; yes opens the account settings of the style. */
	public static void showBindingConfirmDialog(final Activity act, String msg, int screenWidth) {
		AlertDialog alert = new AlertDialog.Builder(act).setMessage(msg)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						act.startActivity(new Intent(act, CommonApplication.getInstance().styleCode == 1
								? AcctConfigEntranceActivity.class : AcctConfigEntranceActivity2.class));
					}
				}).setNegativeButton(R.string.cancel, null).show();
		alert.getWindow().setLayout(
				screenWidth - act.getResources().getDimensionPixelSize(R.dimen.dialog_margin) * 2,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** Tells the user that tiles were recommended to the desktop. */
	public static void showRecommendDialog(Activity act) {
		new AlertDialog.Builder(act).setMessage(R.string.recommend_tip).setPositiveButton(R.string.confirm, null)
				.show();
	}
}
