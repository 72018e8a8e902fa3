/*
 * Runs the app's launch under Robolectric as one JUnit test and drives it from text commands. main
 * passes the input path over as a system property and runs run(), which brings up the two local
 * servers, launches the launcher activity, waits for it to finish and then feeds in each command
 * line. report() is the common step: it runs due main-looper tasks, launches each activity the app
 * asked to start, and prints new toasts and screen changes. pass() and settle() call report() in
 * loops, and start() calls it again after each launch. current, screen and toasts hold what the
 * last report saw, and describe() needs current, which start() sets.
 */
package com.lormelio.leiniu.gonghui2401;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import gameserver.GameServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, the host's part only: Robolectric plays Android. It starts the manifest's
 * application and launcher activity, then each activity the app starts, with the game's server
 * stand-in on WEB_URL and WEB_URL_TWO, and plays the game page. Input lines (a file named as the
 * first argument, else standard input): "NAME TEXT" sends TEXT through the engine's interface
 * NAME; "wait MS" lets MS ms of app time pass. It prints what the app does as it happens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Shadow of the main looper: idle() runs the tasks already due, and idleFor() moves the app
     * clock forward and runs what comes due.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private Application app;
    /**
     * Activity most recently built by start(). It stays current even after it finishes, so
     * describe() reports it as finished until another activity starts.
     */
    private Activity current;
    /**
     * Last printed description. It starts empty, so the first description always differs and
     * prints; later ones print only on a change.
     */
    private String screen = "";
    /**
     * Toasts already printed. If the count jumps from 1 to 3 between two reports, one line prints
     * with the third toast's text and this field becomes 3.
     */
    private int toasts;

    public static void main(String[] args) {
        // JUnitCore passes no arguments to the test, so the input path travels as the start.input
        // system property that run() reads.
        if (args.length > 0) {
            System.setProperty("start.input", args[0]);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("process exits")));
        // Runs run() through RobolectricTestRunner, which supplies the Android environment.
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code is 0 only if the test passed. System.exit also ends the JVM while the two
        // servers from run() are still open, since nothing stops them.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output, from the app and the SDK classes, to stdout so it
        // interleaves with the lines printed here.
        ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // Both servers listen before the first activity starts, so requests the launcher makes
        // find them; each server binds the port of its app address.
        new GameServer(app.getString(R.string.WEB_URL));
        new GameServer(app.getString(R.string.WEB_URL_TWO));
        // A sticky broadcast stays stored, so a later registerReceiver for ACTION_BATTERY_CHANGED
        // returns it as the current battery state, 80 of 100.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity launcher = current;
        // Gives the launcher up to 100 steps of 100 ms, 10 s of app time, to finish; if it has not
        // finished by then, input is read anyway.
        for (int i = 0; i < 100 && !launcher.isFinishing(); i++) {
            pass(100);
        }
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(
                System.getProperty("start.input") == null ? System.in : new FileInputStream(System.getProperty("start.input")),
                StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The limit of 2 keeps spaces in TEXT: "pay {"a": 1}" splits into "pay" and "{"a":
            // 1}".
            String[] parts = line.split(" ", 2);
            if (parts[0].equals("wait")) {
                pass(Long.parseLong(parts[1]));
            } else if (BaseActivity.nativeAndroid == null) {
                System.out.println("no game page is running");
            } else {
                // A NAME with no TEXT sends an empty message.
                BaseActivity.nativeAndroid.sendFromPage(parts[0], parts.length > 1 ? parts[1] : "");
            }
            // Lets replies and started activities show up before the next line is echoed.
            settle();
        }
        System.out.println("end of input");
    }

    private void start(Intent intent) throws ClassNotFoundException {
        // An intent with no component, such as a chooser whose target rides in EXTRA_INTENT, is
        // only printed and never launched.
        if (intent.getComponent() == null) {
            System.out.println("activity started: " + intent + " for " + intent.getParcelableExtra(Intent.EXTRA_INTENT));
            return;
        }
        System.out.println("activity started: " + intent.getComponent().getClassName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // current and the screen line are set right after onCreate, so the layout onCreate built
        // prints before start and resume can change it. The previous activity gets no further
        // lifecycle calls here.
        current = controller.get();
        showScreen();
        controller.start().postCreate(null).resume().visible();
        // Picks up whatever the new activity started or posted; starts nested inside it are
        // handled by recursion through report().
        report();
    }

    /** Lets ms of app time pass, in steps, so that answers from the server land in between. */
    private void pass(long ms) throws Exception {
        // Steps are at most 100 ms, so 250 ms runs as 100, 100 and 50; zero or negative ms runs no
        // step.
        for (long done = 0; done < ms; done += 100) {
            looper.idleFor(Duration.ofMillis(Math.min(100, ms - done)));
            // Real time lets the server threads answer between steps, since moving the app clock
            // alone does not run them.
            Thread.sleep(5);
            report();
        }
    }

    /** Runs the main looper without app time passing, while answers from the server come in. */
    private void settle() throws Exception {
        // 20 rounds of 15 ms give about 300 ms of real time.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(15);
            report();
        }
    }

    private void report() throws ClassNotFoundException {
        // Runs tasks already due without moving the app clock.
        looper.idle();
        Intent next;
        // Drains every start the app requested. start() reports again, so a chain of activities is
        // followed to its end.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            start(next);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        showScreen();
    }

    private void showScreen() {
        String now = describe();
        if (!now.equals(screen)) {
            screen = now;
            System.out.println("screen: " + now);
        }
    }

    private String describe() {
        String name = current.getClass().getSimpleName();
        if (current.isFinishing()) {
            return name + " finished";
        }
        // The first child of android.R.id.content is the view the activity passed to
        // setContentView.
        View content = ((ViewGroup) current.findViewById(android.R.id.content)).getChildAt(0);
        if (content.findViewById(R.id.login_button) != null) {
            return name + ", login layout (login_button)";
        }
        if (BaseActivity.nativeAndroid != null && content == BaseActivity.nativeAndroid.getRootFrameLayout()) {
            FrameLayout wait = ((BaseActivity) current).waitLayout;
            if (wait == null || wait.getVisibility() != View.VISIBLE) {
                return name + ", game view";
            }
            // waitLayout's third child, at index 2, is read as the reconnect button.
            boolean reconnect = wait.getChildAt(2).getVisibility() == View.VISIBLE;
            return name + ", game view with wait layer, reconnect button " + (reconnect ? "shown" : "hidden");
        }
        if (content.getBackground() instanceof ColorDrawable) {
            // toHexString keeps the alpha byte: opaque black, -16777216, prints as ff000000.
            return name + ", colour #" + Integer.toHexString(((ColorDrawable) content.getBackground()).getColor());
        }
        return name + ", " + content.getClass().getSimpleName();
    }
}
