package com.solnoro.powerful.player.control;

import com.solnoro.powerful.PlayerActivity;

/**
 * Plays a path or URL in the running PlayerActivity.
 */
public class PlayControl {
    /**
     * PlayerActivity.context must hold a PlayerActivity; any other Context fails the cast.
     */
    public static void play(String path) {
        ((PlayerActivity) PlayerActivity.context).play(path);
    }
}
