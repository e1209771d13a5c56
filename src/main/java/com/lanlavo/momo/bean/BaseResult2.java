/*
 * A result type whose getCode and getMsg return this class's own private fields; code defaults to
 * 0.
 */
package com.lanlavo.momo.bean;

public class BaseResult2 extends BaseResult {

	private static final long serialVersionUID = 1L;

	/**
	 * Code 返回码
	 * 
	 * 
	 */
	private int code = 0;
	/**
	 * 错误信息
	 * 
	 * 
	 */
	private String msg;

	/**
	 * 获取错误码
	 * 
	 * 
	 * @return
	 */
	@Override
	public int getCode() {
		return code;
	}

	/**
	 * 获取错误消息
	 * 
	 * 
	 * @return
	 */
	@Override
	public String getMsg() {
		return msg;
	}

}
