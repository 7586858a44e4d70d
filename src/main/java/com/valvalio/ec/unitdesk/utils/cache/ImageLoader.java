package com.valvalio.ec.unitdesk.utils.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Loads images (tile icons, the QR code) from their URL in the background through the shared
 * HTTP client, keeping the last ones in memory.
 */
public class ImageLoader {

	/** Runs on the main thread with the image, or null when it could not be loaded. */
	public interface ImageLoaderCallback {
		void callback(Bitmap bitmap, ImageView imageview);
	}

	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);

	/**
	 * Without a callback the image is set on the view. Call it on the main thread.
	 */
	public static void loadImage(final String url, final ImageView imageView, final ImageLoaderCallback callback) {
		Bitmap cached = cache.get(url);
		if (cached != null) {
			deliver(cached, imageView, callback);
			return;
		}
		HttpUtil.getClient().get(CommonApplication.getInstance(), url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Bitmap bitmap = responseBody == null ? null
						: BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
				if (bitmap != null) {
					cache.put(url, bitmap);
				}
				deliver(bitmap, imageView, callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				deliver(null, imageView, callback);
			}
		});
	}

	private static void deliver(Bitmap bitmap, ImageView imageView, ImageLoaderCallback callback) {
		if (callback != null) {
			callback.callback(bitmap, imageView);
		} else if (bitmap != null && imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
