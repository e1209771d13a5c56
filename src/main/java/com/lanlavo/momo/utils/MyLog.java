/*
 * Logs msg at info level under the tag "ztf" only while isOpen is true, and it starts true.
 */
package com.lanlavo.momo.utils;

import android.util.Log;

/**
 * 控制日志打印的工具类
 * 
 */
public class MyLog {

	private static boolean isOpen = true;

	public static void showLog(String msg) {
		if (isOpen) {
			Log.i("ztf", msg);
		}
	}
}
