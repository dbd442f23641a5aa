/*
 * Holds one form's id and name, plus its store, as a repository item. Sorting, searching and list
 * display all work from the name: compareTo orders by toString ignoring case, matchesQuery tests
 * equality ignoring case, and toSimpleHashMap puts the name in the title with empty details.
 */
package com.syvitor.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syvitor.common.SimpleMap;
import com.syvitor.repository.RepositoryItem;

public class FormSummary extends RepositoryItem<FormSummary> {
    public int storeId;
    public String storeName;

    @SerializedName("ID")
    public int id;

    @Override
    public int getId() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    @SerializedName("FormName")
    public String name;

    public FormSummary() {
    }

    /**
     * storeId is an Integer unboxed into an int field, so passing null throws
     * NullPointerException.
     */
    public FormSummary(int id, String name, Integer storeId, String storeName) {
        this.id = id;
        this.name = name;
        this.storeId = storeId;
        this.storeName = storeName;
    }


    public String toString() {
        return name;
    }

    public void setFormName(String name) {
        this.name = name;
    }


    @Override
    public int compareTo(FormSummary another) {
        return this.toString().compareToIgnoreCase(another.toString());
    }

    @Override
    public boolean matchesQuery(Object query) {

        String q = query.toString();

        // Only a whole-name match counts, not a substring: query "Audit" matches "audit" but not
        // "Store Audit". A null query or null name throws.
        return this.name.equalsIgnoreCase(q);
    }


    @Override
    public SimpleMap toSimpleHashMap(Context c) {
        SimpleMap item = new SimpleMap();

        item.put("title", name);

        item.put("details", "");

        return item;
    }


}
