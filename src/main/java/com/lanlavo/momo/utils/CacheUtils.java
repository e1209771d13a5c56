/*
 * Reads and writes string values in the private SharedPreferences file "cache".
 */
package com.lanlavo.momo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读写缓存工具类
 * 
 */
public class CacheUtils {

	/**
	 * 读取缓存
	 */
	public static String readCache(Context context, String key) {

		SharedPreferences sp = context.getSharedPreferences("cache",
				Context.MODE_PRIVATE);

		// A missing key and a stored empty string both return "".
		return sp.getString(key, "");

	}

	/**
	 * 保存缓存
	 */
	public static void saveCache(Context context, String key, String value) {

		SharedPreferences sp = context.getSharedPreferences("cache",
				Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}
}
