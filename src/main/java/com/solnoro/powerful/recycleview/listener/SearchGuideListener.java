/*
 * Callback that reports a click on a row of the search guide list, with its holder, view and
 * position.
 */
package com.solnoro.powerful.recycleview.listener;

import android.view.View;

import com.solnoro.powerful.recycleview.adapter.SearchGuideAdapter;

public interface SearchGuideListener {
    void onItemClick(SearchGuideAdapter.SearchGuideHolder holder, View view, int position);
}
