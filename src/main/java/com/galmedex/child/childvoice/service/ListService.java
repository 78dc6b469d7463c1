/*
 * Builds GET URLs for the voice list, search, hot key, view, comment, zan and fav endpoints and
 * returns each response body as text. Every method creates a new HttpUtil, calls getRequest and
 * swallows any exception, returning an empty string then, so callers must treat an empty result as
 * failure. Most per-user calls add the user id from the application singleton, while the comment
 * submission sends the id of the application's User object as memberid.
 */
package com.galmedex.child.childvoice.service;

import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.http.HttpUtil;
import com.galmedex.child.childvoice.vo.Page;

import java.net.URLEncoder;

public class ListService {

	/**
	 * Paged list query: title, keyword and the optional condition value are UTF-8 URL-encoded,
	 * while page number, category id and order code go in as they are.
	 */
	public String getListJson(Page page) {
		String json = "";
		try {

			String url = "http://voiceapp.example/newchild/list/voicetypepage";
			url += "?pageNum=" + page.getPageNum() + "&title="+URLEncoder.encode(page.getTitle(), "UTF-8") + "&keyword="+URLEncoder.encode(page.getKeyword(), "UTF-8") + "&types="+page.getCategoryId()+ "&ordercode="+page.getOrdercolumn();
            // The extra filter is added only when a condition name is set, with the name used as
            // the parameter key; for name "age" and value "3 years" the URL gains "&age=3+years".
            if(!page.getConditionName().equals("")){
            url +="&"+page.getConditionName()+"="+URLEncoder.encode(page.getConditionValue(), "UTF-8");
            }

			HttpUtil hutil = new HttpUtil();
			json = hutil.getRequest(url);
		} catch (Exception e) {
		}
		return json;
	}
	
	
	/**
	 * Searches by title only, together with the page number; the title is UTF-8 encoded.
	 */
	public String getSearchListJson(Page page) {
		String json = "";
		try {

			String url = "http://voiceapp.example/newchild/list/voicesearchpage";
			url += "?pageNum=" + page.getPageNum() + "&title="+URLEncoder.encode(page.getTitle(), "UTF-8") ;

			HttpUtil hutil = new HttpUtil();
			json = hutil.getRequest(url);
		} catch (Exception e) {
		}
		return json;
	}
	

	public String getVoiceHotKeyJson() {
		String json = "";
		try {

			String url = "http://voiceapp.example/newchild/list/voicehotkey";


			HttpUtil hutil = new HttpUtil();
			json = hutil.getRequest(url);
		} catch (Exception e) {
		}
		return json;
	}
	

	/**
	 * Pages the entries of one type id, sending the application's user id along.
	 */
	public String getVoiceListJson(Page page) {
		String json = "";
		try {

			String url = "http://voiceapp.example/newchild/list/voicepage";
			url += "?pageNum=" + page.getPageNum() + "&typeid="+page.getTypeId() + "&userid="+MyApplication.getInstance().getUserId() ;

			HttpUtil hutil = new HttpUtil();
			json = hutil.getRequest(url);
		} catch (Exception e) {
		}
		return json;
	}
	
	
	/**
	 * Unlike the other list calls, this one sends no page number, only title, type id and user id.
	 */
	public String getVoiceHisListJson(Page page) {
		String json = "";
		try {

			String url = "http://voiceapp.example/newchild/list/voicehispage";
			url += "?title=" + page.getTitle() + "&typeid="+page.getTypeId() + "&userid="+MyApplication.getInstance().getUserId() ;

			HttpUtil hutil = new HttpUtil();
			json = hutil.getRequest(url);
		} catch (Exception e) {
		}
		return json;
	}
	
	
	public String getVoiceViewJson(String  typeid) {
		String json = "";
		try {

			String url = "http://voiceapp.example/newchild/list/voiceview";
			url += "?typeid=" + typeid + "&userid="+MyApplication.getInstance().getUserId() ;

			HttpUtil hutil = new HttpUtil();
			json = hutil.getRequest(url);
		} catch (Exception e) {
		}
		return json;
	}
	
	
	
	
	/**
	 * Pages the comment list of a type id; no user id is sent.
	 */
	public String getVoiceCommentJson(String  typeid,Page page) {
		String json = "";
		try {

			String url = "http://voiceapp.example/newchild/comment/getcommentlist";
			url += "?pageNum=" + page.getPageNum() + "&typeid="+typeid ;

			HttpUtil hutil = new HttpUtil();
			json = hutil.getRequest(url);
		} catch (Exception e) {
		}
		return json;
	}
	
	/**
	 * Calls the subcomment endpoint with the page title as its title parameter; title and member
	 * id are UTF-8 encoded. If getUser returns null, the call throws and an empty string is
	 * returned.
	 */
	public String VoiceCommentJson(String  typeid,Page page) {
		String json = "";
		try {

			String url = "http://voiceapp.example/newchild/comment/subcomment";
			url += "?memberid="+URLEncoder.encode(MyApplication.getInstance().getUser().getUserid(), "UTF-8") +"&title=" + URLEncoder.encode(page.getTitle(), "UTF-8") + "&typeid="+typeid ;

			HttpUtil hutil = new HttpUtil();
			json = hutil.getRequest(url);
		} catch (Exception e) {
		}
		return json;
	}
	
	/**
	 * zan and nozan share one URL pattern, type id plus user id, differing only in the path.
	 */
	public String zan(String typeid) {
		String json = "";
		try {

			String url = "http://voiceapp.example/newchild/list/zan";
			url += "?typeid="+typeid + "&userid="+MyApplication.getInstance().getUserId() ;

			HttpUtil hutil = new HttpUtil();
			json = hutil.getRequest(url);
		} catch (Exception e) {
		}
		return json;
	}

	public String nozan(String typeid) {
		String json = "";
		try {

			String url = "http://voiceapp.example/newchild/list/nozan";
			url += "?typeid="+typeid + "&userid="+MyApplication.getInstance().getUserId() ;

			HttpUtil hutil = new HttpUtil();
			json = hutil.getRequest(url);
		} catch (Exception e) {
		}
		return json;
	}

	public String fav(String typeid) {
		String json = "";
		try {

			String url = "http://voiceapp.example/newchild/list/fav";
			url += "?typeid="+typeid + "&userid="+MyApplication.getInstance().getUserId() ;

			HttpUtil hutil = new HttpUtil();
			json = hutil.getRequest(url);
		} catch (Exception e) {
		}
		return json;
	}

	/**
	 * Removes one fav entry by type id; the no-argument overload below calls favdelall for the
	 * whole user instead.
	 */
	public String favdel(String typeid) {
		String json = "";
		try {

			String url = "http://voiceapp.example/newchild/list/favdel";
			url += "?typeid="+typeid + "&userid=" +MyApplication.getInstance().getUserId() ;

			HttpUtil hutil = new HttpUtil();
			json = hutil.getRequest(url);
		} catch (Exception e) {
		}
		return json;
	}

	public String favdel() {
		String json = "";
		try {

			String url = "http://voiceapp.example/newchild/list/favdelall";
			url += "?userid=" +MyApplication.getInstance().getUserId() ;

			HttpUtil hutil = new HttpUtil();
			json = hutil.getRequest(url);
		} catch (Exception e) {
		}
		return json;
	}

	public String getFavListJson() {
		String json = "";
		try {

			String url = "http://voiceapp.example/newchild/list/getfavlist";
			url += "?userid=" +MyApplication.getInstance().getUserId() ;

			HttpUtil hutil = new HttpUtil();
			json = hutil.getRequest(url);
		} catch (Exception e) {
		}
		return json;
	}

}
