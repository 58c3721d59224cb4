/*
 * A plain linear layout manager; the constructor only hands the context on to the base class.
 */
package com.solnoro.powerful.recycleview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class MovieClassificationLinearLayoutManager extends LinearLayoutManager {
    public MovieClassificationLinearLayoutManager(Context context) {
        super(context);
    }
}
