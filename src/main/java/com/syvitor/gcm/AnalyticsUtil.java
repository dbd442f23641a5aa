/*
 * Sends analytics through FirebaseAnalytics as SELECT_CONTENT events. The screen name, category,
 * action, label, value or exception details are packed into a Bundle, and each method fetches the
 * analytics instance from the static application field.
 */
package com.syvitor.gcm;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsUtil {
    /**
     * Must be assigned before any method here is called, because each call passes it to
     * FirebaseAnalytics.getInstance.
     */
    public static Application application;

    public static void setScreenName(String name) {
        Bundle bundle = new Bundle();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(application);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public static void sendEvent(String category, String action) {
        Bundle bundle = new Bundle();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(application);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        // "action" is a custom key rather than a predefined Firebase parameter.
        bundle.putString("action", action);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public static void sendEvent(String category, String action, String label, long value) {
        Bundle bundle = new Bundle();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(application);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        bundle.putString("action", action);
        // The label and value are added to the same bundle keys as the two-argument form, plus
        // "label" and VALUE.
        bundle.putString("label", label);
        bundle.putLong(FirebaseAnalytics.Param.VALUE, value);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Exceptions are also logged as SELECT_CONTENT, told apart only by the "description" and
     * "is_fatal" keys.
     */
    public static void sendException(String description, boolean fatal) {
        Bundle bundle = new Bundle();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(application);
        bundle.putString("description", description);
        bundle.putBoolean("is_fatal", fatal);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

}
