/*
 * Posts app notifications that open a given activity when tapped. Without an image address the
 * notification shows expandable text; with one, the image is downloaded on a background thread and
 * then shown as a big-picture notification. showNotificationMessage handles the text case itself
 * and hands the picture case to generatePictureStyleNotification, whose onPostExecute repeats the
 * same PendingIntent and builder steps with the downloaded bitmap. Both paths share the static
 * notifManager, which whichever path runs first fetches lazily, and both take each notification id
 * from the current time. The class also plays a bundled sound and reports whether the app has a
 * foreground process.
 */
package com.lorrelix.kriyoschool.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.network.AppController;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class NotificationUtils {

    private static String TAG = NotificationUtils.class.getSimpleName();

    /**
     * Context used for system services, resources and PendingIntents; the picture path keeps only
     * its application context.
     */
    private Context mContext;
    /**
     * Shared by every instance and by the nested task; once set, it is reused rather than fetched
     * again.
     */
    private static NotificationManager notifManager;
    /**
     * Reassigned from AppController's channel on API 26+ each time a notification is built.
     */
    private static NotificationChannel mChannel;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Only a null or empty message stops here; past that check message is only passed along, and
     * the visible title and body come from title and text. notiId is the PendingIntent request
     * code, so two calls with the same notiId share one PendingIntent, and FLAG_UPDATE_CURRENT
     * replaces its extras with the newer intent's.
     */
    public void showNotificationMessage(final String message, Intent intent, final String text, final String title, String imageUrl, int notiId) {

        if (TextUtils.isEmpty(message))
            return;

        // Any non-null imageUrl, even an empty one, takes the download path, and the task posts
        // later on the main thread, so this method returns before that notification appears.
        if (imageUrl != null) {
            new generatePictureStyleNotification(mContext, message, intent, text, title, imageUrl, notiId).execute();
        } else {
            if (notifManager == null) {
                notifManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // Reuses an instance of the target activity already at the top and clears activities
            // above it, instead of stacking a new copy on each tap.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent set = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                set = PendingIntent.getActivity(mContext, notiId, intent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE );
            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                set = PendingIntent.getActivity(mContext, notiId, intent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE );
            } else {
                // FLAG_IMMUTABLE does not exist below API 23, so only FLAG_UPDATE_CURRENT is
                // passed here.
                set = PendingIntent.getActivity(mContext, notiId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // Default notification sound; on API 26+ the channel's own sound setting decides what
            // plays, so this value matters only on older releases.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mChannel = AppController.getInstance().getNotiChannel();

                // Builds against channel id "0", which must already exist on the device for the
                // notification to be shown on API 26+.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext,"0");

                // BigTextStyle lets a long text expand when the notification is opened out, while
                // setContentText gives the collapsed single line; auto-cancel removes the
                // notification on tap.
                notificationBuilder.setContentTitle(title)
                        .setSmallIcon(R.drawable.logo)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo))
                        .setContentIntent(set)
                        .setSound(notification);

                // The id passed to notify is the current time cast to int, so successive
                // notifications normally get different ids and stack rather than replace one
                // another.
                Notification notificationbuild = notificationBuilder.build();

                // Issue the notification
                notifManager.notify((int) System.currentTimeMillis(), notificationbuild);
            }
            else{
                // Before API 26 there are no channels, so the builder takes only a context and the
                // sound set on it is used directly.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.logo)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                        .setContentIntent(set)
                        .setSmallIcon(R.drawable.logo)
                        .setWhen(System.currentTimeMillis())
                        .setSound(notification)
                        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo))
                        .setContentText(text);

                Notification notificationbuild = mBuilder.build();

                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                // Issue the notification
                notificationManager.notify((int) System.currentTimeMillis(), notificationbuild);
            }
        }
    }

    /**
     * Showing notification with text and image
     */
    @SuppressLint("StaticFieldLeak")
    public static class generatePictureStyleNotification extends AsyncTask<String, Void, Bitmap> {

        /**
         * Holds only the application context taken in the constructor, so the task does not keep
         * the caller's own context.
         */
        private WeakReference<Context> context;
        private String title, message, imageUrl, text;
        private Intent intent;
        /**
         * Request code for the PendingIntent, in the same role as notiId in
         * showNotificationMessage.
         */
        private int requestID;

        /**
         * showNotificationMessage constructs this and calls execute(), which runs doInBackground
         * off the main thread and then onPostExecute on it.
         */
        generatePictureStyleNotification(Context context, String message, Intent intent, String text, String title, String imageUrl, int requestId) {
            super();
            this.title=title;
            this.message = message;
            this.imageUrl = imageUrl;
            this.text = text;
            this.requestID = requestId;
            this.intent = intent;
            this.context=new WeakReference<>(context.getApplicationContext());
        }

        /**
         * Ignores params and downloads from imageUrl; a malformed URL or an I/O failure is printed
         * and yields null, as does a stream that BitmapFactory cannot decode.
         */
        @Override
        protected android.graphics.Bitmap doInBackground(String... params) {

            Bitmap bitmap = null;
            try {

                URL url = new URL(this.imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        /**
         * Runs on the main thread with the bitmap, which may be null, and posts even when the
         * download failed; the steps mirror the text path except that BigPictureStyle shows the
         * image.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            if (notifManager == null) {
                // The outer class may already have set the shared manager; it is fetched here only
                // when neither path has done so yet.
                notifManager = (NotificationManager) context.get().getSystemService(Context.NOTIFICATION_SERVICE);
            }
            this.intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent set = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                set = PendingIntent.getActivity(context.get(), requestID, intent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE );
            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                set = PendingIntent.getActivity(context.get(), requestID, intent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE );
            } else {
                set = PendingIntent.getActivity(context.get(), requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mChannel = AppController.getInstance().getNotiChannel();

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context.get(),"0");

                // The expanded view shows the picture, and text appears both as the collapsed line
                // and as the picture's summary.
                notificationBuilder
                        .setContentTitle(title)
                        .setSmallIcon(R.drawable.logo)
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setLargeIcon(BitmapFactory.decodeResource(context.get().getResources(), R.drawable.logo))
                        .setContentIntent(set)
                        .setSound(notification)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(result)
                                .setSummaryText(text));

                Notification notificationbuild = notificationBuilder.build();

                // Issue the notification
                notifManager.notify((int) System.currentTimeMillis(), notificationbuild);
            }
            else{

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context.get())
                        .setSmallIcon(R.drawable.logo)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentIntent(set)
                        .setSmallIcon(R.drawable.logo)
                        .setWhen(System.currentTimeMillis())
                        .setSound(notification)
                        .setLargeIcon(BitmapFactory.decodeResource(context.get().getResources(), R.drawable.logo))
                        .setContentText(text)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(result)
                                .setSummaryText(text));

                NotificationManager notificationManager = (NotificationManager) context.get().getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notificationbuild = mBuilder.build();
                // Issue the notification
                notificationManager.notify((int) System.currentTimeMillis() , notificationbuild);

            }

        }
    }

    // Playing notification sound
    public void playNotificationSound() {
        // Plays the raw resource named beep from this app's package through a Ringtone, separately
        // from any notification; any exception while resolving or playing it is printed and
        // swallowed, so callers never see a failure.
        try {
            Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                    + "://" + mContext.getPackageName() + "/raw/beep");
            Ringtone r = RingtoneManager.getRingtone(mContext, alarmSound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method checks if the app is in background or not
     *
     * @param context
     */
    public static boolean isAppIsInBackground(Context context) {
        // Defaults to background: only a process at IMPORTANCE_FOREGROUND whose pkgList contains
        // this app's package name clears the flag.
        boolean isInBackground = true;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                // A process can list several packages, so each one is compared with this app's
                // package name.
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }

        return isInBackground;
    }

}
