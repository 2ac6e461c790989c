package unnamed;

import com.google.common.collect.Ordering;
import com.samsung.android.game.gamelive.constant.Constants.SortMode;

import org.joda.time.DateTime;

import java.math.BigInteger;
import java.util.Comparator;

/**
 * Orders video cards by the sort mode picked in a list's sort spinner (RECENT, GAMES, CHANNEL,
 * LIKES), the same rules as the search results' sort. Other modes keep the order as it is.
 */
public class VideoSortComparator implements Comparator<GameInfo> {
    private SortMode sortMode;

    public VideoSortComparator(SortMode sortMode) {
        this.sortMode = sortMode;
    }

    public void setSortMode(SortMode sortMode) {
        this.sortMode = sortMode;
    }

    @Override
    public int compare(GameInfo game1, GameInfo game2) {
        switch (sortMode) {
            case RECENT:
                // Newest first; a card without a date comes before any dated card.
                return Ordering.natural().reverse().nullsFirst()
                        .compare(published(game1), published(game2));
            case GAMES:
                return Ordering.natural().nullsLast().compare(game1.getGameName(), game2.getGameName());
            case CHANNEL:
                // Descending by channel order.
                return Integer.compare(game2.getChannelOrder(), game1.getChannelOrder());
            case LIKES:
                // Descending by likes; a missing count counts as 0.
                return likes(game2).compareTo(likes(game1));
            default:
                return 0;
        }
    }

    /** Publication time in milliseconds, or null for a card without a date. */
    private static Long published(GameInfo game) {
        String date = game.getPublishedDate();
        return date == null || date.isEmpty() ? null : DateTime.parse(date).getMillis();
    }

    private static BigInteger likes(GameInfo game) {
        return game.getLikeCount() != null ? game.getLikeCount() : BigInteger.ZERO;
    }
}
