/*
 * Reads the score change options and submits a change for the application's user, both over GET,
 * returning the body or an empty string on any exception.
 */
package com.galmedex.child.childvoice.service;

import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.http.HttpUtil;

public class ScoreService {

	public String getscorechange() {
		String json = "";
		try {

			String url = "http://voiceapp.example/newchild/pay/getscorechange";

			HttpUtil hutil = new HttpUtil();
			json = hutil.getRequest(url);
		} catch (Exception e) {
		}
		return json;
	}

	public String scorechange(int  cday) {
		String json = "";
		try {

			String url = "http://voiceapp.example/newchild/pay/scorechange";
			
			// The user id comes from the application's User object, so if getUser returns null the
			// call throws and an empty string is returned.
			url += "?cday="+cday + "&userid="+MyApplication.getInstance().getUser().getUserid();

			HttpUtil hutil = new HttpUtil();
			json = hutil.getRequest(url);
		} catch (Exception e) {
		}
		return json;
	}

}
