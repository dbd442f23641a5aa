/*
 * Holds a replaceable copy of visits and returns those lying inside a time range. Each call reuses
 * one result list, clearing what the previous call returned.
 */
package com.syvitor.datastore.dao;

import com.syvitor.model.Visit;

import java.util.ArrayList;
import java.util.List;

public class VisitDao {

    private List<Visit> updatedVisits = new ArrayList<>();
    private List<Visit> filteredVisits = new ArrayList<>();

    public void updateItems(List<Visit> visits) {
        updatedVisits.clear();
        updatedVisits.addAll(visits);
    }

    public List<Visit> getEventsBetween(long startDate, long endDate) {
        filteredVisits.clear();
        for(Visit visit : updatedVisits){

            // Both bounds are inclusive, and a visit only partly inside the range is left out.
            if(visit.getStartTime().getTime() >= startDate && visit.getEndTime().getTime() <= endDate) {
                filteredVisits.add(visit);
            }

        }
        return filteredVisits;
    }


}
