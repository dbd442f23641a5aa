/*
 * Mediates between a Store.View and a Store.Model, and registers itself as the model's listener
 * for every request. Each request method first checks connectivity through the view's context.
 * When offline, it reports error_network with status -1 at once and never calls the model. Results
 * and errors reach the view only while mView is set, so callbacks that arrive after onDestroy are
 * dropped.
 */
package com.syvitor.store;

import com.syvitor.R;
import com.syvitor.base.ErrorResponse;
import com.syvitor.model.store.StoreResponse;
import com.syvitor.model.store.Stores;
import com.syvitor.utils.Connectivity;

public class StorePresenter implements Store.Presenter, Store.Model.StoreDataListener {

    private Store.Model mModel;
    private Store.View mView;

    public StorePresenter(Store.View view){
        mView = view;
        mModel =new StoreModel();
    }

    /**
     * Package-private constructor that takes any Store.Model instead of building a StoreModel.
     */
    StorePresenter(Store.View view, Store.Model model){
        mView = view;
        mModel = model;
    }

    @Override
    public void onStoreListReceived(StoreResponse stores) {
        if (mView!=null)
            mView.setStoreList(stores);
    }

    @Override
    public void onError(ErrorResponse response, int statusCode) {
        // The message resource is resolved with the view's context, so it is read only after the
        // null check.
        if(mView != null)
            mView.onError(response.getMessage(mView.getContext()), statusCode);
    }

    @Override
    public void onStoreReceived(Stores store) {
        if(mView != null)
            mView.setStore(store);
    }


    @Override
    public void onDestroy() {
        // The request methods call mView.getContext() without a null check, so they must not be
        // called after this.
        mModel = null;
        mView = null;
    }

    @Override
    public void getStores(String orgId) {
        if(!Connectivity.isConnected(mView.getContext())) {
            ErrorResponse response = new ErrorResponse();
            response.setErrorMessage(R.string.error_network);
            // Goes through the same onError as model failures, so the view has one error path; -1
            // keeps this case apart from HTTP codes and the 0 of transport failures.
            onError(response,-1);
        }else {
            mModel.getStores(orgId, this);
        }
    }

    @Override
    public void getStores(String orgId, long startIndex, long pageSize, String assignedTo) {
        if(!Connectivity.isConnected(mView.getContext())) {
            ErrorResponse response = new ErrorResponse();
            response.setErrorMessage(R.string.error_network);
            onError(response,-1);
        }else {
            mModel.getStores(orgId, startIndex, pageSize, assignedTo, this);
        }
    }


    @Override
    public void getGroupStores(String orgId, String groupID, long startIndex, long pageSize) {
        if(!Connectivity.isConnected(mView.getContext())) {
            ErrorResponse response = new ErrorResponse();
            response.setErrorMessage(R.string.error_network);
            onError(response,-1);
        }else {
            mModel.getGroupStores(orgId, groupID, startIndex, pageSize, this);
        }
    }

    @Override
    public void getStoreByID(String orgId, String storeID) {
        if(!Connectivity.isConnected(mView.getContext())) {
            ErrorResponse response = new ErrorResponse();
            response.setErrorMessage(R.string.error_network);
            onError(response,-1);
        }else {
            mModel.getStoreByID(orgId, storeID, this);
        }
    }
}
