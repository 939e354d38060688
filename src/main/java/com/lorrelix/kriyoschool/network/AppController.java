/*
 * Serves as the app-wide Application: onCreate stores the instance for getInstance and, on Android
 * O and later, registers the notification channel. Network requests go through one lazily built
 * Volley queue whose HurlStack passes every URL through rewriteUrl, so the kriyo.backend system
 * property can redirect traffic when each request is sent. The class also wraps toasts, a
 * connectivity check, Firebase Analytics events and Glide loads that use the placeholder as both
 * the loading image and the error image.
 */
package com.lorrelix.kriyoschool.network;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;

/**
 * The Application: one Volley request queue for the whole app, toasts, the network check, the Glide
 * image helpers, analytics events and the notification channel.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    /**
     * The setting that points the app at another backend: a base URL such as "http://127.0.0.1:8080".
     * When it is set, every request URL scheme://host/PATH goes to BASE/PATH; when not, URLs stay as
     * they are.
     */
    public static final String BACKEND_PROPERTY = "kriyo.backend";

    /**
     * Set in onCreate; getInstance returns null until the Application has been created.
     */
    private static AppController mInstance;

    private RequestQueue mRequestQueue;
    private NotificationChannel notiChannel;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        // NotificationChannel exists only from Android O, so older devices skip this step and
        // getNotiChannel returns null there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NotificationUtils posts on channel id "0"
            notiChannel = new NotificationChannel("0", getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(notiChannel);
            }
        }
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /** The backend base URL from the setting (without a trailing "/"), or null when it is not set. */
    public static String backendUrl() {
        // Read on every call rather than cached, so a property set or cleared at runtime affects
        // the next request.
        String url = System.getProperty(BACKEND_PROPERTY);
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        url = url.trim();
        // Only one trailing slash is removed: "BASE/" becomes "BASE", while "BASE//" becomes
        // "BASE/".
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** scheme://host/PATH becomes BASE/PATH when the backend setting is present. */
    public static String rewriteUrl(String url) {
        String base = backendUrl();
        if (base == null || url == null) {
            return url;
        }
        // A URL with no "://" is not absolute and is returned unchanged.
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', schemeEnd + 3);
        return base + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    public RequestQueue getRequestQueue() {
        // Built on first use. The HurlStack applies the URL rewriter to each request as it is
        // performed, so requests already queued still pick up the current backend setting.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(),
                    new HurlStack(AppController::rewriteUrl));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) cancels every
        // request that was queued without its own tag.
        req.setTag(tag == null || tag.isEmpty() ? TAG : tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Before the first request the queue does not exist yet, so there is nothing to cancel.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public void setToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void setToastLong(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public boolean haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm != null) {
            // Counts a network only when its type name is WIFI or MOBILE and it is connected. Any
            // other connected type, such as ethernet, leaves the result false.
            for (NetworkInfo ni : cm.getAllNetworkInfo()) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI") && ni.isConnected())
                    haveConnectedWifi = true;
                if (ni.getTypeName().equalsIgnoreCase("MOBILE") && ni.isConnected())
                    haveConnectedMobile = true;
            }
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    public NotificationChannel getNotiChannel() {
        return notiChannel;
    }

    public void trackEvent(String event) {
        Bundle bundle = new Bundle();
        // Every event is logged under the same SELECT_CONTENT event, with the given string as its
        // item name.
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, event);
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void setImage(String url, int placeholder, ImageView imageView) {
        Glide.with(this).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    public void setImageCircle(String url, int placeholder, ImageView imageView, int width, int height) {
        Glide.with(this).load(url).placeholder(placeholder).error(placeholder)
                .override(width, height).circleCrop().into(imageView);
    }

    public void setImageLogo(String url, int placeholder, ImageView imageView, int width, int height) {
        Glide.with(this).load(url).placeholder(placeholder).error(placeholder)
                .override(width, height).fitCenter().into(imageView);
    }

    public void setImageThumbNailCircle(String url, int placeholder, ImageView imageView, int width, int height) {
        // thumbnail(0.25f) shows a quarter-size load first, then the full image at the overridden
        // width and height.
        Glide.with(this).load(url).thumbnail(0.25f).placeholder(placeholder).error(placeholder)
                .override(width, height).circleCrop().into(imageView);
    }

    public void setImageThumNailSquare(String url, int placeholder, ImageView imageView, int width, int height) {
        Glide.with(this).load(url).thumbnail(0.25f).placeholder(placeholder).error(placeholder)
                .override(width, height).centerCrop().into(imageView);
    }

    /** A frame of the video as a square thumbnail; the play icon shows once the frame is there. */
    public void setVideoThumNailSquare(String videoPath, int placeholder, ImageView imageView, int width, int height,
                                       final ImageView playImage) {
        // Hidden first so the icon never shows over a placeholder or an error image; only
        // onResourceReady makes it visible again.
        playImage.setVisibility(View.GONE);
        Glide.with(this).load(videoPath).placeholder(placeholder).error(placeholder)
                .override(width, height).centerCrop()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        // Returning false lets Glide handle the failure as usual and show the
                        // error image, while the play icon stays hidden.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        playImage.setVisibility(View.VISIBLE);
                        // Returning false lets Glide still put the frame into imageView itself.
                        return false;
                    }
                })
                .into(imageView);
    }
}
