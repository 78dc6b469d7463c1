/*
 * Fetches the main data sets by GET, one method per endpoint, each returning the response body or
 * an empty string when any exception occurs. Two of the calls take a category index passed
 * straight into the query string; the others send no parameters.
 */
package com.galmedex.child.childvoice.service;

import com.galmedex.child.childvoice.http.HttpUtil;

public class MainService {

	public String getMainJson() {
		String json = "";
		try {

			String url = "http://voiceapp.example/newchild/main/getmaindata";

			HttpUtil hutil = new HttpUtil();
			json = hutil.getRequest(url);
		} catch (Exception e) {
		}
		return json;
	}
	/**
	 * The index is an int, so it needs no encoding; 2 yields "?categoryindex=2".
	 */
	public String getMainVoiceJson(int  categoryindex) {
		String json = "";
		try {

			String url = "http://voiceapp.example/newchild/main/getmainvoicedata";
			url += "?categoryindex=" + categoryindex ;

			HttpUtil hutil = new HttpUtil();
			json = hutil.getRequest(url);
		} catch (Exception e) {
		}
		return json;
	}
	public String getMainFlJson() {
		String json = "";
		try {

			String url = "http://voiceapp.example/newchild/main/getmainfldata";

			HttpUtil hutil = new HttpUtil();
			json = hutil.getRequest(url);
		} catch (Exception e) {
		}
		return json;
	}
	public String getMainZtJson() {
		String json = "";
		try {

			String url = "http://voiceapp.example/newchild/main/getmainztdata";

			HttpUtil hutil = new HttpUtil();
			json = hutil.getRequest(url);
		} catch (Exception e) {
		}
		return json;
	}

	public String getMainPhJson(int  categoryindex) {
		String json = "";
		try {

			String url = "http://voiceapp.example/newchild/main/getmainphdata";
			url += "?categoryindex=" + categoryindex ;

			HttpUtil hutil = new HttpUtil();
			json = hutil.getRequest(url);
		} catch (Exception e) {
		}
		return json;
	}
}
