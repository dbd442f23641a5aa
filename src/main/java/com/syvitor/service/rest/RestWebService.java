/*
 * RestService subclass whose execute does nothing, so its receiver gets no result. The no-argument
 * constructor passes the simple class name as the service name.
 */
package com.syvitor.service.rest;

import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * RestWebService class
 */
public class RestWebService extends RestService {
    private static final String TAG = RestWebService.class.getSimpleName();

    public RestWebService(String name) {
        super(name);
    }

    public RestWebService() {
        super(TAG);
    }

    @Override
    protected void execute(int method, Bundle extras, ResultReceiver resultReceiver) throws IOException, URISyntaxException {

    }
}
