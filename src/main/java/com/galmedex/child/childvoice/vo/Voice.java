/*
 * One downloaded episode with its album id, download URL, state and progress counters, stored as
 * plain fields with accessors. The text fields start null, so a new Voice has none of the three
 * listed states until one is set.
 */
package com.galmedex.child.childvoice.vo;

/**
 * 下载的单集（FinalDb 表，id 为服务器的单集 id）。state: "0" 等待, "1" 下载中, "2" 已下载。
 */
public class Voice {
	private String id;
	private String title;
	private String name;
	private String downurl;
	private int zj;
	private String typeid;
	private String state;
	/**
	 * Both counters are ints that start at 0 and are stored exactly as the download code sets
	 * them.
	 */
	private int compeleteSize;
	private int progress;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDownurl() {
		return downurl;
	}

	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}

	public void setZj(int zj) {
		this.zj = zj;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getCompeleteSize() {
		return compeleteSize;
	}

	public void setCompeleteSize(int compeleteSize) {
		this.compeleteSize = compeleteSize;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
