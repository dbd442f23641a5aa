/*
 * Base IntentService that records each intent it handles so subclasses can send it back to
 * callers. A subclass overriding onHandleIntent must call super first, or getOriginalIntentBundle
 * wraps an earlier intent or null.
 */
package com.syvitor.service.rest;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

public class AbstractService extends IntentService
{
    public static final String EXTRA_CALLBACK = "restservice.EXTRA_RESULT_RECEIVER";
    public static final String EXTRA_PARAMS = "restservice.EXTRA_PARAMS";
    public static final String EXTRA_ORIGINAL_INTENT = "restservice.ORIGINAL_INTENT_EXTRA";

    protected Intent mOriginalRequestIntent;


    public AbstractService(String Tag)
    {
        super(Tag);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        mOriginalRequestIntent = intent;
    }

    protected Bundle getOriginalIntentBundle()
    {
        final Bundle extras = new Bundle();
        extras.putParcelable(EXTRA_ORIGINAL_INTENT, mOriginalRequestIntent);
        return extras;
    }
}
