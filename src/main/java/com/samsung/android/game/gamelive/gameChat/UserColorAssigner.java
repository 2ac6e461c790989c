package com.samsung.android.game.gamelive.gameChat;

import com.samsung.android.game.gamelive.R;
import com.ixdeno.gamecastlib.logger.SLog;

import java.util.HashMap;

/**
 * Assigns each user name one of ten color resource ids in round-robin order, and keeps the
 * assignment while the name stays in the map.
 */
class UserColorAssigner {
    private static final String TAG = "UserColorAssigner";
    private HashMap<String, Integer> mUserColorMap;
    private int mColorRes[];
    private int mCurrentColorIndex = 0;

    //Related to number of colors in colors.xml
    private static final int COLOR_RES_SIZE = 10;

    //Arbitrary number, may choose better one.
    //Number of user names that this app is using can be varied based on the user's activity. 20 seems good enough for now.
    private static final int USERNAME_LIST_SIZE = 20;

    UserColorAssigner() {
        mUserColorMap = new HashMap<>();
        mColorRes = new int[] {
                R.color.chatview_background1, R.color.chatview_background2, R.color.chatview_background3,
                R.color.chatview_background4, R.color.chatview_background5, R.color.chatview_background6,
                R.color.chatview_background7, R.color.chatview_background8, R.color.chatview_background9,
                R.color.chatview_background10
        };
    }

    /**
     * based on different userNames, different colors will be assigned to different values.
     * for each group of same user names, same color will be displayed.
     * @param userName based on this ProfileName, this function will return a unique color that will be assigned to this group of ProfileName
     * @return it will return a unique color that will be assigned to this group of ProfileName
     */
    int getBackgroundColor(String userName) {
        // -1 is returned for a null name. It is not a valid resource id.
        int returnColor = -1;

        if (userName == null) {
            return returnColor;
        }
        // Once more than 20 names are held, the whole map is cleared. The next names take colors
        // from the current index onward, so a returning user may get a different color than
        // before.
        if (mUserColorMap.size() > USERNAME_LIST_SIZE) {
            mUserColorMap.clear();
        }
        if (mUserColorMap.containsKey(userName) == false) {
            mUserColorMap.put(userName, getNextColor());
        }
        SLog.d(TAG, "getBackgroundColor userName=" + userName + ", color=" + mUserColorMap.get(userName));
        returnColor = mUserColorMap.get(userName);
        return returnColor;
    }

    /** it will choose color based on next available color array's index and returns it */
    private int getNextColor() {
        // COLOR_RES_SIZE must equal the length of mColorRes. The index wraps after the tenth
        // color, so the 11th new name gets chatview_background1 again.
        if (mCurrentColorIndex >= COLOR_RES_SIZE) {
            mCurrentColorIndex -= COLOR_RES_SIZE;
        }
        int color = mColorRes[mCurrentColorIndex];
        mCurrentColorIndex = mCurrentColorIndex % COLOR_RES_SIZE;
        SLog.d(TAG,"getNextColor =" + color + ", index=" + mCurrentColorIndex);
        mCurrentColorIndex++;
        return color;
    }
}
