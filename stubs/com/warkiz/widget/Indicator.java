/*
 * Stand-in for the IndicatorSeekBar library's indicator: it only holds the top content view that
 * the caller shows above the bar.
 */
package com.warkiz.widget;

import android.view.View;

public class Indicator {
    private View topContentView;

    public View getTopContentView() {
        return topContentView;
    }

    public void setTopContentView(View view) {
        this.topContentView = view;
    }
}
