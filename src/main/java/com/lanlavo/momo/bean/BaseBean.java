package com.lanlavo.momo.bean;

//定义一个父类
//	json数据
//	"code": "int类型",
//	"success": "string类型",
//	"msg": "string类型"
//	"jsondata": {}
public class BaseBean {
	/**
	 * All fields are String, so a numeric JSON code is held as text and compared as text.
	 */
	public String code;
	public String success;
	public String msg;
}
