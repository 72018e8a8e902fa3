/*
 * Fetches an address with a plain GET on a new thread per call and reports back through
 * HttpCallbackListener on the activity's UI thread. sendRequest returns at once. Later, exactly
 * one of onFinish or onError runs, posted through runOnUiThread, so the listener may touch views.
 * Any failure, including a status outside 200-299, becomes onError.
 */
package cn.sh;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs an address on a background thread and hands the body, or the failure, to the listener on
 * the activity's UI thread.
 */
public class HttpManage {

    public interface HttpCallbackListener {
        void onFinish(String response);

        void onError(Exception e);
    }

    public static void sendRequest(final String address, final Activity activity, final HttpCallbackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(address).openConnection();
                    // Connect and read each wait at most 8 seconds, so a silent server ends in
                    // onError instead of holding the thread.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    int code = connection.getResponseCode();
                    // Statuses outside 2xx, such as 404, are turned into an IOException. They then
                    // share the catch path to onError and no error body is read.
                    if (code < 200 || code > 299) {
                        throw new IOException("HTTP " + code + " from " + address);
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int length;
                    // Copies the body in 1 KB chunks until read reports the end of the stream.
                    while ((length = in.read(buffer)) > 0) {
                        body.write(buffer, 0, length);
                    }
                    in.close();
                    // The whole body is decoded as UTF-8, whatever charset the server declares.
                    final String response = body.toString("UTF-8");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(response);
                        }
                    });
                } catch (final Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                } finally {
                    // Runs on success and failure alike. connection stays null only when building
                    // the URL or opening it threw.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
