/*
 * Gson-mapped form entry from the "ID" and "FormName" fields, usable as a repository item.
 * Identity comes from the id, while display, ordering and query matching use the name
 * case-insensitively.
 */
package com.syvitor.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syvitor.common.SimpleMap;
import com.syvitor.repository.RepositoryItem;

public class AdHocForm extends RepositoryItem<AdHocForm> {
    @SerializedName("ID")
    public int id;

    @SerializedName("FormName")
    public String name;

    @Override
    public int getId() {
        return this.id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public AdHocForm() {
    }

    @Override
    public String toString() {
        return this.name;
    }

    public void setFormName(String name) {
        this.name = name;
    }

    @Override
    public int compareTo(AdHocForm other) {
        return this.toString().compareToIgnoreCase(other.toString());
    }

    /**
     * Any query is turned into text with toString and compared to the name ignoring case; a null
     * query or null name throws.
     */
    @Override
    public boolean matchesQuery(Object query) {
        String str = query.toString();

        return this.name.equalsIgnoreCase(str);
    }

    @Override
    public SimpleMap toSimpleHashMap(Context context) {
        // Uses "title" and "details" keys with empty details, the same shape as the other simple
        // repository items.
        SimpleMap map = new SimpleMap();
        map.put("title", this.name);
        map.put("details", "");
        return map;
    }
}
