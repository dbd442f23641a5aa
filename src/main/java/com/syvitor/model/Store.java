/*
 * Store data for one store, filled in one of two ways: the SoapObject constructor reads a single
 * store's full details, builds longAddress and sets detailsLoaded, while parseList builds a
 * lightweight store from each slot of parallel service arrays and leaves detailsLoaded false.
 * Display is driven by getDisplayName, which toString, compareTo and toSimpleHashMap all go
 * through, so sorting and list titles follow the Session nickname flag. distanceFromUser is not
 * assigned in this class; StoreComparator sorts on it.
 */
package com.syvitor.model;

import android.content.Context;

import com.syvitor.common.SimpleMap;
import com.syvitor.repository.RepositoryItem;
import com.syvitor.service.ServiceValueParser;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

import timber.log.Timber;

public class Store extends RepositoryItem<Store> {
    public String accountName;
    /**
     * True only after the SoapObject constructor has read full details; parseList explicitly sets
     * it false.
     */
    public boolean detailsLoaded = false;
    public int id,groupId;
    public String name, number;
    public String phoneNumber, shortAddress, generalTiming, fridayTiming, saturdayTiming, sundayTiming, certifiedNickName, certifiedType, city, state;
    public String longAddress;
    public int stateId;
    public int countryId;
    public String country;
    public String zipCode;
    /**
     * geofenceRadius holds the service "geoFence" value multiplied by 0.000189394 in both parse
     * paths, and parseList sets it to -1 if that read fails.
     */
    public double latitude, longitude, geofenceRadius;
    public String designation;
    public double distanceFromUser;

    public Store() {
    }

    public Store(int id, String name, int groupId) {
        this.id = id;
        this.name = name;
        this.groupId = groupId;
    }

    /**
     * accNo is stored as longAddress, and groupId is fixed at 0.
     */
    public Store(int id, String name, String code, String accNo) {
        this.id = id;
        this.name = name;
        this.groupId = 0;
        this.longAddress = accNo;

    }
    /**
     * code becomes certifiedNickName and accNo becomes longAddress; the final groupId assignment
     * is the value that stays.
     */
    public Store(int id, String name, String code, String accNo,double lat,double log,double geofence,int groupId) {
        this.id = id;
        this.name = name;
        this.groupId = 0;
        this.certifiedNickName = code;
        this.longAddress = accNo;
        this.latitude=lat;
        this.longitude=log;
        this.geofenceRadius=geofence;
        this.groupId=groupId;
    }
    /**
     * Takes id, name and group from the caller, then reads every detail field from the service
     * object by its key.
     */
    public Store(int id, String name, int groupId, SoapObject soapObject) {
        this(id, name, groupId);
        this.groupId = groupId;
        number = ServiceValueParser.readString(soapObject, "storeNumber");
        phoneNumber = ServiceValueParser.readString(soapObject, "phoneNumber");
        // A phone number of "0" is treated as no number.
        if ("0".equals(phoneNumber))
            phoneNumber = "";
        certifiedStatus = ServiceValueParser.readBoolean(soapObject, "storeStatus");
        shortAddress = ServiceValueParser.readString(soapObject, "storeAddress");
        generalTiming = ServiceValueParser.readString(soapObject, "generalTiming");
        fridayTiming = ServiceValueParser.readString(soapObject, "fridayTiming");
        saturdayTiming = ServiceValueParser.readString(soapObject, "saturdayTiming");
        sundayTiming = ServiceValueParser.readString(soapObject, "sundayTiming");
        certifiedNickName = ServiceValueParser.readString(soapObject, "nickname");
        certifiedType = ServiceValueParser.readString(soapObject, "storeType");
        city = ServiceValueParser.readString(soapObject, "storeCity");
        stateId = ServiceValueParser.readInteger(soapObject, "storeStateId");
        state = ServiceValueParser.readString(soapObject, "storeState");
        countryId = ServiceValueParser.readInteger(soapObject, "storeCountryId");
        country = ServiceValueParser.readString(soapObject, "storeCountry");
        zipCode = ServiceValueParser.readString(soapObject, "storeZip");
        latitude = ServiceValueParser.readDouble(soapObject, "storeLatitude");
        longitude = ServiceValueParser.readDouble(soapObject, "storeLongitude");
        // Scales the raw value, e.g. 500 becomes 500 × 0.000189394 ≈ 0.0947.
        geofenceRadius = ServiceValueParser.readDouble(soapObject, "geoFence")*0.000189394;
        designation = ServiceValueParser.readString(soapObject, "storeDesignation");
        // longAddress starts as the street address; the city part and the country are appended
        // after it, each preceded by ", " when something comes before it.
        longAddress = shortAddress != null ? shortAddress : "";

        // With shortAddress "12 Main St", city "Austin", state "TX", zip "78701" and country
        // "USA", longAddress ends up as "12 Main St, Austin, TX, 78701, USA".
        String cityAddress = getCityAddress();
        if (!cityAddress.isEmpty()) {
            if (!longAddress.isEmpty()) {
                longAddress += ", ";
            }
            longAddress += cityAddress;
        }
        if (!country.isEmpty()) {
            if (!longAddress.isEmpty()) {
                longAddress += ", ";
            }
            longAddress += country;
        }
        detailsLoaded = true;
    }
    /*getting store id into int*/
    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    public boolean certifiedStatus;

    /*getting store display name*/
    public String getDisplayName() {
        // The nickname is shown only when the session permission flag is on and the nickname is
        // non-empty; otherwise the plain name is used.
        if (Session.PERMISSION_VIEW_STORE_NICKNAME_FLAG && certifiedNickName != null && !certifiedNickName.isEmpty()) {
            return certifiedNickName;
        } else {
            return name;
        }
    }


    /**
     * Appends each non-null part in city, state, zip order, putting ", " after city and state, so
     * "Austin", "TX", "78701" gives "Austin, TX, 78701".
     */
    public String getCityAddress() {
        String cityAddress = "";
        if (city != null) {
            cityAddress += city + ", ";
        }
        if (state != null) {
            cityAddress += state + ", ";
        }
        if (zipCode != null) {
            cityAddress += zipCode;
        }

        return cityAddress;
    }


    /**
     * Case-insensitive order by display name, so the order can change when the session nickname
     * flag changes.
     */
    public int compareTo(Store store) {
        return toString().compareToIgnoreCase(store.toString());
    }

    /**
     * Requires a whole-string, case-insensitive match against either the name or the nickname;
     * partial text does not match.
     */
    public boolean matchesQuery(Object query) {
        String stringQuery = query.toString();
        if (((this.name.equalsIgnoreCase(stringQuery)) || (stringQuery.equalsIgnoreCase(this.certifiedNickName)))) {
            return true;
        }
        return false;
    }

    /**
     * Provides the id as text, the display name as title, and longAddress as details.
     */
    public SimpleMap toSimpleHashMap(Context context) {
        SimpleMap item = new SimpleMap();
        item.put("id", Integer.toString(getId()));
        item.put("title", getDisplayName());
        item.put("details", this.longAddress);
        return item;
    }
    /**
     * Unlike getDisplayName, prefers the nickname without checking the session permission flag.
     */
    public String getStoreNickName(){
        if (certifiedNickName != null && !certifiedNickName.isEmpty()){
            return certifiedNickName;
        }
        return name;
    }
    /**
     * Builds stores from parallel arrays: the same index in ids, names, nicknames, coordinates and
     * geofences describes one store.
     */
    public static List<Store> parseList(SoapObject soapObject, int groupId) {
        Integer[] ids = ServiceValueParser.readIntegerList(soapObject, "storeIds");
        String[] names = ServiceValueParser.readStringList(soapObject, "storeNames");
        String[] codes = ServiceValueParser.readStringList(soapObject, "storeNicknames");
        Double[] latitudes = ServiceValueParser.readDoubleList(soapObject, "storeLatitude");
        Double[] longitudes = ServiceValueParser.readDoubleList(soapObject, "storeLongitude");
        Double[] geofences = ServiceValueParser.readDoubleList(soapObject, "geoFence");
        String[] accNos = null;
        String[] accounts = null;

        // Addresses and account names are read inside a try, so if reading fails they stay null
        // and the stores are built without them.
        try {
            accNos = ServiceValueParser.readStringList(soapObject, "storeAddress");
            accounts = ServiceValueParser.readStringList(soapObject, "accountNamesList");

        } catch (Exception e) {
            e.printStackTrace();
        }
        ServiceValueParser.readBooleanList(soapObject, "selfStoreFlag");

        List<Store> storeList = new ArrayList<Store>();
        for (int count = 0; count < ids.length; count++) {
            // Entries with an id of zero or less are skipped, but every array is still read at the
            // same index, so the remaining stores stay aligned.
            if (ids[count] > 0) {
                Store newStore = new Store(ids[count], names[count], groupId);
                newStore.certifiedNickName = codes[count];

                // Account name is taken only when the list is non-empty; an index error from a
                // shorter list is caught and leaves accountName unset.
                try {
                    if (accounts != null && accounts.length > 0)
                        newStore.accountName = accounts[count];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (accNos != null)
                        newStore.longAddress = accNos[count];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {

                    newStore.groupId=groupId;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                newStore.detailsLoaded = false;
                try {
                    // Longitude is read only when latitudes exist, both at the same index.
                    if (latitudes != null) {
                        newStore.latitude = latitudes[count];
                        newStore.longitude = longitudes[count];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (geofences != null) {
                        newStore.geofenceRadius = geofences[count]*0.000189394;
                    }
                } catch (Exception e) {
                    // A failed geofence read marks the radius as -1 rather than leaving 0.
                    newStore.geofenceRadius = -1;
                    e.printStackTrace();
                }

                storeList.add(newStore);
            }
        }
        Timber.tag("account name list size").d("" + storeList.size());
        return storeList;
    }
}
