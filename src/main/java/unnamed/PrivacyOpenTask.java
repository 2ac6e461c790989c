/*
 * Runnable posted by PrivacyClickListener. It asks the fragment's host activity to show the
 * privacy fragment, and an ActivityNotFoundException is ignored. The cast requires the host to be
 * a GameLiveSettingsActivity.
 */
package unnamed;

import android.content.ActivityNotFoundException;

import com.samsung.android.game.gamelive.activity.GameLiveSettingsActivity;

class PrivacyOpenTask implements Runnable {

    final PrivacyClickListener listener;

    PrivacyOpenTask(PrivacyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            ((GameLiveSettingsActivity) listener.fragment.activity).showFragment("FRAGMENT_IQIYI_PRIVACY");
        } catch (ActivityNotFoundException e) {
        }
    }
}
