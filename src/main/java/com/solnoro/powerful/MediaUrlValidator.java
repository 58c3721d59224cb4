/*
 * Probes a candidate stream URL with a short GET and judges it by the response Content-Type. The
 * request sends the sniffer's user agent, an optional Referer and Origin, and any WebView cookies
 * for the URL. A header value that is blank, null or the literal text "null" is not sent.
 */
package com.solnoro.powerful;

import android.webkit.CookieManager;

import java.net.HttpURLConnection;
import java.net.URL;

class MediaUrlValidator {
    public static boolean isValidMediaUrl(String mediaUrl, String referer, String origin) {
        // Any string starting with http passes, including https; null is rejected without a
        // network call.
        if (mediaUrl == null || !mediaUrl.startsWith("http")) {
            return false;
        }

        try {
            URL url = new URL(mediaUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // With two 3-second timeouts, a slow host can block the caller for several seconds
            // before the catch returns true.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.setInstanceFollowRedirects(true);

            conn.setRequestProperty("User-Agent", PlayerActivity.getSniffUserAgent());
            if (referer != null && !referer.trim().isEmpty() && !referer.trim().equalsIgnoreCase("null")) {
                conn.setRequestProperty("Referer", referer.trim());
            }
            if (origin != null && !origin.trim().isEmpty() && !origin.trim().equalsIgnoreCase("null")) {
                conn.setRequestProperty("Origin", origin.trim());
            }

            String cookie = CookieManager.getInstance().getCookie(mediaUrl);
            if (cookie != null && !cookie.trim().isEmpty() && !cookie.trim().equalsIgnoreCase("null")) {
                conn.setRequestProperty("Cookie", cookie.trim());
            }

            conn.connect();
            String contentType = conn.getContentType();
            conn.disconnect();

            // Unknown content type or a failed probe is treated as playable
            if (contentType == null) {
                return true;
            }

            String contentTypeLower = contentType.toLowerCase();
            // Matching is by substring, so application/vnd.apple.mpegurl and video/mp4 both pass
            // while text/html returns false.
            return contentTypeLower.contains("mpegurl")
                    || contentTypeLower.contains("video/")
                    || contentTypeLower.contains("audio/")
                    || contentTypeLower.contains("octet-stream")
                    || contentTypeLower.contains("x-flv");
        } catch (Exception e) {
            return true;
        }
    }
}
