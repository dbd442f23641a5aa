package com.syvitor.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.syvitor.eventbus.AuthorizationError;
import com.syvitor.manager.AuthentManager;
import com.syvitor.manager.LoginManager;
import com.syvitor.model.TokenData;
import com.syvitor.utils.NetworkUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Periodic work (every 2 hours from login) that trades the stored token for a new one through
 * api/re-authenticate, as LoginManager.reauthenticateAsync does.
 */
public class ReAuthWorker extends Worker {

    private static final String TAG = "ReAuthWorker";

    public ReAuthWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            TokenData.getInstance().setToken(AuthentManager.getInstance().basicAuthentString());
            NetworkUtils.setNetwokUtils();
            Response<ResponseBody> response = NetworkUtils.getRetrofitInstance()
                    .create(LoginManager.AuthenticationController.class).reauthenticate().execute();

            // A temporary server failure or throttling is retried later.
            if (response.code() >= HttpURLConnection.HTTP_INTERNAL_ERROR || response.code() == 429) {
                Timber.tag(TAG).e("doWork: temporary failure " + response.code());
                return Result.retry();
            }

            // A refused token logs the user out through the app-wide AuthorizationError handler.
            if (response.code() != HttpURLConnection.HTTP_OK) {
                EventBus.getDefault().post(new AuthorizationError());
                return Result.failure();
            }

            String token = response.body().string();
            TokenData.getInstance().setToken(token);
            AuthentManager.getInstance().saveToken(token);
            NetworkUtils.setNetwokUtils();
            return Result.success();
        } catch (IOException e) {
            Timber.tag(TAG).e("doWork: " + e.getMessage());
            return Result.retry();
        }
    }
}
