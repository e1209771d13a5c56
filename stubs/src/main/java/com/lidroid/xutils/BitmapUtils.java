// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers: loads an image off the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {

	/** 解码后长边不超过这个像素数 */
	private static final int ZUI_DA = 1024;

	private final Handler zhuXianCheng = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
	}

	/** uri 是 http(s) 地址或本地文件路径；在后台线程读取解码，回主线程设到 view 上；失败什么也不做 */
	public void display(final ImageView view, final String uri) {
		if (view == null || uri == null || uri.length() == 0) {
			return;
		}
		// Unlike xUtils 2, which caches bitmaps in memory and on disk and loads on a thread pool,
		// this stub starts a new thread and reads and decodes the image again on every call.
		Thread t = new Thread(() -> {
			final Bitmap bm = jiaZai(uri);
			if (bm != null) {
				zhuXianCheng.post(() -> view.setImageBitmap(bm));
			}
		}, "BitmapUtils");
		t.setDaemon(true);
		t.start();
	}

	private static Bitmap jiaZai(String uri) {
		HttpURLConnection conn = null;
		try {
			InputStream in;
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				in = conn.getInputStream();
			} else {
				in = new FileInputStream(uri);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			byte[] data = out.toByteArray();
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, o);
			int s = 1;
			while (Math.max(o.outWidth, o.outHeight) / s > ZUI_DA) {
				s *= 2;
			}
			o.inJustDecodeBounds = false;
			o.inSampleSize = s;
			return BitmapFactory.decodeByteArray(data, 0, data.length, o);
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
