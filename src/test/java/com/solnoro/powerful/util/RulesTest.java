/*
 * Three unrelated checks of helper rules: how durations in milliseconds are formatted, how
 * favourites survive a save and a reload through the app's file store, and the order that local
 * folders sort into.
 */
package com.solnoro.powerful.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.solnoro.powerful.recycleview.model.FavoriteMovie;
import com.solnoro.powerful.recycleview.model.FavoriteMovieList;
import com.solnoro.powerful.widget.local.model.LocalFolder;
import com.solnoro.powerful.widget.local.model.LocalMovie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void durationsFormatAsHoursMinutesSeconds() {
        // 5430000 ms is 5430 s, which is 1 h 30 min 30 s.
        assertEquals("01:30:30", DateUtils.formatDuration(5430000));
        // 59999 ms gives 59 s, so parts of a second are cut off, not rounded up.
        assertEquals("00:00:59", DateUtils.formatDuration(59999));
        assertEquals("00:00:00", DateUtils.formatDuration(0));
    }

    @Test
    public void favouritesSavedToTheFileStoreReadBackWithoutSources() {
        Context context = RuntimeEnvironment.getApplication();
        FavoriteMovieList favorites = new FavoriteMovieList(context);
        assertEquals(0, favorites.size());
        // The embedded quotes check that the name is escaped when saved; the sources argument is
        // null.
        favorites.add(new FavoriteMovie("长河\"剑影\"", "v.example", "http://img.example/1.jpg", "古装", null, "http://v.example/api?pn=1", "tv1"));
        favorites.save(context);

        // A new list built on the same context reads the saved file back, which proves the data
        // was written to storage.
        FavoriteMovieList loaded = new FavoriteMovieList(context);
        assertEquals(1, loaded.size());
        assertEquals("长河\"剑影\"", loaded.get(0).getName());
        assertEquals("http://v.example/api?pn=1", loaded.get(0).getApi());
        assertEquals("tv1", loaded.get(0).getId());
        assertEquals(null, loaded.get(0).getSources());
    }

    @Test
    public void foldersOrderByTheirNewestMovie() {
        // Folders compare by their newest movie's time: old is 300, middle 500 and recent 900, so
        // an ascending sort gives old, middle, recent.
        LocalFolder old = new LocalFolder("old", Arrays.asList(movie(100), movie(300)));
        LocalFolder recent = new LocalFolder("recent", Arrays.asList(movie(200), movie(900)));
        LocalFolder middle = new LocalFolder("middle", Arrays.asList(movie(500)));
        List<LocalFolder> folders = new ArrayList<>(Arrays.asList(recent, old, middle));
        Collections.sort(folders);
        assertEquals(Arrays.asList(old, middle, recent), folders);
    }

    private static LocalMovie movie(long time) {
        // The time is the last argument; the name and both paths are derived from it, so each
        // movie is distinct.
        return new LocalMovie("m" + time, "/m" + time + ".mp4", "/m" + time + ".mp4", 0, time);
    }
}
