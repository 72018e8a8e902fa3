package com.quicksdk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the QuickSDK SDK's extras: a config value is the application's manifest meta-data
 * of that name.
 */
public class Extend {
    private static final Extend instance = new Extend();

    public static Extend getInstance() {
        return instance;
    }

    public String getExtrasConfig(String name) {
        try {
            ApplicationInfo info = QuickSdkApplication.application.getPackageManager()
                    .getApplicationInfo(QuickSdkApplication.application.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
