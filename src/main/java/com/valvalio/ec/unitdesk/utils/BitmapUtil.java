package com.valvalio.ec.unitdesk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads image files at the size they are shown.
 */
public class BitmapUtil {

	/** The image file scaled to width x height, or null when it can't be read. */
	public static Bitmap convertToBitmap(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		// decode no larger than needed, then scale to the exact size
		opts.inSampleSize = Math.max(1, Math.min(opts.outWidth / width, opts.outHeight / height));
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
