/*
 * Application class that adds nothing to QuickSdkApplication's startup.
 */
package com.lormelio.leiniu.gonghui2401;

import com.quicksdk.QuickSdkApplication;

public class GameApplication extends QuickSdkApplication {

    @Override
    public void onCreate() {
        super.onCreate();

    }
}
