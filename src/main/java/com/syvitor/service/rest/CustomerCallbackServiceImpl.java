/*
 * Implements the customer-callback contract on top of the Retrofit provider. Each method reads the
 * organization id from the current session, enqueues one asynchronous call and reports the outcome
 * through a single CustomerApiResponse.onResult. A response counts as success only with a 2xx
 * status and a non-null body. Any other status, or a transport failure, becomes an ApiResult.Error
 * wrapping an IOException with the fixed message, so the status code is not passed on. The caller
 * must expect the callback later, on whatever thread Retrofit delivers it.
 */
package com.syvitor.service.rest;

import com.syvitor.common.SyviTorApplication;
import com.syvitor.service.rest.model.CustomerCallBack;
import com.syvitor.service.rest.model.CustomerCallBackStatus;
import com.syvitor.service.rest.model.CustomerCallbackBody;
import com.syvitor.service.rest.model.CustomerCallbacksResponse;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class CustomerCallbackServiceImpl implements CustomerCallbackService {

    /**
     * Taken once at construction, but the session, and so orgId, is read again on every call, so
     * the next request picks up a session change.
     */
    SyviTorApplication app = SyviTorApplication.getInstance();

    private final CustomerCallbackProvider provider;

    public CustomerCallbackServiceImpl(CustomerCallbackProvider provider) {
        this.provider = provider;
    }

    @Override
    public void getCustomerCallbacks(List<Integer> customerCallbackStatuses, String storeName, String division, String market, String region, int pageNumber, int pageSize, int startIndex, CustomerApiResponse callBack) {
        // Sorting is fixed to Status whatever the caller wants; pageSize and startIndex are passed
        // through unchanged.
        Call<CustomerCallbacksResponse> call = provider.getCustomerCallBacks(app.getSession().orgId, customerCallbackStatuses, storeName, division, market, region, "Status", pageSize, startIndex);
        call.enqueue(new Callback<CustomerCallbacksResponse>() {
            @Override
            public void onResponse(Call<CustomerCallbacksResponse> call, Response<CustomerCallbacksResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Only the list is delivered and the paging total is dropped here;
                    // getBadgeCounter reads the total instead.
                    callBack.onResult(new ApiResult.Success(response.body().getList()));
                } else {
                    callBack.onResult(new ApiResult.Error(new IOException("Error fetching data")));
                }
            }

            @Override
            public void onFailure(Call<CustomerCallbacksResponse> call, Throwable t) {
                // The Throwable is not attached here, so the cause of the network failure does not
                // reach the caller.
                callBack.onResult(new ApiResult.Error(new IOException("Error fetching data")));
            }

        });
    }

    @Override
    public void getBadgeCounter(CustomerApiResponse callBack) {
        // Requests one row from index 0 with every filter null, so Retrofit sends no filter
        // parameters and the request is unfiltered; only the response's total row count is used.
        Call<CustomerCallbacksResponse> call = provider.getCustomerCallBacks(app.getSession().orgId, null, null, null, null, null, "Status", 1, 0);
        call.enqueue(new Callback<CustomerCallbacksResponse>() {
            @Override
            public void onResponse(Call<CustomerCallbacksResponse> call, Response<CustomerCallbacksResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Success carries the total row count, not the list.
                    callBack.onResult(new ApiResult.Success(response.body().getTotalRowCount()));
                } else {
                    callBack.onResult(new ApiResult.Error(new IOException("Error fetching data")));
                }
            }

            @Override
            public void onFailure(Call<CustomerCallbacksResponse> call, Throwable t) {
                callBack.onResult(new ApiResult.Error(new IOException("Error fetching data")));
            }
        });
    }

    @Override
    public void getCustomerCallback(int customerCallbackId, CustomerApiResponse callBack) {
        Call<CustomerCallBack> call = provider.getCustomerCallBack(app.getSession().orgId, customerCallbackId);
        call.enqueue(new Callback<CustomerCallBack>() {
            @Override
            public void onResponse(Call<CustomerCallBack> call, Response<CustomerCallBack> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The whole CustomerCallBack body becomes the Success data.
                    callBack.onResult(new ApiResult.Success(response.body()));
                } else {
                    callBack.onResult(new ApiResult.Error(new IOException("Error fetching data")));
                }
            }

            @Override
            public void onFailure(Call<CustomerCallBack> call, Throwable t) {
                callBack.onResult(new ApiResult.Error(new IOException("Error fetching data")));
            }
        });
    }

    @Override
    public void updateCustomerCallbackItem(int customerCallbackId, CustomerCallbackBody customerCallbackBody, CustomerApiResponse callBack) {
        Call<ResponseBody> call = provider.updateCustomerCallBack(app.getSession().orgId, customerCallbackId, customerCallbackBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Success carries only Boolean true; the response body's content is not read.
                if (response.isSuccessful() && response.body() != null) {
                    callBack.onResult(new ApiResult.Success(true));
                } else {
                    callBack.onResult(new ApiResult.Error(new IOException("Error fetching data")));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Unlike the read calls, this keeps the transport failure as the IOException
                // cause.
                callBack.onResult(new ApiResult.Error(new IOException("Error fetching data", t)));
            }
        });
    }

    @Override
    public void getCustomerCallbackStatues(CustomerApiResponse callBack) {
        Call<List<CustomerCallBackStatus>> call = provider.getCallBackStatuses(app.getSession().orgId);
        call.enqueue(new Callback<List<CustomerCallBackStatus>>() {
            @Override
            public void onResponse(Call<List<CustomerCallBackStatus>> call, Response<List<CustomerCallBackStatus>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callBack.onResult(new ApiResult.Success(response.body()));
                    // Logs the HTTP status code under the statuses-response tag on both branches:
                    // after the callback on success, before it on error.
                    Timber.tag("statuses-response").d(response.code() + "");
                } else {
                    Timber.tag("statuses-response").d(response.code() + "");
                    callBack.onResult(new ApiResult.Error(new IOException("Error fetching data")));
                }
            }

            @Override
            public void onFailure(Call<List<CustomerCallBackStatus>> call, Throwable t) {
                // getMessage may return null, which the string concatenation turns into the text
                // null.
                Timber.tag("statuses-response").d(t.getMessage() + "");
                callBack.onResult(new ApiResult.Error(new IOException("Error fetching data", t)));
            }
        });
    }

}
