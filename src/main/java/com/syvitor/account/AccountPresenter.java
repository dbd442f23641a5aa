/*
 * Connects an account view to the account model. It checks connectivity, asks the model for the
 * accounts and forwards the model's callbacks to the view. Once onDestroy has cleared the view,
 * late callbacks are dropped instead of reaching the screen.
 */
package com.syvitor.account;

import com.syvitor.R;
import com.syvitor.base.ErrorResponse;
import com.syvitor.model.account.AccountResponse;
import com.syvitor.utils.Connectivity;

public class AccountPresenter implements Account.Presenter, Account.Model.AccontDataListener {

    private Account.View mView;
    private Account.Model mModel;

    public AccountPresenter(Account.View view) {
        mView = view;
        mModel = new AccountModel();
    }

    AccountPresenter(Account.View view, Account.Model model) {
        mView = view;
        mModel = model;
    }

    @Override
    public void onDestroy() {
        mView = null;
        mModel = null;
    }

    @Override
    public void onAccountListReceived(AccountResponse response) {
        if (mView != null) {
            mView.setAccountList(response);
        }
    }

    @Override
    public void onError(ErrorResponse errorResponse) {
        if (mView != null) {
            // A resource id, when set, is resolved to text with the view's context. The status
            // code is -1 for errors that had no HTTP response, such as the offline case below.
            mView.onError(errorResponse.getMessage(mView.getContext()), errorResponse.getStatusCode());
        }
    }

    @Override
    public void getAccounts(String organizationId) {
        // Offline requests never reach the model. They report the network error string straight
        // away through the same onError path a model failure uses.
        if (!Connectivity.isConnected(mView.getContext())) {
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setErrorMessage(R.string.error_network);
            onError(errorResponse);
        } else {
            mModel.getAccounts(organizationId, this);
        }
    }
}
