package com.syvitor.model.form;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This class is used to represent the Android form choice values.
 */
public class Choice implements Serializable {

	private static final long serialVersionUID = 1L;

	/** If true the choice is selected */
	public boolean selected;

	/** The form choice id */
	@SerializedName("fieldId")
	public int id;

	/** The choice value */
	@SerializedName("choiceValue")
	public String value;

	/**
	 * No custom JSON name, so Gson uses "active". It stays false when the two-argument constructor
	 * is used.
	 */
	public boolean active;
	
	/**
	 * Constructor of the class.
	 */
	public Choice(int id, String value) {
		this.id = id;
		this.value = value;
	}

	/**
	 * Constructor of the class.
	 */
	public Choice(int id, String value, boolean active) {
		this.id = id;
		this.value = value;
		this.active = active;
	}
}
