/*
 * Checks the local movie panel that Menu opens: it lists the folders holding videos on external
 * storage, shows the focused folder's movies with their durations, sorts them and plays a clicked
 * one. Setup writes empty files with fixed modification times into the test's external storage and
 * gives one of them a duration through the metadata retriever shadow. Lists are read from their
 * attached child views, so each read follows a run of the main looper.
 */
package com.solnoro.powerful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.ziluolantv.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalMoviesTest {
    private PlayerActivity activity;
    private PopupWindow popup;
    private File movies;

    /**
     * Creates an empty file, making its folder first, and sets its modification time in
     * milliseconds.
     */
    private File video(File folder, String name, long time) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        file.createNewFile();
        file.setLastModified(time);
        return file;
    }

    @Before
    public void openThePanel() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        movies = new File(storage, "Movies");
        // The three Movies files get times 3000000, 1000000 and 2000000, in the order written
        // here.
        File north = video(movies, "北京.mp4", 3000000);
        video(movies, "长城.mkv", 1000000);
        video(movies, "阿里.ts", 2000000);
        video(new File(storage, "Download"), "短片.avi", 5000000);
        // The text file fails the extension check, leaving Download with one video.
        video(new File(storage, "Download"), "readme.txt", 9000000);
        // Only this file gets a duration, 5430000 ms; the others have none and read as 0.
        ShadowMediaMetadataRetriever.addMetadata(north.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5430000");

        activity = PlayerActivityTest.start("http://media.example/live/tv1.m3u8");
        // Menu opens the local movie popup.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(activity.getMainLooper()).idle();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
    }

    private RecyclerView list(int id) {
        return (RecyclerView) popup.getContentView().findViewById(id);
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Only children already laid out are read, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private RecyclerView focusMovies() {
        // The Movies row is found by its text rather than a fixed position.
        List<String> folders = texts(list(R.id.local_movie_folder), R.id.tv_local_channel_name);
        list(R.id.local_movie_folder).getChildAt(folders.indexOf("Movies")).requestFocus();
        // The looper is run so the movie list shows the focused folder.
        shadowOf(activity.getMainLooper()).idle();
        return list(R.id.local_movie_list);
    }

    /** The user moves to the sort spinner and picks an order. */
    private void sortBy(int order) {
        Spinner sort = (Spinner) popup.getContentView().findViewById(R.id.sort_spinner);
        assertTrue(sort.requestFocus());
        sort.setSelection(order);
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void menuListsTheFoldersAndTheFocusedFoldersMovies() {
        List<String> folders = texts(list(R.id.local_movie_folder), R.id.tv_local_channel_name);
        // Two folders: Movies, and Download, which keeps only its .avi file.
        assertEquals(2, folders.size());
        assertTrue(folders.contains("Movies") && folders.contains("Download"));
        RecyclerView movieList = focusMovies();
        assertEquals(3, movieList.getChildCount());
        List<String> names = texts(movieList, R.id.local_movie_name);
        List<String> durations = texts(movieList, R.id.local_movie_duration);
        // 5430000 ms reads as 01:30:30; files without metadata read 0 ms, so all zeros.
        assertEquals("时长:01:30:30", durations.get(names.indexOf("北京.mp4")));
        assertEquals("时长:00:00:00", durations.get(names.indexOf("长城.mkv")));
        assertEquals("时长:00:00:00", durations.get(names.indexOf("阿里.ts")));
    }

    @Test
    public void theSortsKeepTheChosenFolderAndNamesFollowTheChineseCollator() {
        focusMovies();
        // Order 1 sorts by name as the Chinese collator ranks it.
        sortBy(1);
        assertEquals("[阿里.ts, 北京.mp4, 长城.mkv]", texts(list(R.id.local_movie_list), R.id.local_movie_name).toString());
        // Order 0 sorts by modification time, oldest first: 1000000, 2000000, 3000000.
        sortBy(0);
        assertEquals("[长城.mkv, 阿里.ts, 北京.mp4]", texts(list(R.id.local_movie_list), R.id.local_movie_name).toString());
        List<String> folders = texts(list(R.id.local_movie_folder), R.id.tv_local_channel_name);
        // Sorting must not move the folder selection away from Movies.
        assertEquals(folders.indexOf("Movies"), activity.localMoviePopup.getSelectedFolderIndex());
    }

    @Test
    public void aClickPlaysTheMovieAndClosesThePanel() {
        RecyclerView movieList = focusMovies();
        movieList.getChildAt(texts(movieList, R.id.local_movie_name).indexOf("北京.mp4")).performClick();
        // A local file is played by its absolute path.
        assertEquals(new File(movies, "北京.mp4").getAbsolutePath(), shadowOf(activity.videoView).getVideoURIString());
        assertEquals("当前播放: 北京.mp4", ((TextView) popup.getContentView().findViewById(R.id.local_movie_cur_play_name)).getText().toString());
        // The panel records the current title and then closes.
        assertFalse(popup.isShowing());
    }
}
