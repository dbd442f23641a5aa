package com.syvitor.utils;

import android.content.Context;

import com.syvitor.service.ServiceBroker;

/**
 * Network check used by the presenters; the test itself lives in ServiceBroker.
 */
public class Connectivity {

    private Connectivity() {
    }

    public static boolean isConnected(Context context) {
        return ServiceBroker.hasDataConnectivity(context);
    }
}
