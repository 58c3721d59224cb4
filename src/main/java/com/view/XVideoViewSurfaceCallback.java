/*
 * Ties the view's own player to its surface's lifetime. A new surface starts a fresh player on it
 * through startMpOnHolder, a destroyed surface releases the player, and size changes are ignored.
 */
package com.view;

import android.view.SurfaceHolder;

class XVideoViewSurfaceCallback implements SurfaceHolder.Callback {

	final XVideoView videoView;

	XVideoViewSurfaceCallback(XVideoView view){
		videoView = view;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		videoView.startMpOnHolder(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		videoView.releaseMp();
	}

}
