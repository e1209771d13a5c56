/*
 * Holds app-wide static state that any class can change: chat ids and red-dot counters. It also
 * holds fixed values: the SMS content URI, a 120 code timer, and cache and download folders under
 * external storage. uuidToStr gives a file name a random unique key.
 */
package com.lanlavo.momo.utils;

import android.net.Uri;
import android.os.Environment;

import java.util.UUID;

public class Common {

	public static String CHAT_ID;
	public static String CHAT_TYPE;
	public static int RED_DOT_WYQ = 0;
	public static int RED_DOT_BBT = 0;
	public static int RED_DOT_TZ = 0;
	public static int RED_DOT_DB = 0;
	// 获取短信收件箱
	public static Uri SMS_INBOX = Uri.parse("content://sms/");
	// 获取验证码时间
	public static final int GET_CODE_TIME = 120;
	public static final String CACHE_DIR = Environment.getExternalStorageDirectory().getPath() + "/com.yzs.weiyi/cache";
	public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getPath() + "/com.yzs.weiyi/download";

	/**
	 * Returns 32 hex characters with the last "." and everything after it kept. For example,
	 * "a.jpg" gives "…hex….jpg". "abc" has index -1, so the suffix is empty. Null or "" returns
	 * null.
	 */
	public static String uuidToStr(String str) {
		String objectKey = null;
		if (str != null && str.length() > 0) {
			int index = str.lastIndexOf(".");
			int len = str.length();
			objectKey = UUID.randomUUID().toString().replaceAll("-", "") + str.substring(index < 0 ? len : index, len);
		}
		return objectKey;
	}
}
