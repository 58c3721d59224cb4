/*
 * Runnable wrapper that lets background callbacks schedule the activity's stopWebViewAndPlay on
 * the UI thread.
 */
package com.solnoro.powerful;

class StopWebViewAndPlayTask implements Runnable {
    final PlayerActivity hostActivity;

    StopWebViewAndPlayTask(PlayerActivity activity) {
        this.hostActivity = activity;
    }

    @Override
    public void run() {
        this.hostActivity.stopWebViewAndPlay();
    }
}
