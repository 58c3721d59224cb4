/*
 * Stand-in for the IndicatorSeekBar widget library, which no registry serves: a plain SeekBar
 * underneath that reports each change as SeekParams to an OnSeekChangeListener and keeps an
 * Indicator whose top content view the caller sets.
 */
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {
    private final Indicator indicator = new Indicator();
    private OnSeekChangeListener seekChangeListener;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekChangeListener != null) {
                    // The fromUser flag is dropped here, unlike the library, whose SeekParams
                    // carries it as fromUser.
                    seekChangeListener.onSeeking(new SeekParams(IndicatorSeekBar.this, progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (seekChangeListener != null) {
                    seekChangeListener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekChangeListener != null) {
                    seekChangeListener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.seekChangeListener = listener;
    }

    public Indicator getIndicator() {
        return indicator;
    }
}
