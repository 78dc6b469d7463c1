/*
 * Holds paging and query values for list requests in memory only: the current page, totals and the
 * type, category, title, keyword and condition filters. All strings start empty, so none is null
 * unless a caller sets it so.
 */
package com.galmedex.child.childvoice.vo;

/**
 * 分页及请求参数（不存库）。pageNum 从 1 开始，字符串默认 ""，因为调用处直接 equals 或拼接进 URL。
 */
public class Page {
	private int pageNum = 1;
	/**
	 * Stays 0 until a reply sets it; AutoListView.setResultSize treats 0 total pages as no data.
	 */
	private int totalpage;
	private int pageSize;
	private String typeId = "";
	private String ordercolumn = "";
	private String title = "";
	private String categoryId = "";
	private String categoryName = "";
	private String keyword = "";
	private String conditionName = "";
	private String conditionValue = "";

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getTotalpage() {
		return totalpage;
	}

	public void setTotalpage(int totalpage) {
		this.totalpage = totalpage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getOrdercolumn() {
		return ordercolumn;
	}

	public void setOrdercolumn(String ordercolumn) {
		this.ordercolumn = ordercolumn;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getConditionName() {
		return conditionName;
	}

	public String getConditionValue() {
		return conditionValue;
	}
}
