/*
 * Fetches an organization's groups asynchronously with Retrofit and hands the outcome to the
 * caller's listener. A 2xx response passes the body through. Any other HTTP status produces a
 * server-failure message with that status. A transport failure produces the same message with code
 * 0.
 */
package com.syvitor.group;

import com.syvitor.R;
import com.syvitor.base.ErrorResponse;
import com.syvitor.utils.NetworkUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class GroupModel implements Group.Model {

    private final Group.Network mGroupApi;

    GroupModel() {
        // The Retrofit proxy is built once per model and reused by every getGroups call, so the
        // base configuration is the one NetworkUtils had when the model was created.
        mGroupApi = NetworkUtils.getRetrofitInstance().create(Group.Network.class);
    }

    @Override
    public void getGroups(String orgId, final GroupDataListener groupDataListener) {
        Call<List<com.syvitor.model.group.Group>> groupResponseCall = mGroupApi.getGroups(orgId);
        // enqueue returns at once; Retrofit on Android delivers onResponse or onFailure on the
        // main thread by default.
        groupResponseCall.enqueue(new Callback<List<com.syvitor.model.group.Group>>() {
            @Override
            public void onResponse(Call<List<com.syvitor.model.group.Group>> call, Response<List<com.syvitor.model.group.Group>> response) {
                if (response.isSuccessful()) {
                    // A successful status can still carry a null body, for example a 204, and that
                    // null is passed on unchanged.
                    groupDataListener.onGroupResponseReceived(response.body());
                } else {
                    ErrorResponse errorResponse = new ErrorResponse();
                    errorResponse.setErrorMessage(R.string.server_fail_response);
                    // A 404, for example, reaches the listener as 404, which separates HTTP errors
                    // from the code-0 transport failures below.
                    groupDataListener.onError(errorResponse, response.raw().code());
                }
            }

            // Transport failures, where no HTTP response exists, are logged and passed to the
            // listener with code 0, since there is no HTTP status.
            @Override
            public void onFailure(Call<List<com.syvitor.model.group.Group>> call, Throwable t) {
                Timber.tag("GROUP").e(t);
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setErrorMessage(R.string.server_fail_response);
                groupDataListener.onError(errorResponse, 0);
            }
        });
    }
}
