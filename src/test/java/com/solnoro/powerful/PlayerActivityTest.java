/*
 * Tests how PlayerActivity picks a playback path: a plain URL goes straight to the VideoView,
 * while extra headers send it through the view's own MediaPlayer, and the loading overlay hides
 * once playback is prepared or buffering ends. It also pins the helpers that cut a URL to its site
 * root and decide whether a URL is played directly or sniffed. start is shared with the other
 * tests in the package.
 */
package com.solnoro.powerful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    static PlayerActivity start(String url, String... headers) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (headers.length > 0) {
            intent.putExtra("headers", headers);
        }
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    @Test
    public void playsAStreamOnTheBuiltInPathAndHidesTheOverlayOncePrepared() {
        PlayerActivity activity = start("http://media.example/live/channel.m3u8");
        ShadowVideoView video = shadowOf(activity.videoView);
        assertEquals("http://media.example/live/channel.m3u8", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The overlay stays visible until the prepared callback.
        assertEquals(View.VISIBLE, PlayerActivity.overlayView.getVisibility());

        MediaPlayer mp = new MediaPlayer();
        video.getOnPreparedListener().onPrepared(mp);
        assertEquals(View.GONE, PlayerActivity.overlayView.getVisibility());
        // Buffering start shows the overlay again and buffering end hides it.
        activity.onInfo(mp, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(View.VISIBLE, PlayerActivity.overlayView.getVisibility());
        activity.onInfo(mp, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(View.GONE, PlayerActivity.overlayView.getVisibility());
    }

    @Test
    public void playsWithHeadersThroughTheViewsOwnMediaPlayer() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 10));
        PlayerActivity activity = start("https://media.example/film.mp4", "Referer", "https://site.example/");
        // With headers no URI is handed to the view.
        assertNull(shadowOf(activity.videoView).getVideoURIString());
        assertEquals("https://site.example/", activity.videoView.httpHeaders.get("Referer"));

        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.videoView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // 100 ms covers the provider's 10 ms preparation delay.
        shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(View.GONE, PlayerActivity.overlayView.getVisibility());
        assertTrue(activity.preparedPlayer.isPlaying());
        assertEquals(Uri.parse("https://media.example/film.mp4"), shadowOf(activity.preparedPlayer).getSourceUri());
    }

    @Test
    public void siteRootKeepsSchemeHostAndPort() {
        // Scheme, host and port are kept while path and query are dropped; a bare host gains a
        // trailing slash; unparsable input and null give the empty string.
        assertEquals("https://site.example:8080/", PlayerActivity.getSiteRootFromUrl("https://site.example:8080/a/b.html?x=1"));
        assertEquals("http://site.example/", PlayerActivity.getSiteRootFromUrl("http://site.example"));
        assertEquals("", PlayerActivity.getSiteRootFromUrl("not a url"));
        assertEquals("", PlayerActivity.getSiteRootFromUrl(null));
    }

    @Test
    public void mediaUrlsPlayDirectlyAndOtherHttpUrlsAreSniffed() {
        assertTrue(PlayerActivity.isMediaUrl("/sdcard/Movies/a.mkv"));
        assertTrue(PlayerActivity.isMediaUrl("rtmp://live.example/app/stream"));
        // The extension check ignores case and the query string.
        assertTrue(PlayerActivity.isMediaUrl("http://cdn.example/a/index.M3U8?token=1"));
        assertTrue(!PlayerActivity.isMediaUrl("https://site.example/play/12.html"));
        // An extension word inside the query does not count.
        assertTrue(!PlayerActivity.isMediaUrl("https://site.example/watch?v=m3u8"));
    }
}
