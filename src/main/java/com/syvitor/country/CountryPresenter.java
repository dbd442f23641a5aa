/*
 * Links a country view and model: it checks connectivity, starts the fetch, and forwards results
 * or resolved error text to the view. onDestroy clears both references, and each callback checks
 * the view, so responses that arrive late are dropped.
 */
package com.syvitor.country;

import com.syvitor.R;
import com.syvitor.base.ErrorResponse;
import com.syvitor.utils.Connectivity;

import java.util.List;

public class CountryPresenter implements Country.Presenter, Country.Model.CountryDataListener {

    private Country.View mView;
    private Country.Model mModel;

    public CountryPresenter(Country.View view) {
        this.mView = view;
        this.mModel = new CountryModel();
    }

    /**
     * Package-private constructor that takes any Country.Model instead of creating a CountryModel.
     */
    CountryPresenter(Country.View view, Country.Model model) {
        this.mView = view;
        this.mModel = model;
    }

    @Override
    public void onDestroy() {
        mModel = null;
        mView = null;
    }

    @Override
    public void onCountryResponseReceived(List<com.syvitor.model.country.Country> countryResponse) {
        if (mView != null) {
            mView.setCountryList(countryResponse);
        }
    }

    @Override
    public void onError(ErrorResponse errorMessage, int statusCode) {
        if (mView != null) {
            mView.onError(errorMessage.getMessage(mView.getContext()), statusCode);
        }

    }

    @Override
    public void getCountries(String orginId) {
        // With no connection the model is never called, and the error goes through onError with
        // code -1, distinct from HTTP codes and from the 0 used for transport failures.
        if (!Connectivity.isConnected(mView.getContext())) {
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setErrorMessage(R.string.error_network);
            onError(errorResponse, -1);
            return;
        }
        mModel.getCountries(orginId, this);
    }
}
