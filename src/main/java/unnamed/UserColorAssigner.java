/*
 * Hands out text color resource ids from a fixed cycle of ten, one per user name, and returns the
 * same id for a name while that name stays in the map. Once the map holds more than 20 names it is
 * cleared, and names seen after that get new colors that continue the cycle.
 */
package unnamed;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.utility.AppLog;

import java.util.HashMap;

/**
 * Assign next color to the user
 * Assign same color to the same user
 * Class is expected to be specific to the ChatMessageAdapter
 *
 */

class UserColorAssigner {

	private HashMap<String, Integer> colorByUser = new HashMap<>();
	private int nextColorIndex = 0;
	private int[] backgroundColors = {
			R.color.chatview_background1,
			R.color.chatview_background2,
			R.color.chatview_background3,
			R.color.chatview_background4,
			R.color.chatview_background5,
			R.color.chatview_background6,
			R.color.chatview_background7,
			R.color.chatview_background8,
			R.color.chatview_background9,
			R.color.chatview_background10
	};

	UserColorAssigner() {

	}

	int getColorForUser(String userName) {

		if (userName == null) {
			// A null name returns -1, which is not a color resource; the adapter never passes
			// null.
			return -1;
		}

		// Checked before the lookup: with 21 names stored, the next call clears all of them, so a
		// name seen before may then get a different color.
		if (colorByUser.size() > 20) {
			colorByUser.clear();
		}

		if (!colorByUser.containsKey(userName)) {
			// A new name takes the next color in the cycle, and a known name keeps its stored one.
			colorByUser.put(userName, nextColor());
		}

		AppLog.debug("UserColorAssigner", "getBackgroundColor userName=" + userName + ", color=" + colorByUser.get(userName));
		return colorByUser.get(userName);
	}

	private int nextColor() {

		// nextColorIndex stays within 0..10 before this check. After the tenth color (index 9) it
		// is 10, drops to 0 here, and the eleventh new name reuses the first color.
		if (nextColorIndex >= 10) {
			nextColorIndex = nextColorIndex - 10;
		}
		int ret = backgroundColors[nextColorIndex];
		// For an index already below 10, the modulo leaves it unchanged.
		nextColorIndex = nextColorIndex % 10;
		AppLog.debug("UserColorAssigner", "getNextColor =" + ret + ", index=" + nextColorIndex);
		nextColorIndex++;
		return ret;
	}

}
