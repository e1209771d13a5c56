// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers: the app only creates it.
package com.lidroid.xutils;

import android.content.Context;

public class DbUtils {

	private DbUtils() {
	}

	public static DbUtils create(Context context) {
		return new DbUtils();
	}
}
