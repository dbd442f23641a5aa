package com.syvitor.service;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syvitor.common.BaseTask;
import com.syvitor.utils.NetworkUtils;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import timber.log.Timber;

/**
 * Asks the server to send a password reset to the user's e-mail. execute(username, email);
 * the result is the server's Integer status, or 0 when the request failed.
 */
public class RecoverPasswordTask extends BaseTask<String> {

    private static final String TAG = RecoverPasswordTask.class.getSimpleName();

    public RecoverPasswordTask(Context context, int notificationStyle, String progressMessage) {
        super(context, TAG, notificationStyle, progressMessage);
    }

    @Override
    protected Object doInBackground(String... params) {
        Map<String, String> map = new ArrayMap<>();
        map.put("username", params[0]);
        map.put("email", params[1]);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                (new JSONObject(map)).toString());
        try {
            PasswordRecoveryController controller = NetworkUtils.getRetrofitInstance().create(PasswordRecoveryController.class);
            retrofit2.Response<RecoverPasswordResult> response = controller.recoverPassword(body).execute();
            if (response.isSuccessful() && response.body() != null) {
                return response.body().getStatus();
            }
            Timber.tag(TAG).e("Password recovery refused with code " + response.code());
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }
        return 0;
    }

    interface PasswordRecoveryController {
        @POST("api/users/passwordRecovery")
        Call<RecoverPasswordResult> recoverPassword(@Body RequestBody body);
    }

    public class RecoverPasswordResult {
        @SerializedName("status")
        @Expose
        private int status;

        public int getStatus() {
            return status;
        }
    }
}
