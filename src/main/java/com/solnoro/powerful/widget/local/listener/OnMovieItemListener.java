/*
 * Callback for rows of the local movie list: a click also passes every movie shown, and focus
 * changes report whether focus was gained.
 */
package com.solnoro.powerful.widget.local.listener;

import android.view.View;

import com.solnoro.powerful.widget.local.adapter.MovieAdapter;
import com.solnoro.powerful.widget.local.model.LocalMovie;

import java.util.List;

public interface OnMovieItemListener {
    void onMovieClicked(MovieAdapter.MovieViewHolder holder, View view, int position, List<LocalMovie> movies);

    void onMovieFocusChanged(MovieAdapter.MovieViewHolder holder, View view, boolean gotFocus, int position);
}
