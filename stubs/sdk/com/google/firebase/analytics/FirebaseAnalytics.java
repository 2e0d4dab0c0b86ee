/*
 * Hands out one shared instance and ignores the context. A null params bundle throws here, though
 * Firebase accepts one.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Firebase Analytics SDK, which no registry here serves: it has only the members
 * that the app calls, and writes each event with its parameters to the Android log.
 */
public final class FirebaseAnalytics {

    public static final class Param {
        public static final String ITEM_NAME = "item_name";
        public static final String VALUE = "value";
    }

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder(name);
        for (String key : params.keySet()) {
            text.append(' ').append(key).append('=').append(params.get(key));
        }
        Log.i("FirebaseAnalytics", text.toString());
    }
}
