/*
 * Links the callback filter screen to two per-user DAOs, which hold every pending choice: the
 * status flags, the division, market and region, and the store name. The activity reads and writes
 * these choices one field at a time. onSaveClicked then gathers them into one saved filter, and
 * clearData wipes them all. Both DAOs come from the DataStore for the current session's userId, so
 * a session must exist before this ViewModel is created.
 */
package com.syvitor.ui.customercallback;

import androidx.lifecycle.ViewModel;

import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.dao.CustomerCallbackDao;
import com.syvitor.datastore.dao.DivisionRegionDao;
import com.syvitor.service.rest.DivisionRegionProvider;
import com.syvitor.utils.NetworkUtils;

import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;

public class CustomerCallBackFilterViewModel extends ViewModel {
    private final CustomerCallbackDao customerCallbackDao;
    private final DivisionRegionDao divisionRegionDao;

    /**
     * The filter activity puts this label at index 0 of the division, market and region lists, and
     * choosing it clears that selection.
     */
    public final String DO_NOT_ANSWER = "Don't Answer";


    private SyviTorApplication app = SyviTorApplication.getInstance();

    /**
     * Fetching both DAOs here ties this ViewModel to whichever user is signed in when it is
     * created.
     */
    public CustomerCallBackFilterViewModel() {
        Retrofit retrofit = NetworkUtils.getRetrofitInstance();
        DivisionRegionProvider divisionRegionProvider = retrofit.create(DivisionRegionProvider.class);
        customerCallbackDao = DataStore.getInstance(app.getSession().userId).getCustomerCallbackDao();
        divisionRegionDao = DataStore.getInstance(app.getSession().userId).getDivisionRegionDao();
    }

    /**
     * Maps each status name to its checked flag. The activity edits this map in the status dialog
     * and hands it back through setSelectedCustomerStatuses.
     */
    public Map<String, Boolean> loadCustomerCallbackStatuses() {
        return customerCallbackDao.getSelectedCustomerStatusList();
    }

    public void setSelectedCustomerStatuses(final Map<String, Boolean> customerSelectedStatuses) {
        customerCallbackDao.setCustomerStatusSelectionList(customerSelectedStatuses);
    }

    public void clearSelectedStatuses() {
        customerCallbackDao.clearSelectedCustomerList();
    }

    public List<String> fetchRegions(){
        return divisionRegionDao.getRegions();
    }

    public List<String> fetchDivisions(){
        return divisionRegionDao.getDivisions();
    }


    public List<String> fetchMarkets(){
        return divisionRegionDao.getMarkets();
    }


    /**
     * The field captions for division, market and region come from the app's label set rather than
     * from fixed strings.
     */
    public String getDivision(){
        return app.getLabels().getDivisionUpperCaseSingular();
    }

    public String getMarket(){
         return app.getLabels().getClusterUpperCaseSingular();
    }

    public String getRegion(){
        return app.getLabels().getRegionUpperCaseSingular();
    }


    public String getSelectedStatus() {
        return customerCallbackDao.getStatusSelection();
    }


    public void setSelectedDivision(final String selectedDivision) {
        divisionRegionDao.setSelectedDivision(selectedDivision);
    }

    public void setSelectedMarket(final String selectedMarket) {
        divisionRegionDao.setSelectedMarket(selectedMarket);
    }

    public void setSelectedRegion(final String selectedRegion) {
        divisionRegionDao.setSelectedRegion(selectedRegion);
    }

    public String getSelectedDivision(){
        return divisionRegionDao.getSelectedDivision();
    }

    public String getSelectedMarket(){
        return divisionRegionDao.getSelectedMarket();
    }

    public String getSelectedRegion(){
        return divisionRegionDao.getSelectedRegion();
    }

    /**
     * The three text arguments are the visible field texts, and the literal "Select" means that
     * field is unset. For a set field, the value saved is the DAO's stored selection, not the text
     * itself. For example, division text "Select" saves a null division even if the DAO still
     * holds one, while text "East" saves getSelectedDivision(). The status ids come from the DAO,
     * not from the arguments.
     */
    public void onSaveClicked(final String storeName, final String selectedDivision,
                              final String selectedMarket, final String selectedRegion){
        List<Integer> statusIds = customerCallbackDao.getSelectedStatusList();
        String division = selectedDivision.equals("Select") ? null : getSelectedDivision();
        String market = selectedMarket.equals("Select") ? null : getSelectedMarket();
        String region = selectedRegion.equals("Select") ? null : getSelectedRegion();

        customerCallbackDao.saveFilterData(statusIds, storeName, division, market, region);
    }

    /**
     * Clears the status flags and the three selections first, then whatever else the callback DAO
     * holds as selected data.
     */
    public void clearData() {
        clearSelectedStatuses();
        clearSelectedDivision();
        clearSelectedMarket();
        clearSelectedRegion();
        customerCallbackDao.clearSelectedData();
    }

    public void clearSelectedDivision() {
        divisionRegionDao.clearSelectedDivision();
    }

    public void clearSelectedMarket() {
        divisionRegionDao.clearSelectedMarket();
    }

    public void clearSelectedRegion() {
        divisionRegionDao.clearSelectedRegion();
    }

    public void setInputStoreName(CharSequence inputStoreName){
        customerCallbackDao.setInputStoreName(inputStoreName);
    }

    public String getInputStoreName(){
        return customerCallbackDao.getStoreName();
    }

    /**
     * The order of this list fixes the order of items in the status dialog, and its names are the
     * keys looked up in the status map.
     */
    public List<String> getPredefinedStatuses(){
        return customerCallbackDao.getSortedCustomerCallBackStatuses();
    }
}
