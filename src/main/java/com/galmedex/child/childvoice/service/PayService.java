/*
 * Reads pay types and reports a pay result over GET, returning the body or an empty string on any
 * exception.
 */
package com.galmedex.child.childvoice.service;

import com.galmedex.child.childvoice.http.HttpUtil;

public class PayService {

	public String getpaytype() {
		String json = "";
		try {

			String url = "http://voiceapp.example/newchild/pay/getpaytype";

			HttpUtil hutil = new HttpUtil();
			json = hutil.getRequest(url);
		} catch (Exception e) {
		}
		return json;
	}
	
	
	/**
	 * Both arguments go into the query string as given.
	 */
	public String payresult(String userid,String paytime) {
		String json = "";
		try {

			String url = "http://voiceapp.example/newchild/pay/payresult";
			
			url += "?userid="+userid +"&paytime="+paytime;

			HttpUtil hutil = new HttpUtil();
			json = hutil.getRequest(url);
		} catch (Exception e) {
		}
		return json;
	}
}
