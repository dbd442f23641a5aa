package com.syvitor.model.form;

import java.util.ArrayList;

/**
 * This class is used to have the current form data in different activities
 *
 */
public class CurrentFormData {

	/**
	 * Public and non-final, so any code can replace this or set it to null. getInstance then
	 * creates a new, empty holder.
	 */
	public static CurrentFormData instance;

	private ArrayList<FieldData> data;

	private CurrentFormData(){

	}

	public static synchronized CurrentFormData getInstance() {
		if (instance == null) {
			instance = new CurrentFormData();
		}
		return instance;
	}

	/**
	 * Keeps the caller's list itself, so later changes to it are seen by every reader.
	 */
	public void setData(ArrayList<FieldData> data) {
		this.data = data;
	}

	public ArrayList<FieldData> getData() {
		return data;
	}
}
