/*
 * Carries one row of per-store visit-counter data (store id, display name, days-left text and
 * visit details) as a serializable value with plain getters and setters.
 */
package com.syvitor.model;

import java.io.Serializable;

public class VisitCounterItem implements Serializable {

	private static final long serialVersionUID = -989177940223310169L;
	private String storeName;
	/**
	 * Held as text, so any day count arrives already formatted.
	 */
	private String daysLeft;
	private String visitDetails;
	private Integer storeId;

	public VisitCounterItem(Integer storeId, String storeDisplayName, String daysLeft,String visitedDetails) {
		super();
		this.storeId = storeId;
		this.storeName = storeDisplayName;
		this.daysLeft = daysLeft;
		this.visitDetails = visitedDetails;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getDaysLeft() {
		return daysLeft;
	}

	public void setDaysLeft(String daysLeft) {
		this.daysLeft = daysLeft;
	}

	/**
	 * getVisited and setVisited read and write visitDetails.
	 */
	public String getVisited() {
		return visitDetails;
	}

	public void setVisited(String visited) {
		this.visitDetails = visited;
	}

	public Integer getStoreId() {
		return storeId;
	}

	public void setStoreId(Integer storeId) {
		this.storeId = storeId;
	}

}
