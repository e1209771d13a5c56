package com.lanlavo.momo.bean;

public class PhotoResult extends BaseResult {

	private static final long serialVersionUID = 1L;
	/**
	 * Here jsondata is one Photo object, not a list.
	 */
	private Photo jsondata;

	/**
	 * @return the jsondata
	 */
	public Photo getJsondata() {
		return jsondata;
	}

	/**
	 * @param jsondata
	 *            the jsondata to set
	 */
	public void setJsondata(Photo jsondata) {
		this.jsondata = jsondata;
	}

}
