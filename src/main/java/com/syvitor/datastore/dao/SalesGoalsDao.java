/*
 * Holds one list of sales goals per store id; create replaces that store's whole list with the
 * list passed in, and unknown stores read as null.
 */
package com.syvitor.datastore.dao;

import com.syvitor.datastore.model.SalesGoals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SalesGoalsDao {

    private Map<Integer, List<SalesGoals>> salesGoals = new HashMap<>();

    public synchronized void create(int storeId, List<SalesGoals> salesGoalsList) {
        salesGoals.put(storeId, salesGoalsList);
    }

    public synchronized List<SalesGoals> getSalesGoals(int id) {
        return salesGoals.get(id);
    }
}
