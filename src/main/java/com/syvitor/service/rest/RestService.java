/*
 * Base for services started by RestServiceHelper. onHandleIntent unpacks the HTTP verb, URL,
 * parameter bundle and ResultReceiver from the intent and passes them to the subclass's execute.
 * URI and I/O failures thrown by execute are logged and reported to the receiver as
 * REQUEST_INVALID, together with the bundle from getOriginalIntentBundle.
 */
package com.syvitor.service.rest;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

import timber.log.Timber;

/**
 * Base class for the REST service.
 */
public abstract class RestService extends AbstractService {
    private static final String TAG = RestService.class.getSimpleName();
    /**
     * HTTP Verbs
     */
    public static final int GET = 1;
    public static final int POST = 2;
    public static final int PUT = 3;
    public static final int DELETE = 4;

    /**
     * These intent keys are read by onHandleIntent. EXTRA_HTTP_METHOD takes one of the verb
     * constants above.
     */
    public static final String EXTRA_URL = "restservice.EXTRA_URL";
    public static final String DB_RESULT = "restservice.DB_RESULT";
    public static final String REST_RESULT = "restservice.REST_RESULT";
    public static final String EXTRA_HTTP_METHOD = "restservice.EXTRA_HTTP_VERB";

    /**
     * Result code sent to the receiver when execute throws one of the checked exceptions caught
     * below.
     */
    protected static final int REQUEST_INVALID = -1;
    protected static final int TIMEOUT = 60000;
    protected static final int MAX_RETRY = 3;

    public RestService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        int method;

        Bundle b = intent.getExtras();
        if (b != null && b.containsKey("restservice.EXTRA_RESULT_RECEIVER")) {
            // The verb defaults to GET when no verb was put in the intent.
            method = b.getInt(EXTRA_HTTP_METHOD, GET);
            // The intents built in RestServiceHelper set no URL, so for them this is null and is
            // logged as "null".
            String url = b.getString(EXTRA_URL);
            Bundle extras = b.getParcelable("restservice.EXTRA_PARAMS");
            ResultReceiver resultReceiver = b.getParcelable("restservice.EXTRA_RESULT_RECEIVER");
            Timber.tag(TAG).d("Executing request: " + method + ": " + url);

            // UnsupportedEncodingException extends IOException, so its catch must come before the
            // IOException one or the code would not compile. Runtime exceptions are not caught
            // here and propagate.
            try {
                execute(method, extras, resultReceiver);
            } catch (URISyntaxException e) {
                Timber.tag(TAG).e("URI syntax was incorrect: " + url, e);
                resultReceiver.send(REQUEST_INVALID, getOriginalIntentBundle());
            } catch (UnsupportedEncodingException e) {
                Timber.tag(TAG).e("A UrlEncodedFormEntity was created with an unsupported encoding." + e.getMessage());
                resultReceiver.send(REQUEST_INVALID, getOriginalIntentBundle());
            } catch (IOException e) {
                Timber.tag(TAG).e("There was a problem when sending the request." + e.getMessage());
                resultReceiver.send(REQUEST_INVALID, getOriginalIntentBundle());
            }
        } else {
            Timber.tag(TAG).e("You did not pass extras or data with the Intent.");
        }
    }
    /**
     * Subclasses do the work and report through resultReceiver. The checked exceptions they throw
     * become REQUEST_INVALID results.
     */
    protected abstract void execute(int method, Bundle extras, ResultReceiver resultReceiver) throws IOException, URISyntaxException;
}
