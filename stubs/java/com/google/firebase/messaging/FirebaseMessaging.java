// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), whose AAR does not run
// under Robolectric. Only the member the app calls: getToken() answers at once with a registration token
// made on this device (there is no push service here).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    /**
     * New per run; real FCM tokens persist.
     */
    private final String token = "local-" + UUID.randomUUID();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
