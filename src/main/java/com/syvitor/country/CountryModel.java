/*
 * Fetches an organization's country list asynchronously through Retrofit and reports the outcome
 * to a listener. On success the parsed body is passed on; in every other case an ErrorResponse
 * with the generic server-failure message is sent.
 */
package com.syvitor.country;

import com.syvitor.R;
import com.syvitor.base.ErrorResponse;
import com.syvitor.utils.NetworkUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class CountryModel implements Country.Model {

    private final Country.Network mCountryApi;

    CountryModel() {
        // Built once per model from the Retrofit instance returned by NetworkUtils.
        mCountryApi = NetworkUtils.getRetrofitInstance().create(Country.Network.class);
    }

    @Override
    public void getCountries(String orginId, final Country.Model.CountryDataListener countryDataListener) {
        Call<List<com.syvitor.model.country.Country>> call = mCountryApi.getCountries(orginId);
        // enqueue returns at once, and the listener is called later from Retrofit's callback,
        // which on Android runs on the main thread by default.
        call.enqueue(new Callback<List<com.syvitor.model.country.Country>>() {
            @Override
            public void onResponse(Call<List<com.syvitor.model.country.Country>> call, Response<List<com.syvitor.model.country.Country>> response) {
                // A non-2xx status is not a failure to Retrofit, so it is reported here with its
                // HTTP code, such as 401 or 500, for the view to act on.
                if (response.isSuccessful()) {
                    countryDataListener.onCountryResponseReceived(response.body());
                } else {
                    ErrorResponse errorResponse = new ErrorResponse();
                    errorResponse.setErrorMessage(R.string.server_fail_response);
                    countryDataListener.onError(errorResponse, response.raw().code());
                }
            }

            @Override
            public void onFailure(Call<List<com.syvitor.model.country.Country>> call, Throwable t) {
                // Transport failures are logged and reported with the generic server-failure
                // message; no HTTP status exists, so the code is 0.
                Timber.tag("Country").e(t);
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setErrorMessage(R.string.server_fail_response);
                countryDataListener.onError(errorResponse, 0);
            }
        });


    }
}
