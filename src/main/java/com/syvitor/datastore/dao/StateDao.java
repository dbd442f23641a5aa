/*
 * Holds states in memory keyed by id; the list form of create merges, replacing entries that share
 * an id and keeping the others.
 */
package com.syvitor.datastore.dao;

import com.syvitor.datastore.model.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StateDao {

    private Map<Integer,State> states = new HashMap<>();

    public synchronized void create(State state){
        states.put(state.getId(),state);
    }

    public synchronized void create(List<State> stateList){
        for(int i =0; i<stateList.size(); i++){
            states.put(stateList.get(i).getId(),stateList.get(i));
        }
    }

    /**
     * Returns null for an unknown id.
     */
    public synchronized State getState(int id){
        return states.get(id);
    }

    /**
     * Returns a copy in map order; changing it does not change the store.
     */
    public synchronized List<State> getStates(){
        return new ArrayList<>(states.values());
    }

    public synchronized List<State> getStates(long countryId){

        //TODO FILTER by countryId
        return new ArrayList<>(states.values());
    }

    public synchronized void delete(int id){
        states.remove(id);
    }
}
