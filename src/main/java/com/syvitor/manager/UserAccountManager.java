/*
 * Sends a password change to the server on a background task and reports the outcome as a Response
 * under CHANGE_PASSWORD. The task builds a JSON body, calls the Retrofit UserProfileController
 * synchronously and maps the reply. The parsed ChangePasswordResult status becomes the payload on
 * success. On failure the server's status is wrapped in a ServiceException, and any thrown
 * exception is wrapped directly.
 */
package com.syvitor.manager;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syvitor.service.ServiceException;
import com.syvitor.utils.NetworkUtils;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class UserAccountManager extends AbstractManager {

    public UserAccountManager(Context context) {
        super(context);
    }

    protected static final String TAG = "UserAccountManager";

    public void changePasswordAsync(final String currentPassword, final String newPassword) {

        AbstractTask<Void, Response> task = new AbstractTask<Void, Response>(this, CHANGE_PASSWORD) {
            @Override
            protected Response doInBackground(Void... voids) {

                // A task cancelled before it starts returns null instead of a Response.
                if (isCancelled()) {
                    return null;
                }

                // Serialised by JSONObject as {"currentPassword":…,"newPassword":…}.
                Map<String, String> map = new ArrayMap<>();
                map.put("currentPassword", currentPassword);
                map.put("newPassword", newPassword);

                RequestBody body =
                        RequestBody.create(
                                MediaType.parse("application/json; charset=utf-8"), (new JSONObject(map)).toString());

                try {
                    Retrofit retrofit = NetworkUtils.getRetrofitInstance();
                    UserProfileController userProfileController = retrofit.create(UserProfileController.class);
                    Response _return;
                    Call<ChangePasswordResult> reqCall = userProfileController.changePassword(body);
                    // Blocking call; this is acceptable only because it runs in doInBackground.
                    retrofit2.Response<ChangePasswordResult> apiResponse = reqCall.execute();
                    apiResponse.code();
                    ChangePasswordResult result = apiResponse.body();

                    // A 2xx reply with a parsable body yields Response(Integer status) as a
                    // payload, not an error.
                    if (result != null) {
                        _return = new Response(result.getStatus());
                    } else {
                        //error
                        ResponseBody errorBody = apiResponse.errorBody();
                        if (errorBody != null) {
                            Gson gson = new Gson();
                            // The error body is parsed with the same shape as a success. Its
                            // numeric status becomes the exception message, for example a status
                            // of 400 yields message "400".
                            ChangePasswordResult errorResult = gson.fromJson(errorBody.string(), ChangePasswordResult.class);
                            ServiceException ex = new ServiceException(String.valueOf(errorResult.getStatus()));
                            _return = new Response(ex);
                        } else {
                            // Neither a body nor an error body arrived, so the exception message
                            // is null.
                            ServiceException ex = new ServiceException(null);
                            _return = new Response(ex);
                        }
                    }
                    return _return;

                } catch (Exception ex) {
                    return new Response(ex);
                }
            }
        };
        task.execute();
    }

    /**
     * Retrofit interface; the path is resolved against the base URL of the instance from
     * NetworkUtils.
     */
    interface UserProfileController {
        @POST("api/users/passwordChange")
        Call<ChangePasswordResult>
        changePassword(@Body RequestBody body);
    }

    /**
     * Gson shape for both success and error bodies; only the JSON "status" field is read.
     */
    public class ChangePasswordResult {
        @SerializedName("status")
        @Expose
        private int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

    }
}
