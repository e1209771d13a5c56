// Stand-in for the JPush SDK (cn.jpush.android.api), written from the app's callers: no push service is
// contacted; it records the alias and tags and answers the callback.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	private static String alias;
	private static Set<String> tags;

	/** null 表示不改原来的值；callback 在主线程以 0（成功）回调 */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		if (alias != null) {
			JPushInterface.alias = alias;
		}
		if (tags != null) {
			JPushInterface.tags = Collections.unmodifiableSet(new LinkedHashSet<>(tags));
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, alias, tags));
		}
	}

	/** 当前记录的别名 */
	public static String getAlias() {
		return alias;
	}

}
