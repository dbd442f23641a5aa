/*
 * Declares the contract for loading an organization's accounts. A view shows a list or an error, a
 * presenter starts the load, a model fetches the data and reports back through a listener, and a
 * Retrofit interface makes the HTTP call.
 */
package com.syvitor.account;

import com.syvitor.base.ErrorResponse;
import com.syvitor.base.Mvp;
import com.syvitor.model.account.AccountResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface Account {

    interface View extends Mvp.BaseView {
        void setAccountList(AccountResponse response);

        void onError(String errorString, int statusCode);
    }

    interface Presenter extends Mvp.BasePresenter {
        void getAccounts(String organizationId);
    }

    interface Model extends Mvp.BaseModel {
        void getAccounts(String organizationId, AccontDataListener listener);

        interface AccontDataListener {
            void onAccountListReceived(AccountResponse response);

            void onError(ErrorResponse errorResponse);
        }
    }

    public interface Network {

        /**
         * The orgId path segment is filled from the argument, so an id of "42" requests
         * api/organizations/42/accounts relative to the Retrofit base URL.
         */
        @GET("api/organizations/{orgId}/accounts")
        Call<AccountResponse> getAccounts(@Path("orgId") String organizationID);

    }

}
