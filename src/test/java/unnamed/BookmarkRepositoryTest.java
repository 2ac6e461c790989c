/*
 * Exercises BookmarkRepository table by table: marked and recent bookmarks of GameInfo cards,
 * streaming records keyed by start time, and the video, game and search feed tables beside the
 * screenshot table. Each test gets the repository from getInstance and closes and clears it
 * afterwards. rows() counts a table's entries straight from the readable database.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import com.samsung.android.game.gamelive.constant.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarkRepositoryTest {
    private BookmarkRepository repository;

    @Before
    public void open() {
        repository = BookmarkRepository.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        // Closing and clearing the singleton makes the next test's getInstance build a new
        // repository.
        repository.close();
        BookmarkRepository.clearInstance();
    }

    /**
     * Builds a live card with three likes and an empty video id; the indexOf lookup and list
     * comparison below rely on equality between these cards.
     */
    private static GameInfo twitchLive(String channel) {
        GameInfo info = new GameInfo();
        info.setSource(Constants.DISCOVERY_SOURCE.TWITCH.ordinal());
        info.setVideoId("");
        info.setStreamerName(channel);
        info.setTitle("live " + channel);
        info.setCategory("Minecraft");
        info.setLogoUrl("http://logo/" + channel);
        info.setLive(true);
        info.setLikeCount(BigInteger.valueOf(3));
        return info;
    }

    private long rows(String table) {
        return DatabaseUtils.queryNumEntries(repository.getReadableDatabase(), table);
    }

    @Test
    public void bookmarksAreSavedReadAndRemovedPerTable() {
        GameInfo first = twitchLive("alice");
        // Each add reports success, and the third add is the same card again.
        assertTrue(repository.addBookmarkMarked(first));
        assertTrue(repository.addBookmarkMarked(twitchLive("bob")));
        // marking the same card again replaces its row
        assertTrue(repository.addBookmarkMarked(twitchLive("alice")));

        List<GameInfo> marked = repository.getBookmarkMarkedList();
        assertEquals(2, marked.size());
        // The card is located by equality with the one that was added, since the read order is not
        // asserted.
        GameInfo back = marked.get(marked.indexOf(first));
        // Fields come back under other getters: streamer name as channel name, category as game
        // name and logo as profile icon, while the unset view count reads as zero.
        assertEquals("alice", back.getChannelName());
        assertEquals("Minecraft", back.getGameName());
        assertEquals("http://logo/alice", back.getProfileIconUrl());
        assertEquals(BigInteger.valueOf(3), back.getLikeCount());
        assertEquals(BigInteger.ZERO, back.getViewCount());
        assertTrue(back.isLive());
        assertTrue(repository.isBookmarkMarked(first));

        assertTrue(repository.removeBookmarkMarked(first));
        assertFalse(repository.isBookmarkMarked(first));
        assertEquals(Collections.singletonList(twitchLive("bob")), repository.getBookmarkMarkedList());
        // the recent table is separate
        assertTrue(repository.getBookmarkRecentList().isEmpty());
        assertTrue(repository.addBookmarkRecent(first));
        assertTrue(repository.removeBookmarkRecent(first));
        // Removing a card that is already gone reports false.
        assertFalse(repository.removeBookmarkRecent(first));
    }

    @Test
    public void streamsAreKeyedByStartTime() {
        VideoInfo stream = new VideoInfo(Constants.STREAM_SERVER.YOUTUBE, "title", "desc", "share",
                "https://youtu.be/x", 1, "com.game", 60, "2018-01-01T12:00:00.000Z", 5, 4, 3, "/sdcard/a.mp4");
        assertTrue(repository.addStreamingData(stream));
        // A second add with the same start time fails.
        assertFalse(repository.addStreamingData(stream));
        // a record without a server is refused
        assertFalse(repository.addStreamingData(new VideoInfo(null, "t", "d", "s", "u", 1, "p", 1,
                "2018-01-01T12:00:01.000Z", 0, 0, 0, null)));

        stream.setViewCount(50);
        // Modify finds the record by the same key and stores the new view count.
        assertTrue(repository.modifyStreamingData(stream));
        List<VideoInfo> streams = repository.getStreamingDataList(0);
        assertEquals(1, streams.size());
        assertEquals(50, streams.get(0).getViewCount());
        assertEquals("/sdcard/a.mp4", streams.get(0).getLocalVideoPath());
        assertTrue(repository.removeStreamingData(stream));
        assertTrue(repository.getStreamingDataList(0).isEmpty());
    }

    @Test
    public void feedsAreSavedAndClearedTogether() {
        GameInfo card = twitchLive("carol");
        card.setViewCount(BigInteger.TEN);
        assertTrue(repository.addVideoFeedData(new SearchResult2(7, card, Constants.QUERY_TYPE.LIVE_NOW, "en")));
        // a feed row without counts is refused
        assertFalse(repository.addVideoFeedData(new SearchResult2()));
        assertTrue(repository.addGameFeedData(new FeedItem(7, "com.game", "Game", "TOP")));
        assertTrue(repository.addSearchFeedData(new SearchCriteria("mine",
                Collections.singletonList(card), Collections.<GameInfo>emptyList())));
        // The screenshot goes to its own table, which clearing the feeds leaves alone.
        assertTrue(repository.addLiveScreenshot(new LocalVideo("com.game", 60, "2018-01-01T12:00:00.000Z", "/a.png")));
        assertEquals(1, rows("videofeed"));
        assertEquals(1, rows("gamefeed"));
        assertEquals(1, rows("searchfeed"));
        assertEquals(1L, DatabaseUtils.longForQuery(repository.getReadableDatabase(),
                "SELECT count_live_local FROM searchfeed", null));

        // Empties all three feed tables in one call, while the screenshot row stays.
        repository.clearContentFeedTables();
        assertEquals(0, rows("videofeed") + rows("gamefeed") + rows("searchfeed"));
        assertEquals(1, rows("mylivescreenshots"));
    }
}
