/*
 * Runs one list request on a background thread and hands the JSON text to the caller's Handler.
 * The action string picks which ListService call runs. The reply is a Message whose Bundle holds
 * the text under "json". Its what code starts from the constructor value, and some actions
 * override it, so the handler can tell which result arrived. If any step throws, the trace is
 * printed and no message is sent.
 */
package com.galmedex.child.childvoice.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galmedex.child.childvoice.service.ListService;
import com.galmedex.child.childvoice.vo.Page;

public class ListThread extends Thread  {

	private Handler handler;
	private String actionType;
	private Page page;
	/**
	 * Message code used when the action does not set its own; stays 0 unless the four-argument
	 * constructor is used.
	 */
	private int what = 0;

	public ListThread(Handler mhandler,String aActionType) {
		handler = mhandler;
		actionType =aActionType;
	}

	public ListThread(Handler mhandler,String aActionType,Page apage) {
		handler = mhandler;
		actionType =aActionType;
		page = apage;
	}

	public ListThread(Handler mhandler,String aActionType,Page apage,int what) {
		handler = mhandler;
		actionType =aActionType;
		page = apage;
		this.what =what;
	}
	
	public void run() {
		
		try {
			  
			int m =what;
			ListService mService = new ListService() ;
			
			String jsonData = "";
			
			// Each action is a separate if on an exact string. An action that matches none still
			// sends a message, with empty JSON. A null actionType throws here, and nothing is
			// sent.
			if (actionType.equals("voicetypelist")) {
				jsonData = mService.getListJson(page);
			}
			
			if (actionType.equals("voicesearchlist")) {
				// Only the first page of a search waits 300 ms before the request; later pages go
				// straight to the service.
				if(page.getPageNum()==1){
					this.sleep(300);
				}
				jsonData = mService.getSearchListJson(page);
			}
			
			if (actionType.equals("voicehotkeylist")) {
				jsonData = mService.getVoiceHotKeyJson();
				// Hot-key results are always tagged 1, whatever code the constructor gave.
				m =1;
			}
			if (actionType.equals("voicelist")) {
				jsonData = mService.getVoiceListJson(page);
				// The order column becomes the message code. For example, "2" gives what 2 and
				// "80" gives 80. Any other value, such as "5", keeps the constructor's code. A
				// null page or order column throws, and no message is sent.
				if(page.getOrdercolumn().equals("0"))m =0;
				if(page.getOrdercolumn().equals("1"))m =1;
				if(page.getOrdercolumn().equals("2"))m =2;
				if(page.getOrdercolumn().equals("3"))m =3;
				if(page.getOrdercolumn().equals("80"))m =80;
			}
			if (actionType.equals("voicehislist")) {
				jsonData = mService.getVoiceHisListJson(page);
				// History lists only remap the codes 80 and 82. Any other order column keeps the
				// constructor's code.
				if(page.getOrdercolumn().equals("80"))m =80;
				if(page.getOrdercolumn().equals("82"))m =82;
			}
			if (actionType.equals("favlist")) {
				jsonData = mService.getFavListJson();
			}

			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("json", jsonData);
			msg.setData(bundle);
			msg.what = m;
			// The handler gets the message on its own looper thread, so the receiver can touch
			// views safely.
			this.handler.sendMessage(msg);
			
			super.run();
			

		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}




}
