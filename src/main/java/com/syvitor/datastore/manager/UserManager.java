/*
 * Fetches one user of the session's organization and saves it in the current user's DataStore,
 * with no event posted in any case.
 */
package com.syvitor.datastore.manager;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.User;
import com.syvitor.utils.NetworkUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class UserManager {

    /**
     * Only exactly 200 saves the user. An exception or any other code ends the method without
     * changing the store or notifying anyone.
     */
    public static void loadUser(int userId) {
        UserController controller = NetworkUtils.getRetrofitInstance().create(UserController.class);
        Call<User> call = controller.getUserById(SyviTorApplication.getInstance().getSession().orgId, userId);
        Response<User> response;
        try {
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (response.code() == 200) {
            User user = response.body();
            DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getUserDao().create(user);
        } else {
            String defaultErrorMessage = SyviTorApplication.getInstance().getString(R.string.default_error_message);
        }
    }

    interface UserController {
        @GET("api/organizations/{orgId}/users")
        Call<List<User>> getUsers(@Path("orgId") long orgId);

        @GET("api/organizations/{orgId}/users/{userId}")
        Call<User> getUserById(@Path("orgId") long orgId, @Path("userId") long userId);

    }

}
