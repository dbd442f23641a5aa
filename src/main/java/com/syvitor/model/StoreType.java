/*
 * Store type entry that parseList builds from service arrays and that callers match by name or id,
 * sort by name and render as a title-only map. parseList reads names from "storeTypes", or from
 * "storeType" when the plural key is absent. Ids and labels are optional parallel arrays that
 * default to 0 and null when their keys are missing.
 */
package com.syvitor.model;

import android.content.Context;

import com.syvitor.common.SimpleMap;
import com.syvitor.repository.RepositoryItem;
import com.syvitor.service.ServiceValueParser;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class StoreType extends RepositoryItem<StoreType> {
    public String name;
    public int id;
    public String label;

    public StoreType() {

    }

    public StoreType(int id, String name, String label) {
        this.name = name;
        this.id = id;
        this.label = label;
    }

    /**
     * Returns the hash of name, not the id field, so two types with the same name report the same
     * id.
     */
    public int getId() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }

    public int compareTo(StoreType storeType) {
        return toString().compareToIgnoreCase(storeType.toString());
    }

    /**
     * A String query matches the name case-insensitively, an Integer query matches the id field,
     * and any other type never matches.
     */
    public boolean matchesQuery(Object query) {
        if (query instanceof String) {
            String stringQuery = query.toString();
            return (this.name.equalsIgnoreCase(stringQuery));
        } else if (query instanceof Integer) {
            return (this.id == ((Integer) query).intValue());
        }
        return false;
    }

    /**
     * The details entry is always empty, so only the name is shown.
     */
    public SimpleMap toSimpleHashMap(Context context) {
        SimpleMap item = new SimpleMap();
        item.put("title", this.name);
        item.put("details", "");
        return item;
    }

    public static List<StoreType> parseList(SoapObject soapObject) {
        String[] names;
        if(soapObject.hasProperty("storeTypes")) {
            names = ServiceValueParser.readStringList(soapObject, "storeTypes");
        }else{
            names = ServiceValueParser.readStringList(soapObject, "storeType");
        }

        Integer[] ids=null;
        if(soapObject.hasProperty("storeTypeIds")) {
           ids  = ServiceValueParser.readIntegerList(soapObject, "storeTypeIds");
        }
        String[] labels=null;
        if(soapObject.hasProperty("labels")) {
            labels = ServiceValueParser.readStringList(soapObject, "labels");
        }

        List<StoreType> list = new ArrayList<StoreType>();
        for (int count = 0; count < names.length; count++) {
            // The same index picks the id and label for each name, falling back to 0 and null when
            // those arrays were absent.
            list.add(new StoreType(ids != null ? ids[count] : 0, names[count], labels != null ? labels[count] : null));
        }
        return list;
    }

}
