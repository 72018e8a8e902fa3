/*
 * Drives each command the page can send over jsToNative once play() has started the game. It
 * checks the reply sent back to the page, or the command's effect on the device, the SDK
 * singletons, the log or the activity. Replies are "nativeToJs " followed by a JSON object with
 * cmd and body, which several tests strip and parse. Payment tests go through pay(), which waits
 * first for the order request to reach server one and then for Payment's order to change.
 */
package com.lormelio.leiniu.gonghui2401;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.view.DisplayCutout;
import android.view.View;

import com.quicksdk.Payment;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

import java.security.Permission;
import java.time.Duration;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

public class PageCommandsTest extends AppTest {
    /**
     * Prefix of the login_name reply, cut before its body so the changing token does not matter.
     */
    private static final String LOGIN_NAME = "nativeToJs {\"cmd\":\"login_name\"";

    @Test
    public void sendToNativeIsEchoedAndEngineEventsAreLogged() throws Exception {
        EgretNativeAndroid engine = play();
        engine.sendFromPage("sendToNative", "hi");
        assertEquals("sendToJS Get message: hi", lastToPage());
        // Each engine event is logged exactly once with its payload, so a count of 1 also shows
        // nothing logged it twice.
        for (String event : new String[] {"@onState", "@onError", "@onJSError"}) {
            engine.sendFromPage(event, "e1");
            assertEquals(1, logged("Get " + event + ": e1"));
        }
    }

    @Test
    public void loadingCompletedHidesTheWaitLayerAndSendsTheLogin() throws Exception {
        play();
        // substring drops the 11-character "nativeToJs " prefix, leaving the JSON.
        JSONObject reply = new JSONObject(page("{\"cmd\":\"loading_completed\"}").substring("nativeToJs ".length()));
        assertEquals(View.INVISIBLE, main.waitLayout.getVisibility());
        assertEquals(0, main.waitLayout.getChildCount());
        assertEquals("login_name", reply.getString("cmd"));
        JSONObject body = new JSONObject(reply.getString("body"));
        // userToke is itself a JSON string inside body, so it is parsed a second time.
        JSONObject userToke = new JSONObject(body.getString("userToke"));
        // The userID is the channel code 1001, an underscore, then the uid.
        assertEquals("1001_" + userToke.getString("uid"), body.getString("userID"));
        assertEquals("1001", userToke.getString("channel_code"));
        assertFalse(userToke.getString("token").isEmpty());
    }

    @Test
    public void removeWaitLayerHidesItAndCancelsTheReconnectReveal() throws Exception {
        play();
        // Child 2 is the reconnect button. It is captured before the command because the layer
        // loses all its children.
        View reconnect = main.waitLayout.getChildAt(2);
        page("{\"cmd\":\"removeWaitLayer\"}");
        assertEquals(View.INVISIBLE, main.waitLayout.getVisibility());
        assertEquals(0, main.waitLayout.getChildCount());
        // Ten seconds is when the reconnect button would otherwise appear. It stays hidden, so its
        // reveal was cancelled.
        looper.idleFor(Duration.ofSeconds(10));
        assertEquals(View.INVISIBLE, reconnect.getVisibility());
    }

    @Test
    public void getNotchScreenAnswersWhetherTheScreenHasACutout() throws Exception {
        play();
        assertEquals("nativeToJs {\"cmd\":\"isNotchScreen\",\"body\":false}", page("{\"cmd\":\"getNotchScreen\"}"));
        // Puts an 80 px top cutout on the same display NotchScreenUtil reads, which turns the
        // answer to true.
        shadowOf(main.getWindowManager().getDefaultDisplay())
                .setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, null, null, null));
        assertEquals("nativeToJs {\"cmd\":\"isNotchScreen\",\"body\":true}", page("{\"cmd\":\"getNotchScreen\"}"));
    }

    @Test
    public void getPowerInfoAnswersTheBatteryAndTheNetwork() throws Exception {
        play();
        // 114 of 200 gives the 57 percent checked below.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 114).putExtra(BatteryManager.EXTRA_SCALE, 200));
        // A Wi-Fi network makes getNetWorkName read the RSSI. The -50 set below maps to level 4 of
        // 0-4.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-50);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        JSONObject reply = new JSONObject(page("{\"cmd\":\"getPowerInfo\"}").substring("nativeToJs ".length()));
        assertEquals("setPowerInfo", reply.getString("cmd"));
        // The body is a JSON string holding power, netName and netLevel in that order.
        assertEquals("{\"power\":57,\"netName\":\"wifi\",\"netLevel\":4}", reply.getString("body"));
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() throws Exception {
        play();
        page("{\"cmd\":\"copy\",\"body\":{\"copyString\":\"invite-42\"}}");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void openUrlOpensTheAddressThroughAChooser() throws Exception {
        play();
        page("{\"cmd\":\"openUrl\",\"body\":{\"url\":\"https://example.org/notice\"}}");
        // The address is wrapped in a chooser, so the VIEW intent sits in EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/notice", view.getDataString());
    }

    @Test
    public void setRestartTimeSetsHowLongTheLogoutWaitsBeforeLoggingInAgain() throws Exception {
        EgretNativeAndroid first = play();
        // time is in milliseconds. With 3000, the second login has not happened at 2900 ms, and it
        // has at 3000.
        page("{\"cmd\":\"setRestartTime\",\"body\":{\"time\":3000}}");
        page("{\"cmd\":\"logout\"}");
        looper.idleFor(Duration.ofMillis(2900));
        // One login comes from the launch. The logout adds the second.
        assertEquals(1, logged("登陆成功"));
        looper.idleFor(Duration.ofMillis(100));
        assertEquals(2, logged("登陆成功"));
        // Logging in again reloads the page as a new engine.
        awaitGame(first);
    }

    @Test
    public void logoutReloadsThePageShowsTheLoginAndLogsInAgain() throws Exception {
        EgretNativeAndroid first = play();
        // The request count is taken before the logout, so the new game-address fetch shows as a
        // larger count.
        int asked = one.requests.size();
        assertEquals("nativeToJs {\"cmd\":\"reloadGame\"}", page("{\"cmd\":\"logout\"}"));
        assertNotNull(main.findViewById(R.id.login_button));
        // loading_completed during the logout sends no login, so the last message is still
        // reloadGame.
        page("{\"cmd\":\"loading_completed\"}");
        assertEquals("nativeToJs {\"cmd\":\"reloadGame\"}", lastToPage());
        // Without setRestartTime, 500 ms of looper time is enough for the second login.
        looper.idleFor(Duration.ofMillis(500));
        assertEquals(2, logged("登陆成功"));
        awaitGame(first);
        assertTrue(one.requests.size() > asked);
    }

    @Test
    public void reStartGameRestartsTheGameKeepingTheLogin() throws Exception {
        EgretNativeAndroid first = play();
        String url = first.getGameUrl();
        page("{\"cmd\":\"reStartGame\"}");
        EgretNativeAndroid second = awaitGame(first);
        // The old engine's root layout is emptied, and the new engine loads the same address.
        assertEquals(0, first.getRootFrameLayout().getChildCount());
        assertEquals(url, second.getGameUrl());
        // The login survives the restart: the new game's loading_completed sends login_name again.
        assertTrue(page("{\"cmd\":\"loading_completed\"}").startsWith(LOGIN_NAME));
    }

    @Test
    public void submitExtendDataReportsTheRole() throws Exception {
        play();
        // dataType 2 marks a created role. The millisecond time 1700000000123 is cut to seconds,
        // and gender 2 maps to the second gender label.
        page("{\"cmd\":\"submitExtendData\",\"body\":{\"dataType\":2,\"serverID\":\"9\",\"roleName\":\"hero\","
                + "\"roleCreateTime\":1700000000123,\"roleGender\":2}}");
        GameRoleInfo role = User.getInstance().getGameRoleInfo();
        assertEquals("9", role.getServerID());
        assertEquals("hero", role.getGameRoleName());
        assertEquals("1700000000", role.getRoleCreateTime());
        assertEquals("女", role.getGameRoleGender());
        assertTrue(User.getInstance().isCreateRole());
    }

    @Test
    public void roleReportRules() throws Exception {
        play();
        // An empty serverID becomes 0 and a null roleName becomes empty. Level defaults to 0 and
        // profession to a fixed text, gender 1 maps to the first label, and dataType 3 does not
        // mark a creation.
        page("{\"cmd\":\"submitExtendData\",\"body\":{\"dataType\":3,\"serverID\":\"\",\"roleName\":null,"
                + "\"roleCreateTime\":1700000000,\"roleGender\":1}}");
        GameRoleInfo role = User.getInstance().getGameRoleInfo();
        assertEquals("0", role.getServerID());
        assertEquals("", role.getGameRoleName());
        assertEquals("0", role.getGameUserLevel());
        assertEquals("无", role.getProfession());
        assertEquals("1700000000", role.getRoleCreateTime());
        assertEquals("男", role.getGameRoleGender());
        assertFalse(User.getInstance().isCreateRole());
        // A negative time and, next, a non-number both give a create time of 0.
        page("{\"cmd\":\"submitExtendData\",\"body\":{\"dataType\":4,\"roleCreateTime\":-5}}");
        assertEquals("0", User.getInstance().getGameRoleInfo().getRoleCreateTime());
        page("{\"cmd\":\"submitExtendData\",\"body\":{\"dataType\":4,\"roleCreateTime\":\"soon\"}}");
        role = User.getInstance().getGameRoleInfo();
        assertEquals("0", role.getRoleCreateTime());
        // dataType 5 and 1 change nothing: the same role object stays in place.
        page("{\"cmd\":\"submitExtendData\",\"body\":{\"dataType\":5,\"roleName\":\"other\"}}");
        page("{\"cmd\":\"submitExtendData\",\"body\":{\"dataType\":1,\"roleName\":\"other\"}}");
        assertSame(role, User.getInstance().getGameRoleInfo());
    }

    private String payBody(String url) {
        // A nativePay message with every key the app needs. url is where the app fetches the order
        // id.
        return "{\"cmd\":\"nativePay\",\"body\":{\"url\":\"" + url + "\",\"serverId\":\"9\",\"serverName\":\"S9\","
                + "\"roleName\":\"hero\",\"roleId\":\"r1\",\"roleLevel\":\"10\",\"Vip\":\"1\",\"productName\":\"gems\","
                + "\"buyNum\":1,\"price\":6,\"productId\":\"p6\",\"productDesc\":\"60 gems\"}}";
    }

    /** Sends a nativePay and waits for its order request to be answered. */
    private OrderInfo pay(String message) {
        OrderInfo before = Payment.getInstance().getOrderInfo();
        int asked = one.requests.size();
        page(message);
        // First waits for the app's order request to reach server one, then allows up to 50 settle
        // rounds for Payment's order to be replaced.
        await(() -> one.requests.size() > asked);
        for (int i = 0; i < 50 && Payment.getInstance().getOrderInfo() == before; i++) {
            settle(1);
        }
        OrderInfo after = Payment.getInstance().getOrderInfo();
        // Returns null when no new order was handed to Payment.
        return after == before ? null : after;
    }

    @Test
    public void nativePayGetsTheOrderIdAndPaysUnpaid() throws Exception {
        play();
        // Server one's /order answers an id starting with "order-". The SDK then fails the
        // payment, and that failure is logged with the id.
        OrderInfo order = pay(payBody(one.url("/order?goods=p6")));
        assertTrue(order.getCpOrderID().startsWith("order-"));
        assertEquals("p6", order.getGoodsID());
        assertEquals(6, order.getAmount());
        // The extras carry the channel code 1001.
        assertEquals("1001", order.getExtrasParams());
        assertEquals("hero", Payment.getInstance().getRoleInfo().getGameRoleName());
        assertEquals(1, logged("支付失败:pay failed,cpOrderID:" + order.getCpOrderID()));
    }

    @Test
    public void nativePayStartsNoPaymentWithoutAllKeysOrAnOrderId() throws Exception {
        play();
        // Without price, or with only serverId, the message is dropped before any order request.
        page(payBody(one.url("/order")).replace("\"price\":6,", ""));
        page("{\"cmd\":\"nativePay\",\"body\":{\"serverId\":\"9\"}}");
        // /missing answers outside 2xx and /gameurl answers without an order id, so neither starts
        // a payment or logs a failure.
        assertNull(pay(payBody(one.url("/missing"))));
        assertNull(pay(payBody(one.url("/gameurl"))));
        assertEquals(0, logged("支付失败"));
    }

    @Test
    public void nativePaySendsTheCreateTimeOfTheLastRoleReport() throws Exception {
        play();
        // The role report's millisecond create time is kept in seconds and reused in the payment's
        // role info.
        page("{\"cmd\":\"submitExtendData\",\"body\":{\"dataType\":3,\"roleCreateTime\":1700000000123}}");
        pay(payBody(one.url("/order")));
        assertEquals("1700000000", Payment.getInstance().getRoleInfo().getRoleCreateTime());
    }

    @Test
    public void closeGameFinishesTheActivityAndExitsTheProcess() throws Exception {
        play();
        // Allows every permission but turns System.exit into an exception, so the test process
        // survives and the exit status can be checked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            page("{\"cmd\":\"closeGame\"}");
            fail("the process should have exited");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally, so later tests run without it.
            System.setSecurityManager(null);
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void showAgreementIsLoggedAndReStartAppDoesNothing() throws Exception {
        play();
        page("{\"cmd\":\"showAgreement\"}");
        // showAgreement only logs under its own tag. reStartApp sends nothing and leaves the
        // activity running.
        assertEquals(1, ShadowLog.getLogsForTag("showAgreement").size());
        page("{\"cmd\":\"reStartApp\"}");
        assertTrue(BaseActivity.nativeAndroid.messagesToPage.isEmpty());
        assertFalse(main.isFinishing());
    }

    @Test
    public void messagesThatAreNotCommandsAreLoggedAndDropped() throws Exception {
        play();
        page("not json");
        page("{\"body\":{}}");
        // Text that is not JSON, and JSON without cmd, are both logged as failed. An unknown cmd
        // is dropped without a reply.
        assertEquals(2, logged(" onState message failed to analyze"));
        page("{\"cmd\":\"dance\"}");
        assertTrue(BaseActivity.nativeAndroid.messagesToPage.isEmpty());
    }
}
