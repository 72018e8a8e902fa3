/*
 * Runs the game page inside an Android activity and connects it to QuickSDK login, logout, account
 * switching, payment and exit. When SDK setup succeeds, login is requested at once. A successful
 * login stores a channel-prefixed user ID and a JSON token, then getGameUrl starts loading the
 * page. The page sends commands through "jsToNative", and replies go back through "nativeToJs".
 * Role data that the page reports is kept in createTime so that a later "nativePay" can attach it
 * to the order. The lifecycle overrides from onStart through onActivityResult forward to Sdk after
 * the base class runs.
 */
package com.lormelio.leiniu.gonghui2401;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sh.HttpManage;
import cn.sh.NotchScreenUtil;
import cn.sh.Utils;

import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity{

    public ImageView iv_bar;
    public EditText txt_name;
    public TextView txt_version;
    public TextView txt_tip;
    public Button   login_button;

    /**
     * Delay in milliseconds between a logout succeeding and the next login request. It starts at
     * 500, and the page can change it with "setRestartTime".
     */
    private int reStartTime = 500;
    private Bundle savedInstanceState;
    /**
     * Holds "<channel>_<uid>" after login or an account switch, and is reset to "" on logout.
     * While it is "", "loading_completed" sends nothing back to the page.
     */
    private String userID = "";
    private String useName;

    private Boolean CloseGame = false;

    private Boolean initCompleted = false;
    private Boolean canClickLogin = false;
    private int userIDxxx = 0;

    /**
     * Set to this activity in onCreate. The bridge handlers use it for the notch check, power and
     * network info, and copying text.
     */
    public static Context context;

    /**
     * Either a JSON string with token, uid and channel_code, or the raw SDK token if building that
     * JSON failed. It is sent to the page with "login_name".
     */
    private String userToke;
    /**
     * Ten-digit string written by submitExtendData. It stays null until the first role report
     * arrives, so a payment made before that passes null to setRoleCreateTime.
     */
    private String createTime;//玩家创建角色的时间

    /**
     * Starts the same SDK login request as the listener that initButton attaches.
     */
    public void onClickLogin(View view)
    {
        User.getInstance().login(activity);
    }

    /**
     * Keeps the saved state and publishes this activity through the static context before the
     * login button is wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        setContentView(R.layout.activity_main_yuanshen);
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        context = this;
        initButton();

    }
    @Override
    protected void initButton(){


        // This must run after setContentView in onCreate, because findViewById returns null before
        // a layout is set.
        btn_login  = findViewById(R.id.login_button);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User.getInstance().login(activity);
            }
        });
    }
    /**
     * Base-class hook that routes SDK setup to initTanWanSDK.
     */
    @Override
    protected void initTanWan(){
        this.initTanWanSDK();
    }

    @Override
    protected void getGameUrl(){

        super.getGameUrl();
    }



    @Override
    protected void initialize(){
        super.initialize();
    }


    @Override
    protected void onUpdateCompleted(){
        // The flag is set before the base class handles completion.
        initCompleted = true;
        super.onUpdateCompleted();
    }

    @Override
    protected void checkUIMsg(Message msg) {

    }

    /**
     * Adds the "jsToNative" handler on top of the base interfaces. Each incoming message is JSON
     * with a "cmd" and an optional "body". Replies use the form {cmd, body}, where body is usually
     * a JSON object turned into a string.
     */
    @Override
    protected void setExternalInterfaces() {
        super.setExternalInterfaces();
        nativeAndroid.setExternalInterface("jsToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String cmd = "";
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(message);
                    // If "cmd" is missing, getString throws and the outer catch only logs. In that
                    // case no command runs.
                    cmd = jsonObject.getString("cmd");

                    // A fresh reply envelope and body are built for each message. Only some
                    // commands fill and send them.
                    JSONObject json = new JSONObject();
                    JSONObject data = new JSONObject();
                    Log.i("setExternalInterfaces", jsonObject.toString());
                    // A cmd that matches no case is ignored without any reply.
                    switch (cmd) {
                        case "closeGame": {
                            activity.finish();
                            // Finishing the activity alone would leave the process alive, so
                            // System.exit ends it as well.
                            System.exit(0);
                            break;
                        }
                        case "reStartApp": {
                            break;
                        }
                        case "logout": {
                            //注销
                            User.getInstance().logout(activity);
                            break;
                        }
                        case "openUrl": {
                            JSONObject body = jsonObject.getJSONObject("body");
                            String urlp = body.getString("url");
                            Intent intent =new Intent(Intent.ACTION_VIEW, Uri.parse(urlp));
                            // createChooser shows the app picker even when a default browser is
                            // set.
                            startActivity(Intent.createChooser(intent,"Browse with"));
                            break;
                        }
                        case "removeWaitLayer": {
                            waitLayout.removeAllViews();
                            waitLayout.setVisibility(View.INVISIBLE);
                            // A null token removes every pending callback and message on
                            // waitHandler, so no queued wait step can bring the overlay back.
                            waitHandler.removeCallbacksAndMessages(null);
                            break;
                        }
                        case "showAgreement": {
                            Log.e("showAgreement", "showAgreement");
                            break;
                        }
                        case "loading_completed": {
                            waitLayout.removeAllViews();
                            waitLayout.setVisibility(View.INVISIBLE);
                            waitHandler.removeCallbacksAndMessages(null);
                            if (userID == "") {
                                return;
                            }

                            // Example reply: cmd "login_name" with body
                            // "{\"userID\":\"abc_123\",\"userToke\":\"{...}\"}". The body is
                            // itself a string.
                            data.put("userID", userID);
                            Log.i("userID", userID);
                            data.put("userToke", userToke);

                            json.put("cmd", "login_name");
                            json.put("body", data.toString());
                            BaseActivity.nativeAndroid.callExternalInterface("nativeToJs", json.toString());

                            break;
                        }
                        case "getNotchScreen": {
                            boolean screen = NotchScreenUtil.checkNotchScreen(context);
                            // Unlike the other replies, this body is a plain boolean rather than a
                            // string.
                            json.put("cmd", "isNotchScreen");
                            json.put("body", screen);
                            BaseActivity.nativeAndroid.callExternalInterface("nativeToJs", json.toString());
                            break;
                        }
                        case "getPowerInfo": {
                            // Reply "setPowerInfo" carries the battery info, the network name and
                            // the static Utils.netLevel, read in that order.
                            String netType = Utils.getNetWorkName(context);
                            data.put("power", Utils.getPowerInfo(context, activity));
                            data.put("netName", netType);
                            data.put("netLevel", Utils.netLevel);

                            json.put("cmd", "setPowerInfo");
                            json.put("body", data.toString());
                            BaseActivity.nativeAndroid.callExternalInterface("nativeToJs", json.toString());
                            break;
                        }
                        case "setRestartTime": {
                            JSONObject body = jsonObject.getJSONObject("body");
                            // If "time" is missing or not an int, the exception is caught and the
                            // earlier delay stays in place.
                            reStartTime = body.getInt("time");
                            break;
                        }
                        case "copy": {
                            JSONObject body = jsonObject.getJSONObject("body");
                            String str = body.getString("copyString");
                            Utils.copyStr(str, context);
                            break;
                        }
                        case "reStartGame": {
                            // Tears down the running game and starts it again from initialize, the
                            // same steps an account switch takes.
                            nativeAndroid.exitGame();
                            initialize();
                            break;
                        }
                        case "nativePay": {
                            final JSONObject body = jsonObject.getJSONObject("body");
                            String url = body.getString("url");

                            // The request to the page-supplied URL must return JSON whose "id"
                            // becomes the order ID. Example: {"id":"A1"} leads to pay(body, "A1").
                            // body is final so the callback can read it.
                            HttpManage.sendRequest(url, activity, new HttpManage.HttpCallbackListener() {
                                @Override
                                public void onFinish(String response) {
                                    try {
                                        JSONObject info = new JSONObject(response);
                                        String cpOrderId = info.getString("id");
                                        pay(body, cpOrderId);
                                    } catch (JSONException e) {
                                        Log.i(BaseActivity.TAG, " onState message failed to analyze");
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                }
                            });
                            break;
                        }
                        case "submitExtendData": {
                            JSONObject body = jsonObject.getJSONObject("body");
                            submitExtendData(body);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    Log.i(BaseActivity.TAG, " onState message failed to analyze");
                }
            }
        });
    }
    /**
     * Sets landscape mode and registers every notifier, then calls Sdk.init and finally
     * Sdk.onCreate. InitNotifier.onSuccess starts login, and LoginNotifier.onSuccess then loads
     * the game.
     */
    private void initTanWanSDK() {
        QuickSDK.getInstance().setIsLandScape(true);
        QuickSDK.getInstance()
                //初始化回调
                .setInitNotifier(new InitNotifier() {
                    @Override
                    public void onSuccess() {
                        Log.i(TAG, "初始化成功");
                        //初始化成功之后立即调用登陆接口
                        User.getInstance().login(activity);

                    }

                    @Override
                    public void onFailed(String code, String message) {
                        Log.i(TAG, "初始化失败:" + code);

                    }
                })
                //登陆回调
                .setLoginNotifier(new LoginNotifier() {
                    @Override
                    public void onSuccess(UserInfo info) {
                        if (info != null) {
                            Log.i(TAG, "登陆成功" + "\n\r" +
                                    "UserID: " + " " + info.getUID() + "\n\r" +
                                    "UserName: " + " " + info.getUserName());

                            // Example: channel "abc" and uid "123" give "abc_123". A null channel
                            // value is concatenated as "null".
                            userID = Extend.getInstance().getExtrasConfig("channel") + "_" + info.getUID();
                            try {
                                JSONObject data = new JSONObject();
                                data.put("token", info.getToken());
                                data.put("uid", info.getUID());
                                data.put("channel_code", Extend.getInstance().getExtrasConfig("channel"));
                                // Example: {"token":"t","uid":"123","channel_code":"abc"}.
                                userToke = data.toString();
                            }catch (JSONException e){
                                Log.i(TAG, "build userToke json failed: " + e.toString());
                                userToke = info.getToken();
                            }

                            // The credentials are stored before loading starts, so
                            // "loading_completed" can send them.
                            getGameUrl();

                        }
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        Log.i(TAG, "登陆失败:" + code);

                    }

                    @Override
                    public void onCancel() {
                        Log.i(TAG, "取消登陆");
                    }
                })
                //注销登陆回调
                .setLogoutNotifier(new LogoutNotifier() {
                    @Override
                    public void onSuccess() {
                        // Clearing userID stops a later "loading_completed" from sending the old
                        // account to the page.
                        userID = "";
                        isLogout = true;
                        enterGame();
                        Log.i(TAG, String.valueOf(reStartTime));
                        Handler handler = new Handler( );
                        // After reStartTime ms (500 by default), the game URL is fetched again and
                        // a new login is requested.
                        handler.postDelayed( new Runnable( ) {

                            @Override
                            public void run() {
                                isLogout = true;
                                getGameUrl();
                                User.getInstance().login(activity);
                            }
                        }, reStartTime);



                        Log.i(TAG, "注销成功");
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        Log.i(TAG, "注销失败:" + code);

                    }
                })
                //切换账号回调
                .setSwitchAccountNotifier(new SwitchAccountNotifier() {
                    @Override
                    public void onSuccess(UserInfo info) {
                        if(info != null){
                            // Builds the ID and token the same way login does, but restarts the
                            // running game instead of calling getGameUrl.
                            userID = Extend.getInstance().getExtrasConfig("channel") + "_" + info.getUID();
                            try {
                                JSONObject data = new JSONObject();
                                data.put("token", info.getToken());
                                data.put("uid", info.getUID());
                                data.put("channel_code", Extend.getInstance().getExtrasConfig("channel"));
                                userToke = data.toString();
                            }catch (JSONException e){
                                Log.i(TAG, "build userToke json failed: " + e.toString());
                                userToke = info.getToken();
                            }
                            nativeAndroid.exitGame();
                            initialize();
                        }
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        Log.i(TAG, "切换账号失败:" + code);

                    }

                    @Override
                    public void onCancel() {
                        Log.i(TAG, "取消切换账号");

                    }
                })
                //支付回调
                .setPayNotifier(new PayNotifier() {
                    @Override
                    public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                        // Payment results are only logged and are not passed to the page.
                        Log.i(TAG, "支付成功，sdkOrderID:" + sdkOrderID + ",cpOrderID:" + cpOrderID);
                    }

                    @Override
                    public void onCancel(String cpOrderID) {
                        Log.i(TAG, "支付取消，cpOrderID:" + cpOrderID);
                    }

                    @Override
                    public void onFailed(String cpOrderID, String message, String extrasParams) {
                        Log.i(TAG, "支付失败:pay failed,cpOrderID:" + cpOrderID + ",message:" + message);
                    }
                })
                //退出回调
                .setExitNotifier(new ExitNotifier() {
                    @Override
                    public void onSuccess() {
                        // Closes the activity once the SDK confirms the exit.
                        finish();
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        Log.i(TAG, "退出失败：" + code);
                    }
                });

        //填写不同的 appID,appKey
        Sdk.getInstance().init(activity, "YOUR_PRODUCT_CODE", "YOUR_PRODUCT_KEY");

        Sdk.getInstance().onCreate(activity);
    }


    /**
     * Builds the role from body keys serverId, serverName, roleName, roleId, roleLevel and Vip,
     * and the order from productName, buyNum, price, productId and productDesc. These keys are
     * spelled differently from the ones submitExtendData reads. If any key is missing, getString
     * or getInt throws, the error is logged, and no payment starts.
     */
    private void pay(JSONObject data, String cpOrderId) throws JSONException {
        try {
            GameRoleInfo role = new GameRoleInfo();
            role.setServerID(data.getString("serverId"));
            role.setServerName(data.getString("serverName"));
            role.setGameRoleName(data.getString("roleName"));
            role.setGameRoleID(data.getString("roleId"));
            role.setGameUserLevel(data.getString("roleLevel"));
            role.setVipLevel(data.getString("Vip"));
            role.setGameBalance("0");
            role.setPartyName("");
            role.setRoleCreateTime(createTime);

            OrderInfo payInfo = new OrderInfo();
            payInfo.setCpOrderID(cpOrderId);
            payInfo.setGoodsName(data.getString("productName"));
            payInfo.setCount(data.getInt("buyNum"));
            payInfo.setAmount(data.getInt("price"));
            payInfo.setGoodsID(data.getString("productId"));

            payInfo.setGoodsDesc(data.getString("productDesc"));

            // String.valueOf turns a missing channel into the text "null" rather than a null
            // reference.
            String channelCode = String.valueOf(Extend.getInstance().getExtrasConfig("channel"));
            payInfo.setExtrasParams(channelCode);

            Payment.getInstance().pay(activity, payInfo, role);

        }catch (JSONException e){
            Log.i(TAG, e.toString());
        }
    }

    /**
     * Reports the role to the SDK only for dataType 2, 3 or 4, and passes true as the third
     * argument only for 2. A missing dataType throws, and the error is logged. Every other field
     * falls back to a default through getStringDefault.
     */
    private void submitExtendData(JSONObject data)throws JSONException{
        try {
            int dataType = data.getInt("dataType");
            if (dataType == 2 || dataType == 3 || dataType == 4) {
                GameRoleInfo gameRole = new GameRoleInfo();
                gameRole.setServerID(getStringDefault(data,"serverID","0"));
                gameRole.setServerName(getStringDefault(data,"serverName", ""));
                gameRole.setGameRoleName(getStringDefault(data,"roleName", ""));
                gameRole.setGameRoleID(getStringDefault(data,"roleID", ""));
                gameRole.setGameUserLevel(getStringDefault(data,"roleLevel","0"));
                gameRole.setVipLevel(getStringDefault(data,"Vip","0"));
                gameRole.setGameBalance(getStringDefault(data,"moneyNum", "0"));
                gameRole.setGameRolePower(getStringDefault(data,"power","0"));
                gameRole.setPartyId(getStringDefault(data,"guildId", ""));
                gameRole.setPartyName(getStringDefault(data,"guildName", ""));
                // Stored in the field as well, so a later pay can reuse it. Example:
                // "1700000000123" becomes "1700000000".
                createTime = toTenDigitTimestamp(getStringDefault(data, "roleCreateTime","0"));
                gameRole.setRoleCreateTime(createTime);
                int roleGender = data.optInt("roleGender",1);
                // 2 maps to female and any other value to male, so a missing roleGender, which
                // defaults to 1, also gives male.
                String roleGenderStr = roleGender == 2 ?"女":"男";
                gameRole.setGameRoleGender(roleGenderStr);        //性别
                gameRole.setProfessionId(getStringDefault(data,"professionid", "0"));
                gameRole.setProfession(getStringDefault(data,"profession", "无"));
                gameRole.setPartyRoleId(getStringDefault(data,"professionroleid", "无"));
                gameRole.setPartyRoleName(getStringDefault(data,"professionrolename", "无"));
                gameRole.setFriendlist("无");      //好友关系列表

                User.getInstance().setGameRoleInfo(activity, gameRole, dataType == 2);
            }
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
        }
    }


    /**
     * Returns defaultValue when the key is missing, when the value is "", or when it is JSON null,
     * which optString renders as the text "null". Example: {"serverName":""} with default "x"
     * gives "x".
     */
    private String getStringDefault(JSONObject object, String key, String defaultValue) {
        String value = object.optString(key, defaultValue);
        if (TextUtils.isEmpty(value) || "null".equals(value)) {
            return defaultValue;
        }
        return value;
    }


    /**
     * Converts a millisecond timestamp to seconds. Values above 9999999999 are divided by 1000,
     * for example "1700000000123" becomes "1700000000". "1700000000" stays as it is. Zero,
     * negative or unparsable input such as "abc" gives "0".
     */
    private String toTenDigitTimestamp(String timestampString) {
        try {
            long timestamp = Long.parseLong(timestampString);
            if (timestamp <= 0) {
                return "0";
            }
            if (timestamp > 9999999999L) {
                return String.valueOf(timestamp / 1000);
            }
            return String.valueOf(timestamp);
        } catch (NumberFormatException e) {
            return "0";
        }
    }






    /**
     * This and the following lifecycle overrides let the base class run first and then notify Sdk
     * with the same arguments.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Sdk.getInstance().onStart(activity);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Sdk.getInstance().onRestart(activity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Sdk.getInstance().onPause(activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Sdk.getInstance().onResume(activity);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Sdk.getInstance().onStop(activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Sdk.getInstance().onDestroy(activity);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike the other forwards, this call passes only the intent and not the activity.
        Sdk.getInstance().onNewIntent(intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Sdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);

    }


}
