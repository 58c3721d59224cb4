package com.solnoro.powerful;

import android.webkit.WebView;

class DestroyWebViewTask implements Runnable {
    final PlayerActivity hostActivity;

    DestroyWebViewTask(PlayerActivity activity) {
        this.hostActivity = activity;
    }

    @Override
    public void run() {
        PlayerActivity activity = this.hostActivity;
        WebView sniffWebView = activity.sniffWebView;
        if (sniffWebView != null) {
            sniffWebView.stopLoading();
            sniffWebView.destroy();
            activity.sniffWebView = null;
            activity.sniffWebViewClient = null;
        }
    }
}
