/*
 * Reply shape with two layers: the outer code, success and msg wrap a nested jsondata that repeats
 * those three fields and holds the member record in jsondata2.
 */
package com.lanlavo.momo.bean;

public class InfoBean {
	public String code;
	public String success;
	public String msg;
	public jsondata jsondata;

	public static class jsondata {
		public String code;
		public String success;
		public String msg;
		public jsondata2 jsondata;

		public static class jsondata2 {
			public String ID;
			public String UserName;
			public String Pass;
			public String XingMing;
			public String Sheng;
			public String Shi;
			public String Xian;
			public String JiaTingDiZhi;
			public String Tel;
			/**
			 * A boxed Double, so it stays null when the JSON omits it. Money, which is a String,
			 * keeps whatever text the reply sent.
			 */
			public Double BaoZhengJin;
			public String ServiceType;
			public String IsRenZheng;
			public String ShenFenZheng;
			public String SM_Sheng;
			public String SM_Shi;
			public String SM_Xian;
			public String Face;
			public String QQ;
			public String Email;
			public String WeiXin;
			public String GongZhong;
			public String JinJi_XingMing;
			public String JinJi_Tel;
			public String Money;
			public String PassMoney;
			public String RegTime;
			public String IMEI;
			public String LastTime;
			public String OrderNum;

		}
	}
}
