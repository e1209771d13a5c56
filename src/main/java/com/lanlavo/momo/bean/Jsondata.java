package com.lanlavo.momo.bean;

/**
 * code and msg have getters only; code reads 0 until it is filled.
 */
public class Jsondata extends BaseEntity {

	private int code = 0;

	private String msg;

	/**
	 * 返回数据
	 */
	public User jsondata;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * @return the jsondata
	 */
	public User getJsondata() {
		return jsondata;
	}

	/**
	 * @param jsondata
	 *            the jsondata to set
	 */
	public void setJsondata(User jsondata) {
		this.jsondata = jsondata;
	}

}
