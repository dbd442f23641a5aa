/*
 * Groups the view, presenter, model and Retrofit network interfaces for loading visit lists. The
 * presenter asks the model for a page of visits, the model calls Network asynchronously, and
 * results come back through VisitDataListener to the presenter, which passes them to the view.
 * Store visits and ad hoc visits take the same paging and date arguments; only store visits also
 * take a store id.
 */
package com.syvitor.visit;

import com.syvitor.base.ErrorResponse;
import com.syvitor.base.Mvp;
import com.syvitor.model.visit.VisitResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Visit {
    interface View extends Mvp.BaseView {
        /**
         * errorCode carries -1 when there is no connection, 0 for a transport failure, or the HTTP
         * status of an unsuccessful response, as set by the presenter and model.
         */
        void onError(String message, int errorCode);

        void setVisitList(VisitResponse visitResponse);
    }

    interface Presenter extends Mvp.BasePresenter {

        void getStoreVisits(int organizationId, int startIndex, int pageSize, String startDate, String endDate, long storeId);

        void getAdHocVisits(int organizationId, int startIndex, int pageSize, String startDate, String endDate);

    }

    interface Model extends Mvp.BaseModel {

        void getStoreVisits(int organizationId, int startIndex, int pageSize, String startDate, String endDate, long storeId, VisitDataListener visitDataListener);

        void getAdHocVisits(int organizationId, int startIndex, int pageSize, String startDate, String endDate, VisitDataListener visitDataListener);

        /**
         * Implemented by the presenter, which passes itself into each model call.
         */
        interface VisitDataListener {
            void onVisitDataReceived(VisitResponse visitResponse);

            void onError(ErrorResponse errorResponse, int errorCode);
        }
    }

    /**
     * Retrofit builds the implementation; each relative URL is resolved against the base URL of
     * the instance it is created from, with organizationId substituted into the path and the rest
     * sent as query parameters.
     */
    interface Network {
        @GET("api/organizations/{organizationId}/visits/storeVisits")
        Call<VisitResponse> getStoreVisits(@Path("organizationId") int orgId, @Query("startIndex") int startIndex, @Query("pageSize") int pageSize, @Query("startDate") String startDate, @Query("endDate") String endDate, @Query("storeId") long storeId);

        @GET("api/organizations/{organizationId}/visits/adhocVisits")
        Call<VisitResponse> getAdHocVisits(@Path("organizationId") int orgId, @Query("startIndex") int startIndex, @Query("pageSize") int pageSize, @Query("startDate") String startDate, @Query("endDate") String endDate);
    }
}
