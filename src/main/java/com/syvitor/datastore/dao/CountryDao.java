package com.syvitor.datastore.dao;

import com.syvitor.datastore.model.Country;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches countries in memory by id; their states go to StateDao.
 */
public class CountryDao {

    private Map<Integer, Country> countries = new HashMap<>();

    public synchronized void create(Country country) {
        countries.put(country.getId(), country);
    }

    public synchronized void create(List<Country> countryList) {
        for (int i = 0; i < countryList.size(); i++) {
            countries.put(countryList.get(i).getId(), countryList.get(i));
        }
    }

    /**
     * Returns a copy in HashMap order.
     */
    public synchronized List<Country> getCountries() {
        return new ArrayList<>(countries.values());
    }
}
