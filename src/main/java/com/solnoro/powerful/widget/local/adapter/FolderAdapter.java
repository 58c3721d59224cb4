/*
 * Binds a list of LocalFolder items into numbered rows and reports each row's focus changes to one
 * OnFolderSelectedListener. Each bind attaches a FolderFocusListener that restyles the number and
 * name text when the row gains or loses focus. It then passes the holder, view, focus flag and
 * bound position to the listener, which LocalMoviePopup uses to switch the movie list.
 */
package com.solnoro.powerful.widget.local.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnoro.powerful.widget.local.listener.OnFolderSelectedListener;
import com.solnoro.powerful.widget.local.model.LocalFolder;
import com.ziluolantv.app.R;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter {
    private Context context;
    private OnFolderSelectedListener folderSelectedListener;
    /**
     * Keeps the caller's list by reference; the constructor does not copy it.
     */
    public List<LocalFolder> folders;

    /**
     * Holds the position captured at bind time, which is the same index the row's number text
     * shows.
     */
    private class FolderFocusListener implements View.OnFocusChangeListener {
        FolderViewHolder holder;
        int position;

        public FolderFocusListener(int position, FolderViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // setSelected drives the selected state of the row's drawables, and the marquee
                // ellipsize scrolls a long name only while the row is focused and selected.
                this.holder.itemView.setSelected(true);
                this.holder.numberText.setBackgroundResource(R.drawable.border_white);
                this.holder.numberText.setTextColor(FolderAdapter.this.context.getResources().getColorStateList(R.color.lightwhite));
                this.holder.nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                this.holder.nameText.setTextColor(FolderAdapter.this.context.getResources().getColorStateList(R.color.white));
            } else {
                this.holder.itemView.setSelected(false);
                this.holder.nameText.setEllipsize(TextUtils.TruncateAt.END);
                this.holder.nameText.setTextColor(FolderAdapter.this.context.getResources().getColorStateList(R.color.epg));
                this.holder.numberText.setTextColor(FolderAdapter.this.context.getResources().getColorStateList(R.color.epg));
                this.holder.numberText.setBackgroundResource(R.drawable.border_epg);
            }
            // Called for both gaining and losing focus, after the restyling, so the listener sees
            // the row already in its new style.
            if (FolderAdapter.this.folderSelectedListener != null) {
                FolderAdapter.this.folderSelectedListener.onFolderSelected(this.holder, v, hasFocus, this.position);
            }
        }
    }

    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView numberText;
        TextView selectorText;

        public FolderViewHolder(View itemView) {
            super(itemView);
            this.numberText = (TextView) itemView.findViewById(R.id.ez_local_txt_num);
            this.nameText = (TextView) itemView.findViewById(R.id.tv_local_channel_name);
            this.selectorText = (TextView) itemView.findViewById(R.id.tv_local_channel_selector);
        }
    }

    public FolderAdapter(Context context, List<LocalFolder> folders) {
        this.folders = folders;
        this.context = context;
    }

    public FolderViewHolder createHolder(ViewGroup parent, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_folder_name, parent, false));
    }

    public void bindHolder(FolderViewHolder folderHolder, int position) {
        LocalFolder folder = this.folders.get(position);
        folderHolder.itemView.setOnFocusChangeListener(new FolderFocusListener(position, folderHolder));
        // Rows are numbered from 0, so the third folder shows 2.
        folderHolder.numberText.setText("" + position);
        folderHolder.nameText.setText(folder.getName());
        // Each bind makes the selector invisible; the popup's listeners later switch it to GONE or
        // VISIBLE.
        folderHolder.selectorText.setVisibility(View.INVISIBLE);
    }

    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return this.folders == null ? 0 : this.folders.size();
    }

    /**
     * Returning the position as the view type gives each row its own type, so a holder is only
     * ever reused for the same position.
     */
    public int getItemViewType(int position) {
        return position;
    }

    public void setFolderSelectedListener(OnFolderSelectedListener listener) {
        this.folderSelectedListener = listener;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FolderViewHolder) holder, position);
    }
}
