/*
 * Declares the contracts of the states lookup. The presenter asks the model, the model calls the
 * REST endpoint and reports back through StateDataListener, and the presenter forwards results or
 * error text to the view.
 */
package com.syvitor.state;

import com.syvitor.base.ErrorResponse;
import com.syvitor.base.Mvp;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Define all the interfaces for View, Presenter and Model of this module
 */
public interface State {
    interface Network {
        /**
         * Retrofit fills the placeholders from the arguments, so orgId "7" and countryId "3"
         * request api/organizations/7/states/byCountry/3, relative to the configured base URL.
         */
        @GET("api/organizations/{orgId}/states/byCountry/{countryId}")
        Call<List<com.syvitor.model.state.State>> getStates(@Path("orgId") String orgId, @Path("countryId") String countryId);
    }

    interface View extends Mvp.BaseView {
        void setStateList(List<com.syvitor.model.state.State> stateList);

        void onError(String errorMessage, int errorCode);
    }

    interface Presenter extends Mvp.BasePresenter {
        void getStates(String orgId, String countryId);
    }

    interface Model extends Mvp.BaseModel {
        void getStates(String orgId, String countryId, StateDataListener stateDataListener);

        interface StateDataListener {
            void onStateResponseReceived(List<com.syvitor.model.state.State> response);

            /**
             * In the shown implementations, errorCode is the HTTP status of a non-2xx reply, 0 for
             * a transport failure, or -1 when no network is available.
             */
            void onError(ErrorResponse errorResponse, int errorCode);
        }
    }
}
