/*
 * Holds a submitted form record parsed by Gson and turns it into display maps for lists.
 * updateVisiteDate must run before display to derive visitDate from createdOn. Without it, details
 * omit the date and the dated list cannot group records. toDatedMapList inserts a date header
 * before each run of records sharing a visit date.
 */
package com.syvitor.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syvitor.common.SimpleMap;
import com.syvitor.repository.RepositoryItem;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FormRecord extends RepositoryItem<FormRecord> {
    @SerializedName("ID")
    public int id;

    @SerializedName("FormName")
    public String name;

    @SerializedName("CreatedOn")
    public Long createdOn;

    @SerializedName("SubmittedBy")
    public String creator;

    @SerializedName("StoreNumber")
    private String storeNumber;

    @SerializedName("StoreNickname")
    private String storeNickname;

    /**
     * Not part of the JSON mapping; records are editable unless a caller clears it.
     */
    public boolean isEditable = true;

    @SerializedName("TimeIn")
    private long timeIn;

    @SerializedName("TimeOut")
    private long timeOut;

    /**
     * Derived only by updateVisiteDate; Gson never fills it.
     */
    private java.sql.Timestamp visitDate;


    @Override
    public int getId() {
        return this.id;
    }


    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public int compareTo(FormRecord other) {
        return this.toString().compareToIgnoreCase(other.toString());
    }

    @Override
    public boolean matchesQuery(Object query) {
        String str = query.toString();
        return this.name.equalsIgnoreCase(str);
    }

    @Override
    public SimpleMap toSimpleHashMap(Context context) {
        // Formatters are created per call because SimpleDateFormat is not thread-safe; Locale.US
        // keeps the AM/PM markers in English.
        SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm a", Locale.US);

        SimpleMap map = new SimpleMap();
        map.put("id", Integer.toString(this.id));
        map.put("title", this.name);



        if (this.visitDate != null) {
            long dateTime = visitDate.getTime();
            // Gives, for example, "03/14/2024 09:05 AM - by Sam" when a visit date is set.
            map.put("details", sdfDate.format(dateTime) + " " + sdfTime.format(dateTime) + " - by " + this.creator);
            map.put("visitDate", sdfDate.format(this.visitDate));
        } else {
            map.put("details", "By " + this.creator);
        }

        map.put("creator", this.creator);
        map.put("isEditable", Boolean.toString(this.isEditable));

        // timeIn and timeOut are epoch milliseconds formatted as time of day in the default time
        // zone; 0 formats as the epoch's local time.
        map.put("timeIn", sdfTime.format(this.timeIn));
        map.put("timeOut", sdfTime.format(this.timeOut));
        return map;
    }

    /**
     * Passes a null Context, which toSimpleHashMap here does not use.
     */
    public static List<SimpleMap> toSimpleMapList(List<FormRecord> forms) {
        List<SimpleMap> retVal = new ArrayList<SimpleMap>();

        for (FormRecord form : forms) {
            retVal.add(form.toSimpleHashMap(null));
        }

        return retVal;
    }

    /**
     * Emits a header map {"title": "DATE:", "visitDate": …} whenever a record's visit date differs
     * from the previous record's. Input must already be sorted by visit date to get one header per
     * date. Dates A, A, B give header A, form, form, header B, form. Header dates use
     * Timestamp.toString ("yyyy-mm-dd hh:mm:ss.f…"), unlike the MM/dd/yyyy form in record maps.
     */
    public static List<SimpleMap> toDatedMapList(List<FormRecord> datedForms) {
        List<SimpleMap> datedSimpleMapsList = new ArrayList<SimpleMap>();
        Timestamp lastDate = null;
        for (FormRecord form : datedForms) {
            if ((lastDate == null || !lastDate.equals(form.visitDate))) { //1. Add a header map with the visit date and no details
                lastDate = form.visitDate;

                SimpleMap SMap = new SimpleMap();
                SMap.put("title", "DATE:");
                SMap.put("visitDate", lastDate.toString());

                datedSimpleMapsList.add(SMap);
            }
            //2. Add the map derived from the form instance
            SimpleMap qMap = form.toSimpleHashMap(null);
            datedSimpleMapsList.add(qMap);
        }
        return datedSimpleMapsList;
    }

    /**
     * Leaves visitDate unchanged when createdOn is null.
     */
    public void updateVisiteDate() {
        if (this.createdOn != null) {
            visitDate = new java.sql.Timestamp(createdOn);
        }
    }
}
