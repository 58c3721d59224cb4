/*
 * Sniffing WebViewClient that receives request URLs as plain strings through the older
 * shouldInterceptRequest overload. At page start it injects a script that reports .m3u8 and .flv
 * URLs from media src, XHR and fetch to the AndroidSniffer bridge. After load it tries to start
 * playback. Each intercepted media URL is probed by MediaUrlValidator. The winner of
 * PlayerActivity.claimMediaSniffed becomes sniffPlayUrl, and stop-and-play then runs on the UI
 * thread.
 */
package com.solnoro.powerful;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class SniffWebViewClient extends WebViewClient {
    final PlayerActivity hostActivity;
    boolean found;

    SniffWebViewClient(PlayerActivity activity) {
        this.hostActivity = activity;
    }

    private boolean isMediaUrl(String url) {
        if (url != null) {
            String lowerUrl = url.toLowerCase();
            // The lowercased URL is checked by substring for .m3u8, .flv or chunklist; null is
            // never a match.
            return lowerUrl.contains(".m3u8") || lowerUrl.contains(".flv") || lowerUrl.contains("chunklist");
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Hooks media src, XHR and fetch so that stream URLs are reported to the AndroidSniffer bridge
        String js = "javascript:(function(){"
                + "if(!window._si){window._si=true;"
                + "var h=function(u){if(u&&(u.indexOf('.m3u8')>0||u.indexOf('.flv')>0)){try{AndroidSniffer.onMediaUrl(u)}catch(e){}}};"
                + "var d=Object.getOwnPropertyDescriptor(HTMLMediaElement.prototype,'src');"
                + "if(d)Object.defineProperty(HTMLMediaElement.prototype,'src',{configurable:true,set:function(u){h(u);d.set&&d.set.call(this,u)},get:d.get});"
                + "var o=XMLHttpRequest.prototype.open;XMLHttpRequest.prototype.open=function(m,u){h(String(u));return o.apply(this,arguments)};"
                + "if(window.fetch){var f=window.fetch;window.fetch=function(i,c){h(typeof i==='string'?i:i&&i.url?i.url:'');return f.call(this,i,c)}}"
                + "}})();";
        // Guarded by window._si so that a page context wraps the src setter, XHR open and fetch
        // only once.
        view.loadUrl(js);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Tries to start playback by playing videos and clicking a known play button
        String js = "javascript:(function(){"
                + "setTimeout(function(){"
                + "var vs=document.querySelectorAll('video');"
                + "for(var i=0;i<vs.length;i++){try{vs[i].play();}catch(e){}}"
                + "var sels=['.play-btn','.play-button','[class*=\"play-btn\"]','[class*=\"playBtn\"]','.vjs-big-play-button','.prism-big-play-btn','.bilibili-player-video-btn-start','[aria-label*=\"\\u64AD\\u653E\"]'];"
                + "for(var j=0;j<sels.length;j++){var el=document.querySelector(sels[j]);if(el){el.click();break;}}"
                + "},1500);"
                + "})();";
        // After 1.5 s it plays every video element, then clicks the first element that matches the
        // selector list.
        view.loadUrl(js);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Once any sniffer has taken a URL, requests pass straight through.
        if (!PlayerActivity.mediaSniffed) {
            if (isMediaUrl(url)) {
                String referer = PlayerActivity.sniffReferer;
                if (referer == null || referer.length() <= 0) {
                    // Falls back to the site root of the sniff entry URL when no referer has been
                    // stored.
                    referer = PlayerActivity.getSiteRootFromUrl(PlayerActivity.getSniffEntryUrl());
                }
                // The blocking probe runs on the WebView's request thread; claimMediaSniffed lets
                // only one of the concurrent matches go on.
                if (MediaUrlValidator.isValidMediaUrl(url, referer, referer) && PlayerActivity.claimMediaSniffed()) {
                    found = true;
                    PlayerActivity.sniffPlayUrl = PlayerActivity.buildSniffPlayUrl(url, "");
                    // The view work is posted to the UI thread because this callback runs off it.
                    this.hostActivity.runOnUiThread(new StopWebViewAndPlayTask(this.hostActivity));
                }
            }
        }
        // Always returns null, so no request is replaced or blocked.
        return null;
    }
}
