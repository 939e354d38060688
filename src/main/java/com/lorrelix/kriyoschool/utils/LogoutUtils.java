package com.lorrelix.kriyoschool.utils;

import android.app.Activity;
import android.content.Intent;

import com.lorrelix.kriyoschool.activities.LoginActivity;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

/**
 * Ends the session on this device: the saved login is cleared and the app starts over at the login
 * screen in a new task. Used on logout and when the server answers 498 (session expired).
 */
public class LogoutUtils {

    public static void errorHandle(Activity activity) {
        // With no activity there is nothing to finish or start from, so the call does nothing.
        if (activity == null) {
            return;
        }
        Shared sp = new Shared();
        // the FCM registration id belongs to the device, not to the session
        String deviceId = sp.getDeviceId(activity);
        // The id is read before the clear and written back after it, so it is the only value that
        // survives.
        sp.clearSharedPreferences(activity);
        sp.saveDeviceId(activity, deviceId);

        // Closes any wait dialog, which is tied to the activity that is about to finish.
        MyProgressDialog.dismiss();
        Intent toLogin = new Intent(activity, LoginActivity.class);
        // CLEAR_TASK drops every activity of the task, so Back cannot return to a logged-in
        // screen.
        toLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(toLogin);
        activity.finish();
    }
}
