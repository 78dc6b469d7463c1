/*
 * Loads network images with a static memory cache shared by every instance. A cache hit is
 * returned at once; on a miss the call returns null, a new thread downloads through
 * ImageLoader.download and stores the result, and the callback then runs on the main thread.
 */
package com.galmedex.child.childvoice.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 带内存缓存的异步图片加载。缓存是静态的，因为调用处每次都新建一个加载类。
 */
public class AsyncBitmapLoader {
	/**
	 * Capacity is counted in bytes, a sixteenth of the largest heap the VM may use; sizeOf reports
	 * each bitmap's pixel bytes, so least recently used images are dropped once the total goes
	 * past that.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallBack {
		void imageLoad(ImageView imageView, Bitmap bitmap);
	}

	public Bitmap loadBitmap(ImageView imageView, String url, ImageCallBack imageCallBack) {
		return loadBitmap(imageView, url, imageCallBack, 0);
	}

	/**
	 * 有缓存时直接返回；否则返回 null，后台下载（size>0 时缩小到约 size 像素），完成后在主线程回调。
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String url, final ImageCallBack imageCallBack, final int size) {
		Bitmap bm = loadBitmap(url);
		if (bm != null) {
			return bm;
		}
		// Each miss starts its own thread, so two calls for the same URL before either finishes
		// download it twice.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap b = ImageLoader.download(url, size);
				// On a failed download the callback is never called, so the caller keeps whatever
				// image it already shows.
				if (b == null) {
					return;
				}
				cache.put(url, b);
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCallBack.imageLoad(imageView, b);
					}
				});
			}
		}).start();
		return null;
	}

	/**
	 * 只读缓存，不访问网络；没有时返回 null。
	 */
	public Bitmap loadBitmap(String url) {
		return url == null ? null : cache.get(url);
	}
}
