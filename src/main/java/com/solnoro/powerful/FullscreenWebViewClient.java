/*
 * After each page load, injects a script that checks every 100 ms, for up to 15 seconds, for a
 * video element. If the plain document query finds nothing, it searches open shadow roots
 * recursively. Once a video has data (readyState above 0), the script removes common control and
 * overlay elements and moves the video into a black, fixed, full-viewport container. It then
 * starts playback, retrying muted if unmuted play is rejected, and requests full screen. If that
 * request fails, it sizes the container to the window instead. It also appends a viewport meta tag
 * that turns off zooming.
 */
package com.solnoro.powerful;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class FullscreenWebViewClient extends WebViewClient {
    @Override
    public void onPageFinished(WebView view, String url) {
        // Waits for a video element, hides page controls and shows the video full screen
        String js = "javascript:(function(){"
                + "var st=Date.now();"
                + "function dq(r,s){var e=r.querySelector(s);if(e)return e;var sr=Array.from(r.querySelectorAll('*')).filter(function(x){return x.shadowRoot}).map(function(x){return x.shadowRoot});for(var i=0;i<sr.length;i++){var f=dq(sr[i],s);if(f)return f;}return null;}"
                + "function rmCtrl(){['#control_bar','.controls','.vjs-control-bar','xg-controls','.xgplayer-ads','.fixed-layer'].forEach(function(s){document.querySelectorAll(s).forEach(function(e){e.style.display='none';try{e.parentNode.removeChild(e);}catch(ex){}});});}"
                + "function setup(v){"
                + "var c=document.createElement('div');c.style.cssText='position:fixed!important;top:0!important;left:0!important;width:100%!important;height:100%!important;z-index:2147483647!important;background:black!important;overflow:hidden!important;';"
                + "v.style.cssText='width:100%!important;height:100%!important;object-fit:fill!important;position:absolute!important;top:50%!important;left:50%!important;transform:translate(-50%,-50%)!important;';"
                + "document.body.appendChild(c);c.appendChild(v);"
                + "setTimeout(function(){if(v.paused)v.play().catch(function(){v.muted=true;v.play();});"
                + "var fe=c.requestFullscreen?c:v;"
                + "var rf=fe.requestFullscreen||fe.webkitRequestFullscreen||fe.mozRequestFullScreen;"
                + "if(rf)rf.call(fe).catch(function(){c.style.width=window.innerWidth+'px';c.style.height=window.innerHeight+'px';});"
                + "v.volume=1;},300);"
                + "}"
                + "var iv=setInterval(function(){if(Date.now()-st>15000){clearInterval(iv);return;}"
                + "var v=document.querySelector('video')||dq(document.documentElement,'video');"
                + "if(v&&v.readyState>0){clearInterval(iv);rmCtrl();setup(v);if(v.muted||v.volume===0){v.muted=false;v.volume=1;}}},100);"
                + "var m=document.createElement('meta');m.name='viewport';m.content='width=device-width,initial-scale=1.0,maximum-scale=1.0,user-scalable=no';if(document.head)document.head.appendChild(m);"
                + "})();";
        // Loading a javascript: URL runs the script inside the current page; every finished page
        // load starts a new 15-second poll.
        view.loadUrl(js);
    }
}
