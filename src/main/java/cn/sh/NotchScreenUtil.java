/*
 * Reports true only on Android 10 (Q) or later when the activity's default display has a cutout.
 * The context must be an Activity, or the cast fails.
 */
package cn.sh;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Display;

/**
 * Tells the page whether the activity's screen has a notch: a display cutout.
 */
public class NotchScreenUtil {

    public static boolean checkNotchScreen(Context context) {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && display.getCutout() != null;
    }
}
