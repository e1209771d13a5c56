// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/** 请求参数：POST 时是正文（有文件就用 multipart），GET 时是查询串 */
public class RequestParams {

	private final Map<String, String> ziduan = new LinkedHashMap<>();
	private final Map<String, File> wenjian = new LinkedHashMap<>();

	/** value 为 null 的参数不发送 */
	public void addBodyParameter(String name, String value) {
		ziduan.put(name, value);
	}

	public void addBodyParameter(String name, File file) {
		wenjian.put(name, file);
	}

	/** 给 HttpUtils 用：转成 android-async-http 的参数 */
	public com.loopj.android.http.RequestParams toLoopj() throws FileNotFoundException {
		com.loopj.android.http.RequestParams rp = new com.loopj.android.http.RequestParams();
		for (Map.Entry<String, String> e : ziduan.entrySet()) {
			rp.put(e.getKey(), e.getValue());
		}
		for (Map.Entry<String, File> e : wenjian.entrySet()) {
			rp.put(e.getKey(), e.getValue());
		}
		return rp;
	}
}
