/*
 * One row of listening history, holding the album's identifiers, texts and picture address
 * together with the last position and time. Every field has a getter and a setter. All text
 * fields, the time values included, are stored as strings exactly as set, and they start as null
 * until set.
 */
package com.galmedex.child.childvoice.vo;

/**
 * 收听历史，每个专辑一条（FinalDb 表，id 由数据库自增）。
 */
public class UserHistory {
	/**
	 * 0 on a new object until the database assigns the auto-incremented value.
	 */
	private int id;
	private String titleid;
	private String title;
	private String typeid;
	private String name;
	private String zz;
	private String by;
	private String js;
	private String upadtetime;
	private String viewtime;
	private String zt;
	private String picurl;
	private String state;
	/**
	 * An int, 0 until set; its unit is whatever the writer stores, as nothing here converts it.
	 */
	private int lastposition;
	private String lasttime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitleid() {
		return titleid;
	}

	public void setTitleid(String titleid) {
		this.titleid = titleid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getZz() {
		return zz;
	}

	public void setZz(String zz) {
		this.zz = zz;
	}

	public String getBy() {
		return by;
	}

	public void setBy(String by) {
		this.by = by;
	}

	public String getJs() {
		return js;
	}

	public void setJs(String js) {
		this.js = js;
	}

	public String getUpadtetime() {
		return upadtetime;
	}

	public void setUpadtetime(String upadtetime) {
		this.upadtetime = upadtetime;
	}

	public String getViewtime() {
		return viewtime;
	}

	public void setViewtime(String viewtime) {
		this.viewtime = viewtime;
	}

	public String getZt() {
		return zt;
	}

	public void setZt(String zt) {
		this.zt = zt;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getLastposition() {
		return lastposition;
	}

	public void setLastposition(int lastposition) {
		this.lastposition = lastposition;
	}

	public String getLasttime() {
		return lasttime;
	}

	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}
}
