package com.solnoro.powerful.recycleview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid with the given number of columns.
 */
public class MovieLinearLayoutManager extends GridLayoutManager {
    /**
     * spanCount must be at least 1, or GridLayoutManager throws IllegalArgumentException.
     */
    public MovieLinearLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
