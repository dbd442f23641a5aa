/*
 * Holds one form's summary for JSON through Gson, with each field tied to an explicit JSON key by
 * @SerializedName so Java names may differ from wire names, for example iD is read from "ID". It
 * also implements Serializable, so instances can pass through Java serialization, and the fixed
 * serialVersionUID keeps stored copies readable.
 */
package com.syvitor.model.newform;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Form implements Serializable{

	/**
	 * Fixed so serialized instances stay readable after the class is recompiled; changing it makes
	 * older serialized copies fail to load with an InvalidClassException.
	 */
	private static final long serialVersionUID = -7314267374632459210L;

	/**
	 * An absent key leaves this int at 0, which cannot be told apart from a real id of 0.
	 */
	@SerializedName("ID")
	@Expose
	private int iD;
	
	@SerializedName("FormName")
	@Expose
	private String formName;
	
	@SerializedName("isStoreStamp")
	@Expose
	private boolean isStoreStamp;
	
	@SerializedName("isApplyToCompliance")
	@Expose
	private boolean isApplyToCompliance;
	
	@SerializedName("isCountsTowardContribution")
	@Expose
	private boolean isCountsTowardContribution;
	
	@SerializedName("CreatedBy")
	@Expose
	private String createdBy;
	
	@SerializedName("UpdatedOn")
	@Expose
	private long updatedOn;

	public int getID() {
		return iD;
	}

	public void setID(int iD) {
		this.iD = iD;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public boolean isIsStoreStamp() {
		return isStoreStamp;
	}

	public void setIsStoreStamp(boolean isStoreStamp) {
		this.isStoreStamp = isStoreStamp;
	}

	public boolean isIsApplyToCompliance() {
		return isApplyToCompliance;
	}

	public void setIsApplyToCompliance(boolean isApplyToCompliance) {
		this.isApplyToCompliance = isApplyToCompliance;
	}

	public boolean isIsCountsTowardContribution() {
		return isCountsTowardContribution;
	}

	public void setIsCountsTowardContribution(boolean isCountsTowardContribution) {
		this.isCountsTowardContribution = isCountsTowardContribution;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public long getUpdatedOn() {
		return updatedOn;
	}

	public void setUpdatedOn(int updatedOn) {
		this.updatedOn = updatedOn;
	}
}
