/*
 * Fetches accounts over HTTP with Retrofit and turns every outcome into exactly one listener call.
 * A successful response passes its body on. A non-2xx response or a transport failure becomes an
 * ErrorResponse carrying the generic server-failure string resource. The request is enqueued, so
 * the listener is called asynchronously after getAccounts has returned.
 */
package com.syvitor.account;

import com.syvitor.R;
import com.syvitor.base.ErrorResponse;
import com.syvitor.model.account.AccountResponse;
import com.syvitor.utils.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class AccountModel implements Account.Model {

    private final Account.Network mAccountApi;

    AccountModel() {
        // The API proxy is built once per model from the shared Retrofit instance and is reused
        // for every request.
        mAccountApi = NetworkUtils.getRetrofitInstance().create(Account.Network.class);
    }

    @Override
    public void getAccounts(String organizationId, final AccontDataListener listener) {

        mAccountApi.getAccounts(organizationId).enqueue(new Callback<AccountResponse>() {

            @Override
            public void onResponse(Call<AccountResponse> call, Response<AccountResponse> response) {
                if (response.isSuccessful()) {
                    listener.onAccountListReceived(response.body());
                } else {
                    ErrorResponse error = new ErrorResponse();
                    error.setErrorMessage(R.string.server_fail_response);
                    // The raw HTTP code, for example 404 or 500, is kept so the view can tell
                    // failures apart. The transport-failure path below never sets it, so there it
                    // stays at -1.
                    error.setStatusCode(response.raw().code());
                    listener.onError(error);
                }
            }

            @Override
            public void onFailure(Call<AccountResponse> call, Throwable t) {
                // Transport failures such as no connection, timeouts or parse errors are
                // logged and reported to the listener.
                Timber.tag("ACCOUNT").e(t);
                ErrorResponse error = new ErrorResponse();
                error.setErrorMessage(R.string.server_fail_response);
                listener.onError(error);
            }

        });
    }
}
