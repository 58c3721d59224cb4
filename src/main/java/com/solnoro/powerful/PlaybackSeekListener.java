/*
 * Drives a time-shift seek bar whose progress counts seconds into the day held in
 * PlayerActivity.playbackDate. When that date's day of month equals today's, the bar's maximum
 * follows the seconds elapsed since midnight. Otherwise the labels show an end time of 23:59:59.
 * While the bar is dragged, the indicator shows the chosen time. On release, the listener either
 * returns to live or writes a playback time range into PlayerActivity's static fields, then
 * reports the start string to the listener.
 */
package com.solnoro.powerful;

import android.widget.TextView;

import com.solnoro.powerful.listener.OnSeekTimeListener;
import com.solnoro.powerful.util.DateUtil;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import com.ziluolantv.app.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PlaybackSeekListener implements OnSeekChangeListener {
    TextView indicatorText;
    private OnSeekTimeListener listener;
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    public PlaybackSeekListener(IndicatorSeekBar seekBar) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(PlayerActivity.playbackDate);
        // Only the day of month is compared, not the full date.
        if (calendar.get(Calendar.DAY_OF_MONTH) == DateUtil.getDayOfMonth(new Date())) {
            Calendar now = Calendar.getInstance();
            int hour = now.get(Calendar.HOUR_OF_DAY);
            int minute = now.get(Calendar.MINUTE);
            int seconds = now.get(Calendar.SECOND);
            // Seconds elapsed since midnight
            int seekMax = (hour * 3600) + (minute * 60) + seconds;
            seekBar.setMax(seekMax);
            // A new bar at 0 jumps to the live end; any nonzero progress is kept.
            if (seekBar.getProgress() == 0) {
                seekBar.setProgress(seekMax);
            }
        }
    }

    /**
     * Zero-pads each field, for example 3725 seconds becomes 01:02:05. Hours are not wrapped at
     * 24.
     */
    private String formatHms(int seconds) {
        int s = seconds % 60;
        int m = (seconds / 60) % 60;
        int h = seconds / 3600;
        return (h > 9 ? "" + h : "0" + h) + ":" +
               (m > 9 ? "" + m : "0" + m) + ":" +
               (s > 9 ? "" + s : "0" + s);
    }

    /**
     * Same fields without separators, for example 3725 becomes 010205, matching the HHmmss part of
     * dateTimeFormat.
     */
    private String formatCompact(int seconds) {
        int s = seconds % 60;
        int m = (seconds / 60) % 60;
        int h = seconds / 3600;
        return (h > 9 ? "" + h : "0" + h) +
               (m > 9 ? "" + m : "0" + m) +
               (s > 9 ? "" + s : "0" + s);
    }

    public void setListener(OnSeekTimeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSeeking(SeekParams seekParams) {
        // Caches the indicator text view; onStopTrackingTouch reuses it, so it relies on onSeeking
        // having run first.
        indicatorText = (TextView) seekParams.seekBar.getIndicator().getTopContentView().findViewById(R.id.ez_seek_text);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(PlayerActivity.playbackDate);
        if (calendar.get(Calendar.DAY_OF_MONTH) == DateUtil.getDayOfMonth(new Date())) {
            Calendar now = Calendar.getInstance();
            int hour = now.get(Calendar.HOUR_OF_DAY);
            int minute = now.get(Calendar.MINUTE);
            int seconds = now.get(Calendar.SECOND);
            int seekMax = (hour * 3600) + (minute * 60) + seconds;
            // The maximum is recomputed on every move so that the live end keeps pace with the
            // clock.
            seekParams.seekBar.setMax(seekMax);
            // Within 50 seconds of now counts as live
            if (seekParams.progress + 50 > seekMax) {
                indicatorText.setText("回到直播");
            } else {
                indicatorText.setText(formatHms(seekParams.progress) + "/" + timeFormat.format(new Date()));
            }
        } else {
            indicatorText.setText(formatHms(seekParams.progress) + "/23:59:59");
        }
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        String timeStr = "";
        // Same 50-second live window as onSeeking: with a max of 36000, any progress above 35950
        // returns to live and sends an empty time string.
        if (seekBar.getProgress() + 50 > seekBar.getMax()) {
            indicatorText.setText("回到直播");
            // Live mode clears the range and the time-shift flag; the other branch leaves
            // isTimeShift unchanged.
            PlayerActivity.playbackTimeRange = "";
            PlayerActivity.isTimeShift = false;
        } else {
            // The start is the yyyyMMdd digits of playbackDate followed by the compact time, for
            // example 010205.
            timeStr = dateFormat.format(PlayerActivity.playbackDate) + formatCompact(seekBar.getProgress());
            // The range ends at the current moment, formatted to the second.
            PlayerActivity.playbackTimeRange = timeStr + "-" + dateTimeFormat.format(new Date());
        }
        if (this.listener != null) {
            this.listener.onSeekTime(timeStr);
        }
    }
}
