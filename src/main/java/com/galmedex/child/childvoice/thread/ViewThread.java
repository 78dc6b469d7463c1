/*
 * Runs one detail-page request through ListService on a background thread, after a fixed
 * half-second wait, and posts the JSON to a Handler under "json". The action string picks the call
 * and the reply code: 0 view, 10 comment list, 11 post comment, 1 zan, 2 nozan, 3 fav, 4 favdel, 5
 * favdelall. Unknown actions send empty JSON with code 0.
 */
package com.galmedex.child.childvoice.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galmedex.child.childvoice.service.ListService;
import com.galmedex.child.childvoice.vo.Page;

public class ViewThread extends Thread  {

	private Handler handler;
	private String actionType;
	/**
	 * Item id passed to every call except favdelall.
	 */
	private String typeid;
	/**
	 * Set only by the four-argument constructor. The comment actions pass it along, so it is null
	 * when the three-argument constructor was used.
	 */
	private Page page;
	
	public ViewThread(Handler mhandler,String atype,String tid) {
		handler = mhandler;
		actionType =atype;
		typeid =tid;
	}
	
	public ViewThread(Handler mhandler,String atype,String tid,Page apage) {
		handler = mhandler;
		actionType =atype;
		typeid =tid;
		page=apage;
	}
	
	public void run() {

		try {
			//延时半秒
			this.sleep(500);
			// The 500 ms sleep above applies to every action, including likes and favourites.
			int w = 0;
			ListService mService = new ListService();
			String jsonData = "";
			if (actionType.equals("getvoiceview")) {
				w = 0;
				jsonData = mService.getVoiceViewJson(typeid);
			}
			if (actionType.equals("getvoicecomment")) {
				w = 10;
				jsonData = mService.getVoiceCommentJson(typeid,page);
			}
			if (actionType.equals("comment")) {
				w = 11;
				jsonData = mService.VoiceCommentJson(typeid,page);
			}
			if (actionType.equals("zan")) {
				w = 1;
				jsonData = mService.zan(typeid);
			}
			if (actionType.equals("nozan")) {
				w = 2;
				jsonData = mService.nozan(typeid);
			}
			if (actionType.equals("fav")) {
				w = 3;
				jsonData = mService.fav(typeid);
			}
			if (actionType.equals("favdel")) {
				w = 4;
				jsonData = mService.favdel(typeid);
			}
			if (actionType.equals("favdelall")) {
				w = 5;
				// Uses the no-argument favdel, so typeid is not sent for this action.
				jsonData = mService.favdel();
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
