/*
 * Stores playback history, downloaded voice types and voice download records in the local FinalDb
 * database "mhtnewchildvoice". Each method opens the database with FinalDb.create on every call
 * and builds where clauses by quoting values through sqlEscape. Errors are swallowed: list readers
 * return null, and isDown returns "0". Voice rows are filtered by state: "0" for getDownVoice, "1"
 * for getDowningVoice, and "2" for getAreadyDown and the per-type counts in getVoicetype.
 */
package com.galmedex.child.childvoice.util;

import android.content.Context;

import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.music.StrTime;
import com.galmedex.child.childvoice.vo.UserHistory;
import com.galmedex.child.childvoice.vo.Voice;
import com.galmedex.child.childvoice.vo.Voicetype;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class DbUtil {

	private Context context;
	public DbUtil(Context acontext) {
		context = acontext;
	}
	
	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String sqlEscape(Object value) {
		// Doubles single quotes so the value can sit inside a quoted SQL literal; for example,
		// O'Neil becomes O''Neil. A null value becomes the text "null" through String.valueOf.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * 初始化本地数据库
	 */
	public void initDataSource() {
		try {
			FinalDb db = FinalDb.create(context, "mhtnewchildvoice", true);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 用户浏览历史列表
	 */
	public List<UserHistory> getUserHistoryList(){
		List<UserHistory> list = null;
		try {

			FinalDb db = FinalDb.create(context, "mhtnewchildvoice", true);;
			// Rows come back highest id first; the result is null if opening or reading fails.
			list = db.findAll(UserHistory.class,"id desc");

		} catch (Exception e) {
		}
		return list;
	}
	
	/**
	 * 添加用户浏览历史
	 */
	public void addUserHistory() {
		try {
			// The current voice (cv) and its type (cvt) come from the application instance, and
			// the play position comes from the shared MediaPlayer.
			HashMap cv=MyApplication.getInstance().getCv();
			HashMap cvt=MyApplication.getInstance().getCvt();
			// With no current voice or no player, only the flag is set and nothing is stored.
			if(cv==null||MyApplication.mediaPlayer==null){
				MyApplication.his=true;
				return;
			}
			UserHistory userHistory = new UserHistory();
			userHistory.setTitleid(WebTools.show(cv.get("id")));
			userHistory.setTitle(WebTools.show(cv.get("title")));
			userHistory.setTypeid(WebTools.show(cvt.get("id")));
			userHistory.setName(WebTools.show(cvt.get("name")));
			userHistory.setZz(WebTools.show(cvt.get("zz")));
			userHistory.setBy(WebTools.show(cvt.get("by")));
			userHistory.setJs(WebTools.show(cvt.get("js")));
			userHistory.setUpadtetime(WebTools.show(cvt.get("upadtetime")));
			userHistory.setViewtime(WebTools.show(cvt.get("viewtime")));
			userHistory.setZt(WebTools.show(cvt.get("zt")));
			userHistory.setPicurl(WebTools.show(cvt.get("picurl")));
			userHistory.setState(WebTools.show(cvt.get("state")));
			userHistory.setLastposition(MyApplication.mediaPlayer.getCurrentPosition());
			userHistory.setLasttime(StrTime.getTime(WebTools.show(MyApplication.mediaPlayer.getCurrentPosition())));
			FinalDb db = FinalDb.create(context, "mhtnewchildvoice", true);;
			// Any earlier row with the same typeid and state is removed before saving. This keeps
			// one history row per type and state, holding the latest title and position.
			db.deleteByWhere(UserHistory.class, " typeid = '" + sqlEscape(userHistory.getTypeid())+"' and state = '"+sqlEscape(WebTools.show(cvt.get("state")))+"' ");
			db.save(userHistory);
			MyApplication.his=true;
			
			// If any step above throws, including a null cvt, the method exits through the catch
			// without setting his.
			MyApplication.his=true;
		} catch (Exception e) {
		}
	}
		
	/**
	 * 删除用户浏览历史
	 * @param titleid
	 */
	public void delUserHistory(String titleid) {
		try {
			FinalDb db = FinalDb.create(context, "mhtnewchildvoice", true);;
			db.deleteByWhere(UserHistory.class, " titleid = '" + sqlEscape(titleid)+"' ");
		} catch (Exception e) {
		}
	}
	
	/**
	 * 删除全部用户浏览历史
	 */
	public void delUserHistoryAll() {
		try {
			List<UserHistory> list = getUserHistoryList();
			// Deletes one titleid at a time. A null list throws here, and nothing is deleted.
			for(UserHistory u : list){
				delUserHistory(u.getTitleid());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 添加类别
	 */
	public void addVoicetype(Voicetype voicetype){
		try {
			FinalDb db = FinalDb.create(context, "mhtnewchildvoice", true);
			List<Voicetype> list = db.findAllByWhere(Voicetype.class, " id = '"+sqlEscape(voicetype.getId())+"' ");
			// Inserts only when no row has this id, so a repeated add leaves the existing row
			// unchanged.
			if(list==null||list.size()<=0)db.save(voicetype);
		}catch(Exception e){}
	}
	
	/**
	 * 添加故事
	 */
	public void addVoice(Voice voice){
		try {
			FinalDb db = FinalDb.create(context, "mhtnewchildvoice", true);
			List<Voice> list = db.findAllByWhere(Voice.class, " id = '"+sqlEscape(voice.getId())+"' ");
			// Same id check as addVoicetype: duplicates are ignored, not updated.
			if(list==null||list.size()<=0)db.save(voice);
		}catch(Exception e){}
	}
	
	/**
	 * 获得所有要下载的故事
	 */
	public List<Voice> getDownVoice(){
		List<Voice> list = null;
		try {
			FinalDb db = FinalDb.create(context, "mhtnewchildvoice", true);
			// Rows are ordered by typeid, then zj.
			list = db.findAllByWhere(Voice.class, " state = '0' ", "typeid,zj");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 下载中的故事
	 */
	public List<Voice> getDowningVoice(){
		List<Voice> list = null;
		try {
			FinalDb db = FinalDb.create(context, "mhtnewchildvoice", true);
			list = db.findAllByWhere(Voice.class, " state = '1' ", "typeid,zj");
		} catch (Exception e) {
		}
		return list;
	}
	
	/**
	 * 修改故事状态
	 * @param state
	 */
	public void editDownVoiceState(Voice voice,String state){
		try {
			FinalDb db = FinalDb.create(context, "mhtnewchildvoice", true);
			// The caller's object gets the new state before the update, so it changes even if the
			// database write fails.
			voice.setState(state);
			db.update(voice, " id = '"+sqlEscape(voice.getId())+"' ");
		} catch (Exception e) {
		}
	}
	
	/**
	 * 修改下载故事大小
	 */
	public void editDownVoiceSize(Voice voice,int compeleteSize,int progress){
		try {
			FinalDb db = FinalDb.create(context, "mhtnewchildvoice", true);
			// Progress fields are set on the caller's object first, then that whole object is
			// written back by id.
			voice.setCompeleteSize(compeleteSize);
			voice.setProgress(progress);
			db.update(voice, " id = '"+sqlEscape(voice.getId())+"' ");
		} catch (Exception e) {
		}
	}
	/**
	 * 删除下载故事
	 * @param voice
	 */
	public void delmdlist(Voice voice){
		try {
			FinalDb db = FinalDb.create(context, "mhtnewchildvoice", true);
			db.deleteByWhere(Voice.class, " id = '"+sqlEscape(voice.getId())+"' ");
		} catch (Exception e) {
		}
	}
	
	/**
	 * 判断故事是否下载
	 * @param id
	 */
	public String isDown(String id){
		// "0" is returned both when no row has this id and when the lookup fails. Otherwise the
		// stored state string is returned.
		String isdown="0";
		try {
			FinalDb db = FinalDb.create(context, "mhtnewchildvoice", true);
			List<Voice> list = db.findAllByWhere(Voice.class, " id = '"+sqlEscape(id)+"' ");
			if(list!=null&&list.size()>0){
				isdown=list.get(0).getState();
			}
		} catch (Exception e) {
		}
		return isdown;
	}
	
	/**
	 * 获得所有下载类别
	 */
	public List<Voicetype> getVoicetype()
	{
		List<Voicetype> list = null;
		try{
			FinalDb db = FinalDb.create(context, "mhtnewchildvoice", true);
			list=db.findAll(Voicetype.class);
			if(list!=null){
				for(int i=0;i<list.size();i++)
				{
					// One query per type counts its voices in state '2' into mnum. A null result
					// counts as 0.
					List<Voice> ylist = db.findAllByWhere(Voice.class, "  state = '2' and typeid = '"+sqlEscape(list.get(i).getId())+"' ");
					if(ylist!=null){
						list.get(i).setMnum(ylist.size());
					}else{
						list.get(i).setMnum(0);
					}
				}
			}
		}
		catch(Exception e){
			// Any failure, including one partway through the counting loop, returns null, not a
			// partial list.
			list = null;
		}
		return list;
	}
	
	/**
	 * 删除类别
	 * @param voicetype
	 */
	public void delvoicetype(Voicetype voicetype){
		try {
			FinalDb db = FinalDb.create(context, "mhtnewchildvoice", true);
			db.deleteByWhere(Voicetype.class, " id = '"+sqlEscape(voicetype.getId())+"' ");
			// Removing a type also removes every voice row with that typeid, whatever its state.
			db.deleteByWhere(Voice.class, " typeid = '"+sqlEscape(voicetype.getId())+"' ");
		} catch (Exception e) {
		}
	}
	
	/**
	 * 已经下载的故事
	 * @param voicetype
	 */
	public List<Voice> getAreadyDown(Voicetype voicetype)
	{
		List<Voice> list = null;
		try{
			FinalDb db = FinalDb.create(context, "mhtnewchildvoice", true);
			// Only state '2' voices of this type are returned, ordered by zj; the result is null
			// on failure.
			list = db.findAllByWhere(Voice.class, " state = '2' and typeid = '"+sqlEscape(voicetype.getId())+"' ","zj");
		}
		catch(Exception e){}
		return list;
	}
}
