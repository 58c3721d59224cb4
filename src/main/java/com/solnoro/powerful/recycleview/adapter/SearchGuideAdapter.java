/*
 * Shows a list of strings as clickable text rows. A click forwards the holder, view and bound
 * position to an optional SearchGuideListener.
 */
package com.solnoro.powerful.recycleview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnoro.powerful.recycleview.listener.SearchGuideListener;
import com.ziluolantv.app.R;

import java.util.List;

public class SearchGuideAdapter extends RecyclerView.Adapter {

    /**
     * Package-private and may be null, in which case getItemCount reports zero rows.
     */
    List<String> items;

    public SearchGuideAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    // every position gets its own view type
    @Override
    public int getItemViewType(int position) {
        // With one view type per position, holders are only reused for the same position.
        // onCreateViewHolder still inflates the same layout for every type.
        return position;
    }

    public SearchGuideHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_guide, parent, false);
        return new SearchGuideHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindHolder((SearchGuideHolder) holder, position);
    }
    
    public void bindHolder(SearchGuideHolder holder, final int position){
        // A fresh listener is attached on each bind so its captured position matches the string
        // shown below.
        holder.itemView.setOnClickListener(new SearchGuideClickListener(position, holder));
        holder.nameView.setText(items.get(position));
    }

    public static class SearchGuideHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        public SearchGuideHolder(View view) {
            super(view);
            nameView=(TextView)view.findViewById(R.id.tv_name);
        }
    }
    private SearchGuideListener listener;
    public void setListener(SearchGuideListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }
    
    
    private class SearchGuideClickListener implements View.OnClickListener {
        int position;
        SearchGuideHolder holder;

        public SearchGuideClickListener(int position, SearchGuideHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Only the position is passed, so the receiver needs its own reference to the
                // strings to know which one was clicked.
                listener.onItemClick(holder,v, position);
            }
        }
    }
}
