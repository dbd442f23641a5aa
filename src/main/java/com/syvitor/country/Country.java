/*
 * Declares the view, presenter, model and Retrofit network contracts for loading an organization's
 * countries. The presenter drives the model, the model reports back through CountryDataListener,
 * and the presenter forwards the results or the error text to the view.
 */
package com.syvitor.country;

import com.syvitor.base.ErrorResponse;
import com.syvitor.base.Mvp;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface Country {

    interface View extends Mvp.BaseView {

        void setCountryList(List<com.syvitor.model.country.Country> countryResponse);

        void onError(String message, int resultCode);

    }

    interface Presenter extends Mvp.BasePresenter {

        void getCountries(String orginId);

    }


    interface Model extends Mvp.BaseModel {

        void getCountries(String orginId, CountryDataListener listener);

        interface CountryDataListener {

            void onCountryResponseReceived(List<com.syvitor.model.country.Country> countryResponse);

            void onError(ErrorResponse errorResponse, int statusCode);
        }
    }

    interface Network {

        /**
         * A relative path, resolved against the base URL of the Retrofit instance that creates
         * this interface; orgId fills the path segment.
         */
        @GET("api/organizations/{orgId}/countries")
        Call<List<com.syvitor.model.country.Country>> getCountries(@Path("orgId") String orgId);
    }
}
