/*
 * Shape of the notice-list reply. Unlike BaseResult, code and success are kept as strings here.
 * jsondata holds the notices, each with ID, Title and AddTime.
 */
package com.lanlavo.momo.bean;

import java.util.List;

// 通知列表
public class TongZhiBean {

	private String code;
	private String success;
	private String msg;
	private List<Tongzhi> jsondata;

	public String getCode() {
		return code;
	}

	public String getSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public List<Tongzhi> getJsondata() {
		return jsondata;
	}

	public static class Tongzhi {
		private String ID;
		private String Title;
		private String AddTime;

		public String getID() {
			return ID;
		}

		public String getTitle() {
			return Title;
		}

		public String getAddTime() {
			return AddTime;
		}
	}
}
