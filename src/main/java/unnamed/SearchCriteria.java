/*
 * Summarises a search: the query text, which remote sources are selected in SearchFragment, and
 * how many results from each source appear in a live list and in a regular list. The constructor
 * reads the selection flags, zeroes the counters, tallies both lists, then fills the local totals.
 * No setters exist, so every value is fixed after construction and read through getters.
 */
package unnamed;

import com.samsung.android.game.gamelive.constant.Constants.DISCOVERY_SOURCE;
import com.samsung.android.game.gamelive.constant.Constants.SEARCH_SOURCE;
import com.samsung.android.game.gamelive.search.SearchFragment;

import java.util.List;

public class SearchCriteria {
    private String query;
    private boolean isYouTubeEnabled;
    private boolean isTwitchEnabled;
    private boolean isFacebookEnabled;
    private boolean isLocalEnabled;  // If source selected like YouTube, Twitch or Facebook then localSource disabled
    /**
     * Live counters come from the live list and the others from the regular list; the two local
     * counters stay 0 unless no remote source is selected.
     */
    private int countLocal, countYouTube, countTwitch, countFacebook, countLiveLocal, countLiveYouTube, countLiveTwitch, countLiveFacebook;

    public SearchCriteria() {
    }

    public SearchCriteria(
            String query,
            List<GameInfo> gameInfoSearchLiveList,
            List<GameInfo> gameInfoSearchList) {
        this.query = query;
        isYouTubeEnabled = SearchFragment.isSourceSelected(SEARCH_SOURCE.YOUTUBE);
        isTwitchEnabled = SearchFragment.isSourceSelected(SEARCH_SOURCE.TWITCH);
        isFacebookEnabled = SearchFragment.isSourceSelected(SEARCH_SOURCE.FACEBOOK);
        isLocalEnabled = !(isYouTubeEnabled || isTwitchEnabled || isFacebookEnabled);

        // The counting methods only increment, so every counter must start at 0 before the tallies
        // run.
        countLocal = 0;
        countYouTube = 0;
        countTwitch = 0;
        countFacebook = 0;
        countLiveLocal = 0;
        countLiveYouTube = 0;
        countLiveTwitch = 0;
        countLiveFacebook = 0;

        // Both lists must be non-null, since iterating a null list throws NullPointerException.
        countLiveSources(gameInfoSearchLiveList);
        countSources(gameInfoSearchList);

        // Must run after both tallies, because it sums the counters they fill.
        computeTotals(isLocalEnabled);
    }

    /**
     * Compares each item's source with the ordinal of a DISCOVERY_SOURCE constant; an item
     * matching none of the three is counted nowhere.
     */
    private void countLiveSources(List<GameInfo> gameInfoList) {
        for (GameInfo item : gameInfoList) {
            if (item.getSource() == DISCOVERY_SOURCE.YOUTUBE.ordinal()) {
                countLiveYouTube++;
            } else if (item.getSource() == DISCOVERY_SOURCE.TWITCH.ordinal()) {
                countLiveTwitch++;
            } else if (item.getSource() == DISCOVERY_SOURCE.FACEBOOK.ordinal()) {
                countLiveFacebook++;
            }
        }
    }

    /**
     * Uses the same matching as countLiveSources but feeds the counters for the regular list.
     */
    private void countSources(List<GameInfo> gameInfoList) {
        for (GameInfo item : gameInfoList) {
            if (item.getSource() == DISCOVERY_SOURCE.YOUTUBE.ordinal()) {
                countYouTube++;
            } else if (item.getSource() == DISCOVERY_SOURCE.TWITCH.ordinal()) {
                countTwitch++;
            } else if (item.getSource() == DISCOVERY_SOURCE.FACEBOOK.ordinal()) {
                countFacebook++;
            }
        }
    }

    /**
     * Example: with no source selected and a regular list holding 2 YouTube and 1 Facebook item,
     * countLocal becomes 3; once any source is selected, both local totals remain 0.
     */
    private void computeTotals(boolean isLocalEnabled) {
        if (isLocalEnabled) {
            countLocal = countYouTube + countTwitch + countFacebook;
            countLiveLocal = countLiveYouTube + countLiveTwitch + countLiveFacebook;
        }
    }

    public String getQuery() {
        return query;
    }

    public boolean isLocalEnabled() {
        return isLocalEnabled;
    }

    public boolean isYouTubeEnabled() {
        return isYouTubeEnabled;
    }

    public boolean isTwitchEnabled() {
        return isTwitchEnabled;
    }

    public boolean isFacebookEnabled() {
        return isFacebookEnabled;
    }

    public int getCountLocal() {
        return countLocal;
    }

    public int getCountYouTube() {
        return countYouTube;
    }

    public int getCountTwitch() {
        return countTwitch;
    }

    public int getCountFacebook() {
        return countFacebook;
    }

    public int getCountLiveLocal() {
        return countLiveLocal;
    }

    public int getCountLiveYouTube() {
        return countLiveYouTube;
    }

    public int getCountLiveTwitch() {
        return countLiveTwitch;
    }

    public int getCountLiveFacebook() {
        return countLiveFacebook;
    }

    @Override
    public String toString() {
        return "query = " + query + ", isLocalEnabled = " + isLocalEnabled + ", isYouTubeEnabled = " + isYouTubeEnabled + ", isTwitchEnabled = " + isTwitchEnabled + ", isFacebookEnabled = " + isFacebookEnabled + ", countLocal = " + countLocal + ", countTouTube = " + countYouTube + ", countTwitch = " + countTwitch + ", countFacebook = " + countFacebook + ", countLiveLocal = " + countLiveLocal + ", countLiveTouTube = " + countLiveYouTube + ", countLiveTwitch = " + countLiveTwitch + ", countLiveFacebook = " + countLiveFacebook;
    }
}
