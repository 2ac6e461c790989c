/*
 * Stand-in for the YouTube Android Player API's player fragment (not served by any registry): a
 * fragment whose view is a YouTubePlayerView.
 */
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    private YouTubePlayerView playerView;

    public static YouTubePlayerFragment newInstance() {
        return new YouTubePlayerFragment();
    }

    YouTubePlayerView getPlayerView() {
        if (playerView == null) {
            playerView = new YouTubePlayerView(getActivity());
        }
        return playerView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getPlayerView();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // The developer key goes unused in this stub, while the real fragment needs it to
        // initialize the player.
        StandInPlayer.initialize(this, listener);
    }
}
