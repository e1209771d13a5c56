/*
 * Target for a Gson-parsed reply whose jsondata array becomes a list of Dingdan records. The code,
 * success and msg fields are all Strings, so a numeric code in the JSON is read as text. Dingdan
 * offers public fields and bean accessors for the same values.
 */
package com.lanlavo.momo.bean;

import java.util.List;

/**
 * "code": "int类型", "success": "string类型", "msg": "string类型" "jsondata": [{ "ID": 庄序号
 * string类型, "DiZhi": 地址 string类型, "JinEr": 金额 string类型, "AddTime": 时间 datetime类型,
 * "OrderType"：类型 string类型 "PayStatus"：支付状态 string类型 "OrderPinLei"：品类名称 string类型
 * "KeHu_Tel":客户联系电话 string类型 }]
 */
public class DingdanBean {
	public String code;
	public String success;
	public String msg;
	/**
	 * This stays null when the reply has no jsondata, and it is empty for an empty array.
	 */
	public List<Dingdan> jsondata;

	public static class Dingdan {
		public String ID;
		public String DiZhi;
		public String JinEr;
		public String AddTime;
		public String YuYueTime;
		public String OrderType;
		public String PayStatus;
		public String OrderPinLei;
		public String KeHu_Tel;

		/**
		 * YuYueTime is not one of the parameters, so it stays null here. It has no accessor, so it
		 * can be set only through its public field.
		 */
		public Dingdan(String iD, String diZhi, String jinEr, String addTime,
				String orderType, String payStatus, String orderPinLei,
				String keHu_Tel) {
			super();
			ID = iD;
			DiZhi = diZhi;
			JinEr = jinEr;
			AddTime = addTime;
			OrderType = orderType;
			PayStatus = payStatus;
			OrderPinLei = orderPinLei;
			KeHu_Tel = keHu_Tel;
		}

		/**
		 * Gives Gson a no-argument constructor to build each Dingdan with before it fills the
		 * fields.
		 */
		public Dingdan() {
			super();
		}

		public String getID() {
			return ID;
		}

		public void setID(String iD) {
			ID = iD;
		}

		public String getDiZhi() {
			return DiZhi;
		}

		public void setDiZhi(String diZhi) {
			DiZhi = diZhi;
		}

		public String getJinEr() {
			return JinEr;
		}

		public void setJinEr(String jinEr) {
			JinEr = jinEr;
		}

		public String getAddTime() {
			return AddTime;
		}

		public void setAddTime(String addTime) {
			AddTime = addTime;
		}

		public String getOrderType() {
			return OrderType;
		}

		public void setOrderType(String orderType) {
			OrderType = orderType;
		}

		public String getPayStatus() {
			return PayStatus;
		}

		public void setPayStatus(String payStatus) {
			PayStatus = payStatus;
		}

		public String getOrderPinLei() {
			return OrderPinLei;
		}

		public void setOrderPinLei(String orderPinLei) {
			OrderPinLei = orderPinLei;
		}

		public String getKeHu_Tel() {
			return KeHu_Tel;
		}

		public void setKeHu_Tel(String keHu_Tel) {
			KeHu_Tel = keHu_Tel;
		}

	}
}
