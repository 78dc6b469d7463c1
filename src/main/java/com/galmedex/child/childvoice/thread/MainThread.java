/*
 * Runs one home-screen request from MainService on a background thread and posts the JSON to a
 * Handler under the bundle key "json". The action string picks the call. The message code is 1 for
 * "mainvoice" and 0 for every other action, so the receiver can only tell those two apart by code.
 */
package com.galmedex.child.childvoice.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galmedex.child.childvoice.service.MainService;

public class MainThread extends Thread {

	private Handler handler;
	private String actionType;
	/**
	 * Category passed to the "mainvoice" and "mainph" calls; it stays 0 with the two-argument
	 * constructor.
	 */
	private int categoryindex;


	public MainThread(Handler mhandler,String aActionType) {
		handler = mhandler;
		actionType =aActionType;
	}

	
	public MainThread(Handler mhandler,String aActionType,int categoryindex) {
		handler = mhandler;
		actionType =aActionType;
		this.categoryindex=categoryindex;
	}
	
	
	public void run() {
		
		try {
			
			MainService mService = new MainService() ;
			
			String jsonData = "";
			
			if (actionType.equals("main")) {
				// "main", "mainfl" and "mainzt" always wait 300 ms before calling the service.
				this.sleep(300);
				jsonData = mService.getMainJson();
			}
			
			if (actionType.equals("mainvoice")) {
				jsonData = mService.getMainVoiceJson(this.categoryindex);
			}
			if (actionType.equals("mainfl")) {
				this.sleep(300);
				jsonData = mService.getMainFlJson();
			}
			if (actionType.equals("mainph")) {
				// "mainph" waits only when the category index is 1. Other indexes call the service
				// at once.
				if(categoryindex==1){
				this.sleep(300);}
				jsonData = mService.getMainPhJson(categoryindex);
			}
			if (actionType.equals("mainzt")) {
				this.sleep(300);
				jsonData = mService.getMainZtJson();
			}
			
			
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("json", jsonData);
			msg.setData(bundle);
			// An unknown action still sends a message, with empty JSON and code 0.
			if(actionType.equals("mainvoice"))msg.what = 1;
			else
				msg.what = 0;
			this.handler.sendMessage(msg);
			
			super.run();
			

		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}




}
