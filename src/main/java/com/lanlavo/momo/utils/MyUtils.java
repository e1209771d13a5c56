/*
 * Static helpers shared by the screens. A per-install ID is created once and then read back from
 * the xxdj preferences. The version name is read from PackageManager, and phone and e-mail checks
 * are regex matches.
 */
package com.lanlavo.momo.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.UUID;

/**
 * 常用工具: 提示, 设备标识, 版本号, 手机号和邮箱校验, 收起键盘
 */
public class MyUtils {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showlongToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	// 本机标识, 安装后第一次生成并保存, 登录时作为 IMEI 发给服务器
	public static String getGUID(Context context) {
		android.content.SharedPreferences sp = context.getSharedPreferences("xxdj", Context.MODE_PRIVATE);
		String guid = sp.getString("GUID", "");
		// Created on the first call: a random UUID with its hyphens removed gives 32 hex
		// characters, and every later call reuses it.
		if (guid.isEmpty()) {
			guid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("GUID", guid).apply();
		}
		return guid;
	}

	// 版本名, 显示为 "版本X" 并作为 Ver 发给检查更新接口
	public static String getVersionCode(Context context) {
		try {
			// Returns versionName, not the numeric version code; an unknown package gives an empty
			// string.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isShoujiHao(String tel) {
		// The number must have exactly 11 digits and start with 1, so 13912345678 passes and the
		// 10-digit 1391234567 fails; null fails.
		return tel != null && tel.matches("1\\d{10}");
	}

	public static boolean isEmail(String email) {
		// The part after @ needs at least one dot, so a domain without a dot fails.
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static void hideInputWindow(Context context, View view) {
		// A null view does nothing.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
