/*
 * Callback-based contract for reading and updating customer callbacks; each method returns at once
 * and reports later through CustomerApiResponse.
 */
package com.syvitor.service.rest;

import com.syvitor.service.rest.model.CustomerCallbackBody;

import java.util.List;

public interface CustomerCallbackService {

    void getCustomerCallbacks(List<Integer> customerCallbackStatuses, String storeName, String division,
                              String market, String region, int pageNumber, int pageSize, int startIndex, CustomerApiResponse callBack);

    /**
     * Receives either an ApiResult.Success, whose data type depends on the method called, or an
     * ApiResult.Error.
     */
    interface CustomerApiResponse {
        void onResult(ApiResult result);
    }

    void getCustomerCallback(int customerCallbackId, CustomerApiResponse callBack);

    void updateCustomerCallbackItem(int customerCallbackId, CustomerCallbackBody customerCallbackBody, CustomerApiResponse callBack);

    void getCustomerCallbackStatues(CustomerApiResponse callBack);

    void getBadgeCounter(CustomerApiResponse callBack);
}
