/*
 * Plays a video given as the intent's data, or finds the stream inside a web page by loading the
 * page in a hidden WebView, and offers a remote-driven movie browser fed by a JSON catalogue. play
 * either starts the XVideoView at once or starts sniffing. stopWebViewAndPlay plays a stream the
 * sniffer found; if no stream is claimed within SNIFF_TIMEOUT_MS, the page is shown in a
 * full-screen WebView instead. Static fields hold this instance, its views and the sniff and
 * time-shift state, and TinyWindow and PlayControl reach the activity through
 * PlayerActivity.context. onKeyDown sends remote keys first to whichever layer is open and only
 * then to the player's own actions. The movie browser is built on first use, fetches catalogue
 * pages on a background thread and hands the results back on the UI thread.
 */
package com.solnoro.powerful;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.solnoro.powerful.floating.window.TinyWindow;
import com.solnoro.powerful.listener.OnSeekTimeListener;
import com.solnoro.powerful.recycleview.adapter.MovieClassAdapter;
import com.solnoro.powerful.recycleview.adapter.MovieResultAdapter;
import com.solnoro.powerful.recycleview.adapter.SearchGuideAdapter;
import com.solnoro.powerful.recycleview.adapter.SourceAdapter;
import com.solnoro.powerful.recycleview.layoutmanager.MovieClassificationLinearLayoutManager;
import com.solnoro.powerful.recycleview.layoutmanager.MovieLinearLayoutManager;
import com.solnoro.powerful.recycleview.listener.MovieClassListener;
import com.solnoro.powerful.recycleview.listener.MovieResultListener;
import com.solnoro.powerful.recycleview.listener.SearchGuideListener;
import com.solnoro.powerful.recycleview.listener.SourceListener;
import com.solnoro.powerful.recycleview.model.DefaultMovieClassList;
import com.solnoro.powerful.recycleview.model.FavoriteMovie;
import com.solnoro.powerful.recycleview.model.FavoriteMovieList;
import com.solnoro.powerful.recycleview.model.MovieClass;
import com.solnoro.powerful.recycleview.model.SourceItem;
import com.solnoro.powerful.util.DateUtils;
import com.solnoro.powerful.widget.HelpActivity;
import com.solnoro.powerful.widget.local.LocalMoviePopup;
import com.view.XVideoView;
import com.warkiz.widget.IndicatorSeekBar;
import com.ziluolantv.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

/**
 * The player. It plays the stream or file given as the intent's data in its XVideoView, sniffs a
 * web page for its stream, and from the remote's keys opens the controller or the time-shift bar
 * (OK), the local movies (MENU), the movie browser (LEFT), the next picture scale (UP) and the help
 * (DOWN). Without a URL it opens on the movie browser.
 */
public class PlayerActivity extends Activity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnInfoListener, OnSeekTimeListener {
    /**
     * How long a page is sniffed before it is shown in the full-screen web player; the script of
     * FullscreenWebViewClient waits as long for the page's video.
     */
    static final long SNIFF_TIMEOUT_MS = 15000;
    /**
     * Used as the sniffing WebView's user agent and again as the player's user agent for the
     * sniffed stream, so both requests claim the same browser.
     */
    private static final String SNIFF_USER_AGENT = "Mozilla/5.0 (Linux; Android 10; TV) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";

    /**
     * Set in onCreate to the most recently created instance; TinyWindow and PlayControl cast it to
     * PlayerActivity.
     */
    public static Context context;
    public static View rootView;
    /** The loading layer over the video. */
    public static View overlayView;
    /** The day the time-shift bar plays. */
    public static Date playbackDate = new Date();
    /** The time-shift range, yyyyMMddHHmmss-yyyyMMddHHmmss, or empty for live. */
    public static String playbackTimeRange = "";
    /**
     * Set by onSeekTime for a range and cleared by playMedia when a new URL starts.
     */
    public static boolean isTimeShift;
    /**
     * Read by the sniff timeout on the UI thread, while claimMediaSniffed sets it under the class
     * lock for callers on other threads.
     */
    public static volatile boolean mediaSniffed;
    /**
     * Referer from the intent's headers for the page being sniffed; stopWebViewAndPlay falls back
     * to the page's site root when it is null or empty.
     */
    public static String sniffReferer;
    /**
     * The stream URL found on the page; startSniff resets it to null, and stopWebViewAndPlay plays
     * it.
     */
    public static String sniffPlayUrl;
    /**
     * The page being sniffed, kept for the timeout's web player and for the Referer fallback.
     */
    private static String sniffEntryUrl;

    /**
     * The hidden WebView that loads the page; startSniff runs DestroyWebViewTask on the old one
     * before creating a new one.
     */
    WebView sniffWebView;
    WebViewClient sniffWebViewClient;
    /**
     * The visible full-screen WebView, set by showWebPlayer and nulled by closeWebPlayer;
     * onKeyDown passes keys on to it while it is set.
     */
    WebView webPlayer;
    public XVideoView videoView;
    /** The URL being played as it was given, without a time-shift range. */
    public String playingUrl;
    /**
     * Headers for playingUrl, reused when onSeekTime restarts the stream, live or for a time-shift
     * range.
     */
    Map<String, String> playingHeaders;
    /**
     * The MediaPlayer of the current video once it is prepared; startVideo clears it so the UP key
     * never scales with an earlier video's player.
     */
    MediaPlayer preparedPlayer;
    /**
     * Picture scale passed to setVideoSize, cycled 0 to 3 by the UP key and never reset between
     * videos.
     */
    int scaleMode;
    LocalMoviePopup localMoviePopup;
    View timeShiftPanel;
    IndicatorSeekBar timeShiftBar;
    /**
     * Listener of the current time-shift bar; endTimeShiftSeek reads its indicatorText to tell
     * whether the bar was moved.
     */
    PlaybackSeekListener seekListener;

    View moviePanel;
    TextView movieMessage;
    RecyclerView movieClassList;
    RecyclerView movieResultList;
    RecyclerView sourceList;
    RecyclerView searchGuideList;
    MovieResultAdapter movieResultAdapter;
    FavoriteMovieList favoriteMovies;
    /**
     * Movies of the last loaded category, searched together with the favourites by the search
     * guide; it starts empty, so the guide works before any load.
     */
    List<FavoriteMovie> loadedMovies = new ArrayList<>();

    /**
     * Created with the activity on the UI thread and used only to post and cancel the sniff
     * timeout.
     */
    private final Handler handler = new Handler();
    /**
     * Posted by startSniff; if no stream has been claimed when it runs, it drops the hidden
     * sniffer and shows the page itself in the web player.
     */
    private final Runnable sniffTimeout = new Runnable() {
        @Override
        public void run() {
            if (!mediaSniffed) {
                new DestroyWebViewTask(PlayerActivity.this).run();
                showWebPlayer(sniffEntryUrl);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_player);
        rootView = findViewById(R.id.root_view);
        overlayView = findViewById(R.id.overlay_view);
        videoView = (XVideoView) findViewById(R.id.video_view);
        videoView.setOnPreparedListener(this);
        videoView.setOnInfoListener(this);
        timeShiftPanel = findViewById(R.id.time_shift_panel);
        timeShiftBar = (IndicatorSeekBar) findViewById(R.id.time_shift_bar);
        timeShiftBar.getIndicator().setTopContentView(findViewById(R.id.ez_seek_text));
        moviePanel = findViewById(R.id.movie_panel);
        String url = getIntent().getDataString();
        // Without data there is nothing to load, so the loading layer is hidden and the browser
        // opens; the return skips play and the state restore.
        if (url == null) {
            overlayView.setVisibility(View.GONE);
            showMoviePanel();
            return;
        }
        // headersOf gives null without a headers extra, so a page URL is then sniffed with no
        // Referer.
        play(url, headersOf(getIntent()));
        // When the activity is recreated for the same URL, it restores the position TinyWindow
        // saved; TinyWindow.show toggles the size, so it is called only if the video had been
        // small.
        if (savedInstanceState != null && url.equals(TinyWindow.savedUrl)) {
            videoView.seekTo(TinyWindow.savedPosition);
            if (TinyWindow.savedTiny) {
                TinyWindow.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The pending timeout is removed first so it cannot open a web player on a destroyed
        // activity.
        handler.removeCallbacks(sniffTimeout);
        new DestroyWebViewTask(this).run();
        closeWebPlayer();
        videoView.stopPlayback();
        super.onDestroy();
    }

    /**
     * HTTP headers given with the intent as the extra "headers", a String array of names and
     * values in turn.
     */
    private static Map<String, String> headersOf(Intent intent) {
        String[] pairs = intent.getStringArrayExtra("headers");
        if (pairs == null) {
            return null;
        }
        Map<String, String> headers = new HashMap<>();
        // The condition stops before an unpaired last name, which is dropped; a repeated name
        // keeps its last value. Example: {"Referer","r","X"} gives only Referer=r.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            headers.put(pairs[i], pairs[i + 1]);
        }
        return headers;
    }

    public void play(String url) {
        play(url, null);
    }

    /**
     * Plays a media URL or local file directly; any other http(s) URL is a web page to sniff.
     */
    void play(String url, Map<String, String> headers) {
        // A web player left from an earlier page is removed first, so it no longer covers the
        // video or takes the keys.
        closeWebPlayer();
        if (isMediaUrl(url)) {
            playMedia(url, headers, null);
        } else {
            // Only the Referer reaches the sniffer; any other given header is not used for pages.
            startSniff(url, headers == null ? null : headers.get("Referer"));
        }
    }

    static boolean isMediaUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Anything without an http or https scheme counts as media, e.g. a bare local path, whose
        // scheme is null.
        if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
            return true;
        }
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.US);
        // The path is lowercased, so .M3U8 also matches; other extensions are left to
        // DateUtils.isVideo.
        return path.endsWith(".m3u8") || DateUtils.isVideo(path);
    }

    private void playMedia(String url, Map<String, String> headers, String userAgent) {
        // A fresh play resets the time-shift state, so onSeekTime later works from this URL as
        // live.
        playingUrl = url;
        playingHeaders = headers;
        isTimeShift = false;
        playbackTimeRange = "";
        startVideo(url, headers, userAgent);
    }

    /**
     * Without headers the view plays on its built-in path, which reports to this activity as its
     * listener; with headers it plays through its own MediaPlayer, whose listeners call
     * onPrepared and onInfo here too.
     */
    private void startVideo(String url, Map<String, String> headers, String userAgent) {
        // Stops the old stream first and drops its prepared player; the loading layer stays until
        // onPrepared or onInfo hides it.
        videoView.stopPlayback();
        preparedPlayer = null;
        overlayView.setVisibility(View.VISIBLE);
        videoView.httpHeaders = headers;
        videoView.setUserAgent(userAgent);
        videoView.setVideoPath(url);
        videoView.start();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Kept for later UP presses; the current scaleMode is applied at once, so a new video
        // keeps the scale last chosen.
        preparedPlayer = mp;
        overlayView.setVisibility(View.GONE);
        videoView.setVideoSize(scaleMode, mp);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // True marks the event as handled: buffering start shows the loading layer, and buffering
        // end or the first rendered frame hides it.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                overlayView.setVisibility(View.VISIBLE);
                return true;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                overlayView.setVisibility(View.GONE);
                return true;
            default:
                return false;
        }
    }

    /**
     * Marks the page's stream as found; true for the first caller only, so a stream that two
     * threads find at once is played once.
     */
    static synchronized boolean claimMediaSniffed() {
        if (mediaSniffed) {
            return false;
        }
        mediaSniffed = true;
        return true;
    }

    public static String getSniffUserAgent() {
        return SNIFF_USER_AGENT;
    }

    public static String getSniffEntryUrl() {
        return sniffEntryUrl;
    }

    /**
     * The scheme, host and port of the URL with a closing slash, e.g. https://site.example:8080/,
     * or an empty string for a URL without a host.
     */
    public static String getSiteRootFromUrl(String url) {
        Uri uri = Uri.parse(url == null ? "" : url);
        // A null url parses as an empty string, which has no scheme, so it also gives ""; a port
        // of -1 means none was given and is left out.
        if (uri.getScheme() == null || uri.getHost() == null) {
            return "";
        }
        return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() == -1 ? "" : ":" + uri.getPort()) + "/";
    }

    public static String buildSniffPlayUrl(String url, String suffix) {
        // A null suffix leaves the URL unchanged; otherwise the suffix is appended as is, with no
        // separator.
        return suffix == null ? url : url + suffix;
    }

    private WebView newWebView(WebViewClient client) {
        WebView webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        // Scripts, DOM storage and media playback without a user gesture are enabled for both the
        // sniffer and the web player.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(client);
        return webView;
    }

    /**
     * Loads the page in a hidden WebView whose client and bridge look for its stream; when none is
     * found in time the page itself is shown.
     */
    void startSniff(String pageUrl, String referer) {
        // The old timeout and the old sniffer go before the static state is reset, so nothing from
        // the previous page can time out or claim this one.
        handler.removeCallbacks(sniffTimeout);
        new DestroyWebViewTask(this).run();
        videoView.stopPlayback();
        // A null playingUrl makes OK in onKeyDown do nothing until a stream plays.
        playingUrl = null;
        mediaSniffed = false;
        sniffEntryUrl = pageUrl;
        sniffReferer = referer;
        sniffPlayUrl = null;
        overlayView.setVisibility(View.VISIBLE);
        sniffWebViewClient = Build.VERSION.SDK_INT >= 21 ? new SniffRequestWebViewClient(this) : new SniffWebViewClient(this);
        sniffWebView = newWebView(sniffWebViewClient);
        sniffWebView.getSettings().setUserAgentString(getSniffUserAgent());
        // The page's scripts reach SnifferBridge under the name AndroidSniffer.
        sniffWebView.addJavascriptInterface(new SnifferBridge(this), "AndroidSniffer");
        sniffWebView.loadUrl(pageUrl);
        // Posted after loadUrl, so SNIFF_TIMEOUT_MS counts from the start of the load.
        handler.postDelayed(sniffTimeout, SNIFF_TIMEOUT_MS);
    }

    public void stopWebViewAndPlay() {
        // Cancelled before playing, so the timeout cannot open a web player over the found stream.
        handler.removeCallbacks(sniffTimeout);
        new DestroyWebViewTask(this).run();
        String referer = sniffReferer;
        // Without a given Referer, the page's scheme, host and port are used; the same value is
        // also sent as Origin.
        if (referer == null || referer.length() <= 0) {
            referer = getSiteRootFromUrl(getSniffEntryUrl());
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Referer", referer);
        headers.put("Origin", referer);
        // Cookies stored for the stream's URL, if any, go with the request.
        String cookie = CookieManager.getInstance().getCookie(sniffPlayUrl);
        if (cookie != null && cookie.length() > 0) {
            headers.put("Cookie", cookie);
        }
        // playMedia records sniffPlayUrl as playingUrl, so time shift and TinyWindow then work on
        // the found stream.
        playMedia(sniffPlayUrl, headers, getSniffUserAgent());
    }

    void showWebPlayer(String url) {
        overlayView.setVisibility(View.GONE);
        // Added full-size to rootView over the video and focused, so the page gets the keys that
        // onKeyDown passes on while webPlayer is set.
        webPlayer = newWebView(new FullscreenWebViewClient());
        ((ViewGroup) rootView).addView(webPlayer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webPlayer.requestFocus();
        webPlayer.loadUrl(url);
    }

    private void closeWebPlayer() {
        // Does nothing when no web player is open, so play and onDestroy can call it without
        // checking.
        if (webPlayer != null) {
            ((ViewGroup) rootView).removeView(webPlayer);
            webPlayer.destroy();
            webPlayer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK closes the topmost open layer in this order: web player, time-shift bar, movie
        // browser; only when none is open does the key reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webPlayer != null) {
                closeWebPlayer();
            } else if (timeShiftPanel.getVisibility() == View.VISIBLE) {
                timeShiftPanel.setVisibility(View.GONE);
            } else if (moviePanel.getVisibility() == View.VISIBLE) {
                moviePanel.setVisibility(View.GONE);
            } else {
                return super.onKeyDown(keyCode, event);
            }
            return true;
        }
        // While the time-shift bar is shown, OK ends the seek and every other key goes on to the
        // bar.
        boolean seeking = timeShiftPanel.getVisibility() == View.VISIBLE;
        if (seeking && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
            endTimeShiftSeek();
            return true;
        }
        // Other keys go to what is open: the time-shift bar, the web player or the movie browser.
        if (seeking || webPlayer != null || moviePanel.getVisibility() == View.VISIBLE) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // A duration above 0 opens the controller; 0 or less opens the time-shift bar.
                // While sniffing or before any play, playingUrl is null and OK is only consumed.
                if (playingUrl != null && videoView.getDuration() > 0) {
                    videoView.setupController(this, this);
                } else if (playingUrl != null) {
                    showTimeShiftBar();
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                if (localMoviePopup == null) {
                    localMoviePopup = new LocalMoviePopup(this, this);
                }
                localMoviePopup.showPopup(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                showMoviePanel();
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                // Cycles 0, 1, 2, 3, 0; preparedPlayer stays null until the current video is
                // prepared.
                scaleMode = (scaleMode + 1) % 4;
                videoView.setVideoSize(scaleMode, preparedPlayer);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                startActivity(new Intent(this, HelpActivity.class));
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Shows the time-shift bar of today, from midnight to now, for a live stream.
     */
    void showTimeShiftBar() {
        // Creates a new listener each time and binds it to this activity, so its onSeekTime calls
        // come back here.
        playbackDate = new Date();
        seekListener = new PlaybackSeekListener(timeShiftBar);
        seekListener.setListener(this);
        timeShiftBar.setOnSeekChangeListener(seekListener);
        timeShiftPanel.setVisibility(View.VISIBLE);
        timeShiftBar.requestFocus();
    }

    /**
     * OK on the bar ends the seek, if the bar was moved, and hides it.
     */
    private void endTimeShiftSeek() {
        // The bar is hidden before the seek is applied; a null indicatorText means the bar was not
        // moved, and the current stream keeps playing.
        timeShiftPanel.setVisibility(View.GONE);
        if (seekListener.indicatorText != null) {
            seekListener.onStopTrackingTouch(timeShiftBar);
        }
    }

    @Override
    public void onSeekTime(String timeStr) {
        // Only the string's emptiness is checked; an empty string restarts playingUrl live, and
        // any other value plays the range held in playbackTimeRange.
        if (timeStr.length() == 0) {
            startVideo(playingUrl, playingHeaders, null);
        } else {
            isTimeShift = true;
            // playseek is appended to playingUrl, which never holds a range, so repeated seeks
            // never stack parameters.
            startVideo(Uri.parse(playingUrl).buildUpon().appendQueryParameter("playseek", playbackTimeRange).build().toString(),
                    playingHeaders, null);
        }
    }

    void showMoviePanel() {
        // movieResultAdapter stays null until the first open, so the browser's views and adapters
        // are set up only once.
        if (movieResultAdapter == null) {
            setupMoviePanel();
        }
        moviePanel.setVisibility(View.VISIBLE);
        movieClassList.requestFocus();
    }

    /**
     * The categories, the movies of the chosen one (the favourites before any is chosen), the
     * sources of the chosen movie, and the search box with its guide.
     */
    private void setupMoviePanel() {
        movieMessage = (TextView) findViewById(R.id.movie_message);
        movieClassList = (RecyclerView) findViewById(R.id.movie_class_list);
        movieResultList = (RecyclerView) findViewById(R.id.movie_result_list);
        sourceList = (RecyclerView) findViewById(R.id.source_list);
        searchGuideList = (RecyclerView) findViewById(R.id.search_guide_list);
        movieClassList.setLayoutManager(new MovieClassificationLinearLayoutManager(this));
        movieResultList.setLayoutManager(new MovieLinearLayoutManager(this, 3));
        sourceList.setLayoutManager(new MovieClassificationLinearLayoutManager(this));
        searchGuideList.setLayoutManager(new MovieClassificationLinearLayoutManager(this));

        MovieClassAdapter classAdapter = new MovieClassAdapter(this, new DefaultMovieClassList(this));
        classAdapter.setListener(new MovieClassListener() {
            @Override
            public void onItemFocus(MovieClassAdapter.MovieClassHolder holder, View view, boolean hasFocus, int position) {
                if (hasFocus) {
                    movieClassList.scrollToPosition(position);
                }
            }

            @Override
            public void onItemClick(MovieClassAdapter.MovieClassHolder holder, View view, int position, List<MovieClass> movieClasses) {
                // pn=1 is appended to the category URL as is, with no separator added.
                fetchMovies(movieClasses.get(position).getUrl() + "pn=1", new MoviesLoaded() {
                    @Override
                    public void onLoaded(List<FavoriteMovie> movies) {
                        // loadedMovies is replaced too, so the search guide covers this category.
                        loadedMovies = movies;
                        movieResultAdapter.setMovies(movies);
                        movieResultAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        movieClassList.setAdapter(classAdapter);

        favoriteMovies = new FavoriteMovieList(this);
        // Starts on the favourites list object itself, which toggleFavorite compares by identity
        // to decide whether to refresh.
        movieResultAdapter = new MovieResultAdapter(this, favoriteMovies);
        movieResultAdapter.setListener(new MovieResultListener() {
            @Override
            public void onItemFocus(MovieResultAdapter.MovieResultHolder holder, View view, boolean hasFocus, int position) {
                if (hasFocus) {
                    movieResultList.scrollToPosition(position);
                }
            }

            @Override
            public void onItemClick(MovieResultAdapter.MovieResultHolder holder, View view, int position) {
                showSources(movieResultAdapter.movies.get(position));
            }

            @Override
            public boolean onItemLongClick(MovieResultAdapter.MovieResultHolder holder, View view, int position) {
                toggleFavorite(movieResultAdapter.movies.get(position));
                return true;
            }

            @Override
            public boolean onItemKey(MovieResultAdapter.MovieResultHolder holder, View view, int position, KeyEvent event) {
                return false;
            }
        });
        movieResultList.setAdapter(movieResultAdapter);

        ((EditText) findViewById(R.id.search_box)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit rebuilds the guide from the current text.
                showSearchGuide(s.toString());
            }
        });
    }

    private interface MoviesLoaded {
        void onLoaded(List<FavoriteMovie> movies);
    }

    /**
     * Fetches and reads a catalogue URL off the UI thread; a failure shows a message and leaves the
     * lists as they are.
     */
    private void fetchMovies(final String url, final MoviesLoaded callback) {
        // Set on the UI thread before the worker starts.
        movieMessage.setText("加载中…");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any exception while fetching, encoding or parsing leaves movies null, which
                // shows a failure message and leaves the lists as they are.
                List<FavoriteMovie> movies = null;
                try {
                    movies = parseMovies(fetch(url), url);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                final List<FavoriteMovie> result = movies;
                // The message and the callback run through runOnUiThread, since views may only be
                // touched on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        movieMessage.setText(result == null ? "加载失败" : "");
                        if (result != null) {
                            callback.onLoaded(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The URLs hold unencoded Chinese values, which are sent UTF-8 percent-encoded.
     */
    private static String fetch(String url) throws Exception {
        // URI.toASCIIString percent-encodes non-ASCII characters as UTF-8; connect and read each
        // time out after 5 seconds.
        HttpURLConnection conn = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try (InputStream in = conn.getInputStream()) {
            // \A matches only at the start of input, so a single next() returns the whole body; an
            // empty body throws NoSuchElementException, which fetchMovies counts as a failure.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Reads {"videoshow":{"videos":[{"id","title","imgv_url","intro","sites":[{"site_name",
     * "site_url"}]}]}}; the engine is the host of the URL fetched, and the api that URL.
     */
    static List<FavoriteMovie> parseMovies(String json, String url) throws JSONException {
        // A missing videoshow or videos throws JSONException; missing fields inside a video become
        // empty strings, and missing sites become an empty source list.
        JSONArray videos = new JSONObject(json).getJSONObject("videoshow").getJSONArray("videos");
        // All movies of one response share this engine and keep the fetched URL as their api;
        // toggleFavorite matches on name and engine, showSources on api and id.
        String engine = Uri.parse(url).getHost();
        List<FavoriteMovie> movies = new ArrayList<>();
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = videos.getJSONObject(i);
            JSONArray sites = video.optJSONArray("sites");
            List<SourceItem> sources = new ArrayList<>();
            for (int j = 0; sites != null && j < sites.length(); j++) {
                JSONObject site = sites.getJSONObject(j);
                sources.add(new SourceItem(site.optString("site_name"), site.optString("site_url")));
            }
            movies.add(new FavoriteMovie(video.optString("title"), engine, video.optString("imgv_url"),
                    video.optString("intro"), sources, url, video.optString("id")));
        }
        return movies;
    }

    /**
     * A favourite, saved without its sources, gets them by fetching its api again.
     */
    void showSources(final FavoriteMovie movie) {
        // Movies from parseMovies always carry a list, even an empty one, so only a movie without
        // a list is fetched again.
        if (movie.getSources() != null) {
            showSources(movie.getSources());
            return;
        }
        fetchMovies(movie.getApi(), new MoviesLoaded() {
            @Override
            public void onLoaded(List<FavoriteMovie> movies) {
                for (FavoriteMovie fetched : movies) {
                    // The first refetched movie with the same id supplies the sources.
                    if (fetched.getId().equals(movie.getId())) {
                        showSources(fetched.getSources());
                        return;
                    }
                }
                // With no match, the message is shown and the source list keeps its old contents.
                movieMessage.setText("没有找到片源");
            }
        });
    }

    private void showSources(List<SourceItem> sources) {
        // A new adapter replaces the previous movie's sources.
        SourceAdapter adapter = new SourceAdapter(this, sources);
        adapter.setListener(new SourceListener() {
            @Override
            public void onItemFocus(SourceAdapter.SourceHolder holder, View view, boolean hasFocus, int position) {
                if (hasFocus) {
                    sourceList.scrollToPosition(position);
                }
            }

            @Override
            public void onItemClick(SourceAdapter.SourceHolder holder, View view, int position, List<SourceItem> sources) {
                // The browser is hidden before play, so the video and its keys are in front.
                moviePanel.setVisibility(View.GONE);
                play(sources.get(position).getUrl());
            }
        });
        sourceList.setAdapter(adapter);
    }

    void toggleFavorite(FavoriteMovie movie) {
        // A favourite is identified by name and engine, so the same title from another engine is a
        // separate entry.
        if (favoriteMovies.contains(movie.getName(), movie.getEngine())) {
            favoriteMovies.removeMovie(movie.getName(), movie.getEngine());
            movieMessage.setText("已取消收藏: " + movie.getName());
        } else {
            favoriteMovies.add(movie);
            movieMessage.setText("已收藏: " + movie.getName());
        }
        // The list is saved after every change.
        favoriteMovies.save(this);
        // Refreshes only when the favourites themselves are shown; a shown category list does not
        // change.
        if (movieResultAdapter.movies == favoriteMovies) {
            movieResultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The names of the loaded movies and the favourites that hold the text, each once.
     */
    private void showSearchGuide(String text) {
        final List<FavoriteMovie> matches = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Loaded movies come first, so for a name found in both, the guide keeps the loaded entry.
        // Example: text "Sea" with a loaded and a saved "Sea Story" gives one row, pointing at the
        // loaded movie. contains is case-sensitive, and empty text matches nothing.
        List<FavoriteMovie> known = new ArrayList<>(loadedMovies);
        known.addAll(favoriteMovies);
        for (FavoriteMovie movie : known) {
            if (text.length() > 0 && movie.getName().contains(text) && !names.contains(movie.getName())) {
                names.add(movie.getName());
                matches.add(movie);
            }
        }
        SearchGuideAdapter adapter = new SearchGuideAdapter(names);
        adapter.setListener(new SearchGuideListener() {
            @Override
            public void onItemClick(SearchGuideAdapter.SearchGuideHolder holder, View view, int position) {
                showSources(matches.get(position));
            }
        });
        searchGuideList.setAdapter(adapter);
        // Hidden when no name matches, including for empty text.
        searchGuideList.setVisibility(names.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
