package com.lanlavo.momo.bean;

/**
 * Counters read from TaskNumResult's jsondata. Field names must keep matching the JSON keys
 * exactly.
 */
public class TaskNum extends BaseEntity {
	/**
	 * Primitive ints, so each counter reads 0 until it is set.
	 */
	private int NoYuYue_Num;
	private int NoAnzhuang_Num;
	private int NoShouKuan_Num;
	private int ShouKuan_Num;

	/**
	 * @return the noYuYue_Num
	 */
	public int getNoYuYue_Num() {
		return NoYuYue_Num;
	}

	/**
	 * @param noYuYue_Num
	 *            the noYuYue_Num to set
	 */
	public void setNoYuYue_Num(int noYuYue_Num) {
		NoYuYue_Num = noYuYue_Num;
	}

	/**
	 * @return the noAnzhuang_Num
	 */
	public int getNoAnzhuang_Num() {
		return NoAnzhuang_Num;
	}

	/**
	 * @param noAnzhuang_Num
	 *            the noAnzhuang_Num to set
	 */
	public void setNoAnzhuang_Num(int noAnzhuang_Num) {
		NoAnzhuang_Num = noAnzhuang_Num;
	}

	/**
	 * @return the noShouKuan_Num
	 */
	public int getNoShouKuan_Num() {
		return NoShouKuan_Num;
	}

	/**
	 * @param noShouKuan_Num
	 *            the noShouKuan_Num to set
	 */
	public void setNoShouKuan_Num(int noShouKuan_Num) {
		NoShouKuan_Num = noShouKuan_Num;
	}

	/**
	 * @return the shouKuan_Num
	 */
	public int getShouKuan_Num() {
		return ShouKuan_Num;
	}

	/**
	 * @param shouKuan_Num
	 *            the shouKuan_Num to set
	 */
	public void setShouKuan_Num(int shouKuan_Num) {
		ShouKuan_Num = shouKuan_Num;
	}

}
