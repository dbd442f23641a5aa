/*
 * Base for services that talk to the backend. The constructor snapshots the current session's
 * organization, user and user name, the user's selected group and the user's DataStore, so an
 * instance keeps those values even if the session later changes. getNetworkErrorMessage turns an
 * HTTP status into short text for error reporting.
 */
package com.syvitor.service.rest;

import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.model.Session;

import java.net.HttpURLConnection;

abstract class NetworkService {

    /**
     * Static, so every instance shares it; lazyInit creates it from ServiceGenerator's Retrofit
     * only while it is still null.
     */
    static VisionRetrofitService retrofitService;

    public DataStore dataStore;
    long orgId;
    int userId;
    int selectedGroupId;
    String userName;

    NetworkService() {
        retrofitService = lazyInit();
        Session session = SyviTorApplication.getInstance().getSession();
        this.orgId = session.orgId;
        this.userId = session.userId;
        this.selectedGroupId = DataStore.getInstance(userId).getGroupDao().getSelectedGroup();
        this.userName = session.userName;
        this.dataStore = DataStore.getInstance(userId);
    }

    private VisionRetrofitService lazyInit() {
        return retrofitService == null ?
                ServiceGenerator.retrofit.create(VisionRetrofitService.class)
                : retrofitService;
    }

    String getNetworkErrorMessage(int status) {
        String message;

        switch (status) {

            case HttpURLConnection.HTTP_UNAUTHORIZED:
                message = "Unauthorized";
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                message = "Forbidden";
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                message = "Not Found";
                break;
            case HttpURLConnection.HTTP_NO_CONTENT:
                message = "No Content";
                break;
            case HttpURLConnection.HTTP_CREATED:
                message = "Already created";
                break;
            default:
                // Any status without a case, for example 500, becomes "Unknown error code: 500".
                message = "Unknown error code: " + status;
        }

        return message;
    }
}
