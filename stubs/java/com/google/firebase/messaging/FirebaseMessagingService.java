// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging does not run
// under Robolectric): a plain Service with the two callbacks the app overrides. Nothing delivers
// messages here; a test may call onMessageReceived itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
