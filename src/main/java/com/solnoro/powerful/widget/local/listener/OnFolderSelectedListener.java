/*
 * Callback fired when a row of the folder list gains or loses focus, with its holder, view and
 * position.
 */
package com.solnoro.powerful.widget.local.listener;

import android.view.View;

import com.solnoro.powerful.widget.local.adapter.FolderAdapter;

public interface OnFolderSelectedListener {
    void onFolderSelected(FolderAdapter.FolderViewHolder holder, View view, boolean gotFocus, int position);
}
