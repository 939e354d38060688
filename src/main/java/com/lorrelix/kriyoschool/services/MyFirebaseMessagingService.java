/*
 * Receives Firebase Cloud Messaging pushes and new tokens for the app. Freshchat pushes go to the
 * Freshchat SDK, which is also given the notification look and the activity to open. Other pushes
 * must carry a data map. That map becomes a JSONObject and goes to handleDataMessage, which builds
 * a tap intent and shows a notification through NotificationUtils. Freshchat pushes, and data
 * pushes that arrive while the app is in the background, raise the static badgeCount and send it
 * to the launcher icon via ShortcutBadger. New tokens are stored through Shared and registered
 * with Freshchat.
 */
package com.lorrelix.kriyoschool.services;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatNotificationConfig;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.activities.SplashActivity;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.NotificationUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMessageService";
    /**
     * Process-wide counter shown as the launcher badge; it is static, so every instance of the
     * service shares it, and nothing in this class decrements or resets it.
     */
    public static int badgeCount = 0;
    private NotificationUtils notificationUtils;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (Freshchat.isFreshchatNotification(remoteMessage)) {
            Freshchat.handleFcmMessage(this, remoteMessage);

            // The config is set after handleFcmMessage on each Freshchat push, so it applies to
            // Freshchat notifications shown from then on; tapping one of them ends in
            // MainActivity.
            FreshchatNotificationConfig freshchatNotificationConfig
                    = new FreshchatNotificationConfig()
                    .setNotificationSoundEnabled(true)
                    .setSmallIcon(R.drawable.logo)
                    .setLargeIcon(R.drawable.logo)
                    .launchActivityOnFinish(MainActivity.class.getName())
                    .setPriority(Notification.PRIORITY_HIGH);
            Freshchat.getInstance(getApplicationContext()).setNotificationConfig(freshchatNotificationConfig);

            badgeCount++;
            if (badgeCount != 0) {
                ShortcutBadger.applyCount(this, badgeCount);
            }
            return;
        }
        if (remoteMessage == null)
            return;

        // Only data payloads are handled; a push whose data map is empty is dropped here without
        // showing anything.
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {

            try {
                // Casting the millisecond clock to int keeps only its low 32 bits, so the value
                // wraps and can be negative: 4294967301 ms becomes 5. It differs per message and
                // is passed through to NotificationUtils.
                int notificationCountCart = (int) System.currentTimeMillis();

                String timestamp = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa", Locale.US).format(new Date());
                JSONObject json = new JSONObject(remoteMessage.getData());

                handleDataMessage(json, notificationCountCart);

            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Parses text in the 12-hour pattern with an AM/PM marker, in the default time zone, and
     * returns epoch milliseconds; text that does not match the pattern throws ParseException.
     */
    public long getStartOfWeekDayInMillis1(String getdate) throws ParseException {
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.setTime(input.parse(getdate));
        return cal.getTimeInMillis();
    }

    /**
     * activity, body and title are required: getString throws JSONException if any is missing, the
     * catch below prints it, and no notification is shown. picture is optional and stays null when
     * absent.
     */
    private void handleDataMessage(JSONObject jsonObject, int notificationCountCart) {
        try {
            String act = jsonObject.getString("activity");
            String actmsgBody = jsonObject.getString("body");
            String actmsgTitle = jsonObject.getString("title");
            String actmsgImage = null;
            String linkLaunch = "";

            if (jsonObject.has("picture")) {
                actmsgImage = jsonObject.getString("picture");
            }

            // Both branches build the same intent and show the same notification; only the
            // background branch also raises the badge count.
            if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                Intent intent = null;
                if (jsonObject.has("redirectlink")) {
                    linkLaunch = jsonObject.getString("redirectlink");
                }
                // A non-empty redirectlink opens that URI with ACTION_VIEW; otherwise
                // SplashActivity opens with the whole payload, as JSON text, in the jsonResult
                // extra.
                if (linkLaunch != null && !linkLaunch.isEmpty()) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(linkLaunch));
                } else {
                    intent = new Intent(getApplicationContext(),
                            SplashActivity.class);
                    intent.putExtra("jsonResult", jsonObject.toString());
                }
                // Argument order maps activity to the notification title, body to msg, and title
                // to subMessage.
                showNotificationMessageWithBigImage(getApplicationContext(), act, intent, actmsgBody, actmsgTitle, actmsgImage, notificationCountCart);
            } else {
                badgeCount++;
                if (badgeCount != 0) {
                    ShortcutBadger.applyCount(this, badgeCount);
                }
                Intent intent = null;
                if (jsonObject.has("redirectlink")) {
                    linkLaunch = jsonObject.getString("redirectlink");
                }
                if (linkLaunch != null && !linkLaunch.isEmpty()) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(linkLaunch));
                } else {
                    intent = new Intent(getApplicationContext(),
                            SplashActivity.class);
                    intent.putExtra("jsonResult", jsonObject.toString());
                }
                showNotificationMessageWithBigImage(getApplicationContext(), act, intent, actmsgBody, actmsgTitle, actmsgImage, notificationCountCart);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // The token is saved locally under the device id key and handed to Freshchat, so Freshchat
        // pushes can reach this device.
        new Shared().saveDeviceId(getApplicationContext(), token);
        Freshchat.getInstance(this).setPushRegistrationToken(token);
    }

    /**
     * A new NotificationUtils is built on every call and stored in the field, replacing the
     * previous one.
     */
    private void showNotificationMessageWithBigImage(Context context, String title, Intent intent, String msg, String subMessage, String imageUrl, int notificationCartCount) {
        notificationUtils = new NotificationUtils(context);
        notificationUtils.showNotificationMessage(title, intent, msg, subMessage, imageUrl, notificationCartCount);
    }
}
