/*
 * Runs one account request through UserService on a background thread and posts the JSON to a
 * Handler under "json". The codes are 0 for register, 1 for login, 2 for setuserhead and 10 for
 * getuserinfo. Unknown actions send empty JSON with code 0. Exceptions are printed, and no message
 * follows.
 */
package com.galmedex.child.childvoice.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galmedex.child.childvoice.service.UserService;
import com.galmedex.child.childvoice.vo.User;

public class UserThread extends Thread  {

	private Handler handler;
	private User user;
	private String actionType;
	/**
	 * Image bytes for setuserhead. Only the four-argument constructor sets them; otherwise they
	 * stay null.
	 */
	private byte[] data;
	
	
	public UserThread(Handler mhandler,User muser,String atype) {
		handler = mhandler;
		user = muser;
		actionType =atype;
	}
	public UserThread(Handler mhandler,User muser,String atype,byte[] bytes) {
		handler = mhandler;
		user = muser;
		actionType =atype;
		data = bytes;
	}
	

	
	public void run() {

		try {

			UserService mService = new UserService();

			int w = 0;
			String jsonData = "";
			if (actionType.equals("register")) {
				w = 0;
				jsonData = mService.register(user);
			}
			if (actionType.equals("login")) {
				w = 1;
				jsonData = mService.login(user);
			}
			if (actionType.equals("setuserhead")) {
				w = 2;
				jsonData = mService.setuserhead(user,data);
			}
			if (actionType.equals("getuserinfo")) {
				w = 10;
				// Needs a non-null user; a null user throws here, and no message is sent.
				jsonData = mService.getuserinfo(user.getUserid());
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
