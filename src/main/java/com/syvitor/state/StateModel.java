/*
 * Fetches the list of states for an organization and country asynchronously through Retrofit and
 * turns each outcome into a listener call. A 2xx reply delivers the parsed body. Any other reply,
 * or a transport failure, delivers an ErrorResponse carrying the generic server-failure string
 * resource.
 */
package com.syvitor.state;

import com.syvitor.R;
import com.syvitor.base.ErrorResponse;
import com.syvitor.utils.NetworkUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class StateModel implements State.Model {
    private final State.Network mStateApi;

    StateModel() {
        // The Retrofit service proxy is built once per model and reused for every request.
        mStateApi = NetworkUtils.getRetrofitInstance().create(State.Network.class);
    }

    @Override
    public void getStates(String orgId, String countryId, final StateDataListener stateDataListener) {
        // enqueue runs the call off the calling thread, and the listener is invoked later from the
        // callback.
        mStateApi.getStates(orgId, countryId).enqueue(new Callback<List<com.syvitor.model.state.State>>() {
            @Override
            public void onResponse(Call<List<com.syvitor.model.state.State>> call, Response<List<com.syvitor.model.state.State>> response) {
                // isSuccessful covers any status from 200 to 299.
                if (response.isSuccessful()) {

                    stateDataListener.onStateResponseReceived(response.body());
                } else {
                    ErrorResponse errorResponse = new ErrorResponse();
                    errorResponse.setErrorMessage(R.string.server_fail_response);
                    // The raw HTTP status, such as 404 or 500, is passed along so the view can
                    // tell failures apart.
                    stateDataListener.onError(errorResponse,response.raw().code());
                }
            }

            @Override
            public void onFailure(Call<List<com.syvitor.model.state.State>> call, Throwable t) {
                // A transport failure is logged and passed to the listener as an error with
                // no HTTP status (0).
                Timber.tag("STATE").e(t);
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setErrorMessage(R.string.server_fail_response);
                stateDataListener.onError(errorResponse, 0);
            }
        });
    }
}
