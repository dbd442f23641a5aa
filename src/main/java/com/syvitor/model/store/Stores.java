package com.syvitor.model.store;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One store of a StoreResponse page, or a single store from stores/{storeId}.
 */
public class Stores {

	@SerializedName("id")
	@Expose
	private Long id;
	@SerializedName("storeName")
	@Expose
	private String storeName;
	@SerializedName("nickname")
	@Expose
	private String nickname;
	@SerializedName("address")
	@Expose
	private String address;
	@SerializedName("city")
	@Expose
	private String city;
	@SerializedName("zipCode")
	@Expose
	private String zipCode;
	@SerializedName("stateId")
	@Expose
	private Long stateId;
	@SerializedName("countryId")
	@Expose
	private Long countryId;

	public Long getId() {
		return id;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getZipCode() {
		return zipCode;
	}

	public Long getStateId() {
		return stateId;
	}

	public Long getCountryId() {
		return countryId;
	}
}
