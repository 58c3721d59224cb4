/*
 * Robolectric tests of how the player finds a stream on a web page before playing it. A loopback
 * HTTP server, made fresh for each test and stopped after it, answers paths under /live/ with an
 * HLS content type and paths under /ad/ with HTML. Each test starts PlayerActivity on a page URL
 * under that server. One test passes a stream URL to the sniff WebView client and checks that
 * playback starts with the page's headers. One reports a URL through the JavaScript bridge that
 * turns out to be a page. One lets the sniff time out and checks the full-screen page fallback and
 * the Back key.
 */
package com.solnoro.powerful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SniffTest {
    private HttpServer site;
    private String root;

    @Before
    public void startSite() throws Exception {
        // Port 0 lets the system pick a free port, so tests never clash over a fixed one; the real
        // port is read back from the bound address.
        site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        answer("/live/", "application/vnd.apple.mpegurl");
        answer("/ad/", "text/html");
        site.start();
        root = "http://127.0.0.1:" + site.getAddress().getPort() + "/";
    }

    /**
     * Every path under the prefix gets status 200 with the given content type and the 2-byte body
     * "ok"; the declared length 2 must match the bytes written.
     */
    private void answer(String path, String contentType) {
        site.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("ok".getBytes());
            }
        });
    }

    @After
    public void stopSite() {
        site.stop(0);
    }

    /**
     * A sub-frame GET with no headers, so only the URL can affect what the client does with it.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void aStreamThatThePageRequestsPlaysWithTheSitesHeaders() {
        PlayerActivity activity = PlayerActivityTest.start(root + "play/12.html");
        WebView sniffView = activity.sniffWebView;
        ShadowWebView shadow = shadowOf(sniffView);
        assertTrue(shadow.getWebViewClient() instanceof SniffRequestWebViewClient);
        assertTrue(shadow.getJavascriptInterface("AndroidSniffer") instanceof SnifferBridge);
        assertEquals(root + "play/12.html", shadow.getLastLoadedUrl());
        assertEquals(PlayerActivity.getSniffUserAgent(), sniffView.getSettings().getUserAgentString());
        assertNull(activity.playingUrl);

        String stream = root + "live/index.m3u8";
        // The cookie is set on the stream URL so the test can check that it is passed on as the
        // Cookie header.
        CookieManager.getInstance().setCookie(stream, "sid=42");
        // Intercepting a URL whose server answers with an HLS type must end the sniff, which
        // clears sniffWebView, and start playing that URL.
        activity.sniffWebViewClient.shouldInterceptRequest(sniffView, request(stream));
        assertNull(activity.sniffWebView);
        assertEquals(stream, activity.playingUrl);
        assertEquals(root, activity.videoView.httpHeaders.get("Referer"));
        assertEquals(root, activity.videoView.httpHeaders.get("Origin"));
        assertEquals("sid=42", activity.videoView.httpHeaders.get("Cookie"));
        assertEquals(PlayerActivity.getSniffUserAgent(), activity.videoView.httpHeaders.get("User-Agent"));
    }

    @Test
    public void aUrlThatAnswersWithAPageIsNotPlayedAndTheSniffGoesOn() {
        PlayerActivity activity = PlayerActivityTest.start(root + "play/13.html");
        SnifferBridge bridge = (SnifferBridge) shadowOf(activity.sniffWebView).getJavascriptInterface("AndroidSniffer");
        // The URL ends in .m3u8, but the server answers with text/html, so the assertions expect
        // it to be rejected and the sniff WebView to stay alive.
        bridge.onMediaUrl(root + "ad/banner.m3u8");
        assertFalse(PlayerActivity.mediaSniffed);
        assertNull(activity.playingUrl);
        assertTrue(activity.sniffWebView != null);
    }

    @Test
    public void withoutAStreamInTimeThePageIsShownFullScreenUntilBack() {
        PlayerActivity activity = PlayerActivityTest.start(root + "play/14.html");
        // Advancing the main looper by the full timeout fires the pending sniff timeout without
        // waiting in real time.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(PlayerActivity.SNIFF_TIMEOUT_MS));
        assertNull(activity.sniffWebView);
        ShadowWebView page = shadowOf(activity.webPlayer);
        assertTrue(page.getWebViewClient() instanceof FullscreenWebViewClient);
        assertEquals(root + "play/14.html", page.getLastLoadedUrl());
        assertTrue(activity.webPlayer.getSettings().getJavaScriptEnabled());

        // Back closes only the full-screen page and leaves the activity running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(activity.webPlayer);
        assertFalse(activity.isFinishing());
    }
}
