/*
 * Shows SourceItem entries as rows with a name. Focus enlarges the row and lets the name scroll as
 * a marquee. Focus and click events go, with the position captured at bind time, to an optional
 * SourceListener. Clicks also pass the whole source list.
 */
package com.solnoro.powerful.recycleview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnoro.powerful.recycleview.listener.SourceListener;
import com.solnoro.powerful.recycleview.model.SourceItem;
import com.ziluolantv.app.R;

import java.util.List;

public class SourceAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<SourceItem> sources;
    public SourceAdapter(Context context, List<SourceItem> sources) {
        this.sources = sources;
        this.context=context;
    }

    @Override
    public int getItemCount() {
        return sources == null ? 0 : sources.size();
    }

    public SourceHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_source_movie, parent, false);
        return new SourceHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindHolder((SourceHolder)holder,position);
    }
    
        public void bindHolder(SourceHolder holder,final int position){
            // The position must be a valid index into sources. A null list reports zero rows, so
            // bind is not reached then.
            SourceItem sourceItem=sources.get(position);
            holder.nameView.setText(sourceItem.getName());
            // Listeners are rebuilt per bind so a recycled holder reports its current position.
            holder.itemView.setOnFocusChangeListener(new SourceFocusListener(position,holder));
            holder.itemView.setOnClickListener(new SourceClickListener(position,holder));
    }


    public static class SourceHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        public SourceHolder(View view) {
            super(view);
            nameView=(TextView)view.findViewById(R.id.source_name);
        }
    }
    private SourceListener listener;
    public void setListener(SourceListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent,viewType);
    }
    
    
    private class SourceFocusListener implements View.OnFocusChangeListener {
        int position;
        SourceHolder holder;
        public SourceFocusListener(int position,SourceHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                holder.itemView.setSelected(true);
                // Selecting the row above passes the selection down to nameView, which lets the
                // marquee run.
                holder.nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // The name scales to 1.13 and the row to 1.15. Both return to 1 when focus is
                // lost.
                holder.nameView.animate().scaleX(1.13f).scaleY(1.13f).start();
                holder.itemView.animate().scaleX(1.15f).scaleY(1.15f).start();
            } else {
                holder.itemView.setSelected(false);
                holder.nameView.setEllipsize(TextUtils.TruncateAt.END);
                holder.nameView.animate().scaleX(1f).scaleY(1f).start();
                holder.itemView.animate().scaleX(1f).scaleY(1f).start();
            }
            // Notified after the visual change, for both gaining and losing focus.
            if (listener != null) {
                listener.onItemFocus(holder,v, hasFocus, position);
            }
        }
    }
    
        private class SourceClickListener implements View.OnClickListener {
        int position;
        SourceHolder holder;
        public SourceClickListener(int position,SourceHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The full sources list is handed over so the receiver can resolve the clicked
                // item.
                listener.onItemClick(holder,v, position,sources);
            }
        }
    }
}
