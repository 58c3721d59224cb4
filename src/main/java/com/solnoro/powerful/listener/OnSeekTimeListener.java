package com.solnoro.powerful.listener;

/**
 * Told the start of the chosen time-shift range, or an empty string for going back to live.
 */
public interface OnSeekTimeListener {
    /**
     * An empty timeStr means back to live; anything else starts a time shift.
     */
    void onSeekTime(String timeStr);
}
