/*
 * Extends VideoView so a video can play through the view's own MediaPlayer when HTTP headers are
 * set, and through the built-in VideoView path otherwise. setVideoURI releases any old player.
 * With headers it then goes through openHeaderPlay, which either starts a player on a valid
 * surface or registers a surface callback that starts it later. Until the prepared listener sets
 * mpPrepared, every playback override forwards to VideoView; after that, they act on mediaPlayer.
 * setupController shows a popup control bar whose shared hideTimer refreshes progress and later
 * dismisses the popup. fastSeek adds D-pad stepping that ends in a single seekTo, and onMeasure
 * sizes the view by scaleMode.
 */
package com.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.common.log.Logger;
import com.solnoro.powerful.PlayerActivity;
import com.solnoro.powerful.floating.window.TinyWindow;
import com.ziluolantv.app.R;

import java.util.Map;

public class XVideoView extends VideoView {
	private int videoWidth;
	private int videoHeight;
	private SeekBar seekBar;
	public Map httpHeaders;
	private String userAgent;
	private int scaleMode;
	private Uri videoUri;

	private TextView currentPosText;
	private View playPauseView;
	private View playContainer;
	private View playView;
	private CountDownTimer hideTimer;
	private PopupWindow controlPopup;

	private MediaPlayer mediaPlayer;
	/** Set by XVideoViewPreparedListener; from then on the playback controls act on mediaPlayer. */
	boolean mpPrepared;

	private boolean callbackAdded;

	public XVideoView(Context context) {
		super(context);
	}

	public XVideoView(Context context,AttributeSet attrs) {
		super(context, attrs);
	}

	public XVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Converts milliseconds to text with minutes and seconds padded to two digits, and hours
	 * unpadded and left out when zero. For example, 3725000 gives 3725 s, so h=1, m=2, s=5 and the
	 * result is "1:02:05"; 65000 gives "01:05".
	 */
	private String formatTime(int position) {
		int secondsTotal = position / 1000;
		int h = secondsTotal / 3600;
		int m = secondsTotal / 60 % 60;
		int s = secondsTotal % 60;
		if (h > 0) {
			if (m > 9) {
				if (s > 9) {
					return h + ":" + m + ":" + s;
				} else {
					return h + ":" + m + ":0" + s;
				}
			} else {
				if (s > 9) {
					return h + ":0" + m + ":" + s;
				} else {
					return h + ":0" + m + ":0" + s;
				}
			}
		} else {
			if (m > 9) {
				if (s > 9) {
					return m + ":" + s;
				} else {
					return m + ":0" + s;
				}
			} else {
				if (s > 9) {
					return "0" + m + ":" + s;
				} else {
					return "0" + m + ":0" + s;
				}
			}
		}
	}

	/**
	 * Builds the countdown once and restarts it on every later call, so each call pushes the
	 * popup's dismissal 6 seconds away. Each tick refreshes the bar and the time text, except
	 * while the bar is pressed or fastSeek is stepping, so user-chosen progress is not
	 * overwritten.
	 */
	private void startHideTimer() {
		if (hideTimer == null) {
			hideTimer = new CountDownTimer(6000, 1000) {
				@Override
				public void onTick(long l) {
					if (!seekBar.isPressed() && !seeking) {
						seekBar.setProgress(XVideoView.this.getCurrentPosition());
						// The secondary progress scales the buffer percentage to the duration; 50%
						// of 120000 ms gives 60000.
						seekBar.setSecondaryProgress((int) (((float) XVideoView.this.getBufferPercentage() / 100) * XVideoView.this.getDuration()));
						currentPosText.setText(formatTime(XVideoView.this.getCurrentPosition()));
					}
				}

				@Override
				public void onFinish() {
					if (controlPopup != null) {
						controlPopup.dismiss();
					}
				}
			};
		} else {
			hideTimer.cancel();
		}
		hideTimer.start();
	}

	
	/**
	 * Stores the mode and the player's pixel size, then requests layout so onMeasure applies them.
	 * If reading the size throws, the previous width and height are kept.
	 */
	public void setVideoSize(int mode, MediaPlayer mp) {
		scaleMode = mode;
		try {
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
		} catch (Exception e) {
		}
		requestLayout();
	}

	public void setupController(Context context, Activity activity) {
		PlayerActivity.overlayView.setVisibility(View.GONE);
		View controller = activity.getLayoutInflater().inflate(R.layout.progress_bar, null);
		currentPosText = (TextView) controller.findViewById(R.id.tv_currentpos);
		TextView durationText = (TextView) controller.findViewById(R.id.tv_duration);
		playPauseView = controller.findViewById(R.id.iv_playpause);
		playView = controller.findViewById(R.id.iv_play);
		playContainer = controller.findViewById(R.id.ll_play);
		ViewGroup.LayoutParams params = playView.getLayoutParams();
		// videoHeight holds whatever onMeasure last wrote, which is the measured height. A height
		// of 700 gives a 100-pixel play button.
		params.width = videoHeight / 7;
		params.height = videoHeight / 7;
		seekBar = (SeekBar) controller.findViewById(R.id.pb_progressbar);
		// The bar's range is the duration known at this moment, so it works in milliseconds like
		// getCurrentPosition and seekTo.
		seekBar.setMax(getDuration());
		seekBar.setProgress(getCurrentPosition());
		seekBar.setSecondaryProgress((int) (((float) XVideoView.this.getBufferPercentage() / 100) * XVideoView.this.getDuration()));
		currentPosText.setText(formatTime(getCurrentPosition()));
		durationText.setText(formatTime(getDuration()));
		seekBar.requestFocus();
		(controller.findViewById(R.id.tv_tiny_win)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				TinyWindow.show();
			}
		});
		playContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the bar's area hides the popup only while playing, so the play button
				// stays on screen while paused.
				if (isPlaying()) {
					if (controlPopup != null) {
						controlPopup.dismiss();
					}
				}
			}
		});
		playView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				start();
				playView.setVisibility(View.INVISIBLE);
				// hideTimer already exists here, because startHideTimer runs at the end of this
				// method, before any click can arrive.
				hideTimer.start();
				playPauseView.setBackground(ContextCompat.getDrawable(PlayerActivity.context,R.drawable.icon_pause));
			}
		});
		playPauseView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isPlaying()) {
					pause();
					hideTimer.cancel();
					playView.setVisibility(View.VISIBLE);
					playPauseView.setBackground(ContextCompat.getDrawable(PlayerActivity.context,R.drawable.icon_play));
				} else {
					start();
					playView.setVisibility(View.INVISIBLE);
					hideTimer.start();
					playPauseView.setBackground(ContextCompat.getDrawable(PlayerActivity.context,R.drawable.icon_pause));
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user changes act here. The timer and fastSeek move the bar through
				// setProgress and incrementProgressBy, which report fromUser as false.
				if (fromUser) {
					if (hideTimer != null) {
						hideTimer.cancel();
						hideTimer.start();
					}
					// While the bar is held, only the display follows the drag, and the real seek
					// waits for onStopTrackingTouch. Changes made without a press seek at once.
					if (!XVideoView.this.seekBar.isPressed()) {
						seekTo(progress);
					}
					XVideoView.this.seekBar.setProgress(progress);
					XVideoView.this.seekBar.setSecondaryProgress((int) (((float) XVideoView.this.getBufferPercentage() / 100) * XVideoView.this.getDuration()));
					currentPosText.setText(formatTime(progress));
					lastSeekPosition = progress;
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks to the last position recorded by onProgressChanged or fastSeek's end task,
				// which may come from an earlier move if this drag changed nothing.
				seekTo((int) lastSeekPosition);
			}
		});
		seekBar.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Only key-down events act, but the return below consumes both down and up for the
				// handled keys.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_LEFT:
							fastSeek(true);
							break;
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							fastSeek(false);
							break;
						case KeyEvent.KEYCODE_DPAD_CENTER:
						case KeyEvent.KEYCODE_ENTER:
							if (isPlaying()) {
								pause();
								hideTimer.cancel();
								playView.setVisibility(View.VISIBLE);
								playPauseView.setBackground(ContextCompat.getDrawable(PlayerActivity.context,R.drawable.icon_play));
							} else {
								start();
								playView.setVisibility(View.INVISIBLE);
								hideTimer.start();
								playPauseView.setBackground(ContextCompat.getDrawable(PlayerActivity.context,R.drawable.icon_pause));
							}
							break;
						default:
							break;
					}
				}
				// Consumes the keys handled here, so the seek bar's own left/right handling never
				// moves the progress alongside fastSeek; back, volume and the others go on.
				return keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
						|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
			}
		});
		// Brings the icons in line with the current state each time the controller is built.
		if (isPlaying()) {
			playView.setVisibility(View.INVISIBLE);
			playPauseView.setBackground(ContextCompat.getDrawable(PlayerActivity.context,R.drawable.icon_pause));
		} else {
			playView.setVisibility(View.VISIBLE);
			playPauseView.setBackground(ContextCompat.getDrawable(PlayerActivity.context,R.drawable.icon_play));
		}
		controlPopup = new PopupWindow(controller, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		controlPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// A focusable popup takes D-pad keys, so the seek bar's key listener receives them.
		controlPopup.setFocusable(true);
		controlPopup.setOutsideTouchable(true);
		controlPopup.update();
		// Showing is deferred through post so it runs after the current call returns, and focus is
		// requested again once the popup is on screen.
		this.post(new Runnable() {
			public void run() {
				controlPopup.showAtLocation(XVideoView.this, Gravity.BOTTOM, 0, 40);
				seekBar.requestFocus();
			}
		});
		startHideTimer();
	}

	private Handler handler = new Handler();
	private Runnable seekEndTask;
	/**
	 * The fraction of the bar's max moved per press. At 0.001 of 3600000 ms, one press moves 3600
	 * ms.
	 */
	private float seekStep = 0.001f;
	long lastSeekPosition;
	boolean seeking = false;
	/**
	 * Static, so the press count is shared by every instance.
	 */
	static float seekPressCount = 0;

	/**
	 * Each press only moves the bar and the time text. The pending end task is removed and posted
	 * again 1 s later, so the real seek happens once, after presses stop for a second. The seeking
	 * flag keeps timer ticks from overwriting the stepped progress in the meantime.
	 */
	public void fastSeek(boolean backward) {
		Logger.log("123");
		seeking = true;
		seekPressCount++;
		// After more than 100 presses without a one-second pause, the step grows fivefold; at
		// 3600000 ms, that is 18000 ms per press.
		if(seekPressCount > 100){
			seekStep = 0.005f;
		}
		startHideTimer();
		// The step is truncated to an int, so a max under 1000 ms gives a step of 0.
		int step = (int) (seekStep * seekBar.getMax());
		int inc = backward ? -step : step;
		// incrementProgressBy clamps the result to between 0 and max.
		seekBar.incrementProgressBy(inc);
		currentPosText.setText(formatTime(seekBar.getProgress()));
		if(seekEndTask != null){
			handler.removeCallbacks(seekEndTask);
		}else {
			// One Runnable instance is reused so that removeCallbacks can find the earlier post.
			seekEndTask = new  Runnable() {
				@Override
				public void run() {
					XVideoView.this.seeking=false;
					seekPressCount=0;
					if (hideTimer != null) {
						hideTimer.cancel();
						hideTimer.start();
					}
					seekTo(seekBar.getProgress());
					seekBar.setProgress(seekBar.getProgress());
					currentPosText.setText(formatTime(seekBar.getProgress()));
					lastSeekPosition = seekBar.getProgress();
					// Restores the small step for the next burst of presses.
					seekStep= 0.001f;
				}
			};
		}
		handler.postDelayed(seekEndTask, 1000);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);

		// Mode 0 fills the measured size. Mode 1 fits the video's aspect: 1920x1080 in 1280x800
		// gives 1.5 > 1.35, so the view is 1280x720. Mode 2 is 4:3 from the height, so 720 gives
		// 960 wide. Mode 3 is 16:9 from the width, so 1280 gives 720 high. Any other mode keeps
		// the previous values. Every mode overwrites videoWidth and videoHeight, so only
		// setVideoSize brings back the video's real size.
		switch (scaleMode) {
			case 0:
				videoWidth = width;
				videoHeight = height;
				break;
			case 1:
				if (videoWidth != 0 && videoHeight != 0) {
					if ((float) videoWidth / width > (float) videoHeight / height) {
						videoHeight = videoHeight * width / videoWidth;
						videoWidth = width;
					} else {
						videoWidth = videoWidth * height / videoHeight;
						videoHeight = height;
					}
				} else {
					videoWidth = width;
					videoHeight = height;
				}
				break;
			case 2:
				videoHeight = height;
				videoWidth = height * 4 / 3;
				break;
			case 3:
				videoWidth = width;
				videoHeight = width * 9 / 16;
				break;
		}
		setMeasuredDimension(videoWidth, videoHeight);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		TinyWindow.onSaveState();
		return super.onSaveInstanceState();
	}

	/**
	 * Stop and release are guarded separately so that release still runs if stop throws. Clearing
	 * mpPrepared sends the controls back to VideoView. The method does nothing when no player
	 * exists.
	 */
	public void releaseMp() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (Exception e) {}
			try {
				mediaPlayer.release();
			} catch (Exception e) {}
			mediaPlayer = null;
			mpPrepared = false;
		}
	}

	public void setHudView(TableLayout layout){

	}

	public void setUserAgent(String ua) {
		this.userAgent = ua;
		// The header is added only if httpHeaders is already assigned and the agent is non-empty;
		// otherwise only the field is kept. Any earlier User-Agent entry is replaced.
		if (ua != null && ua.length() > 0 && httpHeaders != null) {
			httpHeaders.put("User-Agent", ua);
		}
	}

	@Override
	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}



	/** Sets video URI using specific headers. */
	@Override
	public void setVideoURI(Uri uri) {
		videoUri = uri;
		// Resets the flag so the next openHeaderPlay may register a surface callback again.
		callbackAdded = false;
		releaseMp();
		// With headers, a normal return from openHeaderPlay skips the built-in path, even when it
		// is still waiting for a surface. If it throws, the URI plays through VideoView without
		// headers.
		if (httpHeaders != null && !httpHeaders.isEmpty()) {
			try {
				openHeaderPlay();
				return;
			} catch (Exception e) {
				releaseMp();
			}
		}
		super.setVideoURI(uri);
	}

	private void openHeaderPlay() {
		if (videoUri == null) {
			return;
		}
		SurfaceHolder holder = getHolder();
		if (holder == null) {
			return;
		}
		Surface surface = holder.getSurface();
		// With no usable surface yet, a callback is registered at most once per URI, and
		// surfaceCreated then calls startMpOnHolder.
		if (surface == null || !surface.isValid()) {
			if(!callbackAdded){
				callbackAdded = true;
				holder.addCallback(new XVideoViewSurfaceCallback(this));
			}
			return;
		}
		startMpOnHolder(holder);
	}

	/**
	 * Replaces any existing player, then prepares asynchronously; the prepared listener starts
	 * playback. If the player cannot be set up, the URI plays on the built-in path without headers.
	 */
	public void startMpOnHolder(SurfaceHolder holder){
		// Reads videoUri when called, so a surface callback plays the most recently set URI.
		Uri uri = videoUri;
		if(uri == null){
			return;
		}
		releaseMp();
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// The display is attached before prepareAsync so that frames render into this view's
			// surface.
			mediaPlayer.setDisplay(holder);
			mediaPlayer.setOnPreparedListener(new XVideoViewPreparedListener(this));
			mediaPlayer.setOnInfoListener(new XVideoViewInfoListener(this));
			if (httpHeaders != null && !httpHeaders.isEmpty()) {
				mediaPlayer.setDataSource(getContext(), uri, httpHeaders);
			}else{
				mediaPlayer.setDataSource(getContext(), uri);
			}
			mediaPlayer.prepareAsync();
		}catch (Exception e){
			releaseMp();
			super.setVideoURI(uri);
		}
	}


	@Override
	public int getDuration() {
		// This override and those below use VideoView until onPrepared sets mpPrepared, so during
		// asynchronous preparation they report VideoView's state.
		return mpPrepared ? mediaPlayer.getDuration() : super.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return mpPrepared ? mediaPlayer.getCurrentPosition() : super.getCurrentPosition();
	}

	@Override
	public boolean isPlaying() {
		return mpPrepared ? mediaPlayer.isPlaying() : super.isPlaying();
	}

	@Override
	public void start() {
		if (mpPrepared) {
			mediaPlayer.start();
		} else {
			super.start();
		}
	}

	@Override
	public void pause() {
		if (mpPrepared) {
			mediaPlayer.pause();
		} else {
			super.pause();
		}
	}

	@Override
	public void seekTo(int msec) {
		if (mpPrepared) {
			mediaPlayer.seekTo(msec);
		} else {
			super.seekTo(msec);
		}
	}

	@Override
	public void stopPlayback() {
		// Releases the view's own player first, then stops VideoView, ignoring any exception the
		// latter throws.
		releaseMp();
		try {
			super.stopPlayback();
		} catch (Exception e) {}
	}

}
