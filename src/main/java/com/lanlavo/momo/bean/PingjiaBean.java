package com.lanlavo.momo.bean;

import java.util.List;

/**
 * "code": "int类型", "success": "string类型", "msg": "string类型" "jsondata": [{ "ID": 庄序号 string类型,
 * "ShiFuPingFen": 师傅评分 int类型, "ShangHuPingFen": 商户评分 int类型, "ShiFuPingJia": 师傅评价
 * string类型, "ShangHuPingJia": 商户评价 string类型 }]
 */
public class PingjiaBean {
	public String code;
	public String success;
	public String msg;
	public List<Pingjia> jsondata;

	public static class Pingjia {
		/**
		 * Both scores are primitive ints, so an unset score reads 0 and looks the same as a real
		 * 0.
		 */
		public int ShiFuPingFen, ShangHuPingFen;
		public String ShiFuPingJia;
		public String ShangHuPingJia;
		public String ID;

	}
}
