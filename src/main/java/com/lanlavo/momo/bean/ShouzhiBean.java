package com.lanlavo.momo.bean;

import java.util.List;

/**
 * "code": "int类型", "success": "string类型", "msg": "string类型" "jsondata": [{
 * "ID": 主键 string类型, "LeiXing": 类型 int类型, "JinEr": 金额 decimal类型, "AddTime": 记录日期
 * datetime类型, "Info": 相关信息 string类型 }]
 */
public class ShouzhiBean {
	public String code;
	public String success;
	public String msg;
	public List<Shouzhi> jsondata;

	public static class Shouzhi {
		/**
		 * All fields are String even though the description gives LeiXing as int and JinEr as
		 * decimal. ZhichuFragment cuts AddTime at fixed offsets.
		 */
		public String ID, JinEr, AddTime, LeiXing, Info;
	}
}
