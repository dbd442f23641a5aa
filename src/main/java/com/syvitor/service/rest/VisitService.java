/*
 * Extends RestService with an execute override whose body is empty, so any action, bundle and
 * receiver handed to it are ignored.
 */
package com.syvitor.service.rest;

import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.IOException;
import java.net.URISyntaxException;

public class VisitService extends RestService {

    private static final String TAG = VisitService.class.getSimpleName();

    public VisitService(String name) {
        super(name);
    }

    /**
     * Uses this class's simple name as the service name.
     */
    public VisitService() {
        super(TAG);
    }

    @Override
    protected void execute(int action, Bundle param, ResultReceiver receiver) throws IOException, URISyntaxException {
    }

}
