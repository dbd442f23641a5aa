package com.syvitor.datastore.dao;

import android.text.TextUtils;

import com.syvitor.service.rest.model.CustomerCallBack;
import com.syvitor.service.rest.model.CustomerCallBackStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Customer callback statuses, the filter being edited (status checks and store name), the filter
 * last saved (status ids, store, division, market, region) and the callback opened in the details
 * screen.
 */
public class CustomerCallbackDao {

    private List<CustomerCallBackStatus> customerCallBackStatuses = new ArrayList<>();
    private Map<String, Boolean> statusSelection = new HashMap<>();
    private String storeName;
    private List<Integer> selectedStatuses = new ArrayList<>();
    private String selectedDivision;
    private String selectedMarket;
    private String selectedRegion;
    private CustomerCallBack selectedCustomerCallback;

    /**
     * Raw list as delivered by the statuses call. Checks of statuses that are still listed are
     * kept.
     */
    public synchronized void setCustomerCallBackStatuses(List statuses) {
        customerCallBackStatuses = new ArrayList<CustomerCallBackStatus>(statuses);
        Map<String, Boolean> selection = new HashMap<>();
        for (CustomerCallBackStatus status : customerCallBackStatuses) {
            selection.put(status.getName(), Boolean.TRUE.equals(statusSelection.get(status.getName())));
        }
        statusSelection = selection;
    }

    public synchronized List<CustomerCallBackStatus> getCustomerCallBackStatuses() {
        return customerCallBackStatuses;
    }

    public synchronized List<String> getSortedCustomerCallBackStatuses() {
        List<String> names = new ArrayList<>();
        for (CustomerCallBackStatus status : customerCallBackStatuses) {
            names.add(status.getName());
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Status name to checked, one entry per known status. Returns a copy, so a dialog can edit it
     * and only a save writes it back.
     */
    public synchronized Map<String, Boolean> getSelectedCustomerStatusList() {
        return new HashMap<>(statusSelection);
    }

    public synchronized void setCustomerStatusSelectionList(Map<String, Boolean> selection) {
        statusSelection = new HashMap<>(selection);
    }

    public synchronized void clearSelectedCustomerList() {
        for (String name : statusSelection.keySet()) {
            statusSelection.put(name, false);
        }
    }

    /**
     * Checked status names in sorted order joined with ", "; "" when none is checked.
     */
    public synchronized String getStatusSelection() {
        List<String> checked = new ArrayList<>();
        for (String name : getSortedCustomerCallBackStatuses()) {
            if (Boolean.TRUE.equals(statusSelection.get(name))) {
                checked.add(name);
            }
        }
        return TextUtils.join(", ", checked);
    }

    /**
     * Ids of the checked statuses.
     */
    public synchronized List<Integer> getSelectedStatusList() {
        List<Integer> ids = new ArrayList<>();
        for (CustomerCallBackStatus status : customerCallBackStatuses) {
            if (Boolean.TRUE.equals(statusSelection.get(status.getName()))) {
                ids.add(status.getId());
            }
        }
        return ids;
    }

    public synchronized void setInputStoreName(CharSequence inputStoreName) {
        storeName = inputStoreName.toString();
    }

    public synchronized String getStoreName() {
        return storeName;
    }

    /**
     * Saves the filter the callback list is requested with; null leaves that criterion out.
     */
    public synchronized void saveFilterData(List<Integer> statusIds, String storeName, String division,
                                            String market, String region) {
        this.selectedStatuses = new ArrayList<>(statusIds);
        this.storeName = storeName;
        this.selectedDivision = division;
        this.selectedMarket = market;
        this.selectedRegion = region;
    }

    public synchronized List<Integer> getSelectedStatuses() {
        return selectedStatuses;
    }

    public synchronized String getSelectedDivision() {
        return selectedDivision;
    }

    public synchronized String getSelectedMarket() {
        return selectedMarket;
    }

    public synchronized String getSelectedRegion() {
        return selectedRegion;
    }

    /**
     * Drops the saved filter and the typed store name.
     */
    public synchronized void clearSelectedData() {
        selectedStatuses = new ArrayList<>();
        storeName = null;
        selectedDivision = null;
        selectedMarket = null;
        selectedRegion = null;
    }

    public synchronized CustomerCallBack getSelectedCustomerCallback() {
        return selectedCustomerCallback;
    }

    public synchronized void setSelectedCustomerCallback(CustomerCallBack customerCallBack) {
        this.selectedCustomerCallback = customerCallBack;
    }
}
