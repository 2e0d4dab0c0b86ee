/*
 * Sends named events to Firebase Analytics through one shared instance, optionally with an item
 * name and an integer value. init must run before any logEvent call, since every overload uses the
 * analytics object that init sets. The string constants are event names and item values, given in
 * two spellings each.
 */
package com.zalrebex.pinngle.wheeloffortune.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsEvents {

    public static AnalyticsEvents instance = new AnalyticsEvents();
    private FirebaseAnalytics firebaseAnalytics;
    public static final String AUTHORIZED = "Authorized";
    public static final String AUTHORIZATION_EVENT = "AUTHORIZATION_EVENT";
    public static final String AUTH_NO_PINNGLE = "No pinngle";
    public static final String AUTH_HAS_PINNGLE_NOT_REGISTERED = "Has pinngle, not registered";
    public static final String AUTHORIZED_OLD = "AUTHORIZED";
    public static final String AUTH_NO_PINNGLE_OLD = "AUTH_NO_PINNGLE";
    public static final String AUTH_HAS_PINNGLE_NOT_REGISTERED_OLD = "AUTH_HAS_PINNGLE_NOT_REGISTERED";


    public static AnalyticsEvents getInstance() {
        return instance;
    }


    private AnalyticsEvents() {
    }

    public void init(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * The item name and the value go into the same bundle, under Firebase's standard item-name and
     * value keys.
     */
    public void logEvent(String event, String analyticsItem, int value) {
        Bundle bundle = new Bundle();
        // Concatenating with the empty string turns a null item into the text "null" instead of
        // putting a null into the bundle.
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "" + analyticsItem);
        bundle.putInt(FirebaseAnalytics.Param.VALUE, value);
        firebaseAnalytics.logEvent(event, bundle);
    }

    public void logEvent(String event, String analyticsItem) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "" + analyticsItem);
        firebaseAnalytics.logEvent(event, bundle);
    }

    public void logEvent(String event) {
        // An empty bundle still goes with the event, so only the event name is recorded.
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(event, bundle);
    }
}
