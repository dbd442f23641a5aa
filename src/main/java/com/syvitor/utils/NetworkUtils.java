/*
 * Builds and holds one shared Retrofit instance for the app's HTTPS API, with Gson converting
 * bodies. The base URL comes from SyviTorApplication. The OkHttp client is chosen once per build:
 * the authorization interceptor is installed only if TokenData held a token at that moment.
 * Because both settings are captured at build time, setNetwokUtils has to run after the base URL
 * or token changes for getRetrofitInstance to return the new settings.
 */
package com.syvitor.utils;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.manager.AuthentManager;
import com.syvitor.model.TokenData;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public class NetworkUtils {

    public static final String URL_PROTOCOL = "https://";

    private static Retrofit sRetrofit = null;
    private NetworkUtils() {
        // No Public Constructor for this class
    }

    public static final boolean DEBUG = true;

    static {
        // Runs when the class is first used, so SyviTorApplication.getInstance() and TokenData
        // must already be usable before any caller reaches this class.
        sRetrofit = new Retrofit.Builder()
                .baseUrl(URL_PROTOCOL + SyviTorApplication.getInstance().getBaseUrl())
                .client(getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private static OkHttpClient getClient() {
        OkHttpClient client;
        // The token is read only here. A client built without one sends no Authorization header,
        // even after a token appears, until setNetwokUtils rebuilds it.
        if (TokenData.getInstance().getToken() != null) {
            // Both variants share two-minute connect and read timeouts and no response cache, and
            // differ only in the authorization interceptor. The logging interceptor is added
            // first, so it logs the request before Accept and Authorization are set. The Stetho
            // network interceptor sees the final request.
            client = new OkHttpClient.Builder()
                    .addInterceptor(provideHttpLoggingInterceptor())
                    .addInterceptor(provideAuthorizationInterceptor())
                    .addNetworkInterceptor(new StethoInterceptor())
                    .connectTimeout(2, TimeUnit.MINUTES)
                    .cache(null)
                    .readTimeout(2, TimeUnit.MINUTES).build();

        } else {
            client = new OkHttpClient.Builder()
                    .addInterceptor(provideHttpLoggingInterceptor())
                    .addNetworkInterceptor(new StethoInterceptor())
                    .connectTimeout(2, TimeUnit.MINUTES)
                    .cache(null)
                    .readTimeout(2, TimeUnit.MINUTES).build();

        }
        return client;

    }

     public static synchronized Retrofit getRetrofitInstance() {
       if (sRetrofit == null) {
            setNetwokUtils();
       }
        return sRetrofit;
    }

    private static HttpLoggingInterceptor provideHttpLoggingInterceptor() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Timber.tag("NETWORK").d(message);
            }
        });
        // DEBUG is a constant true, so full request and response bodies are always logged under
        // the NETWORK tag.
        httpLoggingInterceptor.setLevel(DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        return httpLoggingInterceptor;
    }

    private static Interceptor provideAuthorizationInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Accept is forced on every request. The token is rechecked per request, so once
                // it becomes null the Authorization header stops being sent without a rebuild.
                Request.Builder newRequest = chain.request().newBuilder().header("Accept", "application/json");
                if (TokenData.getInstance().getToken() != null) {
                    newRequest.header("Authorization", AuthentManager.getInstance().basicAuthentString());
                }
                return chain.proceed(newRequest.build());
            }
        };
    }

    /**
     * Does nothing until the static initializer has built the first instance. After that it
     * replaces the instance using the current base URL and token state, and callers still holding
     * the old Retrofit keep its old client.
     */
    public static synchronized void setNetwokUtils() {
        if (sRetrofit != null) {

            sRetrofit = new Retrofit.Builder()
                    .baseUrl(URL_PROTOCOL + SyviTorApplication.getInstance().getBaseUrl())
                    .client(getClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
    }

}
