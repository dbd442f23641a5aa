/*
 * Loads countries and their states from the server and stores both in the session user's
 * DataStore, posting CountryEvent(0) before each request. The list load asks the server to embed
 * states, saves the countries first and then each country's state list. It turns 401 and 403 into
 * AuthorizationError. The single-country load saves only the country row. Success posts
 * CountryEvent(1) and failure posts CountryEvent(2).
 */
package com.syvitor.datastore.manager;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.Country;
import com.syvitor.datastore.model.State;
import com.syvitor.eventbus.AuthorizationError;
import com.syvitor.eventbus.CountryEvent;
import com.syvitor.utils.NetworkUtils;

import java.net.HttpURLConnection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import timber.log.Timber;

public class CountryManager {

    public static final String TAG = "CountryManager";

    /**
     * Static synchronized. It calls the overload with withStates true, so the request ends in
     * ?withStates=true and each Country can carry its states.
     */
    public static synchronized void loadCountries() {
        EventBus.getDefault().post(new CountryEvent(0));
        Call<List<Country>> accountsCall = NetworkUtils.getRetrofitInstance().create(CountryController.class).getCountries(SyviTorApplication.getInstance().getSession().orgId, true);

        Response<List<Country>> countriesResponse;
        String errorMessage;
        try {
            countriesResponse = accountsCall.execute();
        } catch (Exception e) {
            // Exceptions are logged through Timber under this class's tag, and the failure event
            // carries no message.
            Timber.tag(TAG).e("loadCountries: " + e.getMessage());
            EventBus.getDefault().post(new CountryEvent(2));
            return;
        }

        // Both 403 and 401 post only AuthorizationError, with no CountryEvent(2) to close the
        // earlier CountryEvent(0).
        if (countriesResponse.code() == HttpURLConnection.HTTP_FORBIDDEN || countriesResponse.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            EventBus.getDefault().post(new AuthorizationError());
            return;
        }

        if (countriesResponse.code() != HttpURLConnection.HTTP_OK) {

            errorMessage = SyviTorApplication.getInstance().getString(R.string.default_error_message);
            EventBus.getDefault().post(new CountryEvent(2, errorMessage));
            return;
        }

        List<Country> countries = countriesResponse.body();

        // Countries are saved before any states. A country whose state list is null is skipped,
        // while an empty list is still passed to create.
        DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getCountryDao().create(countries);
        for (Country country : countries) {
            List<State> states = country.getStates();
            if (states != null) {
                DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStateDao().create(states);
            }
        }
        // Posted only after every state list is saved; if a create throws, neither this nor
        // CountryEvent(2) is posted.
        EventBus.getDefault().post(new CountryEvent(1));
    }

    /**
     * There is no 401 or 403 branch here, so those codes post CountryEvent(2) with the default
     * message. States are not requested and none are saved.
     */
    public static void loadCountry(int countryId) {
        EventBus.getDefault().post(new CountryEvent(0));
        CountryController countryController = NetworkUtils.getRetrofitInstance().create(CountryController.class);
        Call<Country> countryCall = countryController.getCountryById(SyviTorApplication.getInstance().getSession().orgId, countryId);

        Response<Country> countryResponse;
        String errorMessage;
        try {
            countryResponse = countryCall.execute();
        } catch (Exception e) {
            Timber.tag(TAG).e("loadCountry: " + e.getMessage());
            EventBus.getDefault().post(new CountryEvent(2));
            return;
        }

        if (countryResponse.code() != HttpURLConnection.HTTP_OK) {
            errorMessage = SyviTorApplication.getInstance().getString(R.string.default_error_message);
            EventBus.getDefault().post(new CountryEvent(2, errorMessage));
            return;
        }

        Country country = countryResponse.body();
        DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getCountryDao().create(country);
        EventBus.getDefault().post(new CountryEvent(1));
    }

    /**
     * Both getCountries overloads hit the same path; the second only adds the withStates query
     * flag.
     */
    interface CountryController {
        @GET("api/organizations/{orgId}/countries")
        Call<List<Country>> getCountries(@Path("orgId") long orgId);

        @GET("api/organizations/{orgId}/countries")
        Call<List<Country>> getCountries(@Path("orgId") long orgId, @Query("withStates") boolean withStates);

        @GET("api/organizations/{orgId}/countries/{countryId}")
        Call<Country> getCountryById(@Path("orgId") long orgId, @Path("countryId") long countryId);
    }

}
