// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), whose AAR does not run
// under Robolectric (no FirebaseApp, no build id). Only the members the app calls: custom keys and log
// lines are kept in memory; nothing is sent anywhere.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> keys = new LinkedHashMap<>();
    private final List<String> logs = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setCustomKey(String key, String value) {
        keys.put(key, value);
    }

    public synchronized void log(String message) {
        logs.add(message);
    }
}
