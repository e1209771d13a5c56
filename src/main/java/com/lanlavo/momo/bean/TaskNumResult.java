package com.lanlavo.momo.bean;

public class TaskNumResult extends BaseResult {
	/**
	 * Here jsondata is a single TaskNum object, not a list.
	 */
	private TaskNum jsondata;

	/**
	 * @return the jsondata
	 */
	public TaskNum getJsondata() {
		return jsondata;
	}

	/**
	 * @param jsondata
	 *            the jsondata to set
	 */
	public void setJsondata(TaskNum jsondata) {
		this.jsondata = jsondata;
	}

}
