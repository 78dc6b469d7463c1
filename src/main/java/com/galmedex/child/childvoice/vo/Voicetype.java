/*
 * One album that has downloads, holding its name, picture address, two text fields and mnum.
 * Everything here is a plain field with a getter and a setter, and none of it is computed in this
 * class.
 */
package com.galmedex.child.childvoice.vo;

/**
 * 有下载的专辑（FinalDb 表，id 为服务器的专辑 id）。mnum 为已下载集数，由 DbUtil 计算。
 */
public class Voicetype {
	private String id;
	private String name;
	private String picurl;
	private String by;
	private String zz;
	private int mnum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getBy() {
		return by;
	}

	public void setBy(String by) {
		this.by = by;
	}

	public String getZz() {
		return zz;
	}

	public void setZz(String zz) {
		this.zz = zz;
	}

	public int getMnum() {
		return mnum;
	}

	public void setMnum(int mnum) {
		this.mnum = mnum;
	}
}
