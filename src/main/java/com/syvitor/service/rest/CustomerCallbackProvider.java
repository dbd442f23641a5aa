/*
 * Retrofit declaration of the customer-callback endpoints. Each path is resolved against the
 * Retrofit base URL and scoped by organization id. Retrofit generates the implementation, and each
 * method returns an unexecuted Call that the service layer enqueues.
 */
package com.syvitor.service.rest;

import com.syvitor.service.rest.model.CustomerCallBack;
import com.syvitor.service.rest.model.CustomerCallBackStatus;
import com.syvitor.service.rest.model.CustomerCallbackBody;
import com.syvitor.service.rest.model.CustomerCallbacksResponse;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CustomerCallbackProvider {
    /**
     * Retrofit repeats customerCallbackStatuses once per list element and leaves out any query
     * parameter passed as null, so a null filter does not narrow the results. The market argument
     * is sent as the cluster parameter.
     */
    @GET("api/organizations/{orgId}/customerCallbacks")
    Call<CustomerCallbacksResponse> getCustomerCallBacks(@Path("orgId") int orgId,
                                        @Query("customerCallbackStatuses") List<Integer> customerCallbackStatuses,
                                        @Query("store") String store,
                                        @Query("division") String division,
                                        @Query("cluster") String market,
                                        @Query("region") String region,
                                        @Query("orderBy") String orderBy,
                                        @Query("pageSize") int pageSize,
                                        @Query("startIndex") int startIndex);


    @GET("api/organizations/{orgId}/customerCallbacks/{customerCallbackId}")
    Call<CustomerCallBack> getCustomerCallBack(@Path("orgId") int orgId, @Path("customerCallbackId") int customerCallbackId);

    /**
     * Uses the same path as the single-item GET; the POST verb and the body, serialized by the
     * configured converter, select the update.
     */
    @POST("api/organizations/{orgId}/customerCallbacks/{customerCallbackId}")
    Call<ResponseBody> updateCustomerCallBack(@Path("orgId") int orgId, @Path("customerCallbackId") int customerCallbackId, @Body CustomerCallbackBody customerCallbackBody);

    @GET("api/organizations/{orgId}/customerCallbacks/statuses")
    Call<List<CustomerCallBackStatus>> getCallBackStatuses(@Path("orgId") int orgId);
}
