package com.syvitor;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A phone with Google Play services, as far as the maps client asks: Play services is there, and
 * its code (the map renderer's stand-in, CreatorImpl in stubs/) is loaded from the app's own class
 * loader. Robolectric's device has no Play services package to check.
 */
@Implements(GooglePlayServicesUtil.class)
public class PlayServicesMaps {

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minimumVersion) {
        return ConnectionResult.SUCCESS;
    }

    @Implementation
    protected static Context getRemoteContext(Context context) {
        return context;
    }
}
