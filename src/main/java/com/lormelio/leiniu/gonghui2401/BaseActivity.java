/*
 * Base activity that fetches the game address from a server and then boots the Egret native player
 * with it. getGameUrl requests WEB_URL with the channel. On failure it waits 5 s and tries
 * WEB_URL_TWO through getGameUrlTwo; a second failure shows a toast and logs out after 1 s. A
 * successful response becomes gameUrl and calls initialize. That method builds and configures a
 * new player in the static nativeAndroid, registers its JS interfaces, loads gameUrl and reaches
 * enterGame. enterGame either shows the player with a loading overlay or, after a logout, tells
 * the game to reload and shows the login layout. initTanWan, initButton and checkUIMsg are empty
 * hooks for subclasses.
 */
package com.lormelio.leiniu.gonghui2401;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sh.HttpManage;
import cn.sh.Utils;

import com.quicksdk.User;

import java.util.ArrayList;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity {
    protected Activity activity;

    public static String TAG = "BaseActivity";
    /**
     * Public and static so other classes, such as VideoDialog through reflection, can reach the
     * player. Every initialize call replaces it with a new instance.
     */
    public static EgretNativeAndroid nativeAndroid;
    protected Button btn_login;
    /**
     * Holds only the permissions that checkPermission finds not yet granted.
     */
    private List<String> mPermissionList = new ArrayList<String>();
    protected static String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    private final int mRequestCode = 100;

    /**
     * When true, enterGame reloads the running game instead of installing the player view, and it
     * resets the flag.
     */
    protected boolean isLogout = false;
    protected Boolean isLogon = false;
    /**
     * This is only a default; a successful address request overwrites it with the server's
     * response.
     */
    public static String gameUrl ="http://10.42.0.209:52971/index_android.html";
    protected static String webUrl= "";
    /**
     * The channel appended to both address requests; while it is empty, WEB_URL "X" becomes
     * "X?channel=".
     */
    protected static String qudao="";
    /**
     * Replaced in initialize by Utils.getAPP_gameDir before it is handed to the player config.
     */
    private static String preloadPath = "/sdcard/egretGame/";
    protected String extra_param;

    protected FrameLayout waitLayout;
    /**
     * Created with the activity, so the reconnect timer posted in addWaitLayer runs on this
     * handler's thread.
     */
    protected Handler waitHandler = new Handler();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // permitAll lifts every StrictMode thread check, so disk or network calls on this
            // thread are not flagged or penalised.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        initTanWan();
    }
    @SuppressLint("WrongConstant")
    protected void getGameUrl(){
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        webUrl = getString(R.string.WEB_URL)+"?channel="+qudao;
        Log.i(TAG, webUrl);
        // The response body is used verbatim as gameUrl, with no trimming or validation.
        HttpManage.sendRequest(webUrl, this.activity, new HttpManage.HttpCallbackListener() {

            @Override
            public void onFinish(String response) {

                gameUrl = response;
                initialize();
            }

            @Override
            public void onError(final Exception e) {

                // 5 秒后改用备用地址重试
                Handler retryHandler=new Handler() ;
                retryHandler.postDelayed(new Runnable() {
                    public void run() {
                        getGameUrlTwo();
                    }
                }, 5000);
            }
        });
    }
    protected void getGameUrlTwo(){

        // The backup request adds "&type=1" after the channel.
        webUrl = getString(R.string.WEB_URL_TWO)+"?channel="+qudao+"&type=1";
        HttpManage.sendRequest(webUrl, this.activity, new HttpManage.HttpCallbackListener() {

            @Override
            public void onFinish(String response) {
                gameUrl = response;
                initialize();
            }

            @Override
            public void onError(final Exception e) {
                Toast.makeText(activity, "游戏地址请求失败，请退出后重试",Toast.LENGTH_LONG).show();
                Handler logoutHandler=new Handler() ;
                logoutHandler.postDelayed(new Runnable() {
                    public void run() {
                        // After the address lookup fails twice, the player is logged out through
                        // the SDK 1 s after the toast.
                        User.getInstance().logout(activity);
                    }
                }, 1000);
            }
        });
    }

    protected void initialize() {

        preloadPath = Utils.getAPP_gameDir(this);
        // A fresh player is built on each call, including the reconnect path, which calls exitGame
        // on the old one first.
        nativeAndroid = new EgretNativeAndroid(this);

        // Initialization stops here, with no player view installed, on devices without OpenGL ES
        // 2.0.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = -1;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.immersiveMode = true;

        nativeAndroid.config.useCutout = true;
        nativeAndroid.config.preloadPath = preloadPath;

        // The interfaces are registered on the new instance before it loads gameUrl.
        setExternalInterfaces();
        Log.e("initialize", "initialize");

        if (!nativeAndroid.initialize(gameUrl)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
        // Reached only when the player started; either failure above returns early and leaves the
        // current content view in place.
        onUpdateCompleted();
    }

    protected void onUpdateCompleted() {
        enterGame();
    }
    protected void initButton(){

    }
    protected void enterGame() {
        if(isLogout){
            try{
                isLogout = false;
                JSONObject data = new JSONObject();
                // The running game receives {"cmd":"reloadGame"} on "nativeToJs", then the
                // activity shows the login layout and calls the initButton hook.
                data.put("cmd", "reloadGame");
                nativeAndroid.callExternalInterface("nativeToJs", data.toString());
                setContentView(R.layout.activity_main_yuanshen);
                initButton();
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            // Keeps the screen on while the game runs, then places the overlay above the player's
            // root view.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(nativeAndroid.getRootFrameLayout());
            addWaitLayer();
        }
    }
    public void addWaitLayer(){

        waitLayout =new FrameLayout(activity);
        nativeAndroid.getRootFrameLayout().addView(waitLayout);

        waitLayout.removeAllViews();

        ImageView img_bg = new ImageView(activity);
        img_bg.setImageResource(R.drawable.bg_loading_01);
        img_bg.setScaleType(ImageView.ScaleType.FIT_XY);

        waitLayout.addView(img_bg);

        final ImageView imgLoading = new ImageView(activity);
        imgLoading.setImageResource(R.drawable.loading);

        waitLayout.addView(imgLoading);
        FrameLayout.LayoutParams loadingLayoutParams = (FrameLayout.LayoutParams) imgLoading.getLayoutParams();
        // Sizes are raw pixels, not dp, so the 140 px spinner looks smaller on denser screens.
        loadingLayoutParams.height = 140;
        loadingLayoutParams.width = 140;
        loadingLayoutParams.gravity = Gravity.CENTER ;
        imgLoading.setLayoutParams(loadingLayoutParams);

        //加载动画
        Animation circle_anim= AnimationUtils.loadAnimation(this, R.anim.img_animation);
        LinearInterpolator interpolator = new LinearInterpolator();  //设置匀速旋转
        circle_anim.setInterpolator(interpolator);

        imgLoading.startAnimation(circle_anim);  //开始动画

        final Button btn_reconnect = new Button(activity);
        btn_reconnect.setBackgroundResource(R.drawable.reconnect);
        waitLayout.addView(btn_reconnect);
        FrameLayout.LayoutParams reconnectLayoutParams = (FrameLayout.LayoutParams) btn_reconnect.getLayoutParams();
        reconnectLayoutParams.width = 252 ;
        reconnectLayoutParams.height = 72;
        reconnectLayoutParams.gravity = Gravity.CENTER ;

        // getY() is 0 on a view that has not been laid out, so this sets a 280 px translation: the
        // centered button sits 280 px below the center.
        btn_reconnect.setY(btn_reconnect.getY()+280);
        btn_reconnect.setLayoutParams(reconnectLayoutParams);

        ImageView imgLabReconnect = new ImageView(activity);
        imgLabReconnect.setImageResource(R.drawable.lab_reconnect);
        waitLayout.addView(imgLabReconnect);
        FrameLayout.LayoutParams labLayoutParams = (FrameLayout.LayoutParams) imgLabReconnect.getLayoutParams();
        labLayoutParams.width = 984;
        labLayoutParams.height = 70;
        labLayoutParams.gravity = Gravity.CENTER ;

        imgLabReconnect.setLayoutParams(labLayoutParams);
        // By now the button's getY() is 280, so the label is shifted 280 - 150 = 130 px below the
        // center, just above the button.
        imgLabReconnect.setY(btn_reconnect.getY() - 150);
        imgLabReconnect.setScaleType(ImageView.ScaleType.FIT_XY);
        btn_reconnect.setVisibility(View.INVISIBLE);
        imgLabReconnect.setVisibility(View.INVISIBLE);

        btn_reconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_reconnect.setVisibility(View.INVISIBLE);
                imgLabReconnect.setVisibility(View.INVISIBLE);
                // Reconnect tears down the current player and runs initialize again with the same
                // gameUrl; that reaches enterGame and adds a new overlay with its own 10 s timer.
                nativeAndroid.exitGame();
                initialize();
            }
        });
        // 10 秒后显示重连按钮
        waitHandler.postDelayed(new Runnable() {
            public void run() {
                btn_reconnect.setVisibility(View.VISIBLE);
                imgLabReconnect.setVisibility(View.VISIBLE);
            }
        }, 10000);
    }
    protected void setExternalInterfaces() {

        // Messages from the game on "sendToNative" are echoed back on "sendToJS", prefixed with
        // "Get message: ".
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                nativeAndroid.callExternalInterface("sendToJS", "Get message: " + message);
            }
        });
        // The player's state, error and JS error events are only logged.
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.i(TAG, "Get @onState: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.i(TAG, "Get @onError: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.i(TAG, "Get @onJSError: " + message);
            }
        });
    }


    protected void initTanWan() {


    }

    private void checkPermission(){
        mPermissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            // 逐个判断你要的权限是否已经通过
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);// 添加到权限请求集合中
            }
        }
        // 申请权限
        if (mPermissionList.size() > 0) {
            // If any is missing, the whole permissions array is requested under code 100, not just
            // the missing ones. Only when all are granted does the address request start from
            // here.
            ActivityCompat.requestPermissions(this, permissions, mRequestCode);
        } else {
            getGameUrl();
        }
    }

    protected void checkUIMsg(Message msg){

    }
}
