/*
 * Sits between the visit screen and the model: it checks connectivity, forwards page requests to
 * the model with itself as listener, and passes results or error messages back to the view.
 * onDestroy drops both references, and the listener methods check the view for null, so replies
 * arriving after that are ignored.
 */
package com.syvitor.visit;

import com.syvitor.R;
import com.syvitor.base.ErrorResponse;
import com.syvitor.model.visit.VisitResponse;
import com.syvitor.utils.Connectivity;

public class VisitPresenter implements Visit.Presenter, Visit.Model.VisitDataListener {

    private Visit.Model mModel;
    private Visit.View mView;

    public VisitPresenter(Visit.View view) {
        this.mView = view;
        // The default model makes real network calls.
        mModel = new VisitModel();
    }

    /**
     * Package-private constructor that lets a caller supply the model instead of creating a
     * VisitModel.
     */
    VisitPresenter(Visit.View view, Visit.Model model) {
        this.mView = view;
        this.mModel = model;
    }

    @Override
    public void onDestroy() {
        mModel = null;
        mView = null;
    }

    @Override
    public void onVisitDataReceived(VisitResponse visitResponse) {
        if (mView != null) {
            mView.setVisitList(visitResponse);
        }
    }

    @Override
    public void onError(ErrorResponse errorResponse, int errorCode) {
        if (mView != null) {
            // The message is resolved to text with the view's context before it reaches the view.
            mView.onError(errorResponse.getMessage(mView.getContext()), errorCode);
        }
    }

    @Override
    public void getStoreVisits(int organizationId, int startIndex, int pageSize, String startDate, String endDate, long storeId) {
        // When offline, no request is made and the view gets a network error with code -1,
        // distinct from 0 for transport failures and HTTP statuses from the model.
        if (!Connectivity.isConnected(mView.getContext())) {
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setErrorMessage(R.string.error_network);
            onError(errorResponse, -1);
        } else {
            // The result comes back later through onVisitDataReceived or onError on this
            // presenter.
            mModel.getStoreVisits(organizationId, startIndex, pageSize, startDate, endDate, storeId, this);
        }
    }

    @Override
    public void getAdHocVisits(int organizationId, int startIndex, int pageSize, String startDate, String endDate) {
        // Same offline check as for store visits, reporting code -1 without calling the model.
        if (!Connectivity.isConnected(mView.getContext())) {
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setErrorMessage(R.string.error_network);
            onError(errorResponse, -1);
        } else {
            mModel.getAdHocVisits(organizationId, startIndex, pageSize, startDate, endDate, this);
        }
    }
}
