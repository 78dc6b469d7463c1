/*
 * Runs a ScoreService request on a background thread and posts the JSON to a Handler under "json".
 * "getscorechange" replies with code 0 and "scorechange" with code 1. Unknown actions send empty
 * JSON with code 0.
 */
package com.galmedex.child.childvoice.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galmedex.child.childvoice.service.ScoreService;

public class ScoreThread extends Thread  {

	private Handler handler;
	private String actionType;
	/**
	 * Day value passed to scorechange; it stays 0 when the two-argument constructor is used.
	 */
	private int changeday;

	public ScoreThread(Handler mhandler,String atype) {
		handler = mhandler;
		actionType =atype;
	}
	
	public ScoreThread(Handler mhandler,String atype,int cday) {
		handler = mhandler;
		actionType =atype;
		changeday = cday;
	}
	
	public void run() {

		try {

			ScoreService mService = new ScoreService();

			int w = 0;
			String jsonData = "";
			if (actionType.equals("getscorechange")) {
				w = 0;
				jsonData = mService.getscorechange();
			}
			if (actionType.equals("scorechange")) {
				w = 1;
				jsonData = mService.scorechange(changeday);
			}

			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("json", jsonData);
			msg.setData(bundle);
			msg.what = w;
			this.handler.sendMessage(msg);

			super.run();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
