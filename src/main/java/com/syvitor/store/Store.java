/*
 * Declares the contracts of the store screen: the View receives results, the Presenter accepts
 * requests, the Model performs them and answers through StoreDataListener, and Network describes
 * the Retrofit HTTP endpoints the Model calls. Every request is keyed by an organization id, and
 * the list requests may be paged by start index and page size.
 */
package com.syvitor.store;

import com.syvitor.base.ErrorResponse;
import com.syvitor.base.Mvp;
import com.syvitor.model.store.StoreResponse;
import com.syvitor.model.store.Stores;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Store {
    interface View extends Mvp.BaseView{
        void setStoreList(StoreResponse stores);
        void setStore(Stores store);
        /**
         * statusCode is the HTTP code of an unsuccessful response, 0 when the request failed in
         * transport, or -1 when no connection was found before sending.
         */
        void onError(String message, int statusCode);
    }

    interface Presenter extends Mvp.BasePresenter{
        void getStores(String orgId);
        void getStores(String orgId, long startIndex, long pageSize, String assignedTo);
        void getGroupStores(String orgId, String groupID, long startIndex, long pageSize);
        void getStoreByID(String orgId, String storeID);
    }

    interface Model extends Mvp.BaseModel{

        void getStores(String orgId, StoreDataListener storeDataListener);
        void getStores(String orgId, long startIndex, long pageSize,
                       String assignedTo, StoreDataListener storeDataListener);
        void getGroupStores(String orgId, String groupID, long startIndex,
                            long pageSize, StoreDataListener storeDataListener);
        void getStoreByID(String orgId, String storeID, StoreDataListener storeDataListener);

        /**
         * One listener receives the outcome of a Model call, and exactly one of its three methods
         * is called for each call.
         */
        interface StoreDataListener {
            void onStoreListReceived(StoreResponse stores);
            void onError(ErrorResponse response, int statusCode);
            void onStoreReceived(Stores store);
        }
    }

    interface Network{
        @GET("api/organizations/{orgId}/stores")
        Call<StoreResponse> getStores(
                @Path("orgId") String orgId
        );

        /**
         * Retrofit leaves a query parameter out of the URL when its value is null, so a null
         * assignedTo sends only startIndex and pageSize.
         */
        @GET("api/organizations/{orgId}/stores")
        Call<StoreResponse> getStores(
                @Path("orgId") String orgId,
                @Query("startIndex") long startIndex,
                @Query("pageSize") long pageSize,
                @Query("assignedTo") String assignedTo
        );

        @GET("api/organizations/{orgId}/stores/groupStores/{groupId}")
        Call<StoreResponse> getGroupStores(
                @Path("orgId") String orgId,
                @Path("groupId") String groupId,
                @Query("startIndex") long startIndex,
                @Query("pageSize") long pageSize
        );

        /**
         * Answers with a single Stores object rather than a StoreResponse list.
         */
        @GET("api/organizations/{orgId}/stores/{storeId}")
        Call<Stores> getStoreByID(
                @Path("orgId") String orgId,
                @Path("storeId") String storeId
        );
    }

}
