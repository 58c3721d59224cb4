/*
 * Callback for rows of the source list; focus reports the row's state and position, and a click
 * also hands over every source shown.
 */
package com.solnoro.powerful.recycleview.listener;

import android.view.View;

import com.solnoro.powerful.recycleview.adapter.SourceAdapter;
import com.solnoro.powerful.recycleview.model.SourceItem;

import java.util.List;

public interface SourceListener {
    void onItemFocus(SourceAdapter.SourceHolder holder, View view, boolean hasFocus, int position);

    void onItemClick(SourceAdapter.SourceHolder holder, View view, int position, List<SourceItem> sources);
}
