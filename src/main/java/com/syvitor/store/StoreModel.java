/*
 * Implements Store.Model by enqueueing the matching Store.Network call on one shared Retrofit
 * service and translating its outcome for the listener. A successful response's body goes to
 * onStoreListReceived for the three list requests, or to onStoreReceived for the single-store
 * request. An unsuccessful response becomes an ErrorResponse that carries the fixed
 * server_fail_response message together with the HTTP status. Each method returns as soon as the
 * call is queued, so the listener is notified later, and the methods share no state besides the
 * service.
 */
package com.syvitor.store;

import com.syvitor.R;
import com.syvitor.base.ErrorResponse;
import com.syvitor.model.store.StoreResponse;
import com.syvitor.model.store.Stores;
import com.syvitor.utils.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Runs Store.Network calls asynchronously and forwards the results to the listener. Transport
 * failures are logged and reported to the listener as errors with code 0.
 */
public class StoreModel implements Store.Model {

    private final String TAG = "STORE";
    /**
     * Built once per model from the shared Retrofit instance; every method below reuses it.
     */
    private final Store.Network mStoreApi = NetworkUtils.getRetrofitInstance().create(Store.Network.class);

    /**
     * Package-private, so only classes in this package, such as StorePresenter, create the model.
     */
    StoreModel(){

    }

    @Override
    public void getStores(String orgId, final StoreDataListener storeDataListener) {
        // enqueue runs the request off the calling thread; Retrofit then calls exactly one of
        // onResponse or onFailure.
        mStoreApi.getStores(orgId).enqueue(new Callback<StoreResponse>() {
            @Override
            public void onResponse(Call<StoreResponse> call, Response<StoreResponse> response) {
                // isSuccessful holds only for status codes 200 to 299; anything else, such as 404,
                // takes the error branch.
                if (response.isSuccessful())
                    storeDataListener.onStoreListReceived(response.body());
                else {
                    // The server's own error body is not read; every unsuccessful response gets
                    // the same message resource and differs only in the status passed on.
                    ErrorResponse errorResponse = new ErrorResponse();
                    errorResponse.setErrorMessage(R.string.server_fail_response);
                    // raw().code() is the status of the underlying HTTP response, for example 500,
                    // which the presenter forwards unchanged to the view.
                    storeDataListener.onError(errorResponse, response.raw().code());
                }
            }

            @Override
            public void onFailure(Call<StoreResponse> call, Throwable t) {
                // The listener is told of the failure, so a view waiting on this request receives
                // an error.
                Timber.tag(TAG).e(t);
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setErrorMessage(R.string.server_fail_response);
                storeDataListener.onError(errorResponse, 0);
            }
        });
    }

    @Override
    public void getStores(String orgId, long startIndex, long pageSize,
                          String assignedTo, final StoreDataListener storeDataListener) {
        // Handled the same way as the unpaged request; only the query differs, with startIndex and
        // pageSize passed through as given.
        mStoreApi.getStores(orgId, startIndex, pageSize, assignedTo).enqueue(new Callback<StoreResponse>() {
            @Override
            public void onResponse(Call<StoreResponse> call, Response<StoreResponse> response) {
                if(response.isSuccessful()) {
                    storeDataListener.onStoreListReceived(response.body());
                }else{
                    ErrorResponse errorResponse = new ErrorResponse();
                    errorResponse.setErrorMessage(R.string.server_fail_response);
                    storeDataListener.onError(errorResponse, response.raw().code());
                }
            }

            @Override
            public void onFailure(Call<StoreResponse> call, Throwable t) {
                Timber.tag(TAG).e(t);
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setErrorMessage(R.string.server_fail_response);
                storeDataListener.onError(errorResponse, 0);
            }
        });
    }

    @Override
    public void getGroupStores(String orgId, String groupID, long startIndex,
                               long pageSize, final StoreDataListener storeDataListener) {
        // groupID goes into the path, and results come back through the same list callback, so the
        // view gets them just as it gets the other list requests.
        mStoreApi.getGroupStores(orgId, groupID, startIndex, pageSize).enqueue(new Callback<StoreResponse>() {
            @Override
            public void onResponse(Call<StoreResponse> call, Response<StoreResponse> response) {
                if(response.isSuccessful()) {
                    storeDataListener.onStoreListReceived(response.body());
                }else{
                    ErrorResponse errorResponse = new ErrorResponse();
                    errorResponse.setErrorMessage(R.string.server_fail_response);
                    storeDataListener.onError(errorResponse, response.raw().code());
                }
            }

            @Override
            public void onFailure(Call<StoreResponse> call, Throwable t) {
                Timber.tag(TAG).e(t);
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setErrorMessage(R.string.server_fail_response);
                storeDataListener.onError(errorResponse, 0);
            }
        });
    }

    @Override
    public void getStoreByID(String orgId, String storeID, final StoreDataListener storeDataListener) {
        mStoreApi.getStoreByID(orgId, storeID).enqueue(new Callback<Stores>() {
            @Override
            public void onResponse(Call<Stores> call, Response<Stores> response) {
                if(response.isSuccessful()){
                    // The single-store result goes to onStoreReceived, not onStoreListReceived, so
                    // the view receives it through setStore.
                    storeDataListener.onStoreReceived(response.body());
                }else{
                    ErrorResponse errorResponse = new ErrorResponse();
                    errorResponse.setErrorMessage(R.string.server_fail_response);
                    storeDataListener.onError(errorResponse, response.raw().code());
                }
            }

            @Override
            public void onFailure(Call<Stores> call, Throwable t) {
                // Logged with the model's tag before the listener is told, as in the other failure
                // handlers.
                Timber.tag(TAG).e(t);
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setErrorMessage(R.string.server_fail_response);
                storeDataListener.onError(errorResponse, 0);
            }
        });
    }

}
