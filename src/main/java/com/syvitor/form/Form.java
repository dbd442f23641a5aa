/*
 * Defines the contract for loading paged form lists in a view–presenter–model split. The view asks
 * the Presenter, the Model runs the Network calls and hands back either a FormResponse or an
 * ErrorResponse through FormDataListener, and the result ends at View.setFormList or View.onError.
 * The store and ad hoc list calls hit the same endpoint path and differ only in the query flags
 * they send.
 */
package com.syvitor.form;

import com.syvitor.base.ErrorResponse;
import com.syvitor.base.Mvp;
import com.syvitor.datastore.model.ActivityFormResponse;
import com.syvitor.model.newform.FormResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Form {
    interface View extends Mvp.BaseView {
        void setFormList(FormResponse formResponse);
        /**
         * Receives an error message that is already resolved to text, plus the HTTP status code
         * when one exists.
         */
        void onError(String errorMessage, int statusCode);
    }

    interface Network{

        /**
         * Pages through forms by startIndex and pageSize; onlyStore and storeId are sent as query
         * parameters to filter by store.
         */
        @GET("api/organizations/{orgId}/forms/v5")
        Call<FormResponse> getStoreFormList(@Path("orgId") long orgId, @Query("startIndex") int startIndex, @Query("pageSize") int pageSize,
                                            @Query("onlyStore") boolean onlyStore, @Query("storeId") long storeId);

        /**
         * Same path as the store call, but sends the onlyAdhoc flag instead of the store
         * parameters.
         */
        @GET("api/organizations/{orgId}/forms/v5")
        Call<FormResponse> getAdhocFormList(@Path("orgId") long orgId, @Query("startIndex") int startIndex, @Query("pageSize") int pageSize,
                                            @Query("onlyAdhoc") boolean onlyAdhoc);

        @GET("api/organizations/{orgId}/forms/activityItemsForms")
        Call<ArrayList<ActivityFormResponse>> getActivityFormList(@Path("orgId") long orgId);

    }
    interface Presenter extends Mvp.BasePresenter{
        void getStoreFormList(long orgId, int startIndex, int pageSize, boolean onlyStore, long storeId);

        void getAdhocFormList(long orgId, int startIndex, int pageSize, boolean onlyAdhoc);


    }
    interface Model extends Mvp.BaseModel {

        void getStoreFormList(long orgId, int startIndex, int pageSize, boolean onlyStore, long storeId, FormDataListener formDataListener);

        void getAdhocFormList(long orgId, int startIndex, int pageSize, boolean onlyAdhoc, FormDataListener formDataListener);


        /**
         * Callback through which the Model returns results asynchronously; each request ends in
         * exactly one of the two methods.
         */
        interface FormDataListener {
            void onFormListReceived(FormResponse formResponse);
            void onError(ErrorResponse errorResponse);
        }
    }
}
