/*
 * Holds one page of stores returned as JSON: the Stores on this page, TotalRowCount for the whole
 * result, and the paging and ordering values sent back with it, all filled by Gson through their
 * @SerializedName keys.
 */
package com.syvitor.model.store;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoreResponse {

	@SerializedName("list")
	@Expose
	private List<Stores> list = null;
	@SerializedName("TotalRowCount")
	@Expose
	private Long totalRowCount;
	/**
	 * Declared Object, so Gson stores whatever JSON value arrives here and in the paging fields
	 * below: a String, a Double for any number, or null.
	 */
	@SerializedName("orderBy")
	@Expose
	private Object orderBy;
	@SerializedName("orderDirection")
	@Expose
	private Object orderDirection;
	@SerializedName("startIndex")
	@Expose
	private Object startIndex;
	@SerializedName("pageSize")
	@Expose
	private Object pageSize;

	public List<Stores> getList() {
		return list;
	}

	public void setList(List<Stores> list) {
		this.list = list;
	}

	public Long getTotalRowCount() {
		return totalRowCount;
	}

	public void setTotalRowCount(Long totalRowCount) {
		this.totalRowCount = totalRowCount;
	}

	public Object getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(Object orderBy) {
		this.orderBy = orderBy;
	}

	public Object getOrderDirection() {
		return orderDirection;
	}

	public void setOrderDirection(Object orderDirection) {
		this.orderDirection = orderDirection;
	}

	public Object getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(Object startIndex) {
		this.startIndex = startIndex;
	}

	public Object getPageSize() {
		return pageSize;
	}

	public void setPageSize(Object pageSize) {
		this.pageSize = pageSize;
	}
}
