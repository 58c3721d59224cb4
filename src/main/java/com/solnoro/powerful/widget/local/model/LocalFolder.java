package com.solnoro.powerful.widget.local.model;

import java.util.List;

/**
 * A folder of local movies; folders order by the time of their newest movie, oldest first, as the
 * movies themselves do.
 */
public class LocalFolder implements Comparable<LocalFolder> {
    private String name;
    private List<LocalMovie> movies;

    public LocalFolder(String name, List<LocalMovie> movies) {
        this.name = name;
        this.movies = movies;
    }

    public String getName() {
        return name;
    }

    public List<LocalMovie> getMovies() {
        return movies;
    }

    /**
     * The newest movie's time. An empty folder gives 0 and so sorts first.
     */
    private long getTime() {
        long time = 0;
        for (LocalMovie movie : movies) {
            // The Long is always set from a primitive long, so unboxing never meets null.
            time = Math.max(time, movie.getTime());
        }
        return time;
    }

    @Override
    public int compareTo(LocalFolder other) {
        // Recomputed on every comparison. Long.compare avoids the overflow that subtracting times
        // could cause.
        return Long.compare(getTime(), other.getTime());
    }
}
