package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Egret native engine. It renders nothing and loads nothing: it keeps the game
 * page's URL, an empty root view, and carries the external-interface messages both ways. The
 * page's side (sendFromPage, messagesToPage) is for the start's driver and the tests.
 */
public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";

    public final Config config = new Config();
    private final FrameLayout rootFrameLayout;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<String, INativePlayer.INativeInterface>();
    /** What the app sent to the page, in order, each as "NAME MESSAGE". */
    public final List<String> messagesToPage = new ArrayList<String>();
    private String gameUrl;

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
    }

    public EgretNativeAndroid(Context context) {
        rootFrameLayout = new FrameLayout(context);
    }

    /** The renderer's device check; this stand-in has no renderer to refuse. */
    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        // Nothing is fetched or run; the real engine loads and runs the page at url, but here the
        // url is only kept for getGameUrl.
        gameUrl = url;
        Log.i(TAG, "game page started: " + url);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String message) {
        // No page receives this; the real engine calls the page's registered callback, but here
        // the message is only recorded.
        messagesToPage.add(name + " " + message);
        Log.i(TAG, "to page: " + name + " " + message);
    }

    public void exitGame() {
        gameUrl = null;
        rootFrameLayout.removeAllViews();
        Log.i(TAG, "game exited");
    }

    public String getGameUrl() {
        return gameUrl;
    }

    /** The page's ExternalInterface.call(name, message). */
    public void sendFromPage(String name, String message) {
        interfaces.get(name).callback(message);
    }
}
