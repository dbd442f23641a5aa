/*
 * Describes a country and its address format, built from SOAP results. parseList combines three
 * parallel lists into basic countries. The SOAP-object constructor also reads the labels, sample
 * and regular expression used for postal addresses. Ordering and display use the name, and
 * matching accepts either the name or the key.
 */
package com.syvitor.model;

import android.content.Context;

import com.syvitor.common.SimpleMap;
import com.syvitor.repository.RepositoryItem;
import com.syvitor.service.ServiceValueParser;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class Country extends RepositoryItem<Country> implements Comparable<Country> {
    public String name;
    public String key;
    public int id;
    public String postalCodeLabel;
    public String postalCodeRegExpression;
    public String stateLabel;
    public String cityLabel;
    public String postalCodeSample;
    public String addressLabel;

    public Country() {
    }

    public Country(int id, String key, String name) {
        this.id = id;
        this.key = key;
        this.name = name;
    }

    /**
     * Reads each address-format field by its own element name from the given SOAP object.
     */
    public Country(int id, String key, String name, SoapObject soapObject) {
        this(id, key, name);
        this.postalCodeRegExpression = ServiceValueParser.readString(soapObject, "postalCodeRegExpression");
        this.postalCodeSample = ServiceValueParser.readString(soapObject, "postalCodeSample");
        this.stateLabel = ServiceValueParser.readString(soapObject, "stateLabel");
        this.cityLabel = ServiceValueParser.readString(soapObject, "cityLabel");
        this.addressLabel = ServiceValueParser.readString(soapObject, "addressLabel");
        this.postalCodeLabel = ServiceValueParser.readString(soapObject, "postalCodeLabel");
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public int compareTo(Country other) {
        return this.toString().compareToIgnoreCase(other.toString());
    }

    @Override
    public boolean matchesQuery(Object query) {
        String str = query.toString();

        // Matches if the query equals either the name or the key, ignoring case. For example, a
        // country with key "US" matches both "us" and its full name.
        return (this.name.equalsIgnoreCase(str) || this.key.equalsIgnoreCase(str));
    }

    @Override
    public SimpleMap toSimpleHashMap(Context context) {
        SimpleMap map = new SimpleMap();
        map.put("title", name);
        map.put("details", "");
        return map;
    }

    /**
     * The three lists are read index by index, so keys and names must be at least as long as ids.
     * Ids of -1 are skipped. Ids {1, -1, 3} produce two countries, taken from positions 0 and 2.
     */
    public static List<Country> parseList(SoapObject soapResult) {
        Integer[] countryIds = ServiceValueParser.readIntegerList(soapResult, "countryIds");
        String[] countryKeys = ServiceValueParser.readStringList(soapResult, "countryKeys");
        String[] countryNames = ServiceValueParser.readStringList(soapResult, "countryNames");

        List<Country> retVal = new ArrayList<Country>();
        for (int i = 0; i < countryIds.length; ++i) {
            // The boxed Integer is unboxed for the comparison, so a null id throws.
            if (countryIds[i] != -1) {
                retVal.add(new Country(countryIds[i], countryKeys[i], countryNames[i]));
            }
        }
        return retVal;
    }
}
