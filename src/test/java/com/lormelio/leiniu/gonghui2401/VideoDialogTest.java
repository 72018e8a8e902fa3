/*
 * Checks VideoDialog's splash video. showSplash copies splash.mp4 from the assets to
 * video/splash.mp4 under the app's Downloads files folder, unless a file is already there. It
 * plays that copy at full width and reports splashVideoResult to the page when the video ends, is
 * skipped or fails.
 */
package com.lormelio.leiniu.gonghui2401;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.VideoView;

import cn.sh.VideoDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

public class VideoDialogTest extends AppTest {
    /**
     * Every result message starts with this. The body is true after an end or a skip, and false
     * after an error.
     */
    private static final String RESULT = "nativeToJs {\"cmd\":\"splashVideoResult\",\"body\":";

    private File copy() {
        // The copy's path. Tests compare its bytes and the VideoView's URI with it.
        return new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "video/splash.mp4");
    }

    @Test
    public void theSplashVideoPlaysFullWidthFromItsCopyAndReportsItsEnd() throws Exception {
        play();
        VideoDialog dialog = new VideoDialog(main);
        dialog.showSplash(main);
        try (InputStream asset = main.getAssets().open("splash.mp4")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy().toPath()));
        }
        VideoView video = VideoDialog.mVideoView;
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(copy().getPath(), shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertEquals(Resources.getSystem().getDisplayMetrics().widthPixels, video.getLayoutParams().width);
        // Back is consumed and leaves the dialog open, so only completion, skip or error closes
        // it.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(dialog.isShowing());
        shadow.getOnCompletionListener().onCompletion(null);
        assertFalse(dialog.isShowing());
        assertEquals(RESULT + "true}", lastToPage());
    }

    @Test
    public void skipEndsTheSplashAndAnExistingCopyIsKept() throws Exception {
        play();
        copy().getParentFile().mkdirs();
        // A file already at the copy's path is kept, not overwritten from the assets.
        Files.write(copy().toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        VideoDialog dialog = new VideoDialog(main);
        dialog.showSplash(main);
        assertEquals("kept", new String(Files.readAllBytes(copy().toPath()), StandardCharsets.UTF_8));
        dialog.findViewById(R.id.btn_tiaoguo).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(RESULT + "true}", lastToPage());
    }

    @Test
    public void aPlaybackErrorEndsTheSplashWithFalse() throws Exception {
        play();
        VideoDialog dialog = new VideoDialog(main);
        dialog.showSplash(main);
        // The error listener returns true, marking the error handled, closes the dialog and
        // reports false.
        assertTrue(shadowOf(VideoDialog.mVideoView).getOnErrorListener().onError(null, 1, 0));
        assertFalse(dialog.isShowing());
        assertEquals(RESULT + "false}", lastToPage());
    }
}
