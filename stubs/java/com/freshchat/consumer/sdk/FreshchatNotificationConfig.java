// Stand-in for the Freshchat SDK's notification settings (com.freshchat.consumer.sdk), which is not served anywhere here.
package com.freshchat.consumer.sdk;

/**
 * Setters only store values that nothing reads, so no notification setting takes effect, unlike
 * the Freshchat SDK, which applies them to the notifications it shows.
 */
public class FreshchatNotificationConfig {
    private boolean soundEnabled;
    private int smallIcon, largeIcon, priority;
    private String activityOnFinish;

    public FreshchatNotificationConfig setNotificationSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        return this;
    }

    public FreshchatNotificationConfig setSmallIcon(int icon) {
        smallIcon = icon;
        return this;
    }

    public FreshchatNotificationConfig setLargeIcon(int icon) {
        largeIcon = icon;
        return this;
    }

    public FreshchatNotificationConfig launchActivityOnFinish(String activityClassName) {
        activityOnFinish = activityClassName;
        return this;
    }

    public FreshchatNotificationConfig setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
