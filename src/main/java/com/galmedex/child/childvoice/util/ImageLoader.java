/*
 * Loads network images into ImageViews through one shared instance. A cache hit is set at once; a
 * miss queues a task that a fixed pool of daemon threads takes from the newest or the oldest end
 * of the queue, depending on the type, downloads and caches the bitmap, and posts the result to
 * the main thread. A view is only filled while its tag still equals the URL, so a recycled list
 * row never gets an image meant for an earlier row. Callers must set the tag before calling
 * loadImage.
 */
package com.galmedex.child.childvoice.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.galmedex.child.childvoice.http.HttpUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 网络图片加载（单例）：内存缓存 + 固定数量的后台线程，按 LIFO/FIFO 取任务，在主线程设置图片。
 * 只有 view.getTag() 仍等于 url 时才设置；view 为 null 时只下载并缓存。
 */
public class ImageLoader {
	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoader instance;
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> cache;
	private final LinkedBlockingDeque<Runnable> tasks = new LinkedBlockingDeque<Runnable>();
	private final Type type;

	private ImageLoader(int threadCount, Type type) {
		this.type = type;
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		// The workers never end by themselves; being daemon threads, they do not keep the process
		// alive.
		for (int i = 0; i < threadCount; i++) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						try {
							(ImageLoader.this.type == Type.LIFO ? tasks.takeLast() : tasks.takeFirst()).run();
						} catch (InterruptedException e) {
							// An interrupt stops this worker; any other error only skips the
							// current task so the thread keeps serving.
							return;
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
			});
			t.setDaemon(true);
			t.start();
		}
	}

	/**
	 * Only the first call creates the loader; the thread count and type given to later calls are
	 * ignored.
	 */
	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (instance == null) {
			instance = new ImageLoader(threadCount, type);
		}
		return instance;
	}

	public void loadImage(final String url, final ImageView view) {
		if (url == null || url.equals("")) {
			return;
		}
		// This path sets the view on the calling thread, so loadImage must be called on the main
		// thread.
		Bitmap bm = cache.get(url);
		if (bm != null) {
			setBitmap(url, view, bm);
			return;
		}
		tasks.add(new Runnable() {
			@Override
			public void run() {
				// The cache is checked again because another queued task for the same URL may have
				// filled it meanwhile.
				Bitmap b = cache.get(url);
				if (b == null) {
					b = download(url, 0);
					if (b == null) {
						return;
					}
					cache.put(url, b);
				}
				final Bitmap result = b;
				handler.post(new Runnable() {
					@Override
					public void run() {
						setBitmap(url, view, result);
					}
				});
			}
		});
	}

	private static void setBitmap(String url, ImageView view, Bitmap bm) {
		// String.equals with the tag is false for a null tag, so an untagged view is never filled;
		// the main thread runs this, so the check sees the row's current tag.
		if (view != null && url.equals(view.getTag())) {
			view.setImageBitmap(bm);
		}
	}

	/**
	 * 下载并解码图片；size>0 时按 inSampleSize 缩小到约 size 像素。失败返回 null。
	 */
	static Bitmap download(String url, int size) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(HttpUtil.encodeUrl(url)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			byte[] data = HttpUtil.readAll(conn.getInputStream());
			conn.disconnect();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (size > 0) {
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				int sample = 1;
				// Keeps doubling while halving again would still leave the longest side at least
				// size; for 800x600 and size 150, sample goes 1, 2, 4 (800/8 = 100 < 150 stops
				// it), giving about 200x150.
				while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= size) {
					sample *= 2;
				}
				opts = new BitmapFactory.Options();
				opts.inSampleSize = sample;
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (Exception e) {
			return null;
		}
	}
}
