/*
 * Fetches pictures by URL for list cells and remembers each one that decoded. A miss starts a new
 * thread per call, even for a URL already being fetched, and the result is handed back through a
 * main-looper Handler.
 */
package com.welnonia.online;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncImageLoader {

	// 已加载的图片，以URL为键
	private Map<String, Drawable> imageCache = new ConcurrentHashMap<String, Drawable>();

	/**
	 * 已加载过的图片立即返回；否则在后台线程加载，返回null，
	 * 加载完成后在主线程回调imageLoaded。
	 */
	public Drawable loadDrawable(final Context context, final String imageUrl,
			final ImageCallback imageCallback) {
		Drawable cached = imageCache.get(imageUrl);
		if (cached != null) {
			return cached;
		}
		// The Handler is created on the calling thread but tied to the main looper, so imageLoaded
		// runs on the main thread whatever thread called loadDrawable.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = null;
				try {
					InputStream in = new URL(imageUrl).openStream();
					drawable = Drawable.createFromResourceStream(
							context.getResources(), null, in, imageUrl);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any failure, including a malformed URL, leaves drawable null. Nothing is cached,
				// the callback receives null, and the next call for that URL tries again.
				if (drawable != null) {
					imageCache.put(imageUrl, drawable);
				}
				final Drawable loaded = drawable;
				handler.post(new Runnable() {
					public void run() {
						imageCallback.imageLoaded(loaded, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
