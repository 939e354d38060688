package com.lorrelix.kriyoschool.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * The installed app's version name, compared with the store version from the Version endpoint.
 */
public class VersionCheck {

    private final Activity activity;

    public VersionCheck(Activity activity) {
        this.activity = activity;
    }

    public String getDeviceVersion() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Empty when the package manager does not know the package.
            return "";
        }
    }
}
