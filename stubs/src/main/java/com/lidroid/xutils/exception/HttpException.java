// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers.
package com.lidroid.xutils.exception;

/** 请求失败 */
public class HttpException extends Exception {

	public HttpException(int exceptionCode, String msg, Throwable cause) {
		super(msg, cause);
	}
}
