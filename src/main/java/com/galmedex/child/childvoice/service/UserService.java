/*
 * Sends account requests: register and login post userid and userpwd as form fields, setuserhead
 * posts the userid together with image bytes through postRequestImage, and getuserinfo is a GET
 * with the id in the query. Each returns the server's body text, or an empty string when an
 * exception occurs.
 */
package com.galmedex.child.childvoice.service;

import com.galmedex.child.childvoice.http.HttpUtil;
import com.galmedex.child.childvoice.vo.User;

import java.util.HashMap;
import java.util.Map;

public class UserService {
	public String register(User user) {
		String json = "";
		try {
			String url = "http://voiceapp.example/newchild/user/register";
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", user.getUserid());
			map.put("userpwd", user.getUserpwd());
			HttpUtil hutil = new HttpUtil();
			json = hutil.postRequest(url, map);

		} catch (Exception e) {
		}
		return json;
	}
	public String login(User user) {
		String json = "";
		try {
			String url = "http://voiceapp.example/newchild/user/login";
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", user.getUserid());
			map.put("userpwd", user.getUserpwd());
			HttpUtil hutil = new HttpUtil();
			json = hutil.postRequest(url, map);

		} catch (Exception e) {
		}
		return json;
	}
	
	/**
	 * Only the userid goes in the field map; the image travels as the byte array, and how it is
	 * packed into the request is left to HttpUtil.
	 */
	public String setuserhead(User user,byte[] data) {
		String json = "";
		try {
			String url = "http://voiceapp.example/newchild/user/setuserhead";
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", user.getUserid());
			HttpUtil hutil = new HttpUtil();
			json = hutil.postRequestImage(url, map,data);

		} catch (Exception e) {
		}
		return json;
	}
	public String getuserinfo(String  userid) {
		String json = "";
		try {

			String url = "http://voiceapp.example/newchild/user/getuserinfo";
			url += "?userid=" + userid  ;

			HttpUtil hutil = new HttpUtil();
			json = hutil.getRequest(url);
		} catch (Exception e) {
		}
		return json;
	}
}
