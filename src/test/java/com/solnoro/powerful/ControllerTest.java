/*
 * Drives PlayerActivity's playback controller popup under Robolectric: OK opens it showing
 * duration and position as mm:ss, the seek bar steps through the video, Up cycles the picture's
 * scale modes, the tiny window button resizes the view and survives recreation, and Down opens the
 * help page. The helpers fake a prepared video through the VideoView shadow, send key presses
 * straight to onKeyDown and run the main looper so posted work reaches the popup.
 */
package com.solnoro.powerful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solnoro.powerful.widget.HelpActivity;
import com.ziluolantv.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {
    private static final String URL = "http://media.example/films/long.mp4";

    /** A video of 125 s at 65 s, prepared, then OK pressed. */
    private static View openController(PlayerActivity activity) {
        ShadowVideoView video = shadowOf(activity.videoView);
        // 125000 ms and 65000 ms give the 02:05 and 01:05 the tests expect.
        video.setDuration(125000);
        activity.videoView.seekTo(65000);
        // Calls the activity's prepared listener by hand with a fresh player.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // Runs work posted to the main looper, so the popup is shown before it is looked up.
        shadowOf(activity.getMainLooper()).idle();
        // The controller is taken from the latest popup window the application has created.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private static void press(PlayerActivity activity, int keyCode) {
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private static String text(View controller, int id) {
        return ((TextView) controller.findViewById(id)).getText().toString();
    }

    @Test
    public void okShowsTheControllerWithDurationAndPosition() {
        View controller = openController(PlayerActivityTest.start(URL));
        // 125 s is 2 min 5 s; the seek bar counts milliseconds, so its progress equals the 65000
        // ms position.
        assertEquals("02:05", text(controller, R.id.tv_duration));
        assertEquals("01:05", text(controller, R.id.tv_currentpos));
        assertEquals(65000, ((SeekBar) controller.findViewById(R.id.pb_progressbar)).getProgress());
    }

    @Test
    public void withHeadersTheControllerDrivesTheViewsOwnPlayer() {
        // Every source reports 125000 ms and a 10 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 10));
        // Headers send playback through the view's own MediaPlayer instead of its URI path.
        PlayerActivity activity = PlayerActivityTest.start(URL, "Referer", "https://site.example/");
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.videoView).getFakeSurfaceHolder();
        // Creating the surface by hand starts that player's preparation.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Letting 100 ms pass covers the 10 ms delay, so the player is prepared before OK.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        shadowOf(activity.getMainLooper()).idle();
        View controller = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("02:05", text(controller, R.id.tv_duration));
        // OK sent to the seek bar pauses the view's own player.
        controller.findViewById(R.id.pb_progressbar).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertFalse(activity.preparedPlayer.isPlaying());
    }

    @Test
    public void aFastSeekBurstMovesTheBarByItsStepAndSeeksOnce() {
        PlayerActivity activity = PlayerActivityTest.start(URL);
        View controller = openController(activity);
        SeekBar bar = (SeekBar) controller.findViewById(R.id.pb_progressbar);
        // Three presses step 125 ms each: 65000 + 3 * 125 = 65375.
        for (int i = 0; i < 3; i++) {
            bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        assertEquals(65375, bar.getProgress());
        // The bar moves at once, but the position text and the video stay at 65000 until the burst
        // settles.
        assertEquals("01:05", text(controller, R.id.tv_currentpos));
        assertEquals(65000, activity.videoView.getCurrentPosition());
        // A second of quiet lets a single delayed seek reach the video.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(65375, activity.videoView.getCurrentPosition());
    }

    @Test
    public void upStepsThroughTheFourScaleModes() {
        PlayerActivity activity = PlayerActivityTest.start(URL);
        shadowOf(activity.videoView).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 1920;
            }

            @Override
            public int getVideoHeight() {
                return 800;
            }
        });
        // Expected size per mode for a 1920x800 video in a 1280x1000 box: the video's own ratio by
        // width, 1280*800/1920 = 533; 4:3 by height, 1000*4/3 = 1333; 16:9 by width, 1280*9/16 =
        // 720; then the whole box.
        int[][] sizes = {{1280, 533}, {1333, 1000}, {1280, 720}, {1280, 1000}};
        for (int[] size : sizes) {
            press(activity, KeyEvent.KEYCODE_DPAD_UP);
            activity.videoView.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            assertEquals(size[0], activity.videoView.getMeasuredWidth());
            assertEquals(size[1], activity.videoView.getMeasuredHeight());
        }
    }

    @Test
    public void theTinyWindowButtonTogglesTheVideoSizeAndRecreationKeepsItWithThePosition() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
        // Built through an ActivityController, unlike start, so the same activity can be
        // recreated.
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        View tinyButton = openController(player.get()).findViewById(R.id.tv_tiny_win);
        // A third of the screen width, the width of the small window.
        int third = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels / 3;
        tinyButton.performClick();
        assertEquals(third, player.get().videoView.getLayoutParams().width);
        tinyButton.performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.get().videoView.getLayoutParams().width);
        // A third click leaves the small window on before recreation.
        tinyButton.performClick();

        // Recreation must restore the small width, the 65000 ms position and the same URI.
        player.recreate();
        assertEquals(third, player.get().videoView.getLayoutParams().width);
        assertEquals(65000, player.get().videoView.getCurrentPosition());
        assertEquals(URL, shadowOf(player.get().videoView).getVideoURIString());
    }

    @Test
    public void downOpensTheHelpPageWhichItsButtonCloses() {
        PlayerActivity activity = PlayerActivityTest.start(URL);
        // Down launches a separate help activity rather than changing playback.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), started.getComponent().getClassName());

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started).setup().get();
        assertEquals("https://help.example/", shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl());
        help.findViewById(R.id.help_pannel_exit).performClick();
        assertTrue(help.isFinishing());
    }
}
