package com.syvitor.datastore.dao;

import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.Store;
import com.syvitor.datastore.model.WorkingDay;
import com.syvitor.model.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds stores keyed by id plus in-memory filter state (account and designation selections, name
 * text, days-without-visit list) applied when building store lists.
 */
public class StoreDao {

    private Map<Integer, Store> stores = new HashMap<Integer, Store>();
    private Map<String, Boolean> accounts = new HashMap<String, Boolean>();
    private Map<String, Boolean> designations = new HashMap<String, Boolean>();
    private List<Store> storeDaysWithNoVisitsFilter = new ArrayList<>();
    private List<WorkingDay> workingDays = new ArrayList<>();
    private Store toCertify;
    private Store toUpdate;
    private String storeNameFilter;
    private int groupFilterId = -1;
    private int daysWithNoVisit;

    /**
     * Monday-first numbering 1..7; these differ from java.util.Calendar, where SUNDAY is 1 and
     * MONDAY is 2.
     */
    public static final int MONDAY = 1;
    public static final int TUESDAY = 2;
    public static final int WEDNESDAY = 3;
    public static final int THURSDAY = 4;
    public static final int FRIDAY = 5;
    public static final int SATURDAY = 6;
    public static final int SUNDAY = 7;


    //keeping it synchronized to support concurrent access.
    public synchronized void create(Store store) {
        // Keys are int, so getStore and delete must look up with the same cast id; a later store
        // with the same id replaces the earlier one.
        stores.put((int) store.getId(), store);
    }

    //keeping it synchronized to support concurrent access.
    public synchronized void create(List<Store> storeList) {
        for (int i = 0; i < storeList.size(); i++) {
            Store store = storeList.get(i);
            stores.put((int) store.getId(), storeList.get(i));

            //Create the account list
            String accountName = store.getAccountName();
            // New account names are added unselected (false); names already present keep their
            // current selection when stores are reloaded.
            if (accounts.get(accountName) == null) {
                accounts.put(accountName, false);
            }


            String designation = store.getStoreDesignation();
            // Empty or null designations never become filter entries.
            if (!TextUtils.isEmpty(designation) && designations.get(designation) == null) {
                designations.put(designation, false);
            }
        }
    }

    public List<Store> getStoreDaysWithNoVisitsFilter() {
        return storeDaysWithNoVisitsFilter;
    }

    public void setStoreDaysWithNoVisitsFilter(List<Store> storeDaysWithNoVisitsFilter) {
        this.storeDaysWithNoVisitsFilter = storeDaysWithNoVisitsFilter;
    }

    /**
     * Method returns a store from the local datastore.
     *
     * @param id id of store.
     * @return Store object if found else null
     */
    public synchronized Store getStore(int id) {
        return stores.get(id);
    }

    /**
     * Method returns all the store objects from the local datastore, sorted by name.
     *
     * @return list of stores
     */
    public synchronized List<Store> getStores() {
        // Fresh copy each call, sorted case-insensitively by display name; changing the list does
        // not change the map.
        List<Store> list = new ArrayList(stores.values());
        Collections.sort(list, new StoreNameComparator());
        return list;
    }

    /**
     * Method to delete the store from the data store
     *
     * @param id id of store.
     */
    public synchronized void delete(final int id) {
        stores.remove(id);
    }


    /**
     * Returns list of stores for a particular group id
     *
     * @param selectedGroup group Id
     * @return list of stores
     */
    public synchronized List<Store> getGroupStores(final long selectedGroup) {
        List<Store> list = new ArrayList<>();
        // With activities enabled the group id is ignored and every store is returned.
        if (Session.ACTIVITIES_ENABLED) {
            list.addAll(stores.values());
        } else {
            for (Store store : stores.values()) {
                if (selectedGroup == store.getGroupId()) {
                    list.add(store);
                }
            }
        }
        Collections.sort(list, new StoreNameComparator());
        return list;
    }

    public synchronized List<Store> getFilteredGroupStores() {
        List<Store> list = new ArrayList<>();
        // The group comes from the current session user's GroupDao, not from groupFilterId.
        long selectedGroup = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId)
                .getGroupDao().getFilterSelectedGroup();

        // A store is kept only if it passes every filter: account, designation, days without visit
        // and name text.
        for (Store localStore : getGroupStores(selectedGroup)) {

            //Filter based on Account
            if (!checkAccountMatch(localStore)) {
                continue;
            }

            //Designation filter
            if (!checkDesignationMatch(localStore)) {
                continue;
            }

            //activities filter
            if (!checkDaysWithNoVisitMatch(localStore)) {
                continue;
            }

            // Name match is a case-insensitive substring test; a null or empty filter lets every
            // name through.
            if (!TextUtils.isEmpty(storeNameFilter) && !localStore.getDisplayName().toLowerCase().contains(storeNameFilter.toLowerCase())) {
                continue;
            }

            list.add(localStore);

        }
        Collections.sort(list, new StoreNameComparator());
        return list;
    }

    /**
     * Same filters as getFilteredGroupStores, but the result is ordered nearest first.
     */
    public synchronized List<Store> getLocationSortedStores(Location myLocation) {
        List<Store> list = new ArrayList<>();
        long selectedGroup = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId)
                .getGroupDao().getFilterSelectedGroup();

        for (Store localStore : getGroupStores(selectedGroup)) {

            //Filter based on Account
            if (!checkAccountMatch(localStore)) {
                continue;
            }

            //Designation filter
            if (!checkDesignationMatch(localStore)){
                continue;
            }

            //activities filter
            if (!checkDaysWithNoVisitMatch(localStore)) {
                continue;
            }

            if (!TextUtils.isEmpty(storeNameFilter) && !localStore.getDisplayName().toLowerCase().contains(storeNameFilter.toLowerCase())) {
                continue;
            }

            // The provider string is only a label; just latitude and longitude feed distanceTo.
            Location locationStore = new Location(localStore.getDisplayName());
            locationStore.setLatitude(localStore.getLatitude());
            locationStore.setLongitude(localStore.getLongitude());
            // Writes the distance onto the shared Store object, so the value stays until the next
            // call recomputes it.
            localStore.setDistanceFromUser(myLocation.distanceTo(locationStore));
            list.add(localStore);

        }
        Collections.sort(list, new StoreDistanceComparator());
        return list;
    }

    public int getDaysWithNoVisit() {
        return daysWithNoVisit;
    }

    /**
     * Returns the first entry when idValue is 0 or no entry contains the number as text. Example:
     * idValue 7 with {"All", "7 days"} gives "7 days".
     */
    public String getStringFromIdValue(int idValue, String[] filterValues) {
        for (String filterValue : filterValues) {
            if (idValue == 0) {
                return filterValues[0];
            }else if (filterValue.contains(String.valueOf(idValue))) {
                return filterValue;
            }
        }
        return filterValues[0];
    }

    /**
     * Tests run in this order, so the first value found as a substring wins; text containing none
     * of them gives 0.
     */
    public void setDaysWithNoVisit(String daysWithNoVisit) {
        if (daysWithNoVisit.contains("7")) {
            this.daysWithNoVisit = 7;
        } else if (daysWithNoVisit.contains("14")) {
            this.daysWithNoVisit = 14;
        } else if (daysWithNoVisit.contains("30")) {
            this.daysWithNoVisit = 30;
        } else if (daysWithNoVisit.contains("60")) {
            this.daysWithNoVisit = 60;
        } else {
            this.daysWithNoVisit = 0;
        }

    }

    /**
     * A store passes when no designation is selected, or when its designation equals a selected
     * one ignoring case.
     */
    private boolean checkDesignationMatch(Store localStore) {

        boolean isFilterActive = false;
        for (String filterKey : designations.keySet()) {
            if (designations.get(filterKey)) {
                isFilterActive = true;
                //Return because match found with filter
                if (filterKey.equalsIgnoreCase(localStore.getStoreDesignation())) {
                    return true;
                }
            }
        }

        /*If the loop goes through the complete list but none of the filter is selected then return true
        * else it will return false which is below.*/
        return !isFilterActive;

    }

    private boolean checkDaysWithNoVisitMatch(Store localStore) {

        // With no days chosen this filter is off; otherwise the store's id must be in the list.
        if (daysWithNoVisit == 0){
            return true;
        }else {
            for (Store store : storeDaysWithNoVisitsFilter) {
                if (store.getId() == (localStore.getId())){
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Same rule as checkDesignationMatch, applied to account names.
     */
    private boolean checkAccountMatch(Store localStore) {

        boolean isFilterActive = false;
        for (String filterKey : accounts.keySet()) {
            if (accounts.get(filterKey)) {
                isFilterActive = true;
                //Return because match found with filter
                if (filterKey.equalsIgnoreCase(localStore.getAccountName())) {
                    return true;
                }
            }
        }

        /*If the loop goes through the complete list but none of the filter is selected then return true
        * else it will return false which is below.*/
        return !isFilterActive;
    }

    /**
     * Returns the store that needs to be certified
     *
     * @return store to certify
     */
    public synchronized Store getToCertify() {
        return toCertify;
    }

    /**
     * Sets the store that needs to be certified
     *
     * @param toCertify store to certify
     */
    public synchronized void setToCertify(Store toCertify) {
        this.toCertify = toCertify;
    }

    /**
     * Returns the store that needs to be updated
     *
     * @return store to update
     */
    public synchronized Store getToUpdate() {
        return toUpdate;
    }

    /**
     * Sets the store that needs to be updated
     *
     * @param toUpdate store to update
     */
    public synchronized void setToUpdate(Store toUpdate) {
        this.toUpdate = toUpdate;
    }

    public synchronized String getStoreNameFilter() {
        return storeNameFilter;
    }

    public synchronized void setStoreNameFilter(String storeNameFilter) {
        this.storeNameFilter = storeNameFilter;
    }

    /**
     * Saves an account filter to shared preferences.
     *
     * @param account account name
     */
    public static void saveAccount(final String account) {
        // Accounts are kept as one '|'-joined string under "ACCOUNTS"; a name is appended only if
        // it is not already one of the stored names.
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        if (TextUtils.isEmpty(getSharedPrefs().getString("ACCOUNTS", ""))) {
            editor.putString("ACCOUNTS", account);
        } else {
            String cachedAccounts = getSharedPrefs().getString("ACCOUNTS", "");
            if (!("|" + cachedAccounts + "|").contains("|" + account + "|")) {
                cachedAccounts = cachedAccounts + "|" + account;
                editor.putString("ACCOUNTS", cachedAccounts);
            }
        }
        editor.apply();
    }

    private static SharedPreferences getSharedPrefs() {
        return SyviTorApplication.getInstance().getSharedPreferences("STORE_FILTER", 0);
    }

    /**
     * Returns the live map, so changes made by callers change the filter state directly.
     */
    public Map<String, Boolean> getDesignations() {
        return designations;
    }

    public void setDesignations(Map<String, Boolean> designations) {
        this.designations = designations;
    }

    /**
     * Keeps every key and only clears the selections.
     */
    public void clearDesignations() {
        for (String filterKey : designations.keySet()) {
            designations.put(filterKey, false);
        }
    }

    public Map<String, Boolean> getAccounts() {
        return accounts;
    }

    public boolean areAccountsSelected(){

        boolean selected = false;
        for (Boolean value : accounts.values()) {
            if (value){
                selected = true;
                break;
            }
        }
        return selected;
    }

    public boolean areDesignationSelected(){

        boolean selected = false;
        for (Boolean value : designations.values()) {
            if (value){
                selected = true;
                break;
            }
        }
        return selected;
    }

    public void setAccounts(Map<String, Boolean> accounts) {
        this.accounts = accounts;
    }

    public void clearAccounts() {
        for (String filterKey : accounts.keySet()) {
            accounts.put(filterKey, false);
        }
    }

    /**
     * Equal names give 0 before the case-insensitive comparison, so "ab" and "AB" are ordered by
     * CASE_INSENSITIVE_ORDER, while identical names tie.
     */
    public class StoreNameComparator implements Comparator<Store> {
        @Override
        public int compare(Store store1, Store store2) {

            if (store1.getDisplayName().equals(store2.getDisplayName())) {
                return 0;
            }
            if (store1 == null) {
                return -1;
            }
            if (store2 == null) {
                return 1;
            }
            return String.CASE_INSENSITIVE_ORDER.compare(store1.getDisplayName(), store2.getDisplayName());
        }
    }

    /**
     * Ascending order, so the smallest distance comes first.
     */
    public class StoreDistanceComparator implements Comparator<Store> {
        @Override
        public int compare(Store store1, Store store2) {
            return Double.compare(store1.getDistanceFromUser(), store2.getDistanceFromUser());
        }
    }

    public int getGroupFilterId() {
        return groupFilterId;
    }

    public void setGroupFilterId(int groupFilterId) {
        this.groupFilterId = groupFilterId;
    }

    public void saveWorkingDays(List<WorkingDay> workingdays){
        this.workingDays = workingdays;
    }

    public List<WorkingDay> getWorkingDays(){
        return workingDays;
    }

}
