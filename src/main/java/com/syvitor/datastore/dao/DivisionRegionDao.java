package com.syvitor.datastore.dao;

import com.syvitor.service.rest.model.Geography;

import java.util.ArrayList;
import java.util.List;

/**
 * The organization's geographies (division > market > region) and the choice made in the
 * customer callback filter. Markets follow the chosen division and regions the chosen division
 * and market; "" means nothing chosen.
 */
public class DivisionRegionDao {

    private List<Geography> geographies = new ArrayList<>();
    private String selectedDivision = "";
    private String selectedMarket = "";
    private String selectedRegion = "";

    public synchronized void setGeographies(List<Geography> geographies) {
        this.geographies = new ArrayList<>(geographies);
    }

    /**
     * Distinct divisions, as a new list the caller may change.
     */
    public synchronized List<String> getDivisions() {
        List<String> divisions = new ArrayList<>();
        for (Geography geography : geographies) {
            addDistinct(divisions, geography.getDivision());
        }
        return divisions;
    }

    public synchronized List<String> getMarkets() {
        List<String> markets = new ArrayList<>();
        for (Geography geography : geographies) {
            if (matches(selectedDivision, geography.getDivision())) {
                addDistinct(markets, geography.getMarket());
            }
        }
        return markets;
    }

    public synchronized List<String> getRegions() {
        List<String> regions = new ArrayList<>();
        for (Geography geography : geographies) {
            if (matches(selectedDivision, geography.getDivision()) && matches(selectedMarket, geography.getMarket())) {
                addDistinct(regions, geography.getRegion());
            }
        }
        return regions;
    }

    public synchronized String getSelectedDivision() {
        return selectedDivision;
    }

    public synchronized void setSelectedDivision(String selectedDivision) {
        this.selectedDivision = selectedDivision;
    }

    public synchronized String getSelectedMarket() {
        return selectedMarket;
    }

    public synchronized void setSelectedMarket(String selectedMarket) {
        this.selectedMarket = selectedMarket;
    }

    public synchronized String getSelectedRegion() {
        return selectedRegion;
    }

    public synchronized void setSelectedRegion(String selectedRegion) {
        this.selectedRegion = selectedRegion;
    }

    public synchronized void clearSelectedDivision() {
        selectedDivision = "";
    }

    public synchronized void clearSelectedMarket() {
        selectedMarket = "";
    }

    public synchronized void clearSelectedRegion() {
        selectedRegion = "";
    }

    // An empty selection lets every value through
    private static boolean matches(String selected, String value) {
        return selected.isEmpty() || selected.equals(value);
    }

    private static void addDistinct(List<String> list, String value) {
        if (value != null && !value.isEmpty() && !list.contains(value)) {
            list.add(value);
        }
    }
}
