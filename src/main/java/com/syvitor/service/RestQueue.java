package com.syvitor.service;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's Volley request queue and the service URL that the relative request paths
 * ("/organizations/...") are resolved against.
 */
public class RestQueue {

    private static final String URL_PROTOCOL = "https://";
    private static final String SERVICE_URL_PATH = "/api";

    private static final Object lock = new Object();
    private static RestQueue instance;
    private static Context context;
    private static String serviceUrl;

    private RequestQueue requestQueue;

    private RestQueue() {
    }

    public static RestQueue getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new RestQueue();
            }
        }
        return instance;
    }

    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Takes the bare domain from the serviceUrl preference, e.g. "api.fieldapp.example" gives
     * "https://api.fieldapp.example/api".
     */
    public static void setServiceUrl(String domain) {
        serviceUrl = URL_PROTOCOL + domain + SERVICE_URL_PATH;
    }

    public static String getServiceUrl() {
        return serviceUrl;
    }

    /**
     * Built from its parts over HttpURLConnection, as Volley.newRequestQueue does on every SDK the
     * app supports.
     */
    private synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
