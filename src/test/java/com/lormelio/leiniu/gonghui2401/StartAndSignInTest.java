/*
 * Covers the path from launch to a running game. It checks the splash, the SDK init and login, and
 * fetching the game address from WEB_URL or, after that fails, from WEB_URL_TWO. It also checks
 * the wait layer with its delayed reconnect button, account switching, the exit and pay callbacks,
 * lifecycle forwarding to the SDK, and HttpManage's error path.
 */
package com.lormelio.leiniu.gonghui2401;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.sh.HttpManage;
import cn.sh.Utils;

import com.quicksdk.QuickSDK;
import com.quicksdk.entity.UserInfo;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class StartAndSignInTest extends AppTest {

    @Test
    public void launchShowsTheWhiteSplashThenStartsMainActivity() {
        assertTrue(app instanceof GameApplication);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View shown = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        // 0xffffffff is opaque white as an ARGB int.
        assertEquals(0xffffffff, ((ColorDrawable) shown.getBackground()).getColor());
        // After one second of looper time the splash has started MainActivity and finished itself.
        looper.idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainActivityShowsTheLoginLayoutLogsInAtOnceAndAgainOnTheButton() {
        launch();
        // Launch logs one init and one login. Clicking the login button logs a second login.
        assertEquals(1, logged("初始化成功"));
        assertEquals(1, logged("登陆成功"));
        main.findViewById(R.id.login_button).performClick();
        assertEquals(2, logged("登陆成功"));
    }

    @Test
    public void loginFetchesTheGameAddressAndStartsTheEngineOnItBehindTheWaitLayer() throws Exception {
        EgretNativeAndroid engine = play();
        // Fetches the address the app asks for, WEB_URL with an empty channel, so the server's
        // answer can be compared with the engine's game URL.
        String answer = new String(new URL(app.getString(R.string.WEB_URL) + "?channel=").openStream().readAllBytes(),
                StandardCharsets.UTF_8);
        assertEquals(answer, engine.getGameUrl());
        assertEquals(Utils.getAPP_gameDir(main), engine.config.preloadPath);
        FrameLayout wait = main.waitLayout;
        assertEquals(View.VISIBLE, wait.getVisibility());
        // The wait layer has four children. Child 1 animates, and children 2 and 3, the reconnect
        // button and its label, start hidden.
        assertEquals(4, wait.getChildCount());
        assertNotNull(wait.getChildAt(1).getAnimation());
        assertEquals(View.INVISIBLE, wait.getChildAt(2).getVisibility());
        assertEquals(View.INVISIBLE, wait.getChildAt(3).getVisibility());
    }

    @Test
    public void whenWebUrlFailsWebUrlTwoIsAskedWithTypeOneFiveSecondsLater() throws Exception {
        servers(false, true);
        launch();
        // A task appearing on the looper's schedule shows that the first request failed and the
        // retry is queued.
        await(() -> !looper.getNextScheduledTaskTime().isZero()); // the retry, once WEB_URL has failed
        // At 4900 ms of the 5-second delay, server two must still be unasked. settle gives any
        // early request time to show.
        looper.idleFor(Duration.ofMillis(4900));
        settle(10);
        assertEquals(0, two.requests.size());
        looper.idleFor(Duration.ofMillis(100));
        EgretNativeAndroid engine = awaitGame(null);
        // Exactly one request is made, with type=1 added after the channel.
        assertEquals(Arrays.asList("/gameurl?channel=&type=1"), two.requests);
        assertEquals(two.url("/index_android.html?channel="), engine.getGameUrl());
    }

    @Test
    public void whenBothAddressesFailTheUserIsTold() throws Exception {
        // No servers are started, so both requests fail and a toast appears after the 5-second
        // retry.
        launch();
        await(() -> !looper.getNextScheduledTaskTime().isZero()); // the retry, once WEB_URL has failed
        looper.idleFor(Duration.ofSeconds(5));
        await(() -> "游戏地址请求失败，请退出后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reconnectShowsAfterTenSecondsAndRestartsTheGameOnTheSameAddress() throws Exception {
        EgretNativeAndroid first = play();
        String url = first.getGameUrl();
        View reconnect = main.waitLayout.getChildAt(2);
        View label = main.waitLayout.getChildAt(3);
        // The spinner's first turn may already have moved the clock by up to a second.
        looper.idleFor(Duration.ofSeconds(8));
        assertEquals(View.INVISIBLE, reconnect.getVisibility());
        // 8 plus 2 seconds reaches the 10-second reveal of the reconnect button and its label.
        looper.idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, reconnect.getVisibility());
        assertEquals(View.VISIBLE, label.getVisibility());
        int asked = one.requests.size();
        // Clicking hides both and restarts the engine on the same address, with no new request to
        // server one.
        reconnect.performClick();
        assertEquals(View.INVISIBLE, reconnect.getVisibility());
        assertEquals(View.INVISIBLE, label.getVisibility());
        EgretNativeAndroid second = awaitGame(first);
        assertEquals(0, first.getRootFrameLayout().getChildCount());
        assertEquals(url, second.getGameUrl());
        assertEquals(asked, one.requests.size());
    }

    @Test
    public void switchAccountRestartsTheGameAsTheNewUser() throws Exception {
        EgretNativeAndroid first = play();
        // A switch to user 777 with token t2 restarts the game, and the new game's login_name
        // carries that user.
        QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(new UserInfo("777", "other", "t2"));
        awaitGame(first);
        // substring(11) drops the "nativeToJs " prefix.
        JSONObject body = new JSONObject(new JSONObject(page("{\"cmd\":\"loading_completed\"}").substring(11)).getString("body"));
        assertEquals("1001_777", body.getString("userID"));
        assertEquals("t2", new JSONObject(body.getString("userToke")).getString("token"));
    }

    @Test
    public void exitFinishesTheActivityAndPayResultsAreLogged() {
        launch();
        // Pay results arrive through the SDK notifiers and are only logged.
        QuickSDK.getInstance().getPayNotifier().onSuccess("sdk1", "cp1", "1001");
        QuickSDK.getInstance().getPayNotifier().onCancel("cp2");
        assertEquals(1, logged("支付成功，sdkOrderID:sdk1,cpOrderID:cp1"));
        assertEquals(1, logged("支付取消，cpOrderID:cp2"));
        QuickSDK.getInstance().getExitNotifier().onSuccess();
        assertTrue(main.isFinishing());
    }

    @Test
    public void lifecycleCallsAreForwardedToTheSdk() {
        launch();
        // Drives a second round of the lifecycle, a new intent and an activity result, then a
        // destroy. Each call must reach the SDK once and in order.
        controller.pause().stop().restart().resume().newIntent(new Intent());
        shadowOf(main).callOnActivityResult(7, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Sdk")) {
            calls.add(log.msg);
        }
        // RESULT_OK is -1, which is why the result line reads "7 -1".
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart",
                "onResume", "onNewIntent", "onActivityResult 7 -1", "onPause", "onStop", "onDestroy"), calls);
    }

    @Test
    public void aRequestAnsweredOutside2xxReachesOnErrorOnTheUiThread() throws Exception {
        servers(true, false);
        launch();
        final List<String> heard = new ArrayList<String>();
        // /missing answers outside 2xx, so onError runs. The recorded thread name shows the
        // callback was posted back to this test's main thread.
        HttpManage.sendRequest(one.url("/missing"), main, new HttpManage.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                heard.add("finish " + response);
            }

            @Override
            public void onError(Exception e) {
                heard.add("error on " + Thread.currentThread().getName());
            }
        });
        await(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("error on " + Thread.currentThread().getName()), heard);
    }
}
