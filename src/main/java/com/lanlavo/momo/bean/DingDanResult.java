package com.lanlavo.momo.bean;

import java.util.List;

/**
 * "code": 1, "success": 1, "msg": "ok", "jsondata" : [{ "ID": 庄序号
 * string类型, "JinEr": 金额 string类型, "YuYueTime": 时间 datetime类型, }]
 */
public class DingDanResult extends BaseResult {
	/**
	 * Here jsondata is an array of DingDan, unlike the single objects in DanNumResult and
	 * TaskNumResult.
	 */
	private List<DingDan> jsondata;

	/**
	 * @return the jsondata
	 */
	public List<DingDan> getJsondata() {
		return jsondata;
	}

	/**
	 * @param jsondata
	 *            the jsondata to set
	 */
	public void setJsondata(List<DingDan> jsondata) {
		this.jsondata = jsondata;
	}

}
