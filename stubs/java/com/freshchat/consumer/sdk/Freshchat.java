// Stand-in for the Freshchat support-chat SDK (com.freshchat.consumer.sdk), which is not served anywhere here.
// It has no chat service behind it: it keeps the user, the user properties and the events it is given, and
// remembers which screen the app asked it to show ("faqs" or "conversations"); nothing is shown. One instance
// per application.
package com.freshchat.consumer.sdk;

import android.content.Context;

import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class Freshchat {
    private static Freshchat instance;

    private final Context app;
    private FreshchatUser user = new FreshchatUser();
    /** The user properties set so far. */
    public final Map<String, String> userProperties = new HashMap<>();
    /** The screen last asked for: "faqs", "conversations" or null. */
    public String shown;
    /** The FAQ options of the last "faqs" request. */
    public FaqOptions faqOptions;
    /** The events tracked so far, by name. */
    public final Map<String, Map<String, Object>> events = new HashMap<>();
    private String pushToken;
    private FreshchatNotificationConfig notificationConfig;

    private Freshchat(Context app) {
        this.app = app;
    }

    public static synchronized Freshchat getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) instance = new Freshchat(app);
        return instance;
    }

    public FreshchatUser getUser() {
        return user;
    }

    public void setUser(FreshchatUser user) throws MethodNotAllowedException {
        this.user = user;
    }

    public void setUserProperties(Map<String, String> properties) throws MethodNotAllowedException {
        userProperties.putAll(properties);
    }

    public void setPushRegistrationToken(String token) {
        pushToken = token;
    }

    public void setNotificationConfig(FreshchatNotificationConfig config) {
        notificationConfig = config;
    }

    public static void showFAQs(Context context, FaqOptions options) {
        Freshchat f = getInstance(context);
        f.shown = "faqs";
        f.faqOptions = options;
    }

    public static void showConversations(Context context) {
        getInstance(context).shown = "conversations";
    }

    public static void trackEvent(Context context, String name, Map<String, Object> properties) {
        getInstance(context).events.put(name, properties);
    }

    /** No message comes from a chat service here. */
    public static boolean isFreshchatNotification(RemoteMessage message) {
        return false;
    }

    /**
     * Empty here, so the message is dropped; the Freshchat SDK would show it as a chat
     * notification.
     */
    public static void handleFcmMessage(Context context, RemoteMessage message) {
    }
}
