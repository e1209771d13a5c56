/*
 * Image and network helpers. Network state is delegated to MyRequestCallBack, and previews are
 * decoded downscaled.
 */
package com.lanlavo.momo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Util {

	public static boolean isNetworkConnected(Context context) {
		return MyRequestCallBack.isNetworkConnected(context);
	}

	// 按比例缩小读取本地图片, 用于预览
	public static Bitmap revitionImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		// Doubles the sample size until both sides fit within 1000 pixels: a 4000×3000 image stops
		// at 4 and decodes at about 1000×750.
		while (options.outWidth / scale > 1000 || options.outHeight / scale > 1000) {
			scale *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}
}
