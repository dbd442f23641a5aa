/*
 * Loads the organization's groups and stores them in the session user's DataStore, bracketed by
 * GroupEvent(0) and then GroupEvent(1) or GroupEvent(2). Before saving, it puts a locally built
 * group with id 0 at the head of the list. That group's label is the no_group string formatted
 * with the plural store label. 401 and 403 replies post only AuthorizationError.
 */
package com.syvitor.datastore.manager;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.Group;
import com.syvitor.eventbus.AuthorizationError;
import com.syvitor.eventbus.GroupEvent;
import com.syvitor.model.Store;
import com.syvitor.utils.NetworkUtils;

import java.net.HttpURLConnection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class GroupManager {

    /**
     * Static synchronized, so overlapping calls run one after the other on the class lock.
     */
    public static synchronized void loadGroups() {
        EventBus.getDefault().post(new GroupEvent(0));
        GroupsController groupsController = NetworkUtils.getRetrofitInstance().create(GroupsController.class);
        Call<List<Group>> groupsCall = groupsController.getGroups(SyviTorApplication.getInstance().getSession().orgId);

        Response<List<Group>> groupsResponse;
        String errorMessage;
        try {
            groupsResponse = groupsCall.execute();
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new GroupEvent(2));
            return;
        }

        // 401 and 403 are checked separately but end the same way, with no GroupEvent(2) after the
        // earlier GroupEvent(0).
        if (groupsResponse.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            EventBus.getDefault().post(new AuthorizationError());
            return;
        }

        if (groupsResponse.code() == HttpURLConnection.HTTP_FORBIDDEN) {
            EventBus.getDefault().post(new AuthorizationError());
            return;
        }

        // Every other non-200 code, such as 500, posts GroupEvent(2) with the default error
        // message.
        if (groupsResponse.code() != HttpURLConnection.HTTP_OK) {
            errorMessage = SyviTorApplication.getInstance().getString(R.string.default_error_message);
            EventBus.getDefault().post(new GroupEvent(2, errorMessage));
            return;
        }

        List<Group> groups = groupsResponse.body();
        // The local group is added after the fetch, so the server never sees it. Index 0 makes it
        // the first entry in the saved list, and it takes id 0.
        groups.add(0, new Group(0, SyviTorApplication.getInstance().getString(R.string.no_group, SyviTorApplication.getInstance().getLabels().getStoreUpperCasePlural())));

        DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getGroupDao().create(groups);
        EventBus.getDefault().post(new GroupEvent(1));
    }

    interface GroupsController {
        @GET("api/organizations/{orgId}/groups")
        Call<List<Group>> getGroups(@Path("orgId") long orgId);

        /**
         * Per-store lookup; the store id fills the second path placeholder.
         */
        @GET("api/organizations/{orgId}/groups/{storeId}")
        Call<List<Store>> getGroupsForStore(@Path("orgId") long orgId, @Path("storeId") long storeId);
    }

}
