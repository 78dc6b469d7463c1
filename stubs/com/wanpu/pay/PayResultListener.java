/*
 * Stand-in for a payment SDK's callback interface that no package registry serves. Written only
 * from this app's implementer (VoicePayActivity.MyPayResultListener).
 */
package com.wanpu.pay;

import android.content.Context;

public interface PayResultListener {
	void onPayFinish(Context payViewContext, String orderId, int resultCode, String resultString, int payType, float amount, String goodsName);
}
