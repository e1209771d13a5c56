// Stand-in for Alipay's PayTask (billing service, not rebuilt): it makes no payment and always answers
// unpaid (resultStatus 6001). Only a test may change the answer, through setResultForTest; no main code calls it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** 未支付（用户取消）的回答 */
	public static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";
	private static volatile String testResult;

	public PayTask(Activity activity) {
	}

	/** 不付款，答未支付；测试设了结果时答那个结果 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		String r = testResult;
		return r != null ? r : UNPAID;
	}

	public String getVersion() {
		return "stand-in";
	}

	/** 仅供测试：之后的 pay() 都答 result；null 还原为未支付 */
	public static void setResultForTest(String result) {
		testResult = result;
	}
}
