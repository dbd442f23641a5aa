/*
 * Loads three kinds of settings from the server: the app version for the Android platform, the
 * organization's permissions and its password policy. The results go out as VersionEvent or
 * MIEvent, or as AuthorizationError on 401 or 403. Permissions are saved in the current user's
 * DataStore, the policy in the session, and the version is only posted. All three methods are
 * static synchronized, so they share the class lock and at most one runs at a time.
 */
package com.syvitor.datastore.manager;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.Permission;
import com.syvitor.eventbus.AuthorizationError;
import com.syvitor.eventbus.MIEvent;
import com.syvitor.eventbus.VersionEvent;
import com.syvitor.model.PasswordPolicy;
import com.syvitor.utils.NetworkUtils;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class UtilManager {

    public static synchronized void loadApplicationVersion() {

        UtilController controller = NetworkUtils.getRetrofitInstance().create(UtilController.class);
        // "Android" fills the platform segment of the version path.
        Call<Map> call = controller.getCurrentApplicationVersion("Android");
        try {
            Response<Map> response = call.execute();
            if (response.code() >= 200 && response.code() < 299) {
                Map map = response.body();
                VersionEvent event = new VersionEvent(map);
                EventBus.getDefault().post(event);
            } else if (response.code() == 401) {
                EventBus.getDefault().post(new AuthorizationError());
            } else {
                // The error event carries both the default message and the HTTP code, so listeners
                // can tell server errors apart.
                EventBus.getDefault().post(new VersionEvent(SyviTorApplication.getInstance().getString(R.string.default_error_message), response.code()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions from execute() or from reading the body end up here and post only the
            // exception's message.
            EventBus.getDefault().post(new VersionEvent(e.getMessage()));
        }
    }

    /**
     * Fetches the organization's permission list and saves it in the current user's store before
     * posting success. Only exactly 200 counts as success; 401 gives AuthorizationError, and any
     * other code gives an error event that carries the code.
     */
    public static synchronized void loadPermissions() {

        Call<List<Permission>> call = NetworkUtils.getRetrofitInstance().create(UtilController.class).getPermissionList(SyviTorApplication.getInstance().getSession().orgId);
        Response<List<Permission>> response;
        try {
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new MIEvent("LOAD_PERMISSIONS", e.getMessage(), true));
            return;
        }

        if (response.code() == 200) {
            List<Permission> permissions = response.body();
            DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getPermissionDao().create(permissions);
            EventBus.getDefault().post(new MIEvent("LOAD_PERMISSIONS"));
        } else if (response.code() == 401) {
            EventBus.getDefault().post(new AuthorizationError());
        } else {
            String defaultErrorMessage = SyviTorApplication.getInstance().getString(R.string.default_error_message);
            EventBus.getDefault().post(new MIEvent("LOAD_PERMISSIONS", defaultErrorMessage, true, response.code()));
        }
    }

    /**
     * Asks for the password policy up to 16 times in a row, with no pause between tries (count
     * runs from 0 to 15). A 401, a 403 or a 200 ends the method at once. Each other code or
     * exception posts its own error event, so listeners may get up to 16 failure events.
     */
    public static synchronized void loadPasswordPolicy() {


        PasswordPolicy passwordPolicy = null;
        int count = 0;
        // Retry until a policy arrives or the attempts run out
        while (passwordPolicy == null && count <= 15) {

            Call<PasswordPolicy> call = NetworkUtils.getRetrofitInstance().create(UtilController.class).getPasswordPolicy(SyviTorApplication.getInstance().getSession().orgId);
            Response<PasswordPolicy> response;
            try {
                response = call.execute();
                // The body is read before the code is checked; for non-2xx codes Retrofit returns
                // a null body, so the loop keeps going.
                passwordPolicy = response.body();

                if (response.code() == 401) {
                    EventBus.getDefault().post(new AuthorizationError());
                    return;
                } else if (response.code() == 403) {
                    EventBus.getDefault().post(new AuthorizationError());
                    return;
                } else if (response.code() == 200) {
                    // A 200 ends the retries. Without a policy in the body it counts as a failure,
                    // since listeners read the policy from the session on success.
                    if (passwordPolicy == null) {
                        EventBus.getDefault().post(new MIEvent("LOAD_PASSWORD_POLICY", SyviTorApplication.getInstance().getString(R.string.default_error_message), true));
                        return;
                    }
                    SyviTorApplication.getInstance().getSession().setPasswordPolicy(passwordPolicy);
                    EventBus.getDefault().post(new MIEvent("LOAD_PASSWORD_POLICY"));
                    return;
                } else {
                    String defaultErrorMessage = SyviTorApplication.getInstance().getString(R.string.default_error_message);
                    EventBus.getDefault().post(new MIEvent("LOAD_PASSWORD_POLICY", defaultErrorMessage, true));
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new MIEvent("LOAD_PASSWORD_POLICY", e.getMessage(), true));
            }

            count++;
        }


    }


    /**
     * Endpoint declarations for the three loads; only the version path does not use the
     * organization id.
     */
    interface UtilController {

        @GET("api/mobileAppVersion/{platform}")
        Call<Map> getCurrentApplicationVersion(@Path("platform") String platform);

        @GET("api/organizations/{orgId}/permissions")
        Call<List<Permission>> getPermissionList(@Path("orgId") long orgId);

        @GET("api/organizations/{orgId}/passwordPolicy")
        Call<PasswordPolicy> getPasswordPolicy(@Path("orgId") long orgId);


    }


}
