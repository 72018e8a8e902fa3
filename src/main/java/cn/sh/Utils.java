/*
 * Static helpers that read device state for the page: battery percent, a network name with its
 * signal level, the engine's cache folder, and a clipboard copy. getNetWorkName returns the name
 * and leaves the level in the shared netLevel field, so a caller reads netLevel only after calling
 * it.
 */
package cn.sh;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * Device facts for the game page (battery, network) and the app's own folders.
 */
public class Utils {

    /** Signal level 0-4 of the network that getNetWorkName last named; 0 where none or unknown. */
    public static int netLevel = 0;

    /** The engine's preload cache: egretGame/ under the app's external files folder. */
    public static String getAPP_gameDir(Context context) {
        return new File(context.getExternalFilesDir(null), "egretGame").getPath() + "/";
    }

    public static String getNetWorkName(Context context) {
        // Reset first, so every early return, such as no connection, leaves level 0.
        netLevel = 0;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Maps the RSSI onto five levels, 0-4. An RSSI of -50 dBm gives 4.
            netLevel = WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5);
            return "wifi";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        SignalStrength signal = tm.getSignalStrength();
        // A null signal strength counts as level 0.
        netLevel = signal == null ? 0 : signal.getLevel();
        // Any mobile subtype not listed here, such as UMTS or HSPA, falls to the default and is
        // reported as 3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "3G";
        }
    }

    /** Battery charge in percent, from the sticky battery broadcast. */
    public static int getPowerInfo(Context context, Activity activity) {
        // Registering a null receiver registers nothing. It only returns the last sticky battery
        // intent.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer percent from level and scale, so 114 of 200 gives 57. The integer division
        // truncates any fraction.
        return level * 100 / scale;
    }

    public static void copyStr(String str, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("copy", str));
    }
}
