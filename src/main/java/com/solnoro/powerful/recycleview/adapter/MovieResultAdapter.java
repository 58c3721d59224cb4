/*
 * Shows FavoriteMovie entries as rows with a cover image loaded by Glide, a name and an engine
 * label. Each bind attaches new focus, click, long-click and key listeners. Each one captures the
 * row's position and holder and forwards to an optional MovieResultListener. Focus also toggles
 * the row's selected state and switches the name between marquee scrolling and end ellipsis.
 * setMovies only swaps the list reference and triggers no redraw by itself.
 */
package com.solnoro.powerful.recycleview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnoro.powerful.recycleview.listener.MovieResultListener;
import com.solnoro.powerful.recycleview.model.FavoriteMovie;
import com.ziluolantv.app.R;

import java.util.List;

public class MovieResultAdapter extends RecyclerView.Adapter {
    /**
     * Public so callers can read or replace it. getItemCount and bindHolder read it on each call.
     */
    public List<FavoriteMovie> movies;
    private Context context;
    /**
     * A single RequestOptions instance is shared by every bind, and bindHolder sets the same
     * drawables on it each time.
     */
    com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
    public MovieResultAdapter(Context context, List<FavoriteMovie> movies) {
        this.movies = movies;
        this.context=context;
    }

    @Override
    public int getItemCount() {
        return movies == null ? 0 : movies.size();
    }

    // every position gets its own view type
    @Override
    public int getItemViewType(int position) {
        // Because the view type equals the position, RecyclerView's pool only reuses a holder for
        // the same position. onCreateViewHolder ignores viewType, so every type inflates the same
        // layout.
        return position;
    }

    public MovieResultHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_result_movie, parent, false);
        return new MovieResultHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindHolder((MovieResultHolder) holder, position);
    }
    
    public void bindHolder(MovieResultHolder holder, final int position){
        FavoriteMovie movie=movies.get(position);
        // The same drawable is shown while the image loads and when loading fails.
        options.placeholder(R.drawable.image_load_err);
        options.error(R.drawable.image_load_err);
        // Glide loads the cover URL asynchronously into coverView. A new load into the same
        // ImageView replaces the earlier request when a row is rebound.
        com.bumptech.glide.Glide.with(context).load(movie.getImg()).apply(options).into(
                holder.coverView);
        holder.itemView.setOnFocusChangeListener(new MovieResultFocusListener(position,holder));
        holder.itemView.setOnClickListener(new MovieResultClickListener(position,holder));
        holder.itemView.setOnLongClickListener(new MovieResultLongClickListener(position,holder));
        holder.itemView.setOnKeyListener(new MovieResultKeyListener(position,holder));
        holder.nameView.setText(movie.getName());
        holder.engineView.setText(movie.getEngine());
    }


    public static class MovieResultHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView nameView;
        TextView engineView;
        public MovieResultHolder(View view) {
            super(view);
            coverView = (ImageView) view.findViewById(R.id.movie_image);
            nameView = (TextView) view.findViewById(R.id.movie_name);
            engineView=(TextView) view.findViewById(R.id.movie_engine);
        }
    }
    /**
     * Replacing the list does not notify the RecyclerView. Rows refresh only when they are next
     * bound.
     */
    public void setMovies(List<FavoriteMovie> movies) {
        this.movies = movies;
    }
    private MovieResultListener listener;
    public void setListener(MovieResultListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }
    
    private class MovieResultFocusListener implements View.OnFocusChangeListener {
        int position;
        MovieResultHolder holder;
        public MovieResultFocusListener(int position,MovieResultHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // setSelected on the row is passed down to its child views. A TextView set to
                // MARQUEE only scrolls while selected or focused.
                holder.itemView.setSelected(true);
                holder.nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            } else {
                holder.itemView.setSelected(false);
                // Without focus, the name goes back to a static ellipsis at the end.
                holder.nameView.setEllipsize(TextUtils.TruncateAt.END);
            }
            if (listener != null) {
                listener.onItemFocus(holder,v, hasFocus, position);
            }
        }
    }



    private class MovieResultClickListener implements View.OnClickListener {
        int position;
        MovieResultHolder holder;

        public MovieResultClickListener(int position, MovieResultHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(holder,v, position);
            }
        }
    }
    private class MovieResultLongClickListener implements View.OnLongClickListener {
        int position;
        MovieResultHolder holder;

        public MovieResultLongClickListener(int position, MovieResultHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public boolean onLongClick(View v) {
            // Any exception thrown by the listener is swallowed, and the long click is reported as
            // not consumed.
            try {
                if (listener != null) {
                    return listener.onItemLongClick(holder,v, position);
                }
                return false;
            } catch (Exception e) {
            }
            return false;
        }
    }
    private class MovieResultKeyListener implements View.OnKeyListener {
        int position;
        MovieResultHolder holder;

        public MovieResultKeyListener(int position, MovieResultHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (listener != null) {
                // The listener's return value decides whether the key event is consumed. Without a
                // listener every key falls through to default handling, such as focus movement.
                return listener.onItemKey(holder,v, position,event);
            }
            return false;
        }
    }
}
