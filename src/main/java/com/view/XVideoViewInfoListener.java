/*
 * Passes info events from the view's own player to the hosting PlayerActivity when the view's
 * context is one, and otherwise returns false so the event counts as unhandled.
 */
package com.view;

import android.content.Context;
import android.media.MediaPlayer;

import com.solnoro.powerful.PlayerActivity;

class XVideoViewInfoListener implements MediaPlayer.OnInfoListener {

	final XVideoView videoView;

	XVideoViewInfoListener(XVideoView view){
		videoView = view;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Context context = videoView.getContext();
		if (context instanceof PlayerActivity) {
			return ((PlayerActivity) context).onInfo(mp, what, extra);
		}
		return false;
	}
}
