/*
 * Runs once the view's own player finishes preparing. It starts playback without looping, sets
 * mpPrepared so the view's controls switch to this player, applies fill scale mode, then notifies
 * PlayerActivity when that is the context.
 */
package com.view;

import android.content.Context;
import android.media.MediaPlayer;

import com.solnoro.powerful.PlayerActivity;

class XVideoViewPreparedListener implements MediaPlayer.OnPreparedListener {

	final XVideoView videoView;

	XVideoViewPreparedListener(XVideoView view){
		videoView = view;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.setLooping(false);
		mp.start();
		videoView.mpPrepared = true;
		videoView.setVideoSize(0, mp);
		Context context = videoView.getContext();
		if (context instanceof PlayerActivity) {
			((PlayerActivity) context).onPrepared(mp);
		}
	}
}
