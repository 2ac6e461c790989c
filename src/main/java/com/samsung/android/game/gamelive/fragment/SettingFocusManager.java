/*
 * Keeps one process-wide map from a fragment key to the resource id of its last focused view, so a
 * screen can restore focus after it is rebuilt.
 */
package com.samsung.android.game.gamelive.fragment;

import java.util.HashMap;

public class SettingFocusManager {
    private static SettingFocusManager mInstance;

    private HashMap<String, Integer> mFocusIDMap = new HashMap<String, Integer>();

    public static synchronized SettingFocusManager getInstance() {
        if (mInstance == null) {
            mInstance = new SettingFocusManager();
        }

        return mInstance;
    }

    public void saveFocus(String fragment, int focusedResourceID) {
        mFocusIDMap.put(fragment, focusedResourceID);
    }

    public int loadFocusedResourceId(String fragment) {
        // Returns 0 when nothing has been saved for that key.
        return mFocusIDMap.containsKey(fragment) ? mFocusIDMap.get(fragment) : 0;
    }

    public void clear() {
        mFocusIDMap = new HashMap<String, Integer>();
    }
}
