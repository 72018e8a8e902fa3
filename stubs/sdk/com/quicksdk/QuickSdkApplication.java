package com.quicksdk;

import android.app.Application;

/**
 * Stand-in for the QuickSDK SDK's application class: it keeps the application for the SDK.
 */
public class QuickSdkApplication extends Application {
    static Application application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }
}
