package com.syvitor.datastore.dao;

import com.syvitor.datastore.model.VisitCounter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitCounterDao {

    /**
     * One counter per store id; a later counter for the same store replaces the earlier one.
     */
    private Map<Long, VisitCounter> visitCounters = new HashMap<>();

    //keeping it synchronized to support concurrent access.
    public synchronized void create(VisitCounter visitCounters) {
        this.visitCounters.put(visitCounters.getStoreId(), visitCounters);
    }

    //keeping it synchronized to support concurrent access.
    public synchronized void create(List<VisitCounter> visitList) {
        for(int i=0; i < visitList.size(); i++) {
            visitCounters.put(visitList.get(i).getStoreId(), visitList.get(i));
        }
    }

    /**
     * Method returns the visit counter of a store from the local datastore.
     *
     * @param id id of store.
     * @return VisitCounter object if found else null
     */
    public synchronized VisitCounter getVisitCounter(int id) {
        // The cast to long makes the boxed key a Long so it matches the map's keys.
        return visitCounters.get((long) id);
    }

    /**
     * Method returns all the visit counter objects from the local datastore.
     *
     * @return list of visit counters
     */
    public synchronized List<VisitCounter> getVisitCounters() {
        return new ArrayList(visitCounters.values());
    }

    public synchronized void delete(final int id) {
        visitCounters.remove((long) id);
    }
}
