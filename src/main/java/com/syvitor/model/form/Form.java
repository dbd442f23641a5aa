/*
 * Holds one filled form as a key plus its ordered list of field records, with lookups over that
 * list.
 */
package com.syvitor.model.form;

import java.util.List;

public class Form {
	
	private FormKey key;
	private List<FieldData> records;
	private String formName;
	
	public Form(){
	}
	
	public Form(FormKey key, List<FieldData> records){
		this.key = key;
		this.records = records;
	}
	
	public FormKey getKey(){
		return key;
	}
	
	public String getFormName(){
		return formName;
	}
	
	public void setFormName(String formName){
		this.formName = formName;
	}
	
	/**
	 * Delegates to the key, so a key has to be set first.
	 */
	public long getStartTime(){
		return key.getCreated();
	}
	
	public List<FieldData> getRecords(){
		return records;
	}
	
	public void setKey(FormKey key){
		this.key = key;
	}
	
	public void setRecords(List<FieldData> records){
		this.records = records;
	}
	
	/**
	 * The list has to be set first, since the no-argument constructor leaves it null.
	 */
	public void addRecord(FieldData data){
		this.records.add(data);
	}
	
	/**
	 * Linear search that returns the first record with the id, or null.
	 */
	public FieldData getRecord(int itemId) {
		for (FieldData item : records) {
			if (item.getId() == itemId) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * True when any record is editable; an empty list gives false.
	 */
	public boolean isEditable() {
		boolean editable = false;
		for (FieldData item : records) {
			editable |= item.isEditable();
		}
		return editable;
	}
}
