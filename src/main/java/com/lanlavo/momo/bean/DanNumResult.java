package com.lanlavo.momo.bean;

/**
 * Here jsondata is a single DanNum object, not a list.
 */
public class DanNumResult extends BaseResult {

	/*
	 * { "code": 0, "success": 1, "msg": "ok", "jsondata": { "WaitShangMen": 1,
	 * "PaiDan_Num": 14, "My_RenWu_Num": 15, "NoReadGongGao": 16 } }
	 */
	private DanNum jsondata;

	/**
	 * @return the jsondata
	 */
	public DanNum getJsondata() {
		return jsondata;
	}

	/**
	 * @param jsondata
	 *            the jsondata to set
	 */
	public void setJsondata(DanNum jsondata) {
		this.jsondata = jsondata;
	}

}
