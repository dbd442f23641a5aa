/*
 * Supplies the callback details screen with the selected callback and the status list from the
 * per-user callback DAO, and sends status and note updates to the REST service. The result of each
 * update is posted to LiveData that the activity observes, so the network callback never touches
 * the UI directly.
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
import com.syvitor.service.rest.model.CustomerCallBackStatus;
import com.syvitor.service.rest.model.CustomerCallbackBody;
import com.syvitor.utils.NetworkUtils;

import java.util.List;

import retrofit2.Retrofit;

public class CustomerCallbackDetailsViewModel extends ViewModel {
    private CustomerCallbackService customerCallbackService;
    private final CustomerCallbackDao customerCallbackDao;

    /**
     * The mutable holder stays private, and the activity sees only the read-only LiveData.
     * postValue is used so that the service callback can publish from a thread other than the main
     * one.
     */
    private MutableLiveData<BaseResult<Boolean>> _isCustomerCallbackUpdated = new MutableLiveData<>();
    LiveData<BaseResult<Boolean>> isCustomerCallbackUpdated = _isCustomerCallbackUpdated;

    public CustomerCallbackDetailsViewModel() {
        Retrofit retrofit = NetworkUtils.getRetrofitInstance();
        CustomerCallbackProvider customerCallbackProvider = retrofit.create(CustomerCallbackProvider.class);
        customerCallbackService = new CustomerCallbackServiceImpl(customerCallbackProvider);
        customerCallbackDao = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId)
                .getCustomerCallbackDao();
    }

    /**
     * A Success result is published with its data cast to Boolean. Any other result becomes a
     * BaseResult carrying the R.string.server_error resource id.
     */
    public void updateCustomerCallbackItem(int id, final CustomerCallbackBody customerCallbackBody) {
        customerCallbackService.updateCustomerCallbackItem(id,
                customerCallbackBody,
                apiResult -> {
                    if (apiResult instanceof ApiResult.Success) {
                        _isCustomerCallbackUpdated.postValue(new BaseResult<>((Boolean) apiResult.data));
                    } else {
                        _isCustomerCallbackUpdated.postValue(new BaseResult<>(R.string.server_error));
                    }
                });
    }

    public LiveData<BaseResult<Boolean>> getIsCustomerCallbackUpdated() {
        return isCustomerCallbackUpdated;
    }

    public CustomerCallBack getSelectedCustomerCallBack(){
        return customerCallbackDao.getSelectedCustomerCallback();
    }

    public List<CustomerCallBackStatus> getCustomerCallbackStatuses(){
        return customerCallbackDao.getCustomerCallBackStatuses();
    }

    /**
     * Finds the spinner index of the selected callback's status by a linear name match. For
     * example, with the list [New, Called, Closed] and a status named Called, it returns 1. When
     * no name matches, it returns 0.
     */
    public int getSelectedStatus(){
        final CustomerCallBack customerCallBack = customerCallbackDao.getSelectedCustomerCallback();
        final List<CustomerCallBackStatus> statuses = customerCallbackDao.getCustomerCallBackStatuses();
        for(int i = 0; i < statuses.size(); i++){
           final CustomerCallBackStatus customerCallBackStatus = statuses.get(i);
           if(customerCallBackStatus.getName().equals(customerCallBack.getCustomerCallbackStatus().getName())){
               return i;
           }
        }
        return 0;
    }
}
