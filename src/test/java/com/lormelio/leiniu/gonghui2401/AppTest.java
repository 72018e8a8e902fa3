/*
 * Base for the app's Robolectric tests. It launches the real splash and main activities, starts
 * servers on the WEB_URL strings, and drives the page through the static
 * BaseActivity.nativeAndroid engine. A test calls servers or play first, then launch. It uses
 * await and settle to let background HTTP answers land on the main looper, and page to send
 * jsToNative messages. The @Before reset and the @After thread joins keep the static engine and
 * in-flight requests from leaking into the next test.
 */
package com.lormelio.leiniu.gonghui2401;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import cn.sh.HttpManage;

import gameserver.GameServer;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as Android does, with the game's server stand-in, and plays the page. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    protected final Application app = RuntimeEnvironment.getApplication();
    protected GameServer one;
    protected GameServer two;
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    @Before
    public void noGameYet() {
        // nativeAndroid is static, so a game left from the previous test would otherwise satisfy
        // awaitGame at once.
        BaseActivity.nativeAndroid = null;
    }

    /** Lets the app's requests end within their own test, then stops the game's server. */
    @After
    public void finishRequestsAndStopServers() throws InterruptedException {
        // A thread with an HttpManage frame on its stack is a request still running. Joining it,
        // for up to 5 seconds each, keeps its callback from landing in a later test.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(HttpManage.class.getName())) {
                    thread.join(5000);
                }
            }
        }
        if (one != null) {
            one.stop();
        }
        if (two != null) {
            two.stop();
        }
    }

    protected void servers(boolean first, boolean second) throws IOException {
        // A false flag leaves that field null. The app's request to that address then fails, and
        // the stop in @After is skipped.
        one = first ? new GameServer(app.getString(R.string.WEB_URL)) : null;
        two = second ? new GameServer(app.getString(R.string.WEB_URL_TWO)) : null;
    }

    /** The manifest's launcher activity, then the activity it starts when its splash stops. */
    protected MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // One second of looper time is enough for the splash's delayed start of MainActivity to be
        // recorded.
        looper.idleFor(Duration.ofSeconds(1));
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        return main = controller.get();
    }

    /** Launches with the server on WEB_URL and waits for the game to start. */
    protected EgretNativeAndroid play() throws IOException {
        servers(true, false);
        launch();
        return awaitGame(null);
    }

    /** Waits for a game other than old to show on the screen. */
    protected EgretNativeAndroid awaitGame(EgretNativeAndroid old) {
        // The new engine must also own the activity's content view, so a game that is created but
        // not yet shown does not count.
        await(() -> BaseActivity.nativeAndroid != null && BaseActivity.nativeAndroid != old
                && BaseActivity.nativeAndroid.getRootFrameLayout() == content());
        return BaseActivity.nativeAndroid;
    }

    protected Object content() {
        return ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Runs the main looper, with no app time passing, until done (answers come from other threads). */
    protected void await(BooleanSupplier done) {
        // Gives up after at most 500 rounds, about 5 seconds of real time, and then the assert
        // fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            settle(1);
        }
        assertTrue(done.getAsBoolean());
    }

    protected void settle(int rounds) {
        // Each round idles, sleeps 10 ms so worker threads can post, then idles again to run what
        // they posted. The looper clock never advances.
        for (int i = 0; i < rounds; i++) {
            looper.idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            looper.idle();
        }
    }

    /** The page's jsToNative call; answers the last message sent to the page. */
    protected String page(String message) {
        BaseActivity.nativeAndroid.sendFromPage("jsToNative", message);
        looper.idle();
        return lastToPage();
    }

    protected String lastToPage() {
        List<String> sent = BaseActivity.nativeAndroid.messagesToPage;
        // Returns null when nothing has been sent to the page yet.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    protected long logged(String text) {
        // Counts the log lines of every tag whose message contains text.
        return ShadowLog.getLogs().stream().filter(log -> log.msg.contains(text)).count();
    }
}
