/*
 * Represents a store visit event type as an id and a name. Instances are built from a local
 * EventType record, from direct values, or from a web service response by parseList. They sort and
 * match by name, ignoring case, and toString returns the name that compareTo uses.
 */
package com.syvitor.model;

import android.content.Context;

import com.syvitor.common.SimpleMap;
import com.syvitor.datastore.model.EventType;
import com.syvitor.repository.RepositoryItem;
import com.syvitor.service.ServiceValueParser;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Visit event type class.
 */
public class VisitEventType extends RepositoryItem<VisitEventType> {
    public int id;
    public String name;

    public VisitEventType(EventType eventType) {
        // Narrows the record's long id to int; ids beyond the int range would wrap.
        this.id = (int) eventType.getId();
        this.name = eventType.getStoreVisitEventType();
    }

    public VisitEventType(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int compareTo(VisitEventType another) {
        // An ascending sort gives names in ascending case-insensitive order.
        return toString().compareToIgnoreCase(another.toString());
    }

    @Override
    public boolean matchesQuery(Object query) {
        // Matches on name only, ignoring case, against the query's string form; the query must be
        // non-null.
        String qry = query.toString();
        return name.equalsIgnoreCase(qry);
    }

    @Override
    public SimpleMap toSimpleHashMap(Context context) {
        SimpleMap map = new SimpleMap();

        // Details is always empty, so only the name is shown.
        map.put("title", name);
        map.put("details", "");
        return map;
    }

    /**
     * Returns a list of Visit Event Types based on the given web service response
     *
     * @param ws Web service response.
     */
    public static List<VisitEventType> parseList(SoapObject ws) {
        List<VisitEventType> ret = new ArrayList<>();

        try {
            Integer[] eventTypeId = ServiceValueParser.readIntegerList(ws, "storeVisitEventTypeIds");
            String[] eventType = ServiceValueParser.readStringList(ws, "storeVisitEventTypes");

            // Ids and names are parallel arrays, and an id of -1 is skipped. Any error, such as a
            // shorter name array, is printed and the entries added so far are returned.
            if (eventTypeId != null && eventTypeId.length > 0) { // add all
                for (int i = 0; i < eventTypeId.length; i++) {
                    if (eventTypeId[i] != -1)
                        ret.add(new VisitEventType(Integer.valueOf(eventTypeId[i]), eventType[i]));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }
}
