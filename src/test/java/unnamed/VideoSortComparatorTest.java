package unnamed;

import static org.junit.Assert.assertEquals;

import com.samsung.android.game.gamelive.constant.Constants.SortMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoSortComparatorTest {

    private static GameInfo card(String id, int source, String game, String published, Integer likes) {
        GameInfo info = new GameInfo();
        info.setVideoId(id);
        info.setSource(source);
        info.setCategory(game);
        info.setPublishedAt(published);
        info.setLikeCount(likes == null ? null : BigInteger.valueOf(likes));
        return info;
    }

    private static String order(List<GameInfo> cards) {
        StringBuilder ids = new StringBuilder();
        for (GameInfo card : cards) {
            ids.append(card.getVideoId());
        }
        return ids.toString();
    }

    /** One list re-sorted through each mode the sort spinners offer, as the bookmark tab does. */
    @Test
    public void sortsByEachSpinnerMode() {
        List<GameInfo> cards = new ArrayList<>(Arrays.asList(
                card("a", 0, "Zelda", "2017-03-01T12:00:00.000Z", 5),
                card("b", 2, "Asphalt", "2018-01-05T08:30:00+0000", null),
                card("c", 1, "Minecraft", "", 40),
                card("d", 1, null, "2016-12-20T23:51:47Z", 7)));
        VideoSortComparator comparator = new VideoSortComparator(SortMode.RECENT);

        // undated first, then newest first, whatever the offset format
        cards.sort(comparator);
        assertEquals("cbad", order(cards));

        comparator.setSortMode(SortMode.GAMES);
        cards.sort(comparator);
        assertEquals("bcad", order(cards));

        // by source, Facebook (2) before Twitch (1) before YouTube (0); ties keep their order
        comparator.setSortMode(SortMode.CHANNEL);
        cards.sort(comparator);
        assertEquals("bcda", order(cards));

        // most liked first, a missing count as 0
        comparator.setSortMode(SortMode.LIKES);
        cards.sort(comparator);
        assertEquals("cdab", order(cards));
    }
}
