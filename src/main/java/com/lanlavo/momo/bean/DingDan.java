package com.lanlavo.momo.bean;

/**
 * One order record. Field names mirror the upper-case JSON keys, so setter parameters use the
 * lower-case forms.
 */
public class DingDan extends BaseEntity {
	private String ID;
	private String DiZhi;
	/**
	 * The amount is kept as text, so it keeps the server's formatting and no arithmetic is done
	 * here.
	 */
	private String JinEr;
	/**
	 * AddTime and YuYueTime are stored as received, not parsed into dates.
	 */
	private String AddTime;
	private String YuYueTime;
	private String OrderType;
	private String PayStatus;
	private String OrderPinLei;
	private String KeHu_Tel;
	/**
	 * OrderStatus is not listed in DingdanBean's key description but is carried here.
	 */
	private String OrderStatus;

	/**
	 * @return the orderStatus
	 */
	public String getOrderStatus() {
		return OrderStatus;
	}

	/**
	 * @param orderStatus
	 *            the orderStatus to set
	 */
	public void setOrderStatus(String orderStatus) {
		OrderStatus = orderStatus;
	}

	/**
	 * @return the ID
	 */
	public String getID() {
		return ID;
	}

	/**
	 * @param iD
	 *            the iD to set
	 */
	public void setID(String iD) {
		ID = iD;
	}

	/**
	 * @return the diZhi
	 */
	public String getDiZhi() {
		return DiZhi;
	}

	/**
	 * @param diZhi
	 *            the diZhi to set
	 */
	public void setDiZhi(String diZhi) {
		DiZhi = diZhi;
	}

	/**
	 * @return the jinEr
	 */
	public String getJinEr() {
		return JinEr;
	}

	/**
	 * @param jinEr
	 *            the jinEr to set
	 */
	public void setJinEr(String jinEr) {
		JinEr = jinEr;
	}

	/**
	 * @return the addTime
	 */
	public String getAddTime() {
		return AddTime;
	}

	/**
	 * @param addTime
	 *            the addTime to set
	 */
	public void setAddTime(String addTime) {
		AddTime = addTime;
	}

	/**
	 * @return the yuYueTime
	 */
	public String getYuYueTime() {
		return YuYueTime;
	}

	/**
	 * @param yuYueTime
	 *            the yuYueTime to set
	 */
	public void setYuYueTime(String yuYueTime) {
		YuYueTime = yuYueTime;
	}

	/**
	 * @return the orderType
	 */
	public String getOrderType() {
		return OrderType;
	}

	/**
	 * @param orderType
	 *            the orderType to set
	 */
	public void setOrderType(String orderType) {
		OrderType = orderType;
	}

	/**
	 * @return the payStatus
	 */
	public String getPayStatus() {
		return PayStatus;
	}

	/**
	 * @param payStatus
	 *            the payStatus to set
	 */
	public void setPayStatus(String payStatus) {
		PayStatus = payStatus;
	}

	/**
	 * @return the orderPinLei
	 */
	public String getOrderPinLei() {
		return OrderPinLei;
	}

	/**
	 * @param orderPinLei
	 *            the orderPinLei to set
	 */
	public void setOrderPinLei(String orderPinLei) {
		OrderPinLei = orderPinLei;
	}

	/**
	 * @return the keHu_Tel
	 */
	public String getKeHu_Tel() {
		return KeHu_Tel;
	}

	/**
	 * @param keHu_Tel
	 *            the keHu_Tel to set
	 */
	public void setKeHu_Tel(String keHu_Tel) {
		KeHu_Tel = keHu_Tel;
	}

}
