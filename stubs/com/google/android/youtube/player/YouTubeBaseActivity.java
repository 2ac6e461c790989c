/*
 * Stand-in for the YouTube Android Player API's base activity (not served by any registry): a
 * plain Activity that may host a YouTubePlayerView.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
