/*
 * Holds a store's id, name and sales data of unspecified type.
 */
package com.syvitor.model.form;

public class StoreDetail {
	public int storeId;
	public String storeName;
	public Object salesData;
}
