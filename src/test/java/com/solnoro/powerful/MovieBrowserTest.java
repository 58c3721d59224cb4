/*
 * Exercises the online movie panel that Left opens, against a local CatalogueServer serving a data
 * file: a category lists its movies, a movie lists its sources, a source is played or loaded for
 * sniffing, long clicks keep or drop favourites, the search guide matches names, and a failed
 * fetch shows a message. The JVM's HTTP proxy properties point at the server, and waitFor runs the
 * main looper until fetches finishing on other threads have delivered.
 */
package com.solnoro.powerful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solnoro.powerful.recycleview.model.FavoriteMovieList;
import com.ziluolantv.app.R;

import catalogue.CatalogueServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MovieBrowserTest {
    /**
     * Row position in the category list used by most tests.
     */
    private static final int TV_COSTUME = 5;
    private CatalogueServer server;
    private PlayerActivity activity;

    @Before
    public void openThePanel() throws Exception {
        server = new CatalogueServer(CatalogueServer.DATA_FILE);
        // Set before the activity starts so its http traffic is routed to the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        activity = PlayerActivityTest.start("http://media.example/live/tv1.m3u8");
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(View.VISIBLE, activity.moviePanel.getVisibility());
    }

    @After
    public void stopTheServer() {
        // Cleared after each test so the proxy setting does not outlive the server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 250 rounds of 20 ms, about 5 seconds, each running posted main-thread work; the
        // last check fails the test if the condition never held.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(activity.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    private View row(int listId, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        shadowOf(activity.getMainLooper()).idle();
        // The holder is null, and so this throws, if that position is not laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> texts(int listId, int textId) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        shadowOf(activity.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        // Reads one row per adapter item, each found by its position.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(listId, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private void openCategory(int position) throws Exception {
        row(R.id.movie_class_list, position).performClick();
        // An empty message marks the end of loading.
        waitFor(() -> activity.movieMessage.getText().length() == 0);
    }

    @Test
    public void aGenreListsTheCataloguesMoviesOfItsChannelAndTypeWithTheirSources() throws Exception {
        openCategory(TV_COSTUME);
        assertEquals("[长河剑影, 宫墙月]", texts(R.id.movie_result_list, R.id.movie_name).toString());
        // The first result's engine column shows the host given in the catalogue.
        assertEquals("v.baidu.com", texts(R.id.movie_result_list, R.id.movie_engine).get(0));

        row(R.id.movie_result_list, 0).performClick();
        assertEquals("[源一, 源二]", texts(R.id.source_list, R.id.source_name).toString());
        row(R.id.source_list, 0).performClick();
        // Playing a source closes the panel.
        assertEquals(View.GONE, activity.moviePanel.getVisibility());
        assertEquals("http://media.example/tvplay/tv1.m3u8", shadowOf(activity.videoView).getVideoURIString());

        // Left reopens the panel with the same source list.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        row(R.id.source_list, 1).performClick();
        // The second source is a web page, so it goes to the sniffing WebView instead of the video
        // view.
        assertEquals("http://site.example/play/tv1.html", shadowOf(activity.sniffWebView).getLastLoadedUrl());
    }

    @Test
    public void aLongClickAddsAFavouriteThatGetsItsSourcesByItsApiAndASecondRemovesIt() throws Exception {
        openCategory(TV_COSTUME);
        row(R.id.movie_result_list, 1).performLongClick();
        // A fresh FavoriteMovieList reads what was saved, proving the long click stored it.
        FavoriteMovieList saved = new FavoriteMovieList(activity);
        assertEquals(1, saved.size());
        assertEquals("宫墙月", saved.get(0).getName());

        // A new activity starts with the favourites in the result list.
        activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        assertEquals("[宫墙月]", texts(R.id.movie_result_list, R.id.movie_name).toString());
        row(R.id.movie_result_list, 0).performClick();
        // A favourite's sources are fetched again, so the list fills only after the request
        // returns.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.source_list)).getAdapter() != null);
        assertEquals("[源一]", texts(R.id.source_list, R.id.source_name).toString());

        // A second long click removes the favourite from storage and from the list.
        row(R.id.movie_result_list, 0).performLongClick();
        assertEquals(0, new FavoriteMovieList(activity).size());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.movie_result_list)).getAdapter().getItemCount());
    }

    @Test
    public void theSearchGuideListsTheKnownNamesHoldingTheText() throws Exception {
        openCategory(TV_COSTUME);
        ((EditText) activity.findViewById(R.id.search_box)).setText("剑");
        // Only names holding the typed text remain.
        assertEquals("[长河剑影]", texts(R.id.search_guide_list, R.id.tv_name).toString());
        row(R.id.search_guide_list, 0).performClick();
        assertEquals("[源一, 源二]", texts(R.id.source_list, R.id.source_name).toString());
    }

    @Test
    public void aFailedFetchShowsAMessageAndKeepsTheLists() throws Exception {
        openCategory(TV_COSTUME);
        // Stopping the server makes the next category fetch fail.
        server.stop();
        row(R.id.movie_class_list, 1).performClick();
        waitFor(() -> activity.movieMessage.getText().toString().equals("加载失败"));
        // The previous results stay shown after the failure.
        assertEquals("[长河剑影, 宫墙月]", texts(R.id.movie_result_list, R.id.movie_name).toString());
        // Back closes the panel.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, activity.moviePanel.getVisibility());
    }
}
