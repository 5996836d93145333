// Stand-in for xUtils' BitmapUtils: shows an image URL in an ImageView, loaded off the main thread through a memory and disk cache.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(8 << 20) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService LOADERS = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "BitmapUtils");
		t.setDaemon(true);
		return t;
	});
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final File dir;

	public BitmapUtils(Context context) {
		dir = new File(context.getCacheDir(), "xBitmapCache");
	}

	public void display(final ImageView view, final String url) {
		if (TextUtils.isEmpty(url)) return;
		Bitmap cached = MEMORY.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		// An earlier load still pending for the same view is not cancelled and sets its bitmap
		// when it finishes, unlike xUtils, which ties each load to its view and drops stale ones.
		LOADERS.execute(() -> {
			Bitmap bitmap = load(url);
			if (bitmap != null) mainHandler.post(() -> view.setImageBitmap(bitmap));
		});
	}

	private Bitmap load(String url) {
		try {
			File file = new File(dir, new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))).toString(16));
			if (!file.exists()) {
				dir.mkdirs();
				File tmp = new File(file.getPath() + ".tmp");
				URLConnection connection = new URL(url).openConnection();
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				try (InputStream in = connection.getInputStream()) {
					Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				tmp.renameTo(file);
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) MEMORY.put(url, bitmap);
			else file.delete();
			return bitmap;
		} catch (Exception e) {
			Log.w("BitmapUtils", "cannot load " + url, e);
			return null;
		}
	}

	public void clearCache() {
		MEMORY.evictAll();
		File[] files = dir.listFiles();
		if (files != null) for (File f : files) f.delete();
	}
}
