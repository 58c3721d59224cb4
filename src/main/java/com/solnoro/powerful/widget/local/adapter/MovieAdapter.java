/*
 * Binds a list of LocalMovie items into rows with a thumbnail, a name and a formatted duration,
 * and forwards each row's focus changes and clicks to one OnMovieItemListener. Each bind attaches
 * a MovieFocusListener and a MovieClickListener that carry the bound position. On a click the
 * adapter's current movies list is passed along, so the listener can index it by that position.
 * Focus changes also show the selector of LocalMoviePopup's static currentFolderView, marking the
 * folder the movie rows belong to.
 */
package com.solnoro.powerful.widget.local.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solnoro.powerful.util.DateUtils;
import com.solnoro.powerful.widget.local.LocalMoviePopup;
import com.solnoro.powerful.widget.local.listener.OnMovieItemListener;
import com.solnoro.powerful.widget.local.model.LocalMovie;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ziluolantv.app.R;

import java.io.File;
import java.util.List;

public class MovieAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * A single RequestOptions shared by every bind; placeholder and error are set on it before
     * each load.
     */
    RequestOptions imageOptions;
    private OnMovieItemListener clickListener;
    /**
     * setMovies replaces this list without notifying the view. LocalMoviePopup calls setAdapter
     * afterwards so the rows rebind.
     */
    public List<LocalMovie> movies;

    private class MovieFocusListener implements View.OnFocusChangeListener {
        MovieViewHolder holder;
        int position;

        public MovieFocusListener(int position, MovieViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        public void onFocusChange(View v, boolean hasFocus) {
            // Runs whether focus is gained or lost, so the folder's selector stays visible while
            // focus moves between movie rows.
            if (LocalMoviePopup.currentFolderView != null) {
                LocalMoviePopup.currentFolderView.findViewById(R.id.tv_local_channel_selector).setVisibility(View.VISIBLE);
            }
            if (hasFocus) {
                this.holder.itemView.setSelected(true);
                this.holder.nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                this.holder.nameText.setTextColor(MovieAdapter.this.context.getResources().getColorStateList(R.color.white));
            } else {
                this.holder.itemView.setSelected(false);
                this.holder.nameText.setEllipsize(TextUtils.TruncateAt.END);
            }
            // The listener gets both gains and losses; LocalMoviePopup only acts on gains,
            // scrolling to the row.
            if (MovieAdapter.this.clickListener != null) {
                MovieAdapter.this.clickListener.onMovieFocusChanged(this.holder, v, hasFocus, this.position);
            }
        }
    }

    private class MovieClickListener implements View.OnClickListener {
        MovieViewHolder holder;
        int position;

        public MovieClickListener(int position, MovieViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        public void onClick(View v) {
            if (MovieAdapter.this.clickListener != null) {
                // Sends the position captured at bind time together with the list the adapter
                // holds right now.
                MovieAdapter.this.clickListener.onMovieClicked(this.holder, v, this.position, MovieAdapter.this.movies);
            }
        }
    }

    public static class MovieViewHolder extends RecyclerView.ViewHolder {
        TextView durationText;
        TextView nameText;
        ImageView thumbnail;

        public MovieViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.local_movie_image);
            this.durationText = (TextView) itemView.findViewById(R.id.local_movie_duration);
            this.nameText = (TextView) itemView.findViewById(R.id.local_movie_name);
        }
    }

    public MovieAdapter(Context context, List<LocalMovie> movies) {
        this.imageOptions = new RequestOptions();
        this.movies = movies;
        this.context = context;
    }

    public MovieViewHolder createHolder(ViewGroup parent, int viewType) {
        return new MovieViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_movie, parent, false));
    }

    public void bindHolder(MovieViewHolder movieHolder, int position) {
        LocalMovie movie = this.movies.get(position);
        movieHolder.itemView.setOnFocusChangeListener(new MovieFocusListener(position, movieHolder));
        movieHolder.itemView.setOnClickListener(new MovieClickListener(position, movieHolder));
        try {
            // new File throws on a null thumbnail path. The catch below then skips the Glide load
            // for that movie, and name and duration are still set.
            File f = new File(movie.getThumbnailPath());
            // The same image is used as the placeholder while loading and when the load fails.
            this.imageOptions.placeholder(R.drawable.image_load_err);
            this.imageOptions.error(R.drawable.image_load_err);
            Glide.with(this.context).load(f).apply(this.imageOptions).into(movieHolder.thumbnail);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        movieHolder.nameText.setText(movie.getName());
        // The text is the label prefix followed by DateUtils.formatDuration of the movie's
        // getDuration.
        movieHolder.durationText.setText("时长:" + DateUtils.formatDuration(movie.getDuration()));
    }

    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return this.movies == null ? 0 : this.movies.size();
    }

    public int getItemViewType(int position) {
        // One view type per position, so RecyclerView never gives a row a holder created for
        // another position.
        return position;
    }

    public void setMovies(List<LocalMovie> movies) {
        this.movies = movies;
    }

    public void setClickListener(OnMovieItemListener listener) {
        this.clickListener = listener;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MovieViewHolder) holder, position);
    }
}
