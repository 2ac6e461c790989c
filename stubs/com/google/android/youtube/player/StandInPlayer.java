/*
 * Stand-in for the YouTube Android Player API's player (not served by any registry): keeps the
 * video id, whether it plays and whether it is fullscreen, shows the id in its view and tells
 * the listeners; there is no video stream.
 */
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

class StandInPlayer implements YouTubePlayer {

    private final TextView screen;
    private String videoId;
    private boolean playing;
    private boolean fullscreen;
    private boolean released;
    private OnFullscreenListener fullscreenListener;
    private PlaybackEventListener playbackListener;

    StandInPlayer(TextView screen) {
        this.screen = screen;
    }

    /**
     * Hands a new player to the listener on the main thread, as the real service does; the view
     * is asked for then, when a fragment provider is attached.
     */
    static void initialize(final Provider provider, final OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TextView screen = provider instanceof YouTubePlayerFragment
                        ? ((YouTubePlayerFragment) provider).getPlayerView() : (TextView) provider;
                listener.onInitializationSuccess(provider, new StandInPlayer(screen), false);
            }
        });
    }

    private void checkReleased() {
        if (released) {
            throw new IllegalStateException("This YouTubePlayer has been released");
        }
    }

    /** Plays the video from its start. */
    @Override
    public void loadVideo(String videoId) {
        checkReleased();
        this.videoId = videoId;
        screen.setText("YouTube " + videoId);
        playing = false;
        play();
    }

    @Override
    public void play() {
        checkReleased();
        if (videoId != null && !playing) {
            playing = true;
            if (playbackListener != null) {
                playbackListener.onPlaying();
            }
        }
    }

    @Override
    public void pause() {
        checkReleased();
        if (playing) {
            playing = false;
            if (playbackListener != null) {
                playbackListener.onPaused();
            }
        }
    }

    @Override
    public void release() {
        if (!released && playing && playbackListener != null) {
            playbackListener.onStopped();
        }
        playing = false;
        released = true;
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        checkReleased();
        if (this.fullscreen != fullscreen) {
            this.fullscreen = fullscreen;
            if (fullscreenListener != null) {
                fullscreenListener.onFullscreen(fullscreen);
            }
        }
    }

    @Override
    public void setOnFullscreenListener(OnFullscreenListener listener) {
        fullscreenListener = listener;
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackListener = listener;
    }
}
