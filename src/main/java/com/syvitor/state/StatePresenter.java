/*
 * Connects a states view to its model and relays the model's results or errors to the view.
 * Connectivity is checked before any request. After onDestroy, late callbacks reach no view.
 */
package com.syvitor.state;

import com.syvitor.R;
import com.syvitor.base.ErrorResponse;
import com.syvitor.utils.Connectivity;

import java.util.List;

public class StatePresenter implements State.Presenter, State.Model.StateDataListener {
    private State.View mView;
    private State.Model mModel;

    public StatePresenter(State.View view) {
        this.mView = view;
        mModel = new StateModel();
    }

    /**
     * Package-private so code in this package can supply a different model, such as a stub.
     */
    StatePresenter(State.View view, State.Model stateModel) {
        this.mView = view;
        this.mModel = stateModel;
    }

    @Override
    public void onDestroy() {
        // Clearing both references lets pending callbacks fall through the null checks below
        // instead of updating a destroyed view.
        mModel = null;
        mView = null;
    }

    @Override
    public void onStateResponseReceived(List<com.syvitor.model.state.State> response) {
        if (mView != null) {
            mView.setStateList(response);
        }
    }

    @Override
    public void onError(ErrorResponse errorResponse, int errorCode) {
        if (mView != null) {
            // The message is resolved from its string resource using the view's context.
            mView.onError(errorResponse.getMessage(mView.getContext()), errorCode);
        }
    }

    @Override
    public void getStates(String orgId, String countryId) {
        if (!Connectivity.isConnected(mView.getContext())) {
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setErrorMessage(R.string.error_network);

            // Offline is reported with code -1, which keeps it distinct from transport failures
            // (0) and HTTP statuses.
            onError(errorResponse, -1);
        } else {
            mModel.getStates(orgId, countryId, this);
        }
    }
}
