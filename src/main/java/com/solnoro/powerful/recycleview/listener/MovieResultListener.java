/*
 * Callback for rows of the movie result list, covering focus, click, long click and key events;
 * each passes the row's holder, view and adapter position, and the last two return a boolean to
 * the caller.
 */
package com.solnoro.powerful.recycleview.listener;

import android.view.KeyEvent;
import android.view.View;

import com.solnoro.powerful.recycleview.adapter.MovieResultAdapter;

public interface MovieResultListener {
    void onItemFocus(MovieResultAdapter.MovieResultHolder holder, View view, boolean hasFocus, int position);

    void onItemClick(MovieResultAdapter.MovieResultHolder holder, View view, int position);

    boolean onItemLongClick(MovieResultAdapter.MovieResultHolder holder, View view, int position);

    boolean onItemKey(MovieResultAdapter.MovieResultHolder holder, View view, int position, KeyEvent event);
}
