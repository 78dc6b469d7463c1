/*
 * Runs a payment-related PayService call on a background thread and posts the JSON to a Handler
 * under "json". "getpaytype" replies with code 0 and "payresult" with code 1. Exceptions are
 * printed and then no message is sent.
 */
package com.galmedex.child.childvoice.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galmedex.child.childvoice.service.PayService;

public class PayThread extends Thread  {

	private Handler handler;
	private String actionType;
	/**
	 * Only the four-argument constructor sets userid and paytime; with the two-argument
	 * constructor both stay null when passed to payresult.
	 */
	private String userid;
	private String paytime;

	
	public PayThread(Handler mhandler,String aActionType) {

		handler = mhandler;
		actionType =aActionType;
	}

	public PayThread(Handler mhandler,String aActionType,String uid,String ptime) {
		handler = mhandler;
		actionType =aActionType;
		userid=uid;
		paytime = ptime;
	}
	
	public void run() {
		
		try {
			int m =0;
			PayService mService = new PayService() ;
			
			String jsonData = "";
			
			if (actionType.equals("getpaytype")) {
				jsonData = mService.getpaytype();
			}
			
			// Code 1 is set before the call. If payresult throws, the catch below still runs and
			// nothing is sent.
			if (actionType.equals("payresult")) {
				m =1;
				jsonData = mService.payresult(userid,paytime);
			}

			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("json", jsonData);
			msg.setData(bundle);
			msg.what = m;
			this.handler.sendMessage(msg);
			
			super.run();
			

		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}




}
