/*
 * Stand-in for a payment SDK that no package registry serves. Written only from this app's calls
 * (MainActivity, VoicePayActivity). It takes no money: pay(...) always answers "not paid"
 * (resultCode -1) through the listener. Only a test's own call to setPaidForTest(true) makes it
 * answer "paid" (resultCode 0); no app code calls that method.
 */
package com.wanpu.pay;

import android.content.Context;

public class PayConnect {

	private static PayConnect instance;
	private static boolean paidForTest = false;

	private PayConnect() {
	}

	public static synchronized PayConnect getInstance(String appId, String pid, Context context) {
		return getInstance(context);
	}

	public static synchronized PayConnect getInstance(Context context) {
		if (instance == null) instance = new PayConnect();
		return instance;
	}

	/** For tests only: makes the following pay(...) calls answer paid (true) or not paid (false). */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public void pay(Context context, String orderId, String userId, float price, String goodsName, String goodsDesc, String notifyUrl, PayResultListener listener) {
		if (paidForTest) {
			listener.onPayFinish(context, orderId, 0, "支付成功", 0, price, goodsName);
		} else {
			listener.onPayFinish(context, orderId, -1, "支付未完成", 0, price, goodsName);
		}
	}

	public void closePayView(Context payViewContext) {
	}

	public void confirm(String orderId, int payType) {
	}

	public void close() {
	}
}
