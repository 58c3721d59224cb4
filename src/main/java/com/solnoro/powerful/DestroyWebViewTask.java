/*
 * Runnable that tears down the activity's sniffing WebView: it stops any load, destroys the view,
 * then clears both the view and client fields so later code sees no sniffer.
 */
package com.solnoro.powerful;

import android.webkit.WebView;

class DestroyWebViewTask implements Runnable {
    final PlayerActivity hostActivity;

    DestroyWebViewTask(PlayerActivity activity) {
        this.hostActivity = activity;
    }

    @Override
    public void run() {
        WebView sniffWebView = this.hostActivity.sniffWebView;
        if (sniffWebView != null) {
            sniffWebView.stopLoading();
            sniffWebView.destroy();
            this.hostActivity.sniffWebView = null;
            this.hostActivity.sniffWebViewClient = null;
        }
    }
}
