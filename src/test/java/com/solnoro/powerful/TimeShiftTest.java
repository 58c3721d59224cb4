/*
 * Robolectric tests of the time-shift bar on a live URL. Each test waits until at least two
 * minutes after midnight, starts the player and presses the centre key, which must show the panel
 * with the bar focused. The bar's progress counts seconds since midnight: the tests format a
 * progress value as hh:mm:ss and expect today's date plus that time as the playseek start. A
 * choice more than 50 s back plays the live URL with a playseek range ending now. A choice within
 * 50 s of the maximum shows the back-to-live label and plays the plain live URL again.
 */
package com.solnoro.powerful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ziluolantv.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TimeShiftTest {
    private static final String LIVE = "http://media.example/live/tv1.m3u8";
    private PlayerActivity activity;

    /**
     * Local time of day in seconds, e.g. 01:02:03 gives 3723.
     */
    private static int secondsSinceMidnight() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
    }

    @Before
    public void showTheBar() throws InterruptedException {
        // Just after midnight every time of the day is within 50 s of now; wait that out.
        while (secondsSinceMidnight() < 120) {
            Thread.sleep(1000);
        }
        activity = PlayerActivityTest.start(LIVE);
        // The centre key opens the panel while it is hidden and confirms the chosen time while it
        // is shown.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, activity.timeShiftPanel.getVisibility());
        assertTrue(activity.timeShiftBar.hasFocus());
    }

    /**
     * Sends key-down then key-up and runs queued main-looper work, so the effects of the key can
     * be asserted at once.
     */
    private void press(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void seekingBackPlaysTheLiveUrlWithThePlayseekRange() throws Exception {
        int max = activity.timeShiftBar.getMax();
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(activity.timeShiftBar.getProgress() < max);

        // One hour back, held at 0. For example, a max of 45000 gives 41400.
        int target = Math.max(0, max - 3600);
        activity.timeShiftBar.setProgress(target);
        // For 41400 this gives 11, 690 % 60 = 30 and 0, so "11:30:00".
        String hms = String.format("%02d:%02d:%02d", target / 3600, target / 60 % 60, target % 60);
        String indicator = ((TextView) activity.findViewById(R.id.ez_seek_text)).getText().toString();
        assertTrue(indicator, indicator.startsWith(hms + "/"));

        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.GONE, activity.timeShiftPanel.getVisibility());
        assertTrue(PlayerActivity.isTimeShift);
        // The playseek start is the date digits followed by the time without colons, e.g.
        // "113000".
        String start = new SimpleDateFormat("yyyyMMdd").format(new Date()) + hms.replace(":", "");
        String played = shadowOf(activity.videoView).getVideoURIString();
        assertTrue(played, played.startsWith(LIVE + "?playseek=" + start + "-"));
        // The last 14 characters are the range's end as yyyyMMddHHmmss, which must lie within 5 s
        // of now.
        Date end = new SimpleDateFormat("yyyyMMddHHmmss").parse(played.substring(played.length() - 14));
        assertTrue(Math.abs(end.getTime() - System.currentTimeMillis()) < 5000);
    }

    @Test
    public void seekingToWithinFiftySecondsOfNowPlaysLiveAgain() {
        // Progress 0 means midnight, far more than 50 s back, so this choice turns time-shift on.
        activity.timeShiftBar.setProgress(0);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(PlayerActivity.isTimeShift);

        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // 30 s below the maximum falls inside the 50 s window that counts as live.
        activity.timeShiftBar.setProgress(activity.timeShiftBar.getMax() - 30);
        assertEquals("回到直播", ((TextView) activity.findViewById(R.id.ez_seek_text)).getText().toString());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(PlayerActivity.isTimeShift);
        // Going back to live clears the stored playseek range as well as the flag.
        assertEquals("", PlayerActivity.playbackTimeRange);
        assertEquals(LIVE, shadowOf(activity.videoView).getVideoURIString());
    }
}
