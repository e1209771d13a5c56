package com.lanlavo.momo.bean;

/**
 * Counters read from the jsondata object of DanNumResult. Field names must keep matching the JSON
 * keys exactly, including case and underscores. Each counter is 0 until set.
 */
public class DanNum extends BaseEntity {
	private int WaitShangMen = 0;
	private int PaiDan_Num = 0;
	private int My_RenWu_Num = 0;
	private int NoReadGongGao = 0;
	/**
	 * WaitReserve is not in the DanNumResult sample, so it can stay 0.
	 */
	private int WaitReserve = 0;

	/**
	 * @return the waitReserve
	 */
	public int getWaitReserve() {
		return WaitReserve;
	}

	/**
	 * @param waitReserve
	 *            the waitReserve to set
	 */
	public void setWaitReserve(int waitReserve) {
		WaitReserve = waitReserve;
	}

	/**
	 * @return the waitShangMen
	 */
	public int getWaitShangMen() {
		return WaitShangMen;
	}

	/**
	 * @param waitShangMen
	 *            the waitShangMen to set
	 */
	public void setWaitShangMen(int waitShangMen) {
		WaitShangMen = waitShangMen;
	}

	/**
	 * @return the paiDan_Num
	 */
	public int getPaiDan_Num() {
		return PaiDan_Num;
	}

	/**
	 * @param paiDan_Num
	 *            the paiDan_Num to set
	 */
	public void setPaiDan_Num(int paiDan_Num) {
		PaiDan_Num = paiDan_Num;
	}

	/**
	 * @return the my_RenWu_Num
	 */
	public int getMy_RenWu_Num() {
		return My_RenWu_Num;
	}

	/**
	 * @param my_RenWu_Num
	 *            the my_RenWu_Num to set
	 */
	public void setMy_RenWu_Num(int my_RenWu_Num) {
		My_RenWu_Num = my_RenWu_Num;
	}

	/**
	 * @return the noReadGongGao
	 */
	public int getNoReadGongGao() {
		return NoReadGongGao;
	}

	/**
	 * @param noReadGongGao
	 *            the noReadGongGao to set
	 */
	public void setNoReadGongGao(int noReadGongGao) {
		NoReadGongGao = noReadGongGao;
	}

}
