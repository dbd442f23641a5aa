/*
 * Connects the callback REST service and the per-user callback DAO to the UI. Each fetch method
 * starts an asynchronous service call and posts the outcome into one of three LiveData streams as
 * a BaseResult holding either data or a string resource id. fetchFirstThreeCustomerCallBackItems
 * and fetchCustomerCallBackList both post into the same list stream, so an observer sees whichever
 * response arrives last. The list fetch reads its filters from the DAO, and saveSelectedItem
 * writes the chosen callback there for other screens to read.
 */
package com.syvitor.ui.customercallback;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.dao.CustomerCallbackDao;
import com.syvitor.service.rest.ApiResult;
import com.syvitor.service.rest.BaseResult;
import com.syvitor.service.rest.CustomerCallbackProvider;
import com.syvitor.service.rest.CustomerCallbackService;
import com.syvitor.service.rest.CustomerCallbackServiceImpl;
import com.syvitor.service.rest.model.CustomerCallBack;
import com.syvitor.utils.NetworkUtils;

import java.util.List;

public class CustomerCallbackViewModel extends ViewModel {
    private CustomerCallbackService customerCallbackService;
    private MutableLiveData<BaseResult<List<CustomerCallBack>>> _customerCallbacksResult = new MutableLiveData<>();
    /**
     * Read-only alias of the mutable stream above, so observers cannot post values; the other two
     * aliases follow the same pattern.
     */
    LiveData<BaseResult<List<CustomerCallBack>>> customerCallbacksResult = _customerCallbacksResult;
    private CustomerCallbackDao customerCallbackDao;
    private MutableLiveData<BaseResult<Integer>> _customerBadgeCounter = new MutableLiveData<>();
    LiveData<BaseResult<Integer>> customerBadgeCounter = _customerBadgeCounter;
    private MutableLiveData<BaseResult<CustomerCallBack>> _customerCallbackResult = new MutableLiveData<>();
    LiveData<BaseResult<CustomerCallBack>> customerCallbackResult = _customerCallbackResult;

    public CustomerCallbackViewModel() {
        CustomerCallbackProvider customerCallbackProvider = NetworkUtils.getRetrofitInstance().create(CustomerCallbackProvider.class);
        this.customerCallbackService = new CustomerCallbackServiceImpl(customerCallbackProvider);
        // The DAO is opened for the user id of the current session, so a session must exist before
        // this view model is created.
        final int userId = SyviTorApplication.getInstance().getSession().userId;
        this.customerCallbackDao = DataStore.getInstance(userId).getCustomerCallbackDao();
    }

    public LiveData<BaseResult<List<CustomerCallBack>>> getCustomerCallbacksResult() {
        return customerCallbacksResult;
    }

    public LiveData<BaseResult<CustomerCallBack>> getCustomerCallbackResult() {
        return customerCallbackResult;
    }

    public LiveData<BaseResult<Integer>> getCustomerBadgeCounter() {
        return customerBadgeCounter;
    }

    /**
     * Unfiltered request for page 1 holding at most 3 items.
     */
    public void fetchFirstThreeCustomerCallBackItems() {
        customerCallbackService.getCustomerCallbacks(
                null, //List of Status
                null, //Store Name
                null, //Division
                null, //Market
                null, //Region
                1, //Page Number
                3, //Page Size
                1,
                (apiRes) -> {
                    // Any non-success result, whatever its cause, is reported as the
                    // update_pending string. postValue may be called from any thread, so the
                    // thread the callback runs on does not matter.
                    if (apiRes instanceof ApiResult.Success) {
                        ApiResult.Success<List<CustomerCallBack>> success = (ApiResult.Success<List<CustomerCallBack>>) apiRes;
                        _customerCallbacksResult.postValue(new BaseResult<>(success.getData()));
                    } else {
                        _customerCallbacksResult.postValue(new BaseResult<>(R.string.update_pending));
                    }
                });
    }

    public void fetchCustomerCallBackList(final int pageNumber) {
        List selectedStatus = customerCallbackDao.getSelectedStatuses();
        String storeName = customerCallbackDao.getStoreName();
        // Empty strings from the DAO become null, so the service gets no filter rather than an
        // empty one. For example "" becomes null, while "North" and null pass through unchanged.
        // The status list is passed as stored.
        storeName = storeName != null && storeName.isEmpty() ? null : storeName;
        String division = customerCallbackDao.getSelectedDivision();
        division = division != null && division.isEmpty() ? null : division;
        String market = customerCallbackDao.getSelectedMarket();
        market = market != null && market.isEmpty() ? null : market;
        String region = customerCallbackDao.getSelectedRegion();
        region = region != null && region.isEmpty() ? null : region;
        // Pages hold up to 100 callbacks.
        customerCallbackService.getCustomerCallbacks(selectedStatus, storeName, division, market, region, pageNumber,
                100, 1,
                (apiRes) -> {
                    if (apiRes instanceof ApiResult.Success) {
                        ApiResult.Success<List<CustomerCallBack>> success = (ApiResult.Success<List<CustomerCallBack>>) apiRes;
                        _customerCallbacksResult.postValue(new BaseResult<>(success.getData()));
                    } else {
                        _customerCallbacksResult.postValue(new BaseResult<>(R.string.update_pending));
                    }
                });
    }

    public void fetchCustomerBadgeCounter() {
        // The counter goes into its own stream, separate from the list results.
        customerCallbackService.getBadgeCounter((apiRes) -> {
            if (apiRes instanceof ApiResult.Success) {
                ApiResult.Success<Integer> success = (ApiResult.Success<Integer>) apiRes;
                _customerBadgeCounter.postValue(new BaseResult<>(success.getData()));
            } else {
                _customerBadgeCounter.postValue(new BaseResult<>(R.string.update_pending));
            }
        });
    }

    /**
     * The result goes to the single-item stream, not the list stream.
     */
    public void fetchCustomerCallbackItem(final int customerCallbackId) {
        customerCallbackService.getCustomerCallback(customerCallbackId,
                (apiRes) -> {
                    if (apiRes instanceof ApiResult.Success) {
                        ApiResult.Success<CustomerCallBack> success = (ApiResult.Success<CustomerCallBack>) apiRes;
                        _customerCallbackResult.postValue(new BaseResult<>(success.getData()));
                    } else {
                        _customerCallbackResult.postValue(new BaseResult<>(R.string.update_pending));
                    }
                });
    }

    /**
     * The selection is kept in the DAO rather than passed in an intent, so the details screen can
     * read it after the list screen starts it.
     */
    public void saveSelectedItem(final CustomerCallBack customerCallBack) {
        customerCallbackDao.setSelectedCustomerCallback(customerCallBack);
    }
}
