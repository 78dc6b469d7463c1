/*
 * Holds the current user's id, password, membership state and expiry date, all starting as empty
 * strings, so a fresh User counts as signed out and as no member.
 */
package com.galmedex.child.childvoice.vo;

/**
 * 当前用户（只在内存中）。userid 为 "" 表示未登录；state "1" 表示会员。
 */
public class User {
	private String userid = "";
	private String userpwd = "";
	private String state = "";
	private String finishtime = "";

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserpwd() {
		return userpwd;
	}

	public void setUserpwd(String userpwd) {
		this.userpwd = userpwd;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getFinishtime() {
		return finishtime;
	}

	public void setFinishtime(String finishtime) {
		this.finishtime = finishtime;
	}
}
