// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers.
package com.lidroid.xutils.http;

/** 请求结果：send 时是回复正文 (String)，download 时是下载好的 File */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
