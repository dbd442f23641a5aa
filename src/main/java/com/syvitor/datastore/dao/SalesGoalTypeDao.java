/*
 * Holds sales goal types in memory keyed by id; the list form of create merges, replacing entries
 * with equal ids and keeping the rest.
 */
package com.syvitor.datastore.dao;

import com.syvitor.datastore.model.SalesGoalType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SalesGoalTypeDao {

    private Map<Integer, SalesGoalType> salesGoalTypes = new HashMap<>();

    public synchronized void create(SalesGoalType salesGoalType) {
        salesGoalTypes.put(salesGoalType.getId(), salesGoalType);
    }

    public synchronized void create(List<SalesGoalType> saleasGoalTypeList) {
        for (int i = 0; i < saleasGoalTypeList.size(); i++) {
            salesGoalTypes.put(saleasGoalTypeList.get(i).getId(), saleasGoalTypeList.get(i));
        }
    }

    /**
     * Returns null for an unknown id.
     */
    public synchronized SalesGoalType getSalesGoalType(int id) {
        return salesGoalTypes.get(id);
    }

    /**
     * Returns a copy in map order, so callers may change it without touching the store.
     */
    public synchronized List<SalesGoalType> getSalesGoalTypes() {
        return new ArrayList<>(salesGoalTypes.values());
    }

    public synchronized void delete(int id) {
        salesGoalTypes.remove(id);
    }
}
