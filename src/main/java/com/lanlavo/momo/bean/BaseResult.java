/*
 * Common response fields that Gson fills from JSON by setting the private fields directly.
 */
package com.lanlavo.momo.bean;

import com.google.gson.Gson;

/**
 * 接口返回的公共部分: code, success, msg; jsondata 由子类声明
 */
public class BaseResult extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private int code;
	private boolean success;
	private String msg;

	/**
	 * Any parse failure returns null instead of throwing, so callers must check for null.
	 */
	public static <T> T parseToT(String json, Class<T> clazz) {
		try {
			return new Gson().fromJson(json, clazz);
		} catch (Exception e) {
			return null;
		}
	}

	public int getCode() {
		return code;
	}

	public boolean getSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}
}
