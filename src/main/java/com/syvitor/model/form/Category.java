package com.syvitor.model.form;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A photo category from /organizations/{orgId}/photos/categories. active stays false until set;
 * categories saved from the server are marked active.
 */
public class Category implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private int id;

	@SerializedName("name")
	private String name;

	private boolean active;

	public Category(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
