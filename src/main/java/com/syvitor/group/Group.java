/*
 * Declares the contract for loading an organization's groups. The presenter asks the model, and
 * the model calls the Retrofit Network endpoint. Results come back through GroupDataListener, and
 * the presenter forwards either the list or an error message with a status code to the view.
 */
package com.syvitor.group;

import com.syvitor.base.ErrorResponse;
import com.syvitor.base.Mvp;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface Group {

    interface View extends Mvp.BaseView {
        void setGroupList(List<com.syvitor.model.group.Group> groups);

        void onError(String message, int networkErrorCode);
    }

    interface Presenter extends Mvp.BasePresenter {
        void getGroups(String orgId);
    }

    interface Model extends Mvp.BaseModel {
        void getGroups(String orgId, GroupDataListener groupDataListener);

        interface GroupDataListener {
            void onGroupResponseReceived(List<com.syvitor.model.group.Group> groups);

            void onError(ErrorResponse response, int networkErrorCode);
        }
    }

    interface Network {
        /**
         * Retrofit puts the orgId argument into the {orgId} segment and URL-encodes it, because
         * encoded is not set.
         */
        @GET("api/organizations/{orgId}/groups")
        Call<List<com.syvitor.model.group.Group>> getGroups(
                @Path("orgId") String orgId
        );
    }
}
