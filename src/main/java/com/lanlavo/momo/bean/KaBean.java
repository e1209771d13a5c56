/*
 * Reply whose jsondata array becomes a list of Ka records, each with four String fields.
 */
package com.lanlavo.momo.bean;

import java.util.List;

public class KaBean {
	public String code;
	public String success;
	public String msg;
	public List<Ka> jsondata;

	public class Ka {
		public String ID;
		public String XingMing;
		public String KaiHuHang;
		public String KaHao;

	}
}
