package com.solnoro.powerful.floating.window;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solnoro.powerful.PlayerActivity;
import com.view.XVideoView;

/**
 * Switches the playing video between full screen and a small window in the bottom right corner,
 * and keeps, when the player saves its state, what brings it back the same after it is created
 * again: the URL, whether the window was small, and the playback position.
 */
public class TinyWindow {
    public static String savedUrl;
    public static boolean savedTiny;
    public static int savedPosition;

    /**
     * Toggles the size. The small window is a third of the display each way; for example,
     * 1920x1080 gives 640x360, in the bottom right corner.
     */
    public static void show() {
        XVideoView videoView = ((PlayerActivity) PlayerActivity.context).videoView;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        if (isTiny(videoView)) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
        } else {
            DisplayMetrics metrics = videoView.getResources().getDisplayMetrics();
            params.width = metrics.widthPixels / 3;
            params.height = metrics.heightPixels / 3;
            params.gravity = Gravity.BOTTOM | Gravity.END;
        }
        videoView.setLayoutParams(params);
    }

    private static boolean isTiny(XVideoView videoView) {
        // Any width other than MATCH_PARENT counts as small.
        return videoView.getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Reads the activity in PlayerActivity.context, so it must run while that activity still has
     * its views.
     */
    public static void onSaveState() {
        PlayerActivity activity = (PlayerActivity) PlayerActivity.context;
        savedUrl = activity.playingUrl;
        savedTiny = isTiny(activity.videoView);
        savedPosition = activity.videoView.getCurrentPosition();
    }
}
