/*
 * Callback for rows of the movie class list: focus changes report the row's holder, view and
 * position, and a click also passes the whole list of classes.
 */
package com.solnoro.powerful.recycleview.listener;

import android.view.View;

import com.solnoro.powerful.recycleview.adapter.MovieClassAdapter;
import com.solnoro.powerful.recycleview.model.MovieClass;

import java.util.List;

public interface MovieClassListener {
    void onItemFocus(MovieClassAdapter.MovieClassHolder holder, View view, boolean hasFocus, int position);

    void onItemClick(MovieClassAdapter.MovieClassHolder holder, View view, int position, List<MovieClass> movieClasses);
}
