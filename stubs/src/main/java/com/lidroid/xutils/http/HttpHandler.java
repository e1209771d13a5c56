// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers.
package com.lidroid.xutils.http;

import com.loopj.android.http.RequestHandle;

/** 一个进行中的请求，可以取消 */
public class HttpHandler<T> {

	private final RequestHandle handle;

	/** handle 为 null 表示请求没有发出 */
	public HttpHandler(RequestHandle handle) {
		this.handle = handle;
	}

	/** 停止请求；之后不再回调 */
	public void cancel() {
		if (handle != null) {
			handle.cancel(true);
		}
	}
}
