/*
 * Plays a splash video in a themed dialog and reports the outcome to the Egret game's JavaScript
 * side. The constructor applies a style looked up by name. The first show() runs onCreate, which
 * inflates the layout and stores its VideoView in the static mVideoView. showSplash then copies
 * the video asset to external storage if needed, sizes the view and starts playback. Skipping,
 * completion and playback errors each dismiss the dialog and send a "splashVideoResult" message
 * through an EgretNativeAndroid that is found by reflection on the activity.
 */
package cn.sh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDialog extends Dialog {

    private Context mContext;


    /**
     * Static, so every instance shares it; each onCreate overwrites it with that dialog's view,
     * and showSplash, the listeners and onResume all act on whichever view was stored last.
     */
    public static VideoView mVideoView;

    public VideoDialog(Context context) {
        // The theme is resolved by name at runtime; if "Splash2" does not exist, getIdentifier
        // yields 0 and Dialog falls back to its default theme.
        super(context,resId(context, "Splash2", "style"));
        mContext = context;
    }

    /**
     * Resolves a resource id from its name and type in the app's own package; it returns 0 when no
     * such resource exists.
     */
    private static int resId(Context context, String resourceName, String folderName) {
        return context.getResources().getIdentifier(resourceName, folderName, context.getPackageName());
    }

    // Walks up the activity's class hierarchy looking for a static "nativeAndroid" field
    private static EgretNativeAndroid getNativeAndroid(Activity activity) {

        Class<?> clazz = activity.getClass();
        while (clazz != null) {
            try {
                // getField only sees public fields; field.get(null) reads the value as a static. A
                // value that is not an EgretNativeAndroid, including null before a player exists,
                // moves the search on to the superclass, as BaseActivity.nativeAndroid would be
                // found.
                Field field = clazz.getField("nativeAndroid");
                Object value = field.get(null);
                if (value instanceof EgretNativeAndroid) {
                    return (EgretNativeAndroid) value;
                }
            } catch (NoSuchFieldException e) {
                // continue
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            clazz = clazz.getSuperclass();
        }

        Log.e("VideoDialog", "nativeAndroid field not found");
        return null;
    }

    /**
     * Sends {"cmd":"splashVideoResult","body":isComplete} on the "nativeToJs" interface. It does
     * nothing when no player is found.
     */
    private static void notifySplashResult(Activity activity, boolean isComplete) {

        EgretNativeAndroid nativeAndroid = getNativeAndroid(activity);
        if (nativeAndroid == null) {
            return;
        }
        try{
            JSONObject data = new JSONObject();
            data.put("cmd", "splashVideoResult");
            data.put("body", isComplete);
            nativeAndroid.callExternalInterface("nativeToJs", data.toString());

        } catch(JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies the asset to path/name only if that file is absent, so an existing copy is reused as
     * is. Returns false only on IOException, after removing the partial copy.
     */
    public static Boolean Deposit(final Activity activity, String path, String name) {
        Log.e("Deposit", "DepositSt");
            try {
                File f = new File(path + "/" + name);
                if(!f.exists()){
                    // open throws IOException when the asset is absent; the catch then deletes a
                    // path that was never written and returns false.
                    InputStream ins = activity.getAssets().open(name);
                    File dir = new File(path);
                    if(!dir.exists()){
                        dir.mkdirs();
                    }
                    // Both streams are closed on exit, including when read or write throws.
                    try (ins; FileOutputStream fos = new FileOutputStream(path + "/" + name)) {
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = ins.read(buffer)) > 0) {
                            fos.write(buffer, 0, length);
                        }
                        fos.flush();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed copy leaves no partial file for a later run to reuse.
                new File(path + "/" + name).delete();
                Log.e("Deposit", "DepositED2");
                return false;
            }
        Log.e("Deposit", "DepositED");
        return true;
    }

    public void showSplash(final Activity activity) {

        // show() must come first, because it runs onCreate, which assigns mVideoView; the lines
        // below would otherwise use a null view or a previous dialog's view.
        show();

        String filesDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();
        String videoPath = filesDir + "/video";

        // The result is not checked, so playback is attempted whether or not the copy succeeded.
        Deposit(activity, videoPath, "splash.mp4");

        ViewGroup.LayoutParams vlp = mVideoView.getLayoutParams();
        int width = Resources.getSystem().getDisplayMetrics().widthPixels; //获取屏幕宽度

        //设置控件的宽高
        // The height follows a 800:1920 width-to-height ratio, e.g. a width of 1080 gives
        // 1080*1920/800 = 2592. It may exceed the screen height.
        vlp.width = width;
        vlp.height = width * 1920 / 800;

        mVideoView.setVideoURI(Uri.parse(videoPath + "/" + "splash.mp4"));
        mVideoView.start();

        Button btnTiaoGuo = findViewById(resId(activity, "btn_tiaoguo", "id"));
        btnTiaoGuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("js_debug", "onclick");
                // Playback is paused only if it is running; then the dialog closes and the game is
                // told the splash finished (true), just as on natural completion.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                }
                dismiss();
                Log.e("mVideoView ", "onCompletion");
                notifySplashResult(activity, true);
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                dismiss();
                Log.e("mVideoView ", "onCompletion");
                // 通知开屏动画播完了
                notifySplashResult(activity, true);
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("mVideoView", "onError");
                dismiss();
                notifySplashResult(activity, false);
                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor calls the completion listener; the game therefore gets exactly
                // one result, false.
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(resId(getContext(), "video_dialog", "layout"));

        mVideoView = findViewById(resId(getContext(), "myvideoview", "id"));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back presses are consumed, so only the skip button, completion or an error can end
            // the splash.
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Dialog has no onResume callback of its own, so this restart of playback runs only when some
     * code calls it directly.
     */
    protected void onResume() {
        mVideoView.start();
    }

}
