/*
 * Holds the absolute endpoint URLs the app calls, each made by appending a fixed path to one
 * shared base address.
 */
package com.lanlavo.momo.utils;

public class URLs {
	/**
	 * Read once when the class is initialised: the momo.host system property wins when set,
	 * otherwise the built-in default is used. Every field below is concatenated from HOST at that
	 * same moment, so setting the property later changes none of them.
	 */
	public static final String HOST = System.getProperty("momo.host", "http://203.0.113.10:5600");

	/**
	 * These fields are not final, so any code can reassign an endpoint at runtime. The host part
	 * is already fixed inside each value.
	 */
	public static String CheckUpdate = HOST + "/App/Public/CheckUpdate";
	/**
	 * Ends with an open orderID query parameter, so callers append the order id directly, e.g.
	 * VEBVIEW + "123" gives the URL for order 123.
	 */
	public static String VEBVIEW = HOST + "/App/Order?orderID=";
	public static String GETMOBILECODE = HOST + "/App/Public/GetMobileCode";
	public static String GETSHENGLIST = HOST + "/App/Public/getShengList";
	public static String GETSHILIST = HOST + "/App/Public/getShiList";
	public static String GETXIANQULIST = HOST + "/App/Public/getXianQuList";
	public static String GETGONGZHONG = HOST + "/App/Public/DictJsonByCode";

	/**
	 * Account actions (register, login, area, profile, orders, money) share the /App/MemberShiFu
	 * path prefix. Public lookups use /App/Public and help pages use /App/Help.
	 */
	public static String REG = HOST + "/App/MemberShiFu/Reg";
	public static String LOGIN = HOST + "/App/MemberShiFu/Login";
	public static String QUYU = HOST + "/App/MemberShiFu/SaveArea";

	public static String SAVEGONGZHONG = HOST + "/App/MemberShiFu/SaveGongZhong";
	public static String SAVEINFO = HOST + "/App/MemberShiFu/SaveInfo";
	public static String SAVEPHOTO = HOST + "/App/MemberShiFu/SavePhoto";
	public static String SAVETEL = HOST + "/App/MemberShiFu/SaveTel";
	public static String SavePass = HOST + "/App/MemberShiFu/SavePass";
	public static String RESETPASS = HOST + "/App/MemberShiFu/ReSetPass";
	public static String GETINDEXNUM = HOST + "/App/MemberShiFu/GetIndexNum";
	public static String QIANGDANORDERLIST = HOST
			+ "/App/MemberShiFu/QiangDanOrderList";
	
	public static String PAIDANORDERLIST = HOST
			+ "/App/MemberShiFu/PaiDanOrderList";

	public static String SHIMING = HOST + "/App/MemberShiFu/SaveShiMing";
	public static String QIANGDAN = HOST + "/App/MemberShiFu/QiangDan";
	public static String JIEDAN = HOST + "/App/MemberShiFu/JieDan";
	public static String JUDAN = HOST + "/App/MemberShiFu/JuDan";
	public static String MYORDERLIST = HOST + "/App/MemberShiFu/MyOrderList";

	public static String YUYUE = HOST + "/App/MemberShiFu/YuYue";
	public static String YIWANCHENG = HOST + "/App/MemberShiFu/YiWanCheng";
	public static String SHOUKUAN = HOST + "/App/MemberShiFu/ShouKuan";

	public static String PINGJIA = HOST + "/App/MemberShiFu/PingJia";
	// 我的评价
	public static String MYPINGJIALIST = HOST + "/App/MemberShiFu/MyPingJiaList";

	public static String ADDCARD = HOST + "/App/MemberShiFu/AddCard";
	public static String MYSHOUZHILIST = HOST + "/App/MemberShiFu/MyShouZhiList";
	public static String SAVEZHIFUPASS = HOST + "/App/MemberShiFu/SaveZhiFuPass";
	public static String MYCARDLIST = HOST + "/App/MemberShiFu/MyCardList";

	public static String GETMYMONEY = HOST + "/App/MemberShiFu/GetMyMoney";
	public static String TiXian = HOST + "/App/MemberShiFu/TiXian";
	public static String CHECKMONEYPASS = HOST
			+ "/App/MemberShiFu/CheckMoneyPass";
	// 上传报单图片接口
	 public static String BAODANUPLOADPIC = HOST
	 + "/App/MemberShiFu/BaoDanUploadPic";
	public static String NEWBAODANUPLOADPIC =  HOST + "/App/MemberShiFu/NewBaoDanUploadPic";
	/**
	 * Like VEBVIEW, this URL needs the order id appended after orderID=.
	 */
	public static String CELIANGBAODAN =  HOST + "/App/Order/CeLiangBaoDan?orderID=";

	public static String ZHUCEXIEYI = HOST + "/App/Help/ZhuCeXieYi";
	public static String TIXIANXIEYI = HOST + "/App/Help/TiXianXieYi";
	public static String YIJIANFANKUI = HOST + "/App/MemberShiFu/YiJianFanKui";

	public static String TUIJIANSHIFU = HOST + "/App/MemberShiFu/TuiJianShiFu";
	// 支付宝充值
	public static String GETALIPAYPARAM = HOST + "/APP/Public/GetAlipayParam";
	public static String SAVECHONGZHI = HOST + "/APP/MemberShiFu/SaveChongZhi";
	public static String GETMSGITEM = HOST + "/App/Public/getMsgItem";
	public static String SHOWMSG = HOST + "/App/Help/ShowMsg";
	public static String SHOWMSGKEFU = HOST + "/App/Help/ShowMsgKeFu";
	// 订单搜索
	public static String MYORDERLISTSOSO = HOST + "/APP/MemberShiFu/MyOrderListSoSo";
	public static String GETORDERNUM = HOST + "/App/MemberShiFu/GetOrderNum";

}
