/*
 * Loads drawables from image URLs on a shared pool of three worker threads and keeps them in a
 * static map of soft references keyed by URL. A cached drawable that is still reachable is
 * returned at once. Otherwise the method returns null, and the result reaches the caller's
 * ImageCallback later through a Handler on the calling thread.
 */
package com.taltevik.simplelife.customer.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Loads images from URLs in the background and caches them.
public class AsyncImageLoader {
	private static final String TAG = "AsyncImageLoader";
	/**
	 * Static and shared by every instance, so at most three downloads run at once across all
	 * loaders.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(3);
	private static Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	public AsyncImageLoader(Context context) {
		// Each constructor replaces the shared static map with an empty one, so creating any
		// loader drops what earlier loaders cached.
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	}
	public AsyncImageLoader() {
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	}
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imgUrl);
	}
	
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		// A reference the collector cleared, or one holding null from a failed load, falls through
		// to a fresh download.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			if (null != drawable) {
				return drawable;
			}
		}

		// Built with the no-argument constructor, so it binds to the calling thread's Looper. Call
		// this method on a thread that has a Looper, such as the main thread; the callback then
		// runs there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};

		executorService.execute(new Runnable() {
			@Override
			public void run() {
				Drawable drawable = null;
				try {
					drawable = HttpUtil.getImageDrawable(imageUrl);// from http.
				} catch (Exception e) {
					Log.d(TAG, "load failure");
				}
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		});
		return null;
	}
}
