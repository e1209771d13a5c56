/*
 * Toasts are posted to the main looper, so callers on any thread can use them.
 */
package com.lanlavo.momo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示, 可在任意线程调用 (JS 桥不在主线程)
 */
public class ToastUtil {

	public static void showToast(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG);
	}

	private static void show(final Context context, final String msg, final int duration) {
		// Each call makes a new Handler on the main looper. The toast appears when the main thread
		// runs the post, not before this method returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, duration).show();
			}
		});
	}
}
