// Stand-in for the JPush SDK (cn.jpush.android.api), written from the app's callers.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/** responseCode 0 表示成功 */
	void gotResult(int responseCode, String alias, Set<String> tags);
}
