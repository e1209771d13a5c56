/*
 * Collects form fields in insertion order and renders them as a URL-encoded body.
 */
package com.lanlavo.momo.utils;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * MyAsyncHttpClient 的表单参数, toString() 给出 k1=v1&k2=v2 (URL 编码)
 */
public class MyRequestParams {

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Keys and values are URL-encoded as UTF-8: a="1 2" and b="x&y" give
				// a=1+2&b=x%26y. A repeated key keeps its first position but takes the newest
				// value.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
