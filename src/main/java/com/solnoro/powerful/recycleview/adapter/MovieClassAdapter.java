/*
 * Displays a list of MovieClass entries as RecyclerView rows showing each name, and keeps at most
 * one entry marked as selected through focus. When a row gains focus, its focus listener enlarges
 * the row, marks the view selected and calls selectItem. selectItem clears the model flag on the
 * previously selected entry and sets it on the new one. bindHolder later restores each row's
 * selected look from that model flag. Focus and click events are forwarded, with the position
 * captured at bind time, to an optional MovieClassListener.
 */
package com.solnoro.powerful.recycleview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnoro.powerful.recycleview.listener.MovieClassListener;
import com.solnoro.powerful.recycleview.model.MovieClass;
import com.ziluolantv.app.R;

import java.util.List;

public class MovieClassAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<MovieClass> movieClasses;
    /**
     * Index into movieClasses of the entry whose selected flag was last set by selectItem.
     */
    int selectedPosition = -1;
    private MovieClassListener listener;
    public MovieClassAdapter(Context context, List<MovieClass> movieClasses) {
        this.movieClasses = movieClasses;
        this.context=context;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list instead of failing.
        return movieClasses == null ? 0 : movieClasses.size();
    }
    private void selectItem(int position){
        // selectedPosition is -1 until the first item gets focus
        try{
            // While selectedPosition is -1, get(-1) throws. The exception is caught and printed,
            // so the new position below is still marked. The same happens if the list has shrunk
            // below the old index.
            movieClasses.get(selectedPosition).setSelected(false);
        }catch (Exception e){
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        // position must be a valid index here. Nothing catches a failure on this line.
        movieClasses.get(position).setSelected(true);
        selectedPosition=position;
    }

    public MovieClassHolder inflateHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself. The parent is
        // still passed so the layout's size parameters are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_movie, parent, false);
        return new MovieClassHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindHolder((MovieClassHolder) holder, position);
    }
    
    public void bindHolder(MovieClassHolder holder, final int position){
        // Both branches are needed because holders are recycled. A reused row would otherwise keep
        // the selected look of whatever row it showed before.
        if (movieClasses.get(position).isSelected()){
            holder.itemView.setSelected(true);
        }else {
            holder.itemView.setSelected(false);
        }
        MovieClass movieClass=movieClasses.get(position);
        holder.nameView.setText(movieClass.getName());
        // New listeners are created on each bind, so they capture this bind's position and holder.
        // If the list changes without rebinding, they report the old position.
        holder.itemView.setOnFocusChangeListener(new MovieClassFocusListener(position,holder));
        holder.itemView.setOnClickListener(new MovieClassClickListener(position,holder));
    }




    public static class MovieClassHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        public MovieClassHolder(View view) {
            super(view);
            nameView=(TextView)view.findViewById(R.id.movie_class_name);
        }
    }
    public void setListener(MovieClassListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }
    
    private class MovieClassFocusListener implements View.OnFocusChangeListener {
        int position;
        MovieClassHolder holder;
        public MovieClassFocusListener(int position,MovieClassHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                holder.itemView.setSelected(true);
                // Gaining focus scales the name and the row to 1.03, and losing focus animates
                // them back to 1.
                holder.nameView.animate().scaleX(1.03f).scaleY(1.03f).start();
                holder.itemView.animate().scaleX(1.03f).scaleY(1.03f).start();
                selectItem(position);
            } else {
                holder.itemView.setSelected(false);
                holder.nameView.animate().scaleX(1f).scaleY(1f).start();
                holder.itemView.animate().scaleX(1f).scaleY(1f).start();
            }
            // The listener is optional and is told after the local visual change, for both gain
            // and loss of focus.
            if (listener != null) {
                listener.onItemFocus(holder,v, hasFocus, position);
            }
        }
    }

    private class MovieClassClickListener implements View.OnClickListener {
        int position;
        MovieClassHolder holder;

        public MovieClassClickListener(int position, MovieClassHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The whole list is passed along so the receiver can look up the entry at
                // position.
                listener.onItemClick(holder,v, position,movieClasses);
            }
        }
    }
}
