/*
 * JavaScript bridge whose onMediaUrl receives URLs reported by the injected hook script. It
 * applies the same steps as the request interceptors: probe the URL with the effective referer,
 * claim the single sniff slot, build the play URL and post stop-and-play.
 */
package com.solnoro.powerful;

import android.webkit.JavascriptInterface;

class SnifferBridge {
    final PlayerActivity hostActivity;
    boolean found;

    SnifferBridge(PlayerActivity activity) {
        this.hostActivity = activity;
    }

    @JavascriptInterface
    public void onMediaUrl(String url) {
        // JavascriptInterface methods run on a WebView background thread, which is why the result
        // is posted with runOnUiThread.
        if (url != null && !PlayerActivity.mediaSniffed) {
            String referer = PlayerActivity.sniffReferer;
            if (referer == null || referer.length() <= 0) {
                referer = PlayerActivity.getSiteRootFromUrl(PlayerActivity.getSniffEntryUrl());
            }
            if (MediaUrlValidator.isValidMediaUrl(url, referer, referer) && PlayerActivity.claimMediaSniffed()) {
                found = true;
                PlayerActivity.sniffPlayUrl = PlayerActivity.buildSniffPlayUrl(url, "");
                this.hostActivity.runOnUiThread(new StopWebViewAndPlayTask(this.hostActivity));
            }
        }
    }
}
