/*
 * Stand-in for the YouTube player API, which no registry here serves: the interface with the two
 * members that the app calls. Nothing in the app creates a player, so nothing implements it.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {
    int getCurrentTimeMillis();

    void setFullscreen(boolean fullscreen);
}
