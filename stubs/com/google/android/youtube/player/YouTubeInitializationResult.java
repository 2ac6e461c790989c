/*
 * Stand-in for the YouTube Android Player API's initialization result (not served by any
 * registry); the stand-in player always initializes, so no failure is ever reported.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS
}
